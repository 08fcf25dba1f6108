/*
 * Keeps one resource image for a PortraitPart at the part's size, optionally tinted so that each
 * colour channel runs linearly from a "black" colour to a "white" colour. Resource and colour
 * setters only flag the cached bitmap as dirty. The next draw rebuilds it, either as the plain
 * image when the shadow is disabled or by drawing the loaded image through a colour-matrix filter
 * into a reusable buffer. Bitmaps are loaded and recycled through ImageLoaderFun, using the
 * portrait's out-of-memory handler.
 */
package lorveRel.belvizo.avatar.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;

import lorveRel.belvizo.avatar.ui.portrait.Portrait;
import lorveRel.belvizo.avatar.ui.portrait.PortraitPart;
import lorveRel.belvizo.util.ColorUtils;
import lorveRel.belvizo.util.ImageLoaderFun;

public class ShadowedBitmap {
	
	private final PortraitPart part;
	/**
	 * The channel values an input of 255 maps to; colorBlack holds what an input of 0 maps to (see
	 * getColorFilter).
	 */
	private int colorWhite;
	private int colorBlack;
	private int resId;
	private Bitmap bitmap;
	/**
	 * Set by resource and colour changes and cleared by draw after rebuilding, so every rebuild
	 * happens at draw time.
	 */
	private boolean dirty;
	private boolean disableShadow;
	private RectF dstRect;
	
	public ShadowedBitmap(PortraitPart part, int resId, int colorBlack){
		this.colorWhite = 0xffffffff;
		this.colorBlack = 0xff000000;
		// Starting at -1 lets setResId below treat any other id as a change.
		this.resId = -1;
		this.bitmap = null;
		this.dirty = true;
		this.disableShadow = false;
		this.dstRect = new RectF();
		this.part = part;
		setResId(resId);
		setColor(colorBlack);
	}

	public void draw(Canvas canvas){
		// Fills the part's own box, using its render offset as the top-left corner and its size as
		// the extent.
		float l = part.getRenderOffsetX(), t = part.getRenderOffsetY();
		float r =  l + part.getSize().x, b = t + part.getSize().y;
		draw(canvas, l, t, r, b);
	}
	
	public void draw(Canvas canvas, float l, float t, float r, float b){
		if(dirty){
			refreshBitmap();
			dirty = false;
		}
		if(resId <= 0 || bitmap == null){
			return;
		}
		
		// A right or bottom edge before its start falls back to the part's size; for example,
		// l=10, r=0 and width 50 give r=60.
		r = (r < l ? (l + part.getSize().x) : r);
		b = (b < t ? (t + part.getSize().y) : b);
		dstRect.set(l, t, r, b );
		canvas.drawBitmap(bitmap, null, dstRect, null);
	}
	
	public boolean isDisableShadow() {
		return disableShadow;
	}

	/**
	 * Does not mark the bitmap dirty. The switch shows only at the next rebuild, which follows a
	 * resId change or a colour change made while the shadow is enabled.
	 */
	public void setDisableShadow(boolean disableShadow) {
		this.disableShadow = disableShadow;
	}

	public void setResId(int resId){
		if(this.resId != resId){
			this.resId = resId;
			
			// A non-positive id drops the cached bitmap at once; a positive id is only loaded at
			// the next draw.
			if(resId <= 0){
				// 删除图片
				ImageLoaderFun.recycleBitmap(bitmap);
				bitmap = null;
			}else{
				dirty = true;
			}
		}
	}

	
	
	public void setColor(int colorBlack){
		// The given colour becomes the tint for white, and the tint for black is
		// ColorUtils.mulColor of that colour with itself.
		int colorWhite = colorBlack;
		colorBlack = ColorUtils.mulColor(colorWhite, colorBlack);
		setColor(colorWhite, colorBlack);
	}
	
	public void setColor(int colorWhite, int colorBlack){
		if(this.colorWhite != colorWhite || this.colorBlack != colorBlack){
			this.colorWhite = colorWhite;
			this.colorBlack = colorBlack;
			// While the shadow is disabled, colours are stored but no rebuild is scheduled,
			// because the untinted image does not use them.
			if(!isDisableShadow()){
				dirty = true;
			}
		}
	}
	
	private void refreshBitmap(){
		if(this.resId <= 0){
			return;
		}
		int dstWidth = (int)part.getSize().x;
		int dstHeight = (int)part.getSize().y;
		ImageLoaderFun.OOMHandler oomHandler = part.portrait.getOOMHandler();
		if(isDisableShadow()){
			ImageLoaderFun.recycleBitmap(this.bitmap);
			this.bitmap = ImageLoaderFun.getBitMap(part.portrait.screen.view.doodleActivity, this.resId, dstWidth, dstHeight, oomHandler);
		}else{
			Bitmap oriBmp = ImageLoaderFun.getBitMap(part.portrait.screen.view.doodleActivity, this.resId, dstWidth, dstHeight, oomHandler);
			// The existing buffer is kept when its size matches the loaded image; otherwise it is
			// recycled and replaced by one created from oriBmp.
			if(this.bitmap == null || (bitmap.getWidth() != oriBmp.getWidth() || bitmap.getHeight() != oriBmp.getHeight())){
				ImageLoaderFun.recycleBitmap(this.bitmap);
				this.bitmap = ImageLoaderFun.createBitmap(oriBmp, false, oomHandler);
			}
			// 获取Bitmap的画笔
			Canvas canvas = new Canvas(this.bitmap);
			// Clearing with SRC wipes a reused buffer, so old pixels don't show through the new
			// drawing.
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);
			Paint paint = new Paint();
			paint.setFilterBitmap(true);
			paint.setColorFilter(getColorFilter());
			canvas.drawBitmap(oriBmp, 0, 0, paint);
			paint.setColorFilter(null);
			// The source is recycled once drawn, and only the tinted buffer is kept.
			ImageLoaderFun.recycleBitmap(oriBmp);
		}
	}
	
	/**
	 * Each of R, G and B is mapped on its own as out = in × (white − black)/255 + black, with
	 * alpha unchanged. For example, with white red 255 and black red 51, input 0 gives 51, 255
	 * gives 255 and 128 gives about 153.
	 */
	private ColorMatrixColorFilter getColorFilter(){
		int cww = Color.red(this.colorWhite);
        int cgw = Color.green(this.colorWhite);
        int cbw = Color.blue(this.colorWhite);
        int cwb = Color.red(this.colorBlack);
        int cgb = Color.green(this.colorBlack);
        int cbb = Color.blue(this.colorBlack);
        final float r00 = (cww-cwb ) / 255.0f;
        final float r01 = 0f;
        final float r02 = 0f;
        final float r03 = 0f; 
        final float r04 = cwb;
        final float r10 = 0f; 
        final float r11 = (cgw-cgb ) / 255.0f;
        final float r12 = 0f;
        final float r13 = 0f; 
        final float r14 = cgb;
        final float r20 = 0f;  
        final float r21 = 0f;  
        final float r22 = (cbw-cbb ) / 255.0f;
        final float r23 = 0f; 
        final float r24 = cbb; 
        final float r30 = 0f;  
        final float r31 = 0f;  
        final float r32 = 0.f; 
        final float r33 = 1f; 
        final float r34 = 0f; 
        float colorMatrix[] =
        { 
        	r00, r01, r02, r03, r04,
			r10, r11, r12, r13, r14,
			r20, r21, r22, r23, r24,
			r30, r31, r32, r33, r34,

        };
        final ColorMatrix cm = new ColorMatrix(colorMatrix);
        return new ColorMatrixColorFilter(cm);
	}

	public void onDestory() {
		// After this, draw finds no bitmap and returns until a setter marks it dirty again.
		ImageLoaderFun.recycleBitmap(bitmap);
		this.bitmap = null;
	}
	
	
	
}
