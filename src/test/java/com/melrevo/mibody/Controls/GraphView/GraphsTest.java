/*
 * Inserts weight, blood pressure and body readings for December 2026 for a signed-in user, opens
 * the graph screen for each metric, and compares the plotted points and status text with those
 * readings. points reads the points of the matching metric traces in a screen's GraphView. status
 * joins the text drawn by each icon with the screen's text. The heart screen is also checked for
 * its trend line, its blood pressure view and its scatter graph, reached through the table screen.
 * The analyse-all screen is checked for the metrics it is given.
 */
package com.melrevo.mibody.Controls.GraphView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.melrevo.mibody.Activities.BaseActivity;
import com.melrevo.mibody.Activities.GoalsActivity.GoalsTest;
import com.melrevo.mibody.Activities.Screens;
import com.melrevo.mibody.BackendTest;
import com.melrevo.mibody.Controls.IconView.IconView;
import com.melrevo.mibody.DataStore.UserData.BloodPressureData;
import com.melrevo.mibody.DataStore.UserData.BodyMeasurementData;
import com.melrevo.mibody.DataStore.UserData.WeightMeasurementData;
import com.melrevo.mibody.DataStore.UserDataInterface.MeasurementDatabases.DataInterface;
import com.melrevo.mibody.System.Metrics;
import com.melrevo.mibody.Ui;
import com.melrevo.mibody.Utils.Range;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GraphsTest extends BackendTest {
    // the points that the screen's graph plots for a metric in December 2026
    static List<String> points(Activity screen, Metrics.MajorType major, int minor) {
        GraphLayer layer = Ui.shown(screen, GraphView.class).getGraphLayer();
        List<String> points = new ArrayList<>();
        // Only MetricTraces with the given major type and minor index count; trend lines and other
        // traces are skipped. For Heart with minor -1 each point is written as y/x to one decimal,
        // which gives the scatter graph's pairs, and all others give y to two decimals. A point
        // after midnight on 31 December falls outside the range.
        for (int i = 0; i < layer.getTraceCount(); i++)
            if (layer.getTraceAtIndex(i) instanceof MetricTrace && ((MetricTrace) layer.getTraceAtIndex(i)).getMajorType() == major
                    && ((MetricTrace) layer.getTraceAtIndex(i)).getMinorType() == minor)
                for (GraphPoint point : layer.getTraceAtIndex(i).getPointsBetween(new Range<>(new DateTime(2026, 12, 1, 0, 0), new DateTime(2026, 12, 31, 0, 0))))
                    points.add(major == Metrics.MajorType.Heart && minor == -1 ? String.format("%.1f/%.1f", point.pos.y, point.pos.x) : String.format("%.2f", point.pos.y));
        return points;
    }

    /**
     * Concatenates the text drawn by every IconView with the window's text, so assertions can
     * search one string.
     */
    static String status(Activity screen) {
        String text = "";
        for (IconView icon : Ui.find(screen.getWindow().getDecorView(), IconView.class))
            text += Ui.drawn(icon);
        return text + Ui.text(screen.getWindow().getDecorView());
    }

    @Test
    public void eachGraphPlotsTheStoredMeasurementsOfItsMetrics() {
        Activity main = signedIn();
        DataInterface data = DataInterface.getInstance();
        data.insertDataForType(Metrics.MajorType.Scales, new WeightMeasurementData(null, "", new DateTime(2026, 12, 3, 7, 0), 0, 81.0, 55, 25, 20, 40, 3, 1800));
        // Days 2 to 4 give systolic 16 to 18, diastolic 11 to 13 and heart rates of 70, 73 and 76
        // (64 + 3 × day).
        for (int day = 2; day <= 4; day++)
            data.insertDataForType(Metrics.MajorType.Heart, new BloodPressureData(null, "", new DateTime(2026, 12, day, 7, 0), 0, 14 + day, 9 + day, 64 + 3 * day));
        // The fourth value, 0.82 and then 0.80 two days later, is what the waist graph plots.
        data.insertDataForType(Metrics.MajorType.Body, new BodyMeasurementData(null, "", new DateTime(2026, 12, 2, 7, 0), 0, 0.4, 0.3, 1.0, 0.82, 1.0, 0.6, 0.4));
        data.insertDataForType(Metrics.MajorType.Body, new BodyMeasurementData(null, "", new DateTime(2026, 12, 4, 7, 0), 0, 0.4, 0.3, 1.0, 0.80, 1.0, 0.6, 0.4));

        Activity scales = GoalsTest.open(main, Metrics.MajorType.Scales, Metrics.getMinorIndex(Metrics.MinorScalesType.Weight));
        // 82.50 is registerElsewhere's reading of 1 December, plotted before the 81.0 of 3
        // December.
        assertEquals(List.of("82.50", "81.00"), points(scales, Metrics.MajorType.Scales, Metrics.getMinorIndex(Metrics.MinorScalesType.Weight)));
        // The status shows the last weight, 81, and the change from 82.5, which is 81.0 − 82.5 =
        // −1.5.
        assertTrue(status(scales), status(scales).contains("81\n") && status(scales).contains("-1.5"));
        main = Ui.home(scales);

        Activity body = GoalsTest.open(main, Metrics.MajorType.Body, Metrics.getMinorIndex(Metrics.MinorBodyMeasureType.Waist));
        assertEquals(List.of("0.82", "0.80"), points(body, Metrics.MajorType.Body, Metrics.getMinorIndex(Metrics.MinorBodyMeasureType.Waist)));
        main = Ui.home(body);

        Activity heart = GoalsTest.open(main, Metrics.MajorType.HeartGroup, Metrics.getMinorIndex(Metrics.MinorHeartGroupType.Rate));
        // Heart rate traces sit under the Heart major type even though the screen is opened for
        // HeartGroup.
        assertEquals(List.of("70.00", "73.00", "76.00"), points(heart, Metrics.MajorType.Heart, Metrics.getMinorIndex(Metrics.MinorHeartType.Rate)));
        // 73 is both the middle reading and the mean of 70, 73 and 76.
        assertTrue(status(heart), status(heart).contains("73"));
        // the trend line follows the readings up to the last one
        GraphLayer layer = Ui.shown(heart, GraphView.class).getGraphLayer();
        // Every trend point must lie within 4 of 73, that is between 69 and 77, a band that covers
        // the readings' range of 70 to 76.
        for (int i = 0; i < layer.getTraceCount(); i++)
            if (layer.getTraceAtIndex(i) instanceof TrendLineTrace)
                for (GraphPoint point : layer.getTraceAtIndex(i).getPointsBetween(new Range<>(new DateTime(2026, 12, 1, 0, 0), new DateTime(2026, 12, 31, 0, 0))))
                    assertEquals(73, point.pos.y, 4);
        // Switching the heart screen to blood pressure makes its status show the SYS/DIA label.
        Ui.menu(heart, "Blood pressure");
        assertTrue(status(heart), status(heart).contains("SYS/DIA"));
        // The Table title button opens the table screen, and that screen's Graph2D button opens
        // the scatter graph.
        Activity scatter = Screens.titleButton(Screens.titleButton(heart, BaseActivity.TitleBarButtonType.Table), BaseActivity.TitleBarButtonType.Graph2D);
        // Each pair is systolic over diastolic, so day 2 gives 16.0/11.0.
        assertEquals(List.of("16.0/11.0", "17.0/12.0", "18.0/13.0"), points(scatter, Metrics.MajorType.Heart, -1));
        main = Ui.home(scatter);

        Activity all = GoalsTest.open(main, Metrics.MajorType.Global, Metrics.getMinorIndex(Metrics.MinorGlobalType.AnalyseAll));
        // The analyse-all screen plots the metrics whose rows are tapped: weight has two December
        // points and heart rate three.
        Ui.tap(Ui.row(all.getWindow().getDecorView(), "Weight"));
        Ui.tap(Ui.row(all.getWindow().getDecorView(), "Heart rate"));
        assertEquals(2, points(all, Metrics.MajorType.Scales, Metrics.getMinorIndex(Metrics.MinorScalesType.Weight)).size());
        assertEquals(3, points(all, Metrics.MajorType.Heart, Metrics.getMinorIndex(Metrics.MinorHeartType.Rate)).size());
    }
}
