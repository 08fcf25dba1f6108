/*
 * An actor that draws one string centred in its own bounds, with an optional black shadow offset
 * by 3,3. Layout is lazy: changes to text, font size, typeface or bounds set needLayout, and
 * draw() measures with a pooled Rect before painting. Width is measured again on every layout, but
 * height only after a size-related change. markDirty widens the repaint area to cover the shadow.
 */
package lorveRel.belvizo.avatar.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import lorveRel.belvizo.avatar.scence.Actor;
import lorveRel.belvizo.avatar.screen.Screen;
import lorveRel.belvizo.util.pools.Pools;

/**
 * 在自身区域内居中绘制的文本，可带阴影
 */
public class Text extends Actor{
	public static final boolean antiAlias = true;
	public static final boolean debugText = false;
	private Paint debugPaint;
	private String text = "TimeUsed";
	private boolean enableShadow = true;
	private float shadowX = 3;
	private float shadowY = 3;
	private float alignXOffset = 0;
	private float alignYOffset = 0;
	/**
	 * 只在变化时计算
	 */
	private boolean sizeChanged = false;
	
	private float textWidth = 1;
	private float textHeight = 1;
	private boolean needLayout = true;
	
	/**
	 * 绘制阴影效果的笔墨
	 */
	private Paint shadowPaint;

	public Text(Screen screen,String text,float fontSize) {
		super(screen);
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(antiAlias);
		paint.setDither(false);
		
		shadowPaint = new Paint();
		shadowPaint.setColor(Color.BLACK);
		shadowPaint.setAlpha(128);
		shadowPaint.setDither(false);
		shadowPaint.setAntiAlias(antiAlias);
		
		setText(text);
		setFontSize(fontSize);
	}
	
	public Text(Screen screen,String text) {
		this(screen, text, 30);
	}

	public void setText(String newText){
		// A null text is ignored and the previous string stays.
		if (newText != null) {
			text = newText;
			needLayout = true;
		}
	}
	public String getText(){
		return text;
	}

	private void layoutText(){
		Rect bound = Pools.obtain(Rect.class);
		paint.getTextBounds(text, 0, text.length(), bound);
		textWidth = bound.width();
		// Centres horizontally: an actor 200 wide with text 120 wide gives an offset of 40.
		alignXOffset = (getWidth() - textWidth)/2;
		// Height and vertical offset are remeasured only after a font size, typeface or bounds change.
		// Width and horizontal centring are remeasured on every layout.
		if (sizeChanged) {
			textHeight = bound.height();
			alignYOffset = (getHeight() - textHeight)/2;
			sizeChanged = false;
		}
		// The Rect is taken from a pool and must go back to it once measuring is done.
		Pools.free(bound);
	}

	@Override
	public void updateBounds() {
		super.updateBounds();
		needLayout = true;
		sizeChanged = true;
	}
	
	public void setTypeFace(Typeface typeFace) {
		paint.setTypeface(typeFace);
		shadowPaint.setTypeface(typeFace);
		needLayout = true;
		sizeChanged = true;
	}
	
	public void setFontSize(float fontSize) {
		paint.setTextSize(fontSize);
		shadowPaint.setTextSize(fontSize);
		needLayout = true;
		sizeChanged = true;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		if (needLayout) {
			layoutText();
			// Marked dirty after layout because the centring offsets may have moved the text.
			markDirty();
			needLayout = false;
		}
		
		if (enableShadow) {
			// The shadow copies the text paint's alpha on every draw, so it fades with the text;
			// the 128 set in the constructor lasts only until the first draw.
			shadowPaint.setAlpha(paint.getAlpha());
			// drawText takes a baseline y, so textHeight is added to put the bottom of the
			// measured box at alignYOffset + textHeight; the shadow is shifted by shadowX and
			// shadowY.
			canvas.drawText(text, alignXOffset+shadowX, alignYOffset+shadowY+textHeight,shadowPaint);
		}
		
		canvas.drawText(text, alignXOffset, alignYOffset+textHeight,paint);
	}

	@Override
	public void markDirty() {
		if (enableShadow) {
			// The dirty area is widened by the shadow offset plus one pixel so the shadow drawn
			// past the bounds is repainted too.
			addDirtyArea(0, 0, getWidth()+shadowX+1, getHeight()+shadowY+1);
		}else {
			super.markDirty();
		}
	}
	
	public boolean isEnableShadow() {
		return enableShadow;
	}
	
	public void setEnableShadow(boolean enableShadow) {
		// Only stores the flag; nothing is marked dirty, so the change appears at the next redraw
		// of this area.
		this.enableShadow = enableShadow;
	}

}
