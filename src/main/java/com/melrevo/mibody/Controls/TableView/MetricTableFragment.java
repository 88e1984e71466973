/*
 * Draws one measurement record as a block inside a day panel: the record's time in a left column,
 * a comment icon in a right column, and the type's metrics as name and value pairs in rows between
 * them. The panel stacks fragments with getHeight and paints them with draw. draw stores its
 * position so getCommentRect can place the comment box and its EditText later. Tapping the icon
 * toggles an animated comment area whose height feeds back into getHeight through
 * panel_m.relayoutPanel, and a long press offers deletion through the panel. Subclasses set the
 * column layout and the value colours.
 */
package com.melrevo.mibody.Controls.TableView;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.melrevo.mibody.Controls.PopupView.PopupView;
import com.melrevo.mibody.DataStore.UserData.MeasurementData;
import com.melrevo.mibody.DataStore.UserDataInterface.MeasurementDatabases.DataInterface;
import com.melrevo.mibody.R;
import com.melrevo.mibody.System.Colours;
import com.melrevo.mibody.System.MetricTypeFormatters;
import com.melrevo.mibody.System.Metrics;
import com.melrevo.mibody.System.RecordFormatters;
import com.melrevo.mibody.System.SystemFont;
import com.melrevo.mibody.System.UIScale;
import com.melrevo.mibody.System.ValueFormatters;
import com.melrevo.mibody.Utils.GraphicsUtils;
import com.melrevo.mibody.Utils.ImageManager;
import com.melrevo.mibody.Utils.TextUtils;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class MetricTableFragment
{
	private final MetricTablePanel panel_m;
	private final Metrics.MajorType majorType_m;
	private final MeasurementData record_m;
	private final TextPaint textPaint_m;
	private final Paint commentPaint_m;
	/**
	 * Set by each draw call and read by getCommentRect, so the comment rectangle is only placed
	 * correctly after the fragment has been drawn at least once.
	 */
	private int yPos_m;
	private int width_m;
	private final int numRows_m;
	/**
	 * Fractions of the metric area width, taken in name and value pairs, one pair per metric, so
	 * the array length over two is the number of metrics per row.
	 */
	private final float[] columnSizes_m;
	private boolean commentVisible_m;
	/**
	 * Current animated height of the comment area in pixels; it is zero while closed and is added
	 * to getHeight so the panel grows with the animation.
	 */
	private int commentHeight_m;
	/**
	 * Created only after the open animation ends and removed as soon as the comment is closed;
	 * null otherwise.
	 */
	private EditText commentEdit_m;

	/**
	 * Sizes ending in _sc are in layout units and are multiplied by UIScale.getScale() where they
	 * are used.
	 */
	private static final float rowHeight_sc = 5.0f;
	private static final float timeSize_sc = 10.0f;
	private static final float commentSize_sc = 15.0f;
	private static final float xPadding_sc = 1.0f;
	private static final float commentTextHeight_sc = 3.5f;
	private static final float commentPadding_sc = 3.0f;
	private static final float commentIconSize_sc = 10.0f;

	public MetricTableFragment(MetricTablePanel panel, Metrics.MajorType majorType, MeasurementData record, TextPaint textPaint, Paint commentPaint)
	{
		panel_m = panel;
		majorType_m = majorType;
		record_m = record;
		textPaint_m = textPaint;
		commentPaint_m = commentPaint;
		columnSizes_m = getColumnSizes();
		// Each row holds columnSizes_m.length / 2 metrics; with four columns and a count of 7 from
		// getNumMetricsInType this gives 7 / 2 = 3 rows, matching the six metrics drawn from index
		// 1.
		numRows_m = Metrics.getNumMetricsInType(majorType) / (columnSizes_m.length / 2);
	}

	public int getHeight()
	{
		// Rows plus one padding unit above and below are scaled, then the comment height is added
		// because it is already in pixels; with scale 10 and 3 rows this is (15 + 2) * 10 = 170
		// plus the comment height.
		return (int) ((numRows_m * rowHeight_sc + xPadding_sc * 2.0f) * UIScale.getScale()) + commentHeight_m;
	}

	public void draw(Canvas target, int yPos, int width, int height)
	{
		float scale = UIScale.getScale();
		float rowSize = rowHeight_sc * scale;
		float timeSize = timeSize_sc * scale;
		float xPadding = xPadding_sc * scale;
		int numColumns = columnSizes_m.length;
		int numMetrics = Metrics.getNumMetricsInType(majorType_m);

		// The metric area leaves a timeSize-wide column at each side, the left one for the time
		// and the right one for the comment icon, with padding between.
		RectF clipRect = GraphicsUtils.rectFromLocationAndSize(timeSize + xPadding, yPos, width - timeSize - timeSize - xPadding * 2.0f, height);
		yPos_m = yPos;
		width_m = width;

		String recordTime = String.format("%02d:%02d", record_m.MeasurementDateTime.getHourOfDay(), record_m.MeasurementDateTime.getMinuteOfHour());
		RectF timeRect = TextUtils.getTextSize(recordTime, textPaint_m);
		float timeXPos = (timeSize - timeRect.width()) / 2.0f;
		textPaint_m.setColor(Color.BLACK);
		// drawText takes a baseline, so the time sits half a row below the vertical middle of the
		// rows; with 3 rows the baseline is 2 rows down.
		target.drawText(recordTime, timeXPos, yPos + rowSize * (((float)numRows_m / 2.0f) + 0.5f), textPaint_m);

		// The edit icon is shown while a comment exists or the editor is open, and the add icon
		// otherwise.
		boolean showComment = (record_m.MeasurementComment != null && record_m.MeasurementComment.length() != 0) || commentVisible_m;
		int iconResource = showComment ? R.drawable.comment_edit_icon : R.drawable.comment_add_icon;
		Bitmap commentIcon = ImageManager.getImageAtHeight(iconResource, (int)(timeSize - xPadding * 4.0f));
		// Centres the icon horizontally in the right-hand column, which is timeSize wide.
		float iconXPos = width - (commentIcon.getWidth() + timeSize) / 2.0f;
		float iconYPos = yPos + (rowSize * numRows_m - commentIcon.getHeight()) / 2.0f + scale;
		target.drawBitmap(commentIcon, iconXPos, iconYPos, null);

		float rowX = clipRect.left;
		// Starts one row down because text is drawn on its baseline.
		float rowY = yPos + rowSize;
		int column = 0;
		Context context = panel_m.getContext();
		// Index 0 is skipped. Each metric takes a name column and then a value column, and after
		// the last column the position wraps to the start of the next row.
		for (int metricIndex = 1; metricIndex < numMetrics; metricIndex++)
		{
			String metricName = MetricTypeFormatters.getNameStringForMetric(context, majorType_m, metricIndex, true);
			// The paint is shared by every panel of the table, so its colour is set before each
			// piece of text is drawn.
			textPaint_m.setColor(Colours.miBodyLightGrey);
			target.drawText(metricName, rowX, rowY, textPaint_m);
			rowX = rowX + columnSizes_m[column++] * clipRect.width();
			textPaint_m.setColor(getValueColour(record_m, metricIndex));
			String value = getValueString(record_m, metricIndex);
			target.drawText(value, rowX, rowY, textPaint_m);
			rowX = rowX + columnSizes_m[column++] * clipRect.width();
			if (column == numColumns)
			{
				rowX = clipRect.left;
				rowY = rowY + rowSize;
				column = 0;
			}
		}

		// Only the outline of the comment area is drawn here; the comment text lives in
		// commentEdit_m, a child view of the panel.
		if (commentHeight_m != 0)
		{
			RectF commentRect = getCommentRect();
			float corner = 2.0f * scale;
			target.drawRoundRect(commentRect, corner, corner, commentPaint_m);
		}
	}

	public MeasurementData getRecord()
	{
		return record_m;
	}

	/**
	 * Only taps within commentIconSize_sc scaled units of the panel's right edge count. The tapped
	 * fragment toggles its comment and every other fragment in the panel is told to close, so a
	 * tap leaves at most one comment open. Returns whether the icon was hit.
	 */
	public boolean onTap(float xPos, float yPos, float panelWidth)
	{
		int iconTapBorder = (int)(panelWidth - commentIconSize_sc * UIScale.getScale());
		if (xPos > iconTapBorder)
		{
			final MetricTableFragment self = this;
			setCommentVisible(!commentVisible_m);
			List<MetricTableFragment> fragments = panel_m.getFragments();
			for (MetricTableFragment fragment : fragments)
			{
				if (fragment != self)
				{
					fragment.setCommentVisible(false);
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Asks for confirmation, showing the record's short date and time; on Yes the panel deletes
	 * both the stored record and this fragment.
	 */
	public void onLongPress()
	{
		DateTime time = record_m.MeasurementDateTime;
		DateTimeFormatter formatter = DateTimeFormat.shortDateTime();
		final MetricTableFragment fragment = this;

		String dateStr = formatter.print(time);
		Context context = panel_m.getContext();
		PopupView popup = new PopupView(context, context.getString(R.string.delete_record), context.getString(R.string.delete_record_at) + " " + dateStr);
		popup.addButton(PopupView.ButtonType.Yes);
		popup.addButton(PopupView.ButtonType.No);
		popup.setPopupListener(new PopupView.PopupListener()
		{
			@Override
			public void onClose(PopupView popup, PopupView.ButtonType buttonPressed)
			{
				if (buttonPressed == PopupView.ButtonType.Yes)
				{
					panel_m.deleteFragment(fragment);
				}
			}
		});
		popup.showPopup();
	}

	/**
	 * Animates commentHeight_m over 250 ms, up to 21 scaled units when opening or down to zero
	 * when closing. Each step relays out the panel, so the fragments below move with it.
	 */
	public void setCommentVisible(boolean visible)
	{
		final int requiredCommentHeight;
		commentVisible_m = visible;
		if (commentVisible_m)
		{
			requiredCommentHeight = (int)(UIScale.getScale() * 21.0f);
		}
		else
		{
			requiredCommentHeight = 0;
		}
		ValueAnimator anim = ValueAnimator.ofInt(commentHeight_m, requiredCommentHeight);
		anim.setDuration(250);
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				commentHeight_m = (Integer) animation.getAnimatedValue();
				panel_m.relayoutPanel();
			}
		});
		anim.addListener(new Animator.AnimatorListener()
		{
			@Override
			public void onAnimationStart(Animator animation)
			{

			}

			@Override
			public void onAnimationEnd(Animator animation)
			{
				// The editor is added only when the open animation finishes and the comment is
				// still meant to be visible, so a close during the animation leaves no editor
				// behind. The editor is positioned from getCommentRect and given the final height.
				if (commentVisible_m)
				{
					if (commentEdit_m == null)
					{
						Context context = panel_m.getContext();
						commentEdit_m = new EditText(context);
						commentEdit_m.setTypeface(SystemFont.getFont(false));
						commentEdit_m.setTextSize(UIScale.getControlFontScale(context) * commentTextHeight_sc);
						commentEdit_m.setBackground(null);
						commentEdit_m.setGravity(Gravity.TOP);
						commentEdit_m.addTextChangedListener(new TextWatcher()
						{
							@Override
							public void beforeTextChanged(CharSequence s, int start, int before, int count)
							{
							}

							@Override
							public void onTextChanged(CharSequence s, int start, int before, int count)
							{
							}

							@Override
							public void afterTextChanged(Editable s)
							{
								// Each text change writes the whole comment back to the record and
								// saves it through DataInterface, so there is no separate save
								// step.
								record_m.MeasurementComment = commentEdit_m.getText().toString();
								DataInterface.getInstance().updateData(majorType_m, record_m);
							}
						});
						if (record_m.MeasurementComment != null)
						{
							commentEdit_m.setText(record_m.MeasurementComment);
						}
						RectF commentRect = getCommentRect();
						RelativeLayout.LayoutParams position = new RelativeLayout.LayoutParams((int)commentRect.width(), requiredCommentHeight);
						position.leftMargin = (int)commentRect.left;
						position.topMargin = (int)commentRect.top;
						panel_m.addView(commentEdit_m, position);
					}
				}
			}

			@Override
			public void onAnimationCancel(Animator animation)
			{

			}

			@Override
			public void onAnimationRepeat(Animator animation)
			{

			}
		});
		anim.start();

		// Runs straight after anim.start() without waiting for the animation, so the keyboard is
		// hidden and the editor removed before the area shrinks.
		if (!commentVisible_m && commentEdit_m != null)
		{
			Context context = panel_m.getContext();
			InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null)
			{
				imm.hideSoftInputFromWindow(commentEdit_m.getWindowToken(), 0);
			}
			panel_m.removeView(commentEdit_m);
			commentEdit_m = null;
		}
	}

	protected float[] getColumnSizes()
	{
		return new float[] { 1.0f };
	}

	protected String getValueString(MeasurementData record, int metricIndex)
	{
		// Values at or below zero are shown as n/a instead of being formatted.
		double value = RecordFormatters.getValueFromRecord(majorType_m, metricIndex, record);
		if (value <= 0.0f)
		{
			return "n/a";
		}
		else
		{
			return ValueFormatters.getStringForMetricValue(panel_m.getContext(), majorType_m, metricIndex, value, false);
		}
	}

	protected int getValueColour(MeasurementData record, int metricIndex)
	{
		return Color.BLACK;
	}

	/**
	 * Places the comment box below the metric rows using the position from the last draw. It is
	 * inset two padding units at each side and sits commentPadding_sc below the rows, and its
	 * height trails commentHeight_m by half that padding.
	 */
	private RectF getCommentRect()
	{
		float scale = UIScale.getScale();
		float xPadding = xPadding_sc * scale * 2.0f;
		float yPadding = commentPadding_sc * scale;
		float windowYPos = (yPos_m + numRows_m * (rowHeight_sc * scale));
		return GraphicsUtils.rectFromLocationAndSize(xPadding, windowYPos + yPadding, width_m - xPadding * 2.0f, commentHeight_m - yPadding / 2.0f);
	}
}
