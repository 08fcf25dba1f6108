/*
 * Builds and shows a composed avatar portrait as a Group actor. It creates its part objects by
 * reflection from class names supplied by the screen's data, renders them into an offscreen
 * bitmap, and stretches that bitmap to the actor's bounds. Rendering is lazy: refresh() or a part
 * change sets a flag, and the next draw collects every part's LayedDrawables, sorts them by layer
 * id and paints them in that order. save() must run on the render thread. It writes the full
 * portrait as a JPEG and a copy without hobby, background and bubble as a PNG, posts gallery
 * registration, tips and the callback to the UI thread, and stores part offsets in preferences.
 */
package lorveRel.belvizo.avatar.ui.portrait;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.belvizo.avatar.R;

import lorveRel.belvizo.avatar.DoodleMobileActivity;
import lorveRel.belvizo.avatar.MySurfaceView;
import lorveRel.belvizo.avatar.render.LayedDrawable;
import lorveRel.belvizo.avatar.scence.Actor;
import lorveRel.belvizo.avatar.scence.Group;
import lorveRel.belvizo.avatar.screen.PortraitScreen;
import lorveRel.belvizo.avatar.screen.Screen;
import lorveRel.belvizo.avatar.ui.PortraitCell;
import lorveRel.belvizo.avatar.ui.portrait.data.Data;
import lorveRel.belvizo.util.ColorUtils;
import lorveRel.belvizo.util.ImageLoaderFun;
import lorveRel.belvizo.util.Log;
import lorveRel.belvizo.util.MyCanvas;
import lorveRel.belvizo.util.SoundPlayer;
import lorveRel.belvizo.util.pools.Pools;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Portrait extends Group implements Comparator<LayedDrawable> {

	/**
	 * Starts true so the first draw paints the bitmap; drawPortraitToBitmap clears it when it
	 * repaints the parts.
	 */
	private boolean needRefresh = true;

	public static final String saveNameBoy = "lorveRelM";

	public static final String saveNameGirl = "lorveRelF";

	private Bitmap portrait;

	private Canvas portraitCanvas;

	/**
	 * Multiplier from actor size to bitmap size; at 1.0 the bitmap has the actor's exact size.
	 */
	private final float scale = 1.0f;

	/**
	 * Parts in the order of the class names from the screen data; this order decides which touch
	 * listener is asked first.
	 */
	ArrayList<PortraitPart> components;

	/**
	 * Scratch list that is cleared and refilled on each repaint, so it holds no state between
	 * draws.
	 */
	ArrayList<LayedDrawable> drawables;

	public SoundPlayer.Sound listRollingSound;

	public SoundPlayer.Sound cellSelectedSound;

	public Portrait(Screen screen, final float width, final float height) {
		super(screen);
		// The size must be set before the parts are created below, because the part constructors
		// read the portrait's width and height.
		setSize(width, height);
		setName("Portrait");
		setClipArea(0, 0, getWidth(), getHeight());
		portrait = ImageLoaderFun.createBitmap(width * scale, height * scale,
				Bitmap.Config.ARGB_8888, getOOMHandler());

		float xScale = MySurfaceView.getScreenXScale();
		float yScale = MySurfaceView.getScreenYScale();

		// When varyingSize is set, the canvas is wrapped in a MyCanvas carrying the screen scale
		// factors; otherwise parts draw straight onto the bitmap.
		if (ImageLoaderFun.varyingSize) {
			portraitCanvas = new MyCanvas(new Canvas(portrait), scale * xScale,
					scale * yScale);
		} else {
			portraitCanvas = new Canvas(portrait);
		}

		// Each name must be a PortraitPart subclass with a public constructor taking a Portrait;
		// the new part receives this portrait before this constructor has finished.
		String[] componentNames = ((PortraitScreen) screen).comData
				.getPartClass();
		components = new ArrayList<PortraitPart>();
		for (String name : componentNames) {
			try {
				Class<? extends PortraitPart> componentClass = (Class<? extends PortraitPart>) Class
						.forName(name);
				PortraitPart component = componentClass.getConstructor(
						Portrait.class).newInstance(this);
				components.add(component);
			} catch (Exception e) {
				final int layersMaxNum = 4;
				for (int i = 0; i < layersMaxNum; i++)
					Log.e(Portrait.class, e.getStackTrace()[i].toString());
				e.printStackTrace();
			}
		}
		drawables = new ArrayList<LayedDrawable>();

		// Both sounds are loaded once here and disposed in clear().
		SoundPlayer soundPlayer = screen.view.doodleActivity
				.getSoundPlayer();
		listRollingSound = soundPlayer
				.load("sounds/portrait/listViewRolling.ogg");
		cellSelectedSound = soundPlayer
				.load("sounds/portrait/portraitElementSelected.ogg");

	}

	@Override
	public void draw(Canvas c) {
		// Repaints the offscreen bitmap first if a refresh is pending, then lets the group draw
		// its children over it.
		drawPortraitToBitmap(c);
		super.draw(c);
	}

	/**
	 * 刷新portrait
	 */
	public void refresh() {
		// Only marks work to do; the repaint happens at the next draw, so several calls before a
		// frame cost a single repaint.
		needRefresh = true;
		markDirty();
	}

	/**
	 * 绘制portrait 图片
	 * 
	 * @param c
	 *            画布
	 */
	private void drawPortraitToBitmap(Canvas c) {
		// The rebuild runs under this portrait's lock. Clearing the flag before painting means a
		// refresh() arriving mid-repaint is kept and triggers another repaint on the next frame.
		if (needRefresh) {
			synchronized (this) {
				needRefresh = false;
				drawables.clear();
				for (PortraitPart component : components) {
					component.addToDrawArray(drawables);
				}
				// Ascending layer id order, so lower layers are painted first and end up
				// underneath.
				Collections.sort(drawables, this);
				for (int i = 0; i < drawables.size(); i++) {
					LayedDrawable d = drawables.get(i);
					d.draw(portraitCanvas);
				}
				paint.setColor(Color.RED);
			}

		}
		// The bitmap is stretched into the actor's full bounds; the pooled RectF is returned to
		// the pool once drawn.
		RectF r = Pools.obtain(RectF.class);
		r.set(0, 0, getWidth(), getHeight());
		c.drawBitmap(portrait, null, r, null);
		Pools.free(r);
	}

	/**
	 * 绘制不含爱好、背景和气泡的portrait，用于游戏
	 */
	private void drawPortraitForGame() {
		// Reuses the shared list and bitmap, so after this call the bitmap no longer shows the
		// full portrait until refresh() repaints it.
		drawables.clear();
		for (PortraitPart component : components) {
			if (!(component instanceof Hobby) && !(component instanceof PortraitBg)
					&& !(component instanceof Bubble))
				component.addToDrawArray(drawables);
		}
		Collections.sort(drawables, this);
		// Sets every pixel to transparent first, so areas the skipped parts would have covered
		// stay transparent in the saved PNG.
		portraitCanvas.drawColor(0, PorterDuff.Mode.SRC);
		for (int i = 0; i < drawables.size(); i++) {
			LayedDrawable d = drawables.get(i);
			d.draw(portraitCanvas);
		}
	}

	public void uiTypeChanged(int type) {
		// Only the bubble part reacts to the UI type; nothing happens if no part has the bubble
		// id.
		Bubble bubble = (Bubble) getPart(R.id.PorBubble);
		if (bubble != null) {
			bubble.uiTypeChanged(type);
		}
	}

	/**
	 * Shared destination rectangle reused by every drawBitmap call instead of allocating one per
	 * draw.
	 */
	private RectF desRec = new RectF();

	/**
	 * 将bitmap按比例绘制到由x、r、y、b限定的区域中
	 */
	protected final void drawBitmap(Canvas c, Bitmap bitmap, Paint paint,
			float x, float r, float y, float b) {
		// Parameters come as left, right, top, bottom. The bitmap keeps its aspect ratio,
		// corrected by the ratio of the screen's x and y scales. A bitmap relatively taller than
		// the box is narrowed and centred horizontally; otherwise it is shortened and aligned to
		// the bottom. With equal scales, a 50 by 100 bitmap in a 100 by 100 box gets width 50 and
		// spans x+25 to r-25. A 100 by 50 bitmap gets height 50 and spans y+50 to b.
		float vWidth = r - x;
		float vHeight = b - y;
		float bWidth = bitmap.getWidth();
		float bHeight = bitmap.getHeight();
		if (bHeight / bWidth > vHeight / vWidth) {
			// 裁剪左右
			float scale = MySurfaceView.getScreenYScale()
					/ MySurfaceView.getScreenXScale();
			float rWidth = bWidth * (vHeight / bHeight) * scale;
			float xOffset = (vWidth - rWidth);
			desRec.set((xOffset) / 2 + x, y, r - (xOffset) / 2, b);
		} else {
			// 裁剪上下
			float scale = MySurfaceView.getScreenXScale()
					/ MySurfaceView.getScreenYScale();
			float rHeight = bHeight * (vWidth / bWidth) * scale;
			float yOffset = (vHeight - rHeight);
			desRec.set(x, y + yOffset, r, b);
		}
		if (!this.paint.isFilterBitmap()) {
			this.paint.setFilterBitmap(true);
		}
		Paint paint2 = paint != null ? paint : this.paint;
		c.drawBitmap(bitmap, null, desRec, paint2);
	}

	@Override
	public boolean onMove(float x, float y) {
		return false;
	}

	private PorterDuffXfermode clearMode = new PorterDuffXfermode(
			PorterDuff.Mode.SRC);

	/**
	 * Resets the screen's slide bar, lets every part react to the new selection, then schedules
	 * one repaint.
	 */
	public void changePart(PortraitCell oldCell, PortraitCell newCell) {
		Log.d(Portrait.class, "typeId:" + newCell.getTypeIndex() + " cellId:"
				+ newCell.getCellIndex());
		((PortraitScreen) screen).getSlideBar().reset();

		for (PortraitPart component : components) {
			component.portraitChanged(oldCell, newCell);
		}
		refresh();
	}

	/**
	 * Linear search; returns the first part whose id matches, or null if none does.
	 */
	public PortraitPart getPart(int partId) {
		PortraitPart part = null;
		for (PortraitPart temp : components) {
			if (temp.name == partId) {
				part = temp;
				break;
			}
		}
		return part;
	}

	@Override
	public boolean onUp(float x, float y) {
		return false;
	}

	@Override
	public boolean onCancel(float x, float y) {
		return false;
	}

	@Override
	public int compare(LayedDrawable lhs, LayedDrawable rhs) {
		// Negative when lhs has the lower layer id, which gives the ascending order used by the
		// sort in drawPortraitToBitmap.
		return lhs.getLayerId() - rhs.getLayerId();
	}

	public boolean save(final boolean showSaveTip,
			final SaveCallBack saveCallback, int index,
			final boolean needFlush) {
		boolean result;
		// Only the render thread may save; from any other thread this logs and returns false
		// without writing anything.
		if (!screen.view.isRenderThread()) {
			Log.e(Portrait.class,
					"please execute portrait.save() in render thread.");
			return false;
		}

		int dataType = getGender();
		String fileName = getSaveName(dataType, index);
		String filesNameForGame = getSaveNameForGame(dataType, index);
		String tpath = getSavePath();
		String fullPath = null;
		String gameFullPath = null;
		// With needFlush, the current bitmap is written as the album JPEG and then repainted
		// without hobby, background and bubble for the PNG; refresh() brings back the full picture
		// on the next draw. Without needFlush nothing is written and only the paths are computed;
		// these are never null, so the result is true.
		if (needFlush) {
			fullPath = ColorUtils.saveBitmap(portrait, fileName, tpath);
			drawPortraitForGame();
			gameFullPath = ColorUtils.saveBitmap(portrait, filesNameForGame,
					tpath, Bitmap.CompressFormat.PNG);
			refresh();
		} else {
			File file = new File(tpath, fileName);
			fullPath = file.getAbsolutePath();
			file = new File(tpath, filesNameForGame);
			gameFullPath = file.getAbsolutePath();
		}
		// Success needs both paths; a null from saveBitmap marks a failed write.
		result = fullPath != null && gameFullPath != null;
		// When the save succeeded or a tip was requested, the follow-up work is posted to the UI
		// thread; a silent failure returns false with nothing posted.
		if (result || showSaveTip) {
			String tips;
			final String savedPath = fullPath;
			final boolean failed = !result;
			if (failed) {
				tips = "save failed";
			} else {
				tips = "saved to album";
			}
			final String tipText = tips;

			final DoodleMobileActivity activity = screen.view.doodleActivity;
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {

					// Only a freshly written album file is registered with the gallery; the game
					// PNG is not registered.
					if (needFlush && !failed) {
						// registe file to gallery
						registeToGallery(activity, savedPath);
					}

					if (showSaveTip) {
						// show tips
						if (failed) {
							Toast.makeText(activity, tipText, Toast.LENGTH_SHORT)
									.show();
						} else {
							final Toast toast = new Toast(activity
									.getApplicationContext());
							toast.setDuration(Toast.LENGTH_SHORT);
							View layout = activity.getLayoutInflater().inflate(
									R.layout.save_toast, null);

							toast.setView(layout);
							toast.show();
						}
					}

					// The callback receives the album JPEG path and the portrait bitmap.
					if (!failed && saveCallback != null) {
						saveCallback.saveCallBack(savedPath, portrait);
					}
				}
			});
			// Part offsets are stored only after a successful written save. This runs on the
			// render thread right after posting, not inside the UI runnable.
			if (needFlush && !failed) {
				savePortraitPart(dataType, index);
			}

		}
		return result;
	}

	@SuppressLint("NewApi")
	/**
	 * API level : 8
	 */
	private void registeToGallery(Activity activity, String fullPath) {
		// From API level 8 the media scanner is asked to index the file; older versions insert the
		// row into the media store directly as a JPEG.
		if (Build.VERSION.SDK_INT >= 8) {
			MediaScannerConnection.scanFile(activity, new String[] { fullPath },
					null, new MediaScannerConnection.OnScanCompletedListener() {
						@Override
						public void onScanCompleted(String path, Uri uri) {
							Log.d(Portrait.class, path);
						}
					});
		} else {
			ContentValues image = new ContentValues();
			image.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
			image.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			image.put(MediaStore.Images.Media.DATA, fullPath);
			activity.getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
		}
	}

	/**
	 * Restores every part's saved state for the given gender type and slot from the same
	 * preferences file that save() writes.
	 */
	public void restore(final int type, final int index) {
		restorePoraitPart(type, index);
	}

	private void restorePoraitPart(int type, int index) {
		SharedPreferences preferences = screen.view.doodleActivity
				.getSharedPreferences("PortraitActivity",
						Context.MODE_PRIVATE);
		for (PortraitPart component : components) {
			component.restore(type, index, preferences);
		}
	}

	private void savePortraitPart(int type, int index) {
		SharedPreferences preferences = screen.view.doodleActivity
				.getSharedPreferences("PortraitActivity",
						Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		for (PortraitPart component : components) {
			component.save(type, index, editor);
		}
		// commit() writes synchronously, so the offsets are stored before save returns.
		editor.commit();
	}

	public static String getSaveName(int type, int index) {
		// Type 0 selects the boy prefix; any other value selects the girl prefix. Example:
		// getSaveName(1, 3) gives "lorveRelF3.jpg".
		return ((type == 0) ? saveNameBoy : saveNameGirl) + index + ".jpg";
	}

	public static String getSaveNameForGame(int type, int index) {
		// Example: getSaveNameForGame(0, 2) gives "lorveRelM_forGame_2.png".
		return ((type == 0) ? saveNameBoy : saveNameGirl) + "_forGame"
				+ "_" + index + ".png";
	}

	/**
	 * Every save path, including the getFullSavePath helpers, is built from this directory under
	 * the external storage root.
	 */
	public static String getSavePath() {
		/* 设置文件保存路径 */
		return Environment.getExternalStorageDirectory().getPath()
				+ "/LorveRel";
	}

	/**
	 * The same path save() computes for the album JPEG, available without a Portrait instance.
	 */
	public static String getFullSavePath(int type, int index) {
		File file = new File(getSavePath(), getSaveName(type, index));
		return file.getAbsolutePath();
	}
	
	public static String getFullSavePathForGame(int type, int index) {
		File file = new File(getSavePath(), getSaveNameForGame(type, index));
		return file.getAbsolutePath();
	}

	/**
	 * The value picks the file prefix: 0 gives the boy name and any other value the girl name.
	 */
	public int getGender() {
		return Data.getDataType(((PortraitScreen) screen).comData);
	}

	@Override
	public Actor onDown(float x, float y) {
		Actor a = super.onDown(x, y);

		// Only a touch that lands on the portrait itself, not on a child actor, is passed on to
		// the parts.
		if (a == this) {
			portraitTouched(x, y);
		}
		return a;
	}

	/**
	 * 依次交给实现PortraitTouchListener的部件处理，直到有部件处理为止
	 */
	private void portraitTouched(float x, float y) {
		boolean result = false;
		// Parts are asked in list order, and the first listener that returns true ends the search;
		// parts that are not listeners are skipped.
		for (int i = 0; i < components.size(); i++) {
			PortraitPart part = components.get(i);
			if (part instanceof PortraitTouchListener) {
				result = ((PortraitTouchListener) part).portraitTouched(this, x,
						y);
			}
			if (result)
				break;
		}
	}

	@Override
	public void clear() {
		super.clear();
		// The bitmap is recycled and dropped. The null checks on the sounds keep a second clear()
		// from disposing them twice.
		ImageLoaderFun.recycleBitmap(portrait);
		portrait = null;
		if (listRollingSound != null) {
			listRollingSound.dispose();
			listRollingSound = null;
		}
		if (cellSelectedSound != null) {
			cellSelectedSound.dispose();
			cellSelectedSound = null;
		}
	}

	/**
	 * Called on the UI thread, and only after a successful save.
	 */
	public interface SaveCallBack {
		/**
		 * 保存回调
		 * 
		 * @param fullPath
		 *            文件路径
		 */
		public void saveCallBack(String fullPath, Bitmap bitmap);
	}

	/**
	 * Returning true stops the portrait from offering the touch to later parts.
	 */
	public interface PortraitTouchListener {
		public boolean portraitTouched(Portrait portrait, float x, float y);
	}
	
}
