/*
 * Draws a TextView's text with an outline. The constructor reads the stroke color, width ratio,
 * enable flag and font name from the view's styled attributes into a StrokeStyle. On each draw,
 * every layout line is painted again in stroke mode beneath the normal text. The outline pass
 * borrows the view's own TextPaint, so saveAndSetPaint and restorePaint must bracket it; that way
 * the fill pass still gets its original style, width, join and color.
 */
package com.belvizo.customeViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belvizo.avatar.R;
import com.belvizo.doodlechat.App_;

public class StrokeTextView extends TextView {

	public static final String TAG = StrokeTextView.class.getSimpleName();

	/**
	 * Replaced in the constructor by the parsed style, and can be swapped later through
	 * setStrokeStyle; onDraw reads it on every frame.
	 */
	protected StrokeStyle strokeStyle = new StrokeStyle();

	// text paint
	protected Paint p;

	public StrokeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		p = new Paint();
		p.setAntiAlias(true);
		p.setDither(true);

		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.StrokeTextView, 0, 0);
		try {
			strokeStyle = getStrokeStyle(a);
		} finally {
			a.recycle();
		}

		// The layout editor preview skips the app-wide font lookup and colors the text with the
		// stroke color instead.
		if (isInEditMode()) {
			setTextColor(strokeStyle.strokeColor);
		} else {
			if (strokeStyle.fontFamily != null) {
				setTypeface(App_.getInstance().getTypeFace(
						strokeStyle.fontFamily));
			} else {
				setTypeface(App_.getInstance().getTypeFace());
			}
		}

	}

	@Override
	public void onDraw(Canvas canvas) {
		// The stroke is drawn first so that super.onDraw paints the fill on top of it, leaving
		// only the part of the outline outside the glyphs visible.
		if (strokeStyle.strokeEnable) {
			drawStroke(canvas);
		}
		super.onDraw(canvas);
	}

	/**
	 * save Paint settings & change Paint settings
	 * 
	 * @param textPaint
	 */
	private void saveAndSetPaint(Paint textPaint) {
		// save settings
		savedStyle = textPaint.getStyle();
		savedStrokeWidth = textPaint.getStrokeWidth();
		savedJoin = textPaint.getStrokeJoin();
		savedColor = textPaint.getColor();
		// change settings
		textPaint.setStyle(Paint.Style.STROKE);
		// Stroke width scales with text size: with the default ratio of 1/6, text of 36px gets a
		// 6px stroke.
		textPaint.setStrokeWidth(getTextSize() * strokeStyle.strokeRatio);
		textPaint.setStrokeJoin(Paint.Join.ROUND);
		textPaint.setColor(strokeStyle.strokeColor);
	}

	/**
	 * restore Paint settings
	 * 
	 * @param textPaint
	 */
	private void restorePaint(Paint textPaint) {
		textPaint.setStyle(savedStyle);
		textPaint.setStrokeWidth(savedStrokeWidth);
		textPaint.setStrokeJoin(savedJoin);
		textPaint.setColor(savedColor);
	}

	// saved paint settings to restore them for text rendering
	private Style savedStyle;
	private float savedStrokeWidth;
	private Join savedJoin;
	private int savedColor;

	/**
	 * Renders only the outline; restorePaint must run before the normal text pass, or the fill
	 * would be drawn in stroke style and stroke color.
	 */
	public void drawStroke(Canvas canvas) {
		final TextPaint textPaint = getPaint();

		int[] drawableState = getDrawableState();
		textPaint.drawableState = drawableState;

		saveAndSetPaint(textPaint);

		String text = getText().toString();

		float y;

		// draw the stroke line by line, following the text layout
		Layout layout = getLayout();
		for (int i = 0; i < layout.getLineCount(); i++) {
			int lineStart = layout.getLineStart(i);
			int lineEnd = layout.getLineEnd(i);
			String lineStr = text.substring(lineStart, lineEnd);
			float lineX = layout.getLineLeft(i);
			lineX += getPaddingLeft();
			y = getBaseline() + getLineHeight() * i;
			canvas.drawText(lineStr, lineX, y, textPaint);
		}

		restorePaint(textPaint);

	}

	public static class StrokeStyle {
		private boolean strokeEnable;
		private int strokeColor = Color.RED;
		private float strokeRatio = 1F / 6F;// TextPaint.strokeWidth = TextPaint.getTextSize()
											// * strokeRatio;

		private String fontFamily = App_.defFont;

	}

	/**
	 * Reads attributes by position: index 0 is the enable flag, 1 the color, 2 the ratio and 3 the
	 * font name; any missing entry keeps the StrokeStyle default.
	 */
	public static StrokeStyle getStrokeStyle(TypedArray a) {
		StrokeStyle strokeStyle = new StrokeStyle();
		strokeStyle.strokeColor = a.getColor(1, Color.RED);
		float defStrokeRatio = strokeStyle.strokeRatio;
		strokeStyle.strokeRatio = a.getFloat(2,
				defStrokeRatio);
		// Clamps the ratio into the range 0 to 1, so 1.5 becomes 1 and -0.2 becomes 0.
		strokeStyle.strokeRatio = Math.max(Math.min(strokeStyle.strokeRatio, 1), 0);
		// Defaults to true, so the outline is drawn unless the attribute turns it off.
		strokeStyle.strokeEnable = a.getBoolean(0, true);

		// A null font name leaves App_.defFont in place.
		String fontFamily = a.getString(3);
		if (fontFamily != null) {
			strokeStyle.fontFamily = fontFamily;
		}
		return strokeStyle;
	}

	public StrokeStyle getStrokeStyle() {
		return strokeStyle;
	}

	public void setStrokeStyle(StrokeStyle strokeStyle) {
		this.strokeStyle = strokeStyle;
	}

}
