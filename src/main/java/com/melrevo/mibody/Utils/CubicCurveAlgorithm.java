/*
 * Computes Bezier control points for a smooth curve through a sequence of points. For n+1 points
 * it returns n segments, and segment i's two control points join dataPoints[i] to dataPoints[i+1].
 * The first control points come from a tridiagonal linear system, solved for x and y together by a
 * forward sweep and back substitution. The second control points are then derived from the first.
 */
package com.melrevo.mibody.Utils;

import android.graphics.PointF;

import java.util.Vector;

//--------------------------------------------------------------------------------------
//Static Class Members
//--------------------------------------------------------------------------------------
public class CubicCurveAlgorithm {
    //Public Data Structures
    public static class CubicCurveSegment {
        /**
         * The segment's end points are the data points themselves and are not stored here.
         */
        public PointF controlPoint1;
        public PointF controlPoint2;

        public CubicCurveSegment(PointF pt1, PointF pt2) {
            controlPoint1 = pt1;
            controlPoint2 = pt2;
        }
    }

    //Public Functions
    public static CubicCurveSegment[] controlPointsFromPoints(PointF[] dataPoints) {
        int count = dataPoints.length - 1;

        //Special case: Bezier curve should be a straight line
        if (count == 1) {
            // With two points the curve is a straight line with its control points at one and two
            // thirds along it, so (0,0) to (3,3) gives (1,1) and (2,2).
            PointF P0 = dataPoints[0];
            PointF P3 = dataPoints[1];

            // 3P1 = 2P0 + P3
            float P1x = (2 * P0.x + P3.x) / 3;
            float P1y = (2 * P0.y + P3.y) / 3;

            PointF[] p1s = new PointF[1];
            p1s[0] = new PointF(P1x, P1y);

            // P2 = 2P1 - P0
            float P2x = 2 * P1x - P0.x;
            float P2y = 2 * P1y - P0.y;

            PointF[] p2s = new PointF[1];
            p2s[0] = new PointF(P2x, P2y);

            Vector<CubicCurveSegment> arr = new Vector<CubicCurveSegment>();
            arr.add(new CubicCurveSegment(p1s[0], p2s[0]));
            return arr.toArray(new CubicCurveSegment[0]);
        }

        //Calculate first Bezier control points
        //Right hand side vector
        PointF[] rhs = new PointF[count];

        //Set right hand side X values
        for (int i = 0; i < count; ++i) {
            if (i == 0) {
                PointF p0 = dataPoints[i];
                PointF p3 = dataPoints[i + 1];

                // The first row is K0 + 2K1, interior rows are 4Ki + 2Ki+1 and the last row is
                // 8Kn-1 + Kn. With the coefficients below, these are the usual smooth-spline
                // conditions: matching first and second derivatives at interior points and zero
                // curvature at both ends.
                rhs[i] = new PointF(p0.x + 2 * p3.x, p0.y + 2 * p3.y);
            } else if (i == count - 1) {
                PointF p0 = dataPoints[i];
                PointF p3 = dataPoints[i + 1];

                rhs[i] = new PointF(8 * p0.x + p3.x, 8 * p0.y + p3.y);
            } else {
                PointF p0 = dataPoints[i];
                PointF p3 = dataPoints[i + 1];

                rhs[i] = new PointF(4 * p0.x + 2 * p3.x, 4 * p0.y + 2 * p3.y);
            }
        }

        float[] a = new float[count];
        float[] b = new float[count];
        float[] c = new float[count];

        // a is the sub-diagonal, b the diagonal and c the super-diagonal; a[0] and c[count-1] lie
        // outside the matrix and are zero.
        for (int i = 0; i < count; ++i) {
            if (i == 0) {
                a[i] = 0;
                b[i] = 2;
                c[i] = 1;
            } else if (i == count - 1) {
                a[i] = 2;
                b[i] = 7;
                c[i] = 0;
            } else {
                a[i] = 1;
                b[i] = 4;
                c[i] = 1;

                a[i] = 1;
                b[i] = 4;
                c[i] = 1;
            }
        }

        //Solve Ax=B. Use Tridiagonal matrix algorithm
        for (int i = 1; i < count; ++i) {
            PointF rhsValue = rhs[i];
            PointF prevRhsValue = rhs[i - 1];

            // Removes row i's sub-diagonal entry using the already-updated row i-1. rhs gets new
            // PointF objects, so the input points are left unchanged.
            float m = a[i] / b[i - 1];
            float b1 = b[i] - m * c[i - 1];
            b[i] = b1;

            float r2x = rhsValue.x - m * prevRhsValue.x;
            float r2y = rhsValue.y - m * prevRhsValue.y;
            rhs[i] = new PointF(r2x, r2y);
        }


        PointF[] p1 = new PointF[count];

        // Get first control points
        p1[count - 1] = new PointF(rhs[count - 1].x / b[count - 1], rhs[count - 1].y / b[count - 1]);
        // Back substitution runs from the last row upward. Each p1[i] needs p1[i+1], which is
        // already set, so every entry gets filled.
        for (int i = count - 2; i >= 0; --i)
            if (p1[i + 1] != null) {
                p1[i] = new PointF((rhs[i].x - c[i] * p1[i + 1].x) / b[i], (rhs[i].y - c[i] * p1[i + 1].y) / b[i]);
            }

        PointF[] p2 = new PointF[count];
        // For points (0,0), (1,1), (2,0) the sweep gives b[1] = 6 and rhs[1] = (8,6), so p1 is
        // (0.33,0.5) and (1.33,1). Interior p2 mirrors the next p1 through the shared point,
        // giving (0.67,1), and the last p2 is a midpoint, giving (1.67,0.5).
        for (int i = 0; i < count; ++i) {
            if (i == count - 1) {
                if (p1[i] != null) {
                    p2[i] = new PointF((dataPoints[i + 1].x + p1[i].x) / 2, (dataPoints[i + 1].y + p1[i].y) / 2);
                }
            } else {
                if (p1[i + 1] != null) {
                    p2[i] = new PointF(2 * dataPoints[i + 1].x - p1[i + 1].x, 2 * dataPoints[i + 1].y - p1[i + 1].y);
                }
            }
        }

        //Load our results into a vector
        Vector<CubicCurveSegment> arr = new Vector<CubicCurveSegment>();
        for (int i = 0; i < count; ++i) {
            // p1 and p2 are filled for each index, so the result has exactly count segments.
            if (p1[i] != null && p2[i] != null) {
                arr.add(new CubicCurveSegment(p1[i], p2[i]));
            }
        }
        return arr.toArray(new CubicCurveSegment[0]);
    }
}
