/*
 * Shows one column of the portrait data as a vertically scrolling grid of square GridCell
 * children, four per row, and tracks which cell is selected. The clip area keeps the visible
 * window at the constructor height while the group height grows to fit every cell, and setY limits
 * scrolling to that range. Touches go to an InertiaDrag set to the vertical direction. Both its
 * dragging callback and its inertia in update act only while enableDrag is true, and onDown clears
 * that flag. Movement refused at either end feeds a DragShadow that draws an edge light.
 */
package com.belvizo.avatar.uiDeprecated;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import lorveRel.belvizo.avatar.math.MathUtils;
import lorveRel.belvizo.avatar.scence.Actor;
import lorveRel.belvizo.avatar.scence.Group;
import lorveRel.belvizo.avatar.screen.PortraitScreen;
import lorveRel.belvizo.avatar.ui.gesture.SimpleDragListener;
import lorveRel.belvizo.avatar.ui.portrait.Portrait;
import lorveRel.belvizo.avatar.ui.portrait.data.DataInterface;
import lorveRel.belvizo.util.Log;
import lorveRel.belvizo.util.pools.Pools;

@Deprecated
public class VeticalGridView extends Group implements SimpleDragListener.DragCallBack {
	
	public VeticalGridView(BottomGridMenu menu,float width, float height,int columnIndex) {
		super(menu.screen);
		inertialDrag.direction.set(0, 1);
		setSize(width, height);
		setName("VeticalGridView" + columnIndex);
		setClipArea(0, -getY(), width, -getY() + height);
		this.menu = menu;
		this.columnIndex = columnIndex;
		DataInterface dataInterface = ((PortraitScreen)menu.screen).comData;
		final int componentNum = dataInterface.getComponentNum(columnIndex);
		for (int i = 0; i < componentNum; i++) {
			final GridCell cell = new GridCell(this, i);
			layoutGridCell(cell);
			addActor(cell);
			// The height grows with each cell, so it ends at the bottom of the last row.
			setHeight(cell.getY() + cell.getHeight());
			if(i==dataInterface.getDefaultSelIndex(columnIndex)){
				selectedCell = cell;
			}
		}

	}

	final BottomGridMenu menu;

	public final int columnIndex;

	public boolean enableDrag = false;
	private Bitmap bottomBlur,topBlur;

	public void layoutGridCell(final GridCell cell) {
		final VeticalGridView grid = cell.grid;
		final int id = cell.cellId;
		float width, height;
		width = grid.getWidth() / 4;
		height = width;
		cell.setSize(width, height);
		float x, y;
		// Row-major layout: with grid width 400 each cell is 100 square, and id 5 lands in column
		// 1, row 1, at (100, 100).
		x = id % 4 * width;
		y = id / 4 * height;
		cell.setPosition(x, y);
	}

	private GridCell selectedCell = null;

	public void setSelectedIndex(GridCell newSelected) {
		// Choosing the current cell again does nothing; the first selection passes a null old cell
		// to changePart.
		if (newSelected!=null&& (null == selectedCell || selectedCell.cellId != newSelected.cellId)) {
			final GridCell oldSelected = selectedCell;
			selectedCell = newSelected;
			Portrait portrait = ((PortraitScreen) screen).getPortrait();
			portrait.changePart(oldSelected, newSelected);
		}
	}

	/**
	 * Requires a selection. selectedCell stays null when no cell matched the default index, and
	 * this call then throws NullPointerException.
	 */
	public int getSelectedIndex() {
		return selectedCell.cellId;
	}
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		drawOverDragLight(canvas);
	}

	private void drawOverDragLight(Canvas canvas) {
		int dis = dragShadow.getDis(inertialDrag.isDrag());
		RectF dst = Pools.obtain(RectF.class);
		if(dis!=0)
			markDirty();
		if(dis>0&& drawTopLight){
			dst.set(0, 0, getWidth(), dis);
			canvas.drawBitmap(topBlur, null, dst, null);
		}
		if(dis<0 && drawBottomLight && bottomBlur!=null){
			dst.set(0, getHeight()+dis, getWidth(), getHeight());
			canvas.drawBitmap(bottomBlur, null, dst, null);
		}
		Pools.free(dst);
	}
	
	private boolean drawTopLight=false,drawBottomLight = true; 

	private final DragShadow dragShadow = new DragShadow(200, 500L);

	@Override
	public void update(float deltaTime) {
		super.update(deltaTime);
		if(!inertialDrag.isDrag()&&!inertialDrag.isTouchDown()&&enableDrag)
		{
			if(!inertialDrag.update(deltaTime)){
				// Once the inertia reports that it has stopped, drag movement stays off until
				// enableDrag is set again.
				enableDrag = false;
			}
		}
	}
	
	
	public final InertiaDrag inertialDrag = new InertiaDrag(this,this, 0);

	@Override
	public void setY(float y) {
		float oldY =  getY();
		float deltaY = y - oldY;
		
		RectF clipArea = Pools.obtain(RectF.class);
		getClipArea(clipArea);
		// The visible height comes from the clip area, not from getHeight, which holds the full
		// content height.
		float height = clipArea.bottom-clipArea.top;
		float scrolledHeight = Math.max(0, getHeight()-height);
		super.setY(MathUtils.clamp(y, -scrolledHeight, 0));
		setClipArea(0, -getY(), getWidth(), -getY()+height);
		Pools.free(clipArea);
		// Example: a view of 300 and content of 500 allow y in -200..0. setY(-250) from -190 moves
		// only -10, so -50 is the refused distance.
		int deltaDis = (int) (deltaY - (getY()-oldY));
		if(deltaDis!=0){
			Log.d(VeticalGridView.class,"deltaDis:"+deltaDis);
			if(inertialDrag.isDrag()){
				dragShadow.overDrag(deltaDis);
			}
			else{
				dragShadow.clash(deltaDis);
			}
		}
	}

	@Override
	public Actor onDown(float x, float y) {
		enableDrag = false;
		Actor target = super.onDown(x, y);
		if(target!=null)
			inertialDrag.onDown(x, y);
		return target;
	}
	
	@Override
	public boolean onMove(float screenX, float screenY) {
		super.onMove(screenX, screenY);
		inertialDrag.onMove(screenX, screenY);
		return false;
	}
	
	@Override
	public boolean onUp(float x, float y) {
		super.onUp(x, y);
		inertialDrag.onUp(x, y);
		return false;
	
	}

	@Override
	public boolean onCancel(float x, float y) {
		super.onCancel(x, y);
		inertialDrag.onCancel(x, y);
		return false;
	}

	@Override
	public void dragStart(float x, float y) {
	}

	@Override
	public void dragging(float x, float y, float deltaX, float deltaY) {
		if(enableDrag)
			setY(getY()+deltaY);
	}

	@Override
	public void dragEnd(float x, float y) {
	}
}
