/*
 * Base class for one piece of the portrait. It holds a table of resource ids, the selected index,
 * a movable offset and the bitmap for that index, and it draws the bitmap into a rectangle at its
 * offset. Portrait gathers each part through addToDrawArray and orders the parts by the layer id
 * that getLayerId looks up for the part's id. Changing the index releases the old bitmap to the
 * bitmap manager and fetches the new one at the part's size; the constructor selects the default
 * index from the screen data. Only the vertical offset is saved to and restored from preferences.
 */
package lorveRel.belvizo.avatar.ui.portrait;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import lorveRel.belvizo.avatar.math.MathUtils;
import lorveRel.belvizo.avatar.math.Vector2;
import lorveRel.belvizo.avatar.render.LayedDrawable;
import lorveRel.belvizo.avatar.screen.PortraitScreen;
import lorveRel.belvizo.avatar.ui.PortraitCell;
import lorveRel.belvizo.avatar.ui.portrait.data.Data;
import lorveRel.belvizo.avatar.ui.portrait.data.DataInterface;
import lorveRel.belvizo.util.BitMapManager;
import lorveRel.belvizo.util.pools.Pools;

import java.util.ArrayList;

public abstract class PortraitPart {

	/**
	 * May be null; then no bitmap is ever loaded and draw paints nothing.
	 */
	protected final int[] resIds;

	protected int residIndex = -1;

	/**
	 * User-set offsets; only offsetY is persisted.
	 */
	protected float offsetX = 0, offsetY = 0;

	// 渲染时各部件的偏移量(渲染偏移量=offsetX+partoffsetX,offsetY+partoffsetY)
	private final float partOffsetX, partOffsetY;

	protected Bitmap bitmap = null;

	protected Vector2 size = new Vector2();

	public final Portrait portrait;

	protected boolean allowMove = true;

	protected boolean roundBound = false;

	/**
	 * Resource id of the part; it is used to find the part, to look up its layer and type, and to
	 * build its preference key.
	 */
	public final int name;

	protected ArrayList<LayedDrawable> drawables;

	public PortraitPart(Portrait portrait, int partName, float x, float y,
			float w, float h, int[] resIds) {
		this.resIds = resIds;
		this.name = partName;
		this.portrait = portrait;
		drawables = new ArrayList<LayedDrawable>(0);
		// 各部分图层有偏移量才传递参数
		partOffsetX = x;
		partOffsetY = y;

		// The size is set before the index so the first bitmap load uses the part's size.
		// setResIdIndex() may be overridden, and an override runs before the subclass's own field
		// initializers.
		size.set(w, h);
		setResIdIndex();

	}

	public PortraitPart(Portrait portrait, int partName, final int[] resIds) {
		// Covers the whole portrait, starting at offset zero.
		this(portrait, partName, 0, 0, portrait.getWidth(),
				portrait.getHeight(), resIds);
	}

	public void addToDrawArray(ArrayList<LayedDrawable> drawArray) {

		// The extra drawables are added before the part itself; the final order is decided by the
		// sort in Portrait.
		if (this.drawables.size() != 0) {
			for (LayedDrawable drawable : drawables)
				drawArray.add(drawable);
		}

		if (this instanceof LayedDrawable) {
			drawArray.add((LayedDrawable) this);
		}
	}

	public void portraitChanged(PortraitCell previousCell, PortraitCell newCell) {
	}

	public Bitmap getBitmap(int direction) {
		return bitmap;
	}

	public Vector2 getSize() {
		return size;
	}

	public int getLayerId() {
		PortraitScreen pScreen = (PortraitScreen) portrait.screen;
		return pScreen.comData.getLayerOrderId(name);
	}

	public void draw(Canvas c) {
		if (bitmap != null) {
			// A bitmap recycled elsewhere is fetched again from the manager before drawing.
			if (bitmap.isRecycled()) {
				reloadBitmap();
			}
			if (bitmap != null && !bitmap.isRecycled()) {
				// With roundBound the rectangle is rounded to whole pixels; for example, offset
				// 10.4 and size 20.6 give 10 to 31. Otherwise the fractional edges are kept.
				if (roundBound) {
					Rect r = Pools.obtain(Rect.class);
					int left = Math.round(getRenderOffsetX());
					int right = left + Math.round(size.x);
					int top = Math.round(getRenderOffsetY());
					int bottom = top + Math.round(size.y);
					r.set(left, top, right, bottom);
					// Anti-aliasing is switched on for the shared portrait paint, which also
					// affects later draws that use it.
					if (!portrait.getPaint().isAntiAlias()) {
						portrait.getPaint().setAntiAlias(true);
					}
					c.drawBitmap(bitmap, null, r, portrait.getPaint());
					Pools.free(r);
				} else {
					RectF r = Pools.obtain(RectF.class);
					float left = getRenderOffsetX();
					float right = left + this.size.x;
					float top = getRenderOffsetY();
					float bottom = top + this.size.y;
					r.set(left, top, right, bottom);
					if (!portrait.getPaint().isAntiAlias()) {
						portrait.getPaint().setAntiAlias(true);
					}
					c.drawBitmap(bitmap, null, r, portrait.getPaint());
					Pools.free(r);
				}
			}
		}
	}

	public float getRenderOffsetY() {
		return offsetY + partOffsetY;
	}

	public float getRenderOffsetX() {
		return offsetX + partOffsetX;
	}

	public void setResIdIndex(int resIdIndex) {
		// Selecting the current index again does nothing.
		if (resIdIndex != residIndex) {
			int oldResIdIndex = residIndex;
			residIndex = resIdIndex;
			if ((resIds != null)) {
				BitMapManager bitMapManager = portrait.screen.view.doodleActivity
						.getBitMapManager();
				// The old bitmap is released only when the old index lies inside the table and its
				// id is positive.
				if ((oldResIdIndex >= 0) && (oldResIdIndex < resIds.length)
						&& (resIds[oldResIdIndex] > 0)) {
					bitmap = null;
					bitMapManager.quitBitMap(resIds[oldResIdIndex], -1, -1);
				}
				reloadBitmap();
			}

		}
	}

	private void reloadBitmap() {
		BitMapManager bitMapManager = portrait.screen.view.doodleActivity
				.getBitMapManager();
		// The index wraps modulo the table length; for example, index 7 with five ids uses
		// resIds[2].
		bitmap = bitMapManager.getBitmap(resIds[residIndex % resIds.length],
				(int) size.x, (int) size.y);
	}

	/**
	 * 初始化时设置默认索引
	 */
	public void setResIdIndex() {

		// The default comes from a chain of lookups in the screen data: part type, then its
		// column, then that column's default selection.
		PortraitScreen pScreen = (PortraitScreen) portrait.screen;
		DataInterface data = pScreen.comData;
		// 获得该部件的类型
		int type = Data.getPartType(name);
		// 获得指定的列索引,如某个部件
		int columnIndex = data.getColumnIndex(type);
		// 从默认数组中获取对应列的默认值
		int defaultIndex = data.getDefaultSelIndex(columnIndex);

		setResIdIndex(defaultIndex);
	}

	/**
	 * 默认方法，可供子POrtraitPart重写实现自己的logic
	 * 
	 * @description 本方法将取出记录的该部件的偏移量，如果找到将会应用到该part
	 * @param preferences
	 *            偏移量记录文件
	 */
	public void restore(int type, int index, SharedPreferences preferences) {

		String resourceName = PortraitScreen.getKey(type, index, this);
		// A missing key returns the current offset, and a value equal to zero leaves the part
		// where it is.
		float offsetYs = preferences.getFloat(resourceName, offsetY);
		if (!MathUtils.fEqual(offsetYs, 0)) {
			// 如果被记录过
			// 应用偏移量到该部件
			setOffsetY(offsetYs);
		}
	}

	/**
	 * 默认方法，可供子POrtraitPart重写实现自己的logic
	 * 
	 * @description 本方法将保存该部件的偏移量
	 * @param editor
	 */
	public void save(int type, int index, SharedPreferences.Editor editor) {
		String resourceName = PortraitScreen.getKey(type, index, this);
		// A zero offset removes the key, so the next restore leaves the part unmoved.
		if (!MathUtils.fEqual(offsetY, 0)) {
			// 如果已经偏移，即偏移量不为零
			// 记录到偏移量记录文件中，键由传递的type和index提供
			editor.putFloat(resourceName, offsetY);
		} else {
			editor.remove(resourceName);
		}
	}

	public float getOffsetX() {
		return offsetX;
	}

	public void setOffsetX(float offsetX) {
		this.offsetX = offsetX;
	}

	public float getOffsetY() {
		return offsetY;
	}

	/**
	 * 设置偏移量，部件可移动时刷新portrait
	 * 
	 * @param offsetY
	 */
	public void setOffsetY(float offsetY) {
		this.offsetY = offsetY;

		// The offset is stored for every part, but only movable parts trigger a repaint.
		if (this.isAllowMove()) {
			portrait.refresh();
			portrait.markDirty();
		}
	}

	/**
	 * 部件是否可以移动
	 * 
	 * @return
	 */
	public boolean isAllowMove() {
		return allowMove;
	}

	/**
	 * 获得部件id对应的资源名
	 * 
	 * @return
	 */
	public String getNameStr() {
		// Returns the full resource name for the part id.
		Resources res = portrait.screen.view.doodleActivity.getResources();
		return res.getResourceName(name);
	}

}
