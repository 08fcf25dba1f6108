package com.belvizo.customeViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquareView extends FrameLayout {
	public static final String TAG = "SquareView";
	public SquareView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	private static int count = 0;
	/**
	 * Sequence number from a static counter shared by every SquareView in the process.
	 */
	public final int id = count ++;
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int modeW = MeasureSpec.getMode(widthMeasureSpec);
		int modeH = MeasureSpec.getMode(heightMeasureSpec);
		int sizeW = MeasureSpec.getSize(widthMeasureSpec);
		int sizeH = MeasureSpec.getSize(heightMeasureSpec);
		// Side is the smaller spec size, so 300x500 becomes 300x300; an UNSPECIFIED side takes the other size; the original modes are kept.
		int goalSize = modeH == MeasureSpec.UNSPECIFIED ? sizeW : modeW == MeasureSpec.UNSPECIFIED ? sizeH : Math.min(sizeW, sizeH);
		super.onMeasure(MeasureSpec.makeMeasureSpec(goalSize, modeW), MeasureSpec.makeMeasureSpec(goalSize, modeH));
		setMeasuredDimension(goalSize, goalSize);
	}
}
