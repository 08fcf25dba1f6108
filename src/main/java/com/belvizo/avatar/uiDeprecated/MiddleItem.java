/*
 * Draws one square icon of a horizontal menu and passes its touches to the owning MiddleMenu's
 * drag listener. The icon is 90% of the item height on both sides and is centred in the item. Its
 * bitmap is loaded lazily through the activity's BitMapManager and kept here only through soft
 * references, so it can be reloaded after being reclaimed. A release that did not turn into a drag
 * is reported to the menu as a click on this item.
 */
package com.belvizo.avatar.uiDeprecated;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import lorveRel.belvizo.avatar.math.Vector2;
import lorveRel.belvizo.avatar.scence.Actor;
import lorveRel.belvizo.avatar.screen.PortraitScreen;
import lorveRel.belvizo.util.BitMapManager;

import java.lang.ref.SoftReference;

@Deprecated
public class MiddleItem extends Actor {
	final MiddleMenu middleMenu;
	final int itemIdex;
	final float drawWidth,drawHeight;
	/**
	 * Separate caches for the normal and the selected bitmap; a null or cleared reference counts
	 * as a cache miss in drawContent.
	 */
	SoftReference<Bitmap> contentRef,selContRef;
	
	/**
	 * Scratch vector shared by every item; its value only holds within the call that set it.
	 */
	private static final Vector2 tempVector = new Vector2();
	
	final Vector2 downPoint = new Vector2();
	RectF drawBound = new RectF();
	public MiddleItem(MiddleMenu middleMenu,int itemIdex,float width,float height) {
		super(middleMenu.screen);
		setName("MiddleItem_"+itemIdex);
		this.middleMenu = middleMenu;
		this.itemIdex = itemIdex;
		setSize(width, height);
		drawWidth = height * .9f;
		drawHeight = height * .9f;
	}
	protected boolean isSelected(){
		return false;
	}
	
	@Override
	public void draw(Canvas canvas) {
		updateDrawBound();
		drawContent(canvas);
	}
	
	/**
	 * Centres the draw rectangle; width 80 and height 100 give drawWidth 90, so left -5, right 85,
	 * top 5, bottom 95.
	 */
	private void updateDrawBound(){
		drawBound.left = (getWidth()-drawWidth)/2;
		drawBound.right = drawBound.left+drawWidth;
		drawBound.top = (getHeight()-drawHeight)/2;
		drawBound.bottom = drawBound.top+drawHeight;
	}

	private void drawContent(Canvas canvas) {
		
		final BitMapManager bitMapManager = screen.view.doodleActivity.getBitMapManager();
		final boolean selected = isSelected();
		SoftReference<Bitmap> ref = selected?selContRef: contentRef;
		Bitmap content = ref == null?null:ref.get();
		if(null== content ){
			// The resource table is indexed by this item's position, so itemIdex must be inside
			// the array returned for the current selection state.
			int[] middleMenuRes = ((PortraitScreen)screen).comData.getMiddleMenuRes(selected);
			content = bitMapManager.getBitmap(middleMenuRes[itemIdex],(int) drawWidth,(int) drawHeight);
			ref = new SoftReference<Bitmap>(content);
			if(selected)
				selContRef = ref;
        	else
        		contentRef = ref;
		}
        if ( content !=null ) {
        	updateDrawBound();
        	canvas.drawBitmap(content, null, drawBound, null);
		}
	}
	
	@Override
	public Actor onDown(float x, float y) {
		Actor target =  super.onDown(x, y);
		if(target!=null){
			localToScreen(downPoint.set(x, y));
			localToParent(tempVector.set(x, y));
			middleMenu.dragListener.onDown(tempVector.x, tempVector.y);
			
		}
		return target;
	}
	
	@Override
	public boolean onMove(float screenX, float screenY) {
		middleMenu.dragListener.onMove(screenX, screenY);
		return false;
	}
	
	@Override
	public boolean onUp(float x, float y) {
		// The drag state is read before onUp is forwarded, so the click decision uses the gesture
		// as it was before the listener ends it.
		final boolean hasDrag = middleMenu.dragListener.isDrag();
		tempVector.set(x, y);
		localToParent(tempVector);
		middleMenu.dragListener.onUp(tempVector.x, tempVector.y);
		if(!hasDrag)
			middleMenu.itemClicked(this);
		return false;
	}
	
	
	@Override
	public boolean onCancel(float x, float y) {
		tempVector.set(x, y);
		// Negative coordinates are passed on unconverted.
		if(x>=0&&y>=0)
			localToParent(tempVector);
		middleMenu.dragListener.onCancel(tempVector.x, tempVector.y);
		return false;
	}
}
