/*
 * Wraps an Android Canvas and converts coordinates given in screen units into view units before
 * delegating, multiplying X values by one ratio and Y values by another. Points, lines, rects,
 * ovals, arcs, circles, text, bitmaps, clips and translations are scaled, while save/restore,
 * scale, rotate, colors and paths pass through unchanged. Rect and matrix arguments are copied
 * into reusable scratch objects first, so the caller's objects keep their values, but calls on one
 * instance must not overlap. The wrapped canvas must be set, through the constructor or setCanvas,
 * before any delegating call.
 */
package lorveRel.belvizo.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;

import lorveRel.belvizo.avatar.MySurfaceView;

public class MyCanvas extends Canvas {
	/**
	 * The canvas every call delegates to; it is null after the no-argument constructor until
	 * setCanvas runs.
	 */
	private Canvas c;
	/**
	 * Multiplier from screen X to view X; the default of 1 leaves coordinates unchanged.
	 */
	private float screenToViewX = 1.0f;
	/**
	 * Holds the float copy made by clipRect(Rect) before it reaches the RectF overload, which
	 * copies it again into rectFTmp.
	 */
	private final RectF clipRectTmp = new RectF();
	private final RectF rectFTmp = new RectF();
	/**
	 * Scratch copy for the integer-rect overloads of drawRect and drawBitmap.
	 */
	private final Rect rectTmp = new Rect();
	private final Matrix matrixTmp = new Matrix();
	private float screenToViewY = 1.0f;

	public MyCanvas() {
	}

	public MyCanvas(Canvas c, float screenToViewX, float screenToViewY) {
		this.c = c;
		this.screenToViewX = screenToViewX;
		this.screenToViewY = screenToViewY;
	}

	public void setCanvas(Canvas c) {
		this.c = c;
	}

	public Canvas getCanvas() {
		return c;
	}

	/**
	 * Only later calls use the new ratios; translations already applied to the wrapped canvas keep
	 * the old ratio.
	 */
	public void setScaleRatio(float screenToViewX, float screenToViewY) {
		this.screenToViewX = screenToViewX;
		this.screenToViewY = screenToViewY;
	}

	public int save() {
		return c.save();
	}

	public int save(int saveFlags) {
		return c.save(saveFlags);
	}

	public void restore() {
		c.restore();
	}

	public int getSaveCount() {
		return c.getSaveCount();
	}

	public void restoreToCount(int saveCount) {
		c.restoreToCount(saveCount);
	}

	/**
	 * Offsets are screen units, so they are scaled; for example, dx 10 at ratio 1.5 shifts the
	 * view by 15.
	 */
	public void translate(float dx, float dy) {
		dx = dx * screenToViewX;
		dy = dy * screenToViewY;
		c.translate(dx, dy);
	}

	/**
	 * Scale factors and angles have no units, so they reach the canvas unscaled.
	 */
	public void scale(float sx, float sy) {
		c.scale(sx, sy);
	}

	public void rotate(float degrees) {
		c.rotate(degrees);
	}

	public void setBitmap(Bitmap bitmap) {
		c.setBitmap(bitmap);
	}

	public boolean isOpaque() {
		return c.isOpaque();
	}

	public int getWidth() {
		return c.getWidth();
	}

	public int getHeight() {
		return c.getHeight();
	}

	public int getDensity() {
		return c.getDensity();
	}

	public void setDensity(int density) {
		c.setDensity(density);
	}

	public void drawRGB(int r, int g, int b) {
		c.drawRGB(r, g, b);
	}

	public void drawARGB(int a, int r, int g, int b) {
		c.drawARGB(a, r, g, b);
	}

	public void drawColor(int color) {
		c.drawColor(color);
	}

	public void drawColor(int color, PorterDuff.Mode mode) {
		c.drawColor(color, mode);
	}

	public void drawPaint(Paint paint) {
		c.drawPaint(paint);
	}

	public void drawPoints(float[] pts, int offset, int count, Paint paint) {
		throw new RuntimeException("unimplement exception.");
	}

	public void drawPoints(float[] pts, Paint paint) {
		throw new RuntimeException("unimplement exception.");
	}

	public void drawPoint(float x, float y, Paint paint) {
		x = x * screenToViewX;
		y = y * screenToViewY;
		c.drawPoint(x, y, paint);
	}

	public void drawLine(float startX, float startY, float stopX, float stopY,
			Paint paint) {
		startX = startX * screenToViewX;
		startY = startY * screenToViewY;
		stopX = stopX * screenToViewX;
		stopY = stopY * screenToViewY;
		c.drawLine(startX, startY, stopX, stopY, paint);
	}

	public void drawLines(float[] pts, int offset, int count, Paint paint) {
		throw new RuntimeException("unimplement exception.");
	}

	public void drawLines(float[] pts, Paint paint) {
		throw new RuntimeException("unimplement exception.");
	}

	public void drawRect(RectF rect, Paint paint) {
		// A null rect is passed to the canvas as it is.
		if (rect != null) {
			rect = toView(rect);
		}
		c.drawRect(rect, paint);
	}

	/**
	 * A copy is scaled and truncated toward zero, e.g. left 3 at ratio 1.5 becomes 4. Unlike the
	 * RectF path, empty rects are scaled too.
	 */
	public void drawRect(Rect r, Paint paint) {
		if (r != null) {
			rectTmp.set(r);
			r = rectTmp;
			r.left = (int) (r.left * screenToViewX);
			r.right = (int) (r.right * screenToViewX);

			r.top = (int) (r.top * screenToViewY);
			r.bottom = (int) (r.bottom * screenToViewY);
		}
		c.drawRect(r, paint);
	}

	public void drawRect(float left, float top, float right, float bottom,
			Paint paint) {
		left = left * screenToViewX;
		right = right * screenToViewX;
		top = top * screenToViewY;
		bottom = bottom * screenToViewY;
		c.drawRect(left, top, right, bottom, paint);
	}

	public void drawOval(RectF oval, Paint paint) {
		if (oval != null) {
			oval = toView(oval);
		}
		c.drawOval(oval, paint);
	}

	public void drawCircle(float cx, float cy, float radius, Paint paint) {
		cx = cx * screenToViewX;
		cy = cy * screenToViewY;
		// The radius is scaled by the X ratio, as text sizes are.
		radius = radius * screenToViewX;
		c.drawCircle(cx, cy, radius, paint);
	}

	public void drawArc(RectF oval, float startAngle, float sweepAngle,
			boolean useCenter, Paint paint) {
		if (oval != null) {
			oval = toView(oval);
		}
		c.drawArc(oval, startAngle, sweepAngle, useCenter, paint);
	}

	public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
		if (rect != null) {
			rect = toView(rect);
		}
		// Corner radii are scaled per axis; for example, rx 4 and ry 4 at ratios 2 and 1 give an 8
		// by 4 corner.
		c.drawRoundRect(rect, rx * screenToViewX, ry * screenToViewY, paint);
	}

	public void drawPath(Path path, Paint paint) {
		c.drawPath(path, paint);
	}

	public void drawText(String text, float x, float y, Paint paint) {
		x = x * screenToViewX;
		y = y * screenToViewY;
		// The paint's text size is scaled by the X ratio only for this draw and then put back, so
		// a shared paint keeps its screen-unit size.
		float fontSize = paint.getTextSize();
		paint.setTextSize(fontSize * screenToViewX);
		c.drawText(text, x, y, paint);
		paint.setTextSize(fontSize);

	}

	public boolean clipRect(Rect rect) {
		boolean bool;
		// A null rect leaves the clip alone and returns false; otherwise the rect is widened to
		// float and scaled through the RectF overload.
		if (rect != null) {
			clipRectTmp.set(rect);
			bool = clipRect(this.clipRectTmp);
		} else {
			bool = false;
		}
		return bool;
	}

	public boolean clipRect(RectF rect) {
		boolean bool;
		if (rect != null) {
			rect = toView(rect);
			bool = c.clipRect(rect);
		} else {
			bool = false;
		}
		return bool;
	}

	/** 按屏幕缩放比例计算字符串的宽度 */
	public static float measureWidth(Paint paint, String s) {
		// Uses the static screen scale from MySurfaceView, not this instance's ratios, so it needs
		// no canvas; for example, text measuring 30 at scale 1.5 returns 20.
		float xscale = MySurfaceView.getScreenXScale();
		float size = paint.getTextSize(); // 保存实际的字体大小
		paint.setTextSize(size * xscale); // 按屏幕比例缩放字体
		float width = paint.measureText(s); // 取缩放后字符串的宽度
		width = width / xscale; // 换算回未缩放坐标下的宽度
		paint.setTextSize(size); // 恢复实际字体大小
		return width;
	}

	public static float descent(Paint paint) {
		float descent = paint.descent();
		// Converts the paint's view-unit descent back to screen units by dividing by the static Y
		// scale.
		float yScale = MySurfaceView.getScreenYScale();
		return descent / yScale;
	}

	public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
		left = left * screenToViewX;
		top = top * screenToViewY;
		c.drawBitmap(bitmap, left, top, paint);
	}

	public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
		// Only the destination is scaled; src selects pixels inside the bitmap and stays in bitmap
		// units.
		if (dst != null) {
			dst = toView(dst);
		}
		c.drawBitmap(bitmap, src, dst, paint);
	}

	/** Scales a copy, so the caller's rect keeps its screen coordinates. */
	private RectF toView(RectF rect) {
		rectFTmp.set(rect);
		screenToView(rectFTmp);
		return rectFTmp;
	}

	/***
	 * 将Rectf中的数据坐标进行转换。
	 * 
	 * @param dst
	 */
	public void screenToView(RectF dst) {
		// Scales dst in place, unlike toView; rects with zero or negative width or height are left
		// as they are. For example, (2,4,6,8) at ratios 2 and 0.5 becomes (4,2,12,4).
		if (!dst.isEmpty()) {
			dst.left *= screenToViewX;
			dst.right *= screenToViewX;

			dst.top *= screenToViewY;
			dst.bottom *= screenToViewY;
		}
	}

	public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {

		if (dst != null) {
			rectTmp.set(dst);
			dst = rectTmp;
			dst.left = (int) (dst.left * screenToViewX);
			dst.right = (int) (dst.right * screenToViewX);
			dst.top = (int) (dst.top * screenToViewY);
			dst.bottom = (int) (dst.bottom * screenToViewY);

		}
		c.drawBitmap(bitmap, src, dst, paint);
	}

	@Deprecated
	public void drawBitmap(int[] colors, int offset, int stride, float x,
			float y, int width, int height, boolean hasAlpha, Paint paint) {

		// Offset and stride index the colors array and stay unscaled; only the position and the
		// drawn size are scaled, with width and height truncated to int.
		x = x * screenToViewX;
		y = y * screenToViewY;
		width = (int) (width * screenToViewX);
		height = (int) (height * screenToViewY);
		c.drawBitmap(colors, offset, stride, x, y, width, height, hasAlpha,
				paint);

	}

	@Deprecated
	public void drawBitmap(int[] colors, int offset, int stride, int x, int y,
			int width, int height, boolean hasAlpha, Paint paint) {
		x = (int) (x * screenToViewX);
		y = (int) (y * screenToViewY);
		width = (int) (width * screenToViewX);
		height = (int) (height * screenToViewY);
		c.drawBitmap(colors, offset, stride, x, y, width, height, hasAlpha,
				paint);

	}

    public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
        // postScale applies after the caller's transform, on a copy so the caller's matrix is
        // unchanged.
        matrixTmp.set(matrix);
        matrixTmp.postScale(screenToViewX, screenToViewY);
        c.drawBitmap(bitmap, matrixTmp, paint);
    }
}
