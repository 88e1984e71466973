package com.melrevo.mibody.Utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

public class GraphicsUtils {
	// rectangle from its top left corner and its size
	public static RectF rectFromLocationAndSize(float left, float top, float width, float height) {
		return new RectF(left, top, left + width, top + height);
	}

	/**
	 * Scales the bitmap so that its shorter side is dim, then crops its centre to a dim x dim
	 * square.
	 */
	public static Bitmap resizedBitmap(Bitmap bmp, int dim) {
		float scale = (float) dim / Math.min(bmp.getWidth(), bmp.getHeight());
		int width = Math.max(dim, Math.round(bmp.getWidth() * scale));
		int height = Math.max(dim, Math.round(bmp.getHeight() * scale));
		Bitmap scaled = Bitmap.createScaledBitmap(bmp, width, height, true);
		return Bitmap.createBitmap(scaled, (width - dim) / 2, (height - dim) / 2, dim, dim);
	}

	// keeps the circle inscribed in the bitmap; the corners become transparent
	public static Bitmap clipBitmapToCircle(Bitmap bmp) {
		Bitmap output = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawOval(rectFromLocationAndSize(0, 0, bmp.getWidth(), bmp.getHeight()), paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bmp, 0, 0, paint);
		return output;
	}

	// rotates clockwise by the given degrees
	public static Bitmap rotateBitmap(Bitmap bmp, int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
	}
}
