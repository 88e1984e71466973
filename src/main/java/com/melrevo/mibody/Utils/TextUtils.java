/*
 * Measures drawn text, trims trailing zeros from formatted numbers, and prints byte ranges as
 * uppercase hex.
 */
package com.melrevo.mibody.Utils;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public class TextUtils {
	public static RectF getTextSize(String text, Paint p) {
		if (text != null && text.length() != 0) {
			Rect bounds = new Rect();
			p.getTextBounds(text, 0, text.length(), bounds);
			// Height uses the tight glyph bounds while width uses measureText, so the width may
			// include spacing that the bounds leave out.
			float height = bounds.height();
			float width = p.measureText(text);
			return new RectF(0, 0, width, height);
		}
		
		return new RectF(0, 0, 0, 0);
	}
	
	public static String doubleToTrimmedString(double d, int precision) {
		double value = d;
		// With precision 2 this builds "%.2f". The default locale may use a comma as the decimal
		// mark, which is why both marks are checked below.
		String format = String.format("%%.%df", precision);
		String s = String.format(format, value);
		if (s.contains(".") || s.contains(",")) {
			int i=s.length();
			// With "1.500" the loop stops at 5, giving "1.5". With "2.000" it stops at the mark,
			// which is then dropped, giving "2".
			while(--i>0) {
				if (s.charAt(i) != '0')
					break;
			}
			char c = s.charAt(i);
			if (c == '.' || c == ',')
				i--;
			s = s.substring(0, i+1);
		}

		return s;
	}
	
	public static String bytesToString(byte[] data, int pos, int cnt) {
		StringBuilder sb = new StringBuilder();
		// Indices past the array end are skipped. Negative bytes print unsigned, so -1 gives "FF
		// ".
		for (int i = pos; i < pos + cnt; ++i) {
			if (i < data.length) {
				byte b = data[i];
				sb.append(String.format("%02X ", b));
			}
		}
		
		return sb.toString();
	}
	
	public static String bytesToStringNoSpace(byte[] data, int pos, int cnt) {
		StringBuilder sb = new StringBuilder();
		for (int i = pos; i < pos + cnt; ++i) {
			if (i < data.length) {
				byte b = data[i];
				sb.append(String.format("%02X", b));
			}
		}
		
		return sb.toString();
	}
}
