/*
 * Builds a horizontally scrolling strip of MiddleItem icons, one per type in the screen's data,
 * each width/5.5 wide, and shows a viewWidth-wide window of it. InertiaDrag calls dragging, which
 * moves the strip through setX. setX clamps the position and moves the clip window, and hands any
 * movement it refuses to DragShadow. The distance from DragShadow becomes a light drawn at the
 * left or right edge. indexChanged animates the strip so that a chosen item sits at a fixed
 * offset.
 */
package com.belvizo.avatar.uiDeprecated;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.belvizo.avatar.R;
import lorveRel.belvizo.avatar.math.MathUtils;
import lorveRel.belvizo.avatar.math.Vector2;
import lorveRel.belvizo.avatar.scence.Actor;
import lorveRel.belvizo.avatar.scence.Group;
import lorveRel.belvizo.avatar.scence.actions.Actions;
import lorveRel.belvizo.avatar.screen.PortraitScreen;
import lorveRel.belvizo.avatar.ui.gesture.SimpleDragListener;
import lorveRel.belvizo.util.BitMapManager;
import lorveRel.belvizo.util.pools.Pools;

@Deprecated
public class MiddleMenu extends Group implements SimpleDragListener.DragCallBack{

	public MiddleMenu(PortraitScreen screen,float width,float height) {
		super(screen);
		viewWidth = width;
		setSize(width,height);
		setClipArea(-getX(), 0, -getX()+viewWidth, height);
		setName("MiddleMenu");
		final int length  =screen.comData.getTypeNum();
		final float itemWidth= width/5.5f;
		final float itemHeight = height;
		for(int i=0;i<length;i++){
			MiddleItem item ;
				item = new MiddleItem(this,i,itemWidth,itemHeight);
			addActor(item);
			item.setPosition(i*itemWidth, 0);
		}
		// From here the group width is the whole strip while viewWidth stays the visible width,
		// and getMinX relies on both.
		setWidth(length*itemWidth);
		
		final BitMapManager bitMapManager = ((PortraitScreen)screen).view.doodleActivity.getBitMapManager();
		
		bg = bitMapManager.getBitmap(R.drawable.menu_bg,(int)width,(int)height);
		leftBlur = bitMapManager.getBitmap(R.drawable.light_l);
		rightBlur = bitMapManager.getBitmap(R.drawable.light_r);
		dragListener = new InertiaDrag(this,this,10);
		dragShadow = new DragShadow(200, 500L);
	}
	Vector2 touchPoint = new Vector2();
	
	public final  InertiaDrag dragListener;
	private final float viewWidth;
	
	public void itemClicked(MiddleItem item){
	}
	
	public void indexChanged(int selectedIndex){
		selectedIndex = MathUtils.clamp(selectedIndex, 0, getChildren().size()-1);
		Actor selectedItem = getChildren().get(selectedIndex);
		// An item at x 300 with width 80 has its centre at 340, so desX is 100 and the strip is
		// animated to x -100, clamped to the scroll range.
		float desX = selectedItem.getX()+selectedItem.getWidth()/2 - 240;
		desX = MathUtils.clamp(-desX, getMinX(), getMaxX());
		if(Math.abs(desX - getX()) > .01f ){
			addAction(Actions.moveTo(desX, getY(), 0.15f));
		}
	}
	
	@Override
	public void update(float deltaTime) {
		super.update(deltaTime);
		// Inertia runs only while no drag is in progress, so it does not fight a live drag.
		if(!dragListener.isDrag())
			dragListener.update(deltaTime);
		
	}
	
	@Override
	public void draw(Canvas canvas) {
		
		RectF dst = Pools.obtain(RectF.class);
		getClipArea(dst);
		canvas.drawBitmap(bg, null, dst, null);
		Pools.free(dst);
		super.draw(canvas);
		drawOverDragLight(canvas);
	}
	

	
	private final DragShadow dragShadow;
	Bitmap bg;
	private Bitmap leftBlur,rightBlur;
	private void drawOverDragLight(Canvas canvas) {
		int dis = dragShadow.getDis(dragListener.isDrag());
		RectF dst = Pools.obtain(RectF.class);
		// The group stays marked for redraw while the light distance is non-zero.
		if(dis!=0)
			markDirty();
		if(dis>0){
			dst.set(0, 0, dis, getHeight());
			canvas.drawBitmap(leftBlur, null, dst, null);
		}
		if(dis<0){
			dst.set(getWidth()+dis, 0, getWidth(), getHeight());
			canvas.drawBitmap(rightBlur, null, dst, null);
		}
		Pools.free(dst);
	}
	
	
	@Override
	public void setX(float x) {
		float oldX =  getX();
		float deltaX = x - oldX;
		super.setX(MathUtils.clamp(x, getMinX(), getMaxX()));
		setClipArea(-getX(), 0, -getX()+viewWidth, getHeight());
		// Example: viewWidth 480 and width 960 give the range -480..0. setX(-500) from -470 asks
		// for -30 but moves only -10, so -20 is refused and goes to overDrag during a drag, or to
		// clash otherwise.
		int deltaRefused = (int) (deltaX - (getX()-oldX));
		if(deltaRefused!=0){
			if(dragListener.isDrag()){
				dragShadow.overDrag(deltaRefused);
			}
			else
				dragShadow.clash(deltaRefused);
		}
	}

	private float getMaxX() {
		return 0;
	}

	private float getMinX() {
		return -(getWidth()-viewWidth);
	}

	@Override
	public void dragStart(float x, float y) {
	}
	@Override
	public void dragging(float x, float y, float deltaX, float deltaY) {
		setX(getX()+deltaX);
	}
	@Override
	public void dragEnd(float x, float y) {
	}

}
