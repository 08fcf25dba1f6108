/*
 * An actor that draws one bitmap, loaded from a resource id or a drawable name at a given size,
 * shifted by a render offset and drawn with an optional paint. Setting a new bitmap disposes the
 * current holder before creating the next one. registeResource hands the current holder to a
 * scene.
 */
package lorveRel.belvizo.avatar.ui;

import android.graphics.Canvas;
import android.graphics.Paint;

import lorveRel.belvizo.avatar.scence.Actor;
import lorveRel.belvizo.avatar.screen.Screen;
import lorveRel.belvizo.util.BitMapManager;
import lorveRel.belvizo.util.ImageLoaderFun;

public class Image extends Actor implements Scene.UseResource {
	protected ImageLoaderFun.BitmapHolder holder;

	public Image(Screen screen, String drawableID,float imageWidth,float imageHeight) {
		super(screen);
		setBitmap(drawableID, imageWidth, imageHeight);
		init();
	}

	public Image(Screen screen, int resourceId,float imageWidth,float imageHeight) {
		super(screen);
		setBitmap(resourceId, imageWidth, imageHeight);
		init();
	}

	private void init() {
	}

	public void setBitmap(int resourceId,float imageWidth,float imageHeight) {
		if (holder != null) {
			// The previous holder is disposed before it is replaced, so only one holder per image
			// stays in use.
			holder.dispose(-1, -1);
		}
		final BitMapManager bitMapManager = screen.view.bitMapManager;
		// Sizes are rounded to whole pixels: 99.6 becomes 100.
		final int width = Math.round(imageWidth);
		final int height = Math.round(imageHeight);
		holder = new ImageLoaderFun.BitmapHolder(resourceId, bitMapManager, width,height);
	}

	public void setBitmap(String drawableID) {
		// The actor's current size is reused as the bitmap size.
		setBitmap(drawableID, getWidth(), getHeight());
	}

	public void setBitmap(String drawableID,float imageWidth,float imageHeight) {
		if (holder != null) {
			holder.dispose(-1, -1);
		}
		final BitMapManager bitMapManager = screen.view.bitMapManager;
		final int width = Math.round(imageWidth);
		final int height = Math.round(imageHeight);
		holder = new ImageLoaderFun.BitmapHolder(drawableID, bitMapManager, width,height);
	}

	protected float renderOffsetX = 0;
	protected float renderOffsetY = 0;

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// Both constructors set holder through setBitmap, so draw has a holder to use.
		holder.draw(canvas, renderOffsetX, renderOffsetY,imagePaint);
	}

	public void setRenderOffset(float offsetX, float offsetY) {
		renderOffsetX = offsetX;
		renderOffsetY = offsetY;
	}

	public float getRenderOffsetX() {
		return renderOffsetX;
	}

	public float getRenderOffsetY() {
		return renderOffsetY;
	}
	public static final boolean debugBound = false;
	/**
	 * When null, no custom paint is passed to the holder's draw.
	 */
	protected Paint imagePaint = null;

	@Override
	public void registeResource(Scene scene) {
		// The holder registered is the one current at the time of the call.
		scene.addResource(holder);
	}

	public void setImagePaint(Paint paint) {
        imagePaint = paint;
    }
}
