/*
 * Base class for a screen that owns a scene root of fixed logical size, runs update then draw each
 * frame, and routes touch and key input to actors. render takes the elapsed time from a Watch,
 * which show, hide, onPause and onResume start, stop, pause and resume, caps it, and passes it to
 * update before draw. A touch sequence goes to the one actor that accepted onDown until onUp or
 * onCancel clears it. Key presses go to the actor on top of a focus stack; an unhandled back key
 * falls through to the view. Input can be muted for a time that update counts down.
 */
package lorveRel.belvizo.avatar.screen;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.view.KeyEvent;

import com.belvizo.avatar.R;

import lorveRel.belvizo.avatar.MySurfaceView;
import lorveRel.belvizo.avatar.math.Vector2;
import lorveRel.belvizo.avatar.scence.Actor;
import lorveRel.belvizo.avatar.scence.RootGroup;
import lorveRel.belvizo.util.BitMapManager;
import lorveRel.belvizo.util.ImageLoaderFun;
import lorveRel.belvizo.util.Watch;

import java.util.Stack;

public abstract class Screen {
	public static final boolean debugKeyDownFocus = false;

	Watch watch = new Watch();
	public final MySurfaceView view;
	public final RootGroup rootGroup;
	/**
	 * Actor that claimed the current touch in onDown; move, up and cancel events go only to it,
	 * and up or cancel reset it to null.
	 */
	private Actor touchFocus = null;

	/**
	 * The top actor receives key presses, so an actor pushed later shadows the ones below it until
	 * it is popped.
	 */
	private Stack<Actor> keyDownFocusStack = new Stack<Actor>();

	public final float width;
	public final float height;
	/**
	 * Seconds left during which touch input counts as ignored; update subtracts delta each frame,
	 * so it can end slightly below zero, which isIgnoreTouch treats as not ignoring.
	 */
	private float ignoreTouchTime = 0;
	private float ignoreKeyDown = 0;
	private Vector2 touchPoint = new Vector2();
	public final Handler handler = new Handler();

	public Screen(MySurfaceView view) {
		super();
		this.view = view;
		// The logical size is fixed whatever the device pixel size; sizeChanged does nothing with
		// the real size.
		width = 480.0f;
		height = 800.0f;
		rootGroup = new RootGroup(this);
		rootGroup.setSize(width, height);
	}

	public void sizeChanged(int pixelWidth, int pixelHeight, int oldWidth, int oldHeight) {

	}

	protected void update(float delta) {
		if (ignoreTouchTime > 0 )
			ignoreTouchTime-=delta;
		if (ignoreKeyDown > 0)
			ignoreKeyDown -= delta;

		rootGroup.update(delta);
	}

	protected void draw(Canvas canvas) {
		rootGroup.draw(canvas);
	}

	public final void render(Canvas canvas) {
		float deltaTime = watch.getDelta();
		final float maxDelta = 0.04f;// 40ms
		// A frame after a stall, for example 0.5 s, is treated as 0.04 s, so actions advance at
		// most 40 ms per frame instead of jumping.
		deltaTime = deltaTime > maxDelta ? maxDelta : deltaTime;
		render(canvas, deltaTime);

	}

	public final void render(Canvas canvas, float delta) {
		update(delta);
		draw(canvas);
	}

	public void saveState() {
	}

	public void restoreState() {
	}

	/**
	 * 显示在最前端时。形如surface显示在前端时。
	 */
	public void show() {
		watch.start();
	}

	/** 不显示在最前端时。形如surface隐藏一段时间时。 */
	public void hide() {
		watch.stop();
	}

	/** 失去焦点时，形如surface脱离前台。 */
	public void onPause() {
		watch.pause();
	}

	/** 重新获得焦点时，形如surface返回前台。 */
	public void onResume() {
		watch.resume();
	}

	/** 退出时候的处理工作*/
	public void onDestory() {
		rootGroup.clear();
		keyDownFocusStack.clear();
	}

	public boolean onDown(float screenX, float screenY) {
		// A second onDown while an actor holds the touch is rejected, so the holder keeps the
		// touch until up or cancel.
		if (touchFocus == null) {
			touchFocus = rootGroup.onDown(screenX, screenY);
			return touchFocus != null;
		}
		return false;
	}

	public boolean onMove(float screenX, float screenY) {
		return touchFocus == null ? false : touchFocus.onMove(screenX, screenY);
	}

	public boolean onUp(float screenX, float screenY) {
		Actor touch = touchFocus;
		touchFocus = null;
		if (touch == null)
		return false;

		// touchPoint is reused for every event, and the point is turned into the actor's local
		// coordinates before onUp.
		touchPoint.set(screenX, screenY);
		touch.screenToLocal(touchPoint);
		return touch.onUp(touchPoint.x, touchPoint.y);
	}

	public boolean onCancel(float screenX, float screenY) {
		Actor touch = touchFocus;
		touchFocus = null;
		if (touch == null)
		return false;

		touchPoint.set(screenX, screenY);
		// Negative coordinates are passed to the actor as they are, without conversion to local
		// space.
		if (screenX >= 0 && screenY >= 0)
			touch.screenToLocal(touchPoint);
		return touch.onCancel(touchPoint.x, touchPoint.y);
	}

	public float ignoreTouch(float time) {
		if (time < 0)
			time = 0;

		// While already ignoring, a shorter request cannot shorten the wait: 0.3 s left plus a
		// request of 0.1 s keeps 0.3 s. Otherwise the new time replaces the old one.
		if (isIgnoreTouch())
			ignoreTouchTime = Math.max(ignoreTouchTime, time);
		else
			ignoreTouchTime  = time;
		return ignoreTouchTime;
	}

	public void ignoreInput(float time) {
		ignoreTouch(time);
		ignoreKeyDown(time);
	}

	public float ignoreKeyDown(float time) {
		if (time < 0)
			time = 0;
		if (isIgnoreKeyDown())
			ignoreKeyDown = Math.max(ignoreKeyDown, time);
		else
			ignoreKeyDown = time;
		return ignoreKeyDown;
	}

	public boolean isIgnoreTouch() {
		return ignoreTouchTime > 0;
	}

	public boolean isIgnoreKeyDown() {
		return ignoreKeyDown > 0;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (isIgnoreKeyDown()) {
			return false;
		}
		boolean drawed = false;
		Actor keyDownFocus = getKeyDownFocus();
		// The focused actor gets the first try; only a back key it leaves unhandled goes to
		// screenHandleBack.
		drawed = keyDownFocus == null ? false : keyDownFocus.keyDown(keyCode);
		if (!drawed && keyCode == KeyEvent.KEYCODE_BACK) {
			drawed = screenHandleBack();
		}
		// A handled key mutes touch and keys for 0.4 s, so a quick second press in that window is
		// dropped.
		if (drawed)
			ignoreInput(0.4f);

		return drawed;
	}

	protected boolean screenHandleBack() {
		return view.finishCurrentScreen();
	}

	public void handleFullScreenAdClose() {}


	public Actor getKeyDownFocus() {
		return keyDownFocusStack.empty() ? null : keyDownFocusStack.peek();
	}

	public void pushKeyDownFocus(Actor keyDownFocus) {
		// null is never pushed, so getKeyDownFocus returns null only when the stack is empty.
		if (keyDownFocus != null)
			keyDownFocusStack.push(keyDownFocus);
	}

	public Actor popKeyDownFocus() {
		// Popping an empty stack does nothing; the result is the actor that now receives keys, or
		// null.
		if (!keyDownFocusStack.empty()) {
			keyDownFocusStack.pop();
		}
		return getKeyDownFocus();
	}

	private ImageLoaderFun.BitmapHolder loadingBg;
	private ImageLoaderFun.BitmapHolder loadingDot;

	private void loadLoadingRes(MySurfaceView view) {
		// The background is sized to the logical screen; the dot bitmap is 23 by 25.
		int width = Math.round(this.width);
		int height = Math.round(this.height);
		final BitMapManager bitMapManager = view.bitMapManager;
		loadingDot = new ImageLoaderFun.BitmapHolder(R.drawable.loading_dot, bitMapManager, 23, 25);
		loadingBg = new ImageLoaderFun.BitmapHolder(ImageLoaderFun.specifyConfig(R.drawable.loading_bg, Bitmap.Config.RGB_565), bitMapManager, width,
				height);
	}

	private Paint ignoreDebugPaint;
	public static final boolean debugIgnoreEvent = false;
	public void drawLoading(Canvas canvas, float percent) {
		// Progress maps to 0 to 3 dots: percent 0.5 gives (int)2.5 = 2 dots, and percent 0.8 gives
		// 4 % 4 = 0, so the count cycles instead of growing.
		int count = (int)(5.0f * percent) % 4;
		drawLoading(canvas, count);
	}

	public void disposeLoadingRes() {
		if (loadingBg != null)
			loadingBg.dispose(1, 1);
		if (loadingDot != null)
			loadingDot.dispose(1, 1);
	}

	public void drawLoading(Canvas canvas, int count) {
		// Loaded lazily on the first call; both holders are created together.
		if (loadingBg == null || loadingDot == null)
			loadLoadingRes(view);

		loadingBg.draw(canvas);
		// Dots sit in one row 21 px apart, starting at x 335 and y 386.
		for (int i = 0; i < count; i++)
			loadingDot.draw(canvas, 335 + i * 21, 386);

		// The whole view is marked dirty so the loading frame is repainted in full.
		view.markFullViewDirty();
	}

}
