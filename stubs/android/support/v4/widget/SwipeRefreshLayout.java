// Stand-in for the support library's SwipeRefreshLayout, which support-v4 r7 lacks (the later
// support libraries come only as AARs that clash with r7): pulling its child down from the top
// by a quarter of its height starts a refresh; while refreshing, a bar in the scheme's colours
// shows at the top.
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SwipeRefreshLayout extends FrameLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private OnRefreshListener listener;
	private boolean refreshing;
	private float downY = -1;
	private int[] colors = { 0xff888888 };
	private final Paint paint = new Paint();

	public SwipeRefreshLayout(Context context) {
		this(context, null);
	}

	public SwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/** @param colorResIds colour resources of the refresh bar */
	public void setColorScheme(int... colorResIds) {
		colors = new int[colorResIds.length];
		for (int i = 0; i < colorResIds.length; i++) {
			colors[i] = getResources().getColor(colorResIds[i]);
		}
		invalidate();
	}

	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
		invalidate();
	}

	private boolean childAtTop() {
		View child = getChildCount() == 0 ? null : getChildAt(0);
		return child == null || !child.canScrollVertically(-1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = childAtTop() && !refreshing ? ev.getY() : -1;
		}
		return downY >= 0 && ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getY() > downY;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (downY >= 0 && (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP)
				&& ev.getY() - downY > getHeight() / 4f) {
			downY = -1;
			setRefreshing(true);
			if (listener != null) listener.onRefresh();
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			downY = -1;
		}
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (refreshing) {
			float width = getWidth() / (float) colors.length;
			for (int i = 0; i < colors.length; i++) {
				paint.setColor(colors[i]);
				canvas.drawRect(i * width, 0, (i + 1) * width, 8, paint);
			}
		}
	}
}
