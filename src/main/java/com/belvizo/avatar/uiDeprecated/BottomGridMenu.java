/*
 * Holds one VeticalGridView per data type, laid side by side one viewWidth apart, and pages
 * between them horizontally. The group's width grows to cover every page, and the clip area
 * follows -getX() so one page shows at a time. GridCell turns on enableDrag when it sees a
 * horizontal move. Dragging then shifts X, setX clamps it and feeds any refused distance to
 * DragShadow, and update lets PhaseStopDrag settle the position once the finger is off.
 */
package com.belvizo.avatar.uiDeprecated;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.belvizo.avatar.R;
import com.badlogic.gdx.math.Interpolation;
import lorveRel.belvizo.avatar.math.MathUtils;
import lorveRel.belvizo.avatar.scence.Actor;
import lorveRel.belvizo.avatar.scence.Group;
import lorveRel.belvizo.avatar.scence.actions.Actions;
import lorveRel.belvizo.avatar.screen.PortraitScreen;
import lorveRel.belvizo.avatar.ui.gesture.SimpleDragListener;
import lorveRel.belvizo.avatar.ui.portrait.ColorFilterCach;
import lorveRel.belvizo.util.Log;
import lorveRel.belvizo.util.pools.Pools;

import java.util.ArrayList;

@Deprecated
public class BottomGridMenu extends Group
	implements SimpleDragListener.DragCallBack {
	
private final float viewWidth;
public final PortraitScreen pScreen;
private final DragShadow dragShadow;
public final PhaseStopDrag dragListener;
Bitmap leftBlur;
Bitmap rightBlur;

public boolean enableDrag =false;
public final ColorFilterCach colorFilterCach = new ColorFilterCach(30);

boolean drawDragLight = false;

private ArrayList<HMoveListener> moveListeners = new ArrayList<HMoveListener>();
	
	public BottomGridMenu(PortraitScreen screen,float width,float height) {
		super(screen);
		viewWidth = width;
		dragShadow = new DragShadow(200, 500);
		// The drag listener gets this group as both actor and callback, plus the page width and
		// the page count.
		dragListener = new PhaseStopDrag(this, this, 0, 0, viewWidth, screen.comData.getTypeNum());
		pScreen = screen;
		setSize(width,height);
		setClipArea(-getX(), 0, -getX()+width, height);
		setName("BottomGridMenu");
		for(int i=0;i<pScreen.comData.getTypeNum();i++){
			VeticalGridView tmp = new VeticalGridView(this,width,height,i);
			tmp.setPosition(i*width,0);
			addActor(tmp);
			// After the loop the width is count times width; for example, 3 pages of 472 give
			// 1416.
			setWidth(tmp.getX()+tmp.getWidth());
		}
	}

	@Override
	public void update(float deltaTime) {
		super.update(deltaTime);
		if(!dragListener.isDrag() && !dragListener.isTouchDown() && enableDrag){
			// 这个在 Grid自己没有drag的时候，既不是drag-in状态也没有 touch down
			// 这个的时候 Grid在慢慢的移动去对齐。
			boolean isAligning = dragListener.update(deltaTime);
			// When alignment stops, enableDrag is cleared so the next touch has to choose an axis
			// again.
			if(!isAligning){
				Log.d(PhaseStopDrag.class,"enable drag is set to false....");
				enableDrag= false;
			}
		}
	}
	
	public float getFloatIndex(){
		// Page order is reversed against the listener's index: with 5 pages, a listener index of 4
		// gives 0.
		return getChildren().size()-1  - dragListener.getFloatIndex();
	}
	
	public int getIndex(){
		// Rounds half up for non-negative values: 2.4 gives 2 and 2.6 gives 3.
		return (int)( getFloatIndex() + 0.5f);
	}
	
	public void setSelectedIndex(int index){
		index = MathUtils.clamp(index, 0, getChildren().size()-1);
		if(index == getIndex()){
			return;
		}
		// Animates to the page's offset over 0.15 s; for example, index 2 with a width of 472
		// moves to x = -944.
		addAction(Actions.moveTo(-viewWidth*index, getY(),0.15f, Interpolation.pow2In));
		notifyMiddleMenu(index);
	}

	@Override
	public void setX(float x) {
		float oldX = getX();
		float deltaX = x - oldX;
		super.setX(MathUtils.clamp(x, getMinX(), getMaxX()));
		setClipArea(-getX(), 0, -getX()+this.viewWidth, this.getHeight());
		// This is the part of the requested move lost to clamping. With min -1000, old -990 and
		// requested -1100, 100 of the -110 are refused, so overDrag gets -100 while dragging.
		int deltaRefused=(int) (deltaX - (getX() - oldX));
		if(deltaRefused != 0 && dragListener.isDrag()){
			dragShadow.overDrag(deltaRefused);
		}
		if(moveListeners!=null){
			for(HMoveListener l : moveListeners){
				l.menuMoved(this);
			}
		}
	}
	
	
	
	private float getMaxX() {
		return 0;
	}

	private float getMinX() {
		// The most negative X shows the last page: with width 1416 and view 472 it is -944.
		return -(getWidth()-viewWidth);
	}






	@Override
	public void draw(Canvas canvas) {
		int color = screen.view.doodleActivity.getResources().getColor(R.color.choose_area_bg);
		if(paint.getColor() != color){
			paint.setColor(color);
		}
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
		super.draw(canvas);
		if(drawDragLight){
			drawOverDragLight(canvas);
		}
	}
	
	private void drawOverDragLight(Canvas canvas) {
		// A positive distance is drawn from the left edge and a negative one from the right.
		int dis = dragShadow.getDis(dragListener.isDrag());
		RectF blurRect = Pools.obtain(RectF.class);
		if(dis>0){
			blurRect.set(0, 0, dis, getHeight());
			canvas.drawBitmap(leftBlur, null, blurRect, null);
		}
		if(dis<0){
			blurRect.set(getWidth()+dis, 0, getWidth(), getHeight());
			canvas.drawBitmap(rightBlur, null, blurRect, null);
		}
		Pools.free(blurRect);
	}

	
	public Actor onDown(float x, float y) {
		Actor target =  super.onDown(x, y);
		if(target!=null){
			dragListener.onDown(x, y);			
		}
		return target;
	}



	@Override
	public boolean onMove(float screenX, float screenY) {
		super.onMove(screenX, screenY);
		dragListener.onMove(screenX, screenY);
		return false;		
	}

	@Override
	public boolean onUp(float x, float y) {
		super.onUp(x, y);
		dragListener.onUp(x, y);
		int goalIndex = dragListener.getGoalIndex();
		// Converts the goal back to the reversed page order, and notifies only when a horizontal
		// drag changed the page.
		if(enableDrag && goalIndex >= 0 &&  goalIndex != dragListener.getTouchDownIndex()){
			notifyMiddleMenu(getChildren().size() - 1 - goalIndex);
		}
		return false;
	}
	
	private void notifyMiddleMenu(int selectedIndex) {
	}
	
	
	public boolean onCancel(float x, float y) {
		super.onCancel(x, y);
		dragListener.onCancel(x, y);
		return false;
	}

	
	@Override
	public void dragStart(float x, float y) {
	}

	@Override
	public void dragging(float x, float y, float deltaX, float deltaY) {
		// Only horizontal drags started by a cell move the menu.
		if(enableDrag){
			setX(getX()+deltaX);
		}
	}

	@Override
	public void dragEnd(float x, float y) {
	}

	
	public void addMoveListener(HMoveListener l){
		moveListeners.add(l);
	}
	
	public static interface HMoveListener {
		void menuMoved(BottomGridMenu mainGrid);
	}
}
