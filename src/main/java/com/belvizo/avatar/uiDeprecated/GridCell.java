/*
 * Draws one choice cell of a VeticalGridView and tells a tap apart from the start of a drag. The
 * rendered content is cached in a SoftReference and rebuilt on the next draw if the bitmap has
 * been reclaimed. Touches go through InputProcessor. A move past the threshold sets enableDrag on
 * the menu or the grid, depending on its axis, and a release with no drag selects this cell.
 */
package com.belvizo.avatar.uiDeprecated;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;

import lorveRel.belvizo.avatar.DoodleMobileActivity;
import com.belvizo.avatar.R;
import lorveRel.belvizo.avatar.math.Vector2;
import lorveRel.belvizo.avatar.scence.Actor;
import lorveRel.belvizo.avatar.screen.PortraitScreen;
import lorveRel.belvizo.avatar.ui.PortraitCell;
import lorveRel.belvizo.avatar.ui.portrait.data.DataInterface;
import lorveRel.belvizo.util.BitMapManager;
import lorveRel.belvizo.util.ImageLoaderFun;
import lorveRel.belvizo.util.Log;
import lorveRel.belvizo.util.pools.Pools;

import java.lang.ref.SoftReference;

/**
 * 处理单击选择cell，并根据移动方向开启横向或纵向拖动。
 */
@Deprecated
public class GridCell extends Actor implements PortraitCell {
	public static final int CLICK = 2;
	public static final int HORIZONMOVE = 0;
	public static final int UNINIT = -1;
	public static final int VETICALMOVE = 1;

	final public VeticalGridView grid;
	public final int cellId;
	private DataInterface data;
	SoftReference<Bitmap> contentRef;
	Paint textPaint;
	
	DoodleMobileActivity context;
	Bitmap bg;
	Bitmap selected;
	BitMapManager manager;
	Resources resources;
	private InputProcessor inputProcessor;
	
	public GridCell(VeticalGridView grid, int index) {
		super(grid.screen);
		setName("GridCell"+index);
		this.data=((PortraitScreen)grid.screen).comData;
		this.grid = grid;
		this.cellId=index;
		inputProcessor = new InputProcessor();

		context = grid.screen.view.doodleActivity;
		manager = context.getBitMapManager();
		resources = context.getResources();
		bg =  manager.getBitmap(R.drawable.choices_bg, 118, 118);
		selected = manager.getBitmap(R.drawable.choosen, 118, 118);
	
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint .setColor(Color.RED);
		textPaint .setTextSize(30);
	}

	
	
	@Override
	public void draw(Canvas canvas) {
		// A colour resource becomes a copy of bg tinted with a cached filter; any other resource
		// is drawn onto the copy at the cell's size. An id of 0 or less leaves content null.
		Bitmap content = contentRef == null ? null : contentRef.get();
		if(content == null){
			int contentResId = data.getCellResId(this);
			if(contentResId>0){
				try{
					content = ImageLoaderFun.createBitmap(bg);
				}catch(Exception e){
					// If the copy cannot be made, nothing is drawn this frame, not even the
					// selection frame.
					return;
				}
				Canvas contentCanvas = new Canvas(content);
				if(resources.getResourceTypeName(contentResId).equals("color")){
					int color = resources.getColor(contentResId);
					PorterDuffColorFilter cf = grid.menu.colorFilterCach.get(color);
					paint.setColorFilter(cf);
					contentCanvas.drawBitmap(bg, 0, 0, paint);
					// Clearing the filter keeps later draws with this paint untinted.
					paint.setColorFilter(null);;
				}else {
					Bitmap bitmap = manager.getBitmap(contentResId, (int) getWidth(), (int) getHeight());
					contentCanvas.drawBitmap(bitmap, 0, 0, null);
				}
				contentRef = new SoftReference<Bitmap>(content);
			}
		}
		
		RectF dst = Pools.obtain(RectF.class);
		if(content != null){
			dst.set(0, 0, getWidth(), getHeight());
			canvas.drawBitmap(content, null, dst, null);
		}else {
			// The fallback label shows the column and cell index, for example 2-5.
			canvas.drawText(grid.columnIndex+"-"+cellId, 0, getHeight()/2, textPaint);
		}
		// The selection frame is drawn over the content of the grid's selected cell only.
		if(cellId == grid.getSelectedIndex()){
			dst.set(0, 0, getWidth(), getHeight());
			canvas.drawBitmap(selected, null, dst, null);
		}
		Pools.free(dst);
	}



	@Override
	public Actor onDown(float x, float y) {
		Actor target = super.onDown(x, y);
		// Only touches that land on this cell start tracking.
		if(target != null){
			inputProcessor.onDown(x,y);
		}
		return target;
	}

	@Override
	public boolean onMove(float screenX, float screenY) {
		super.onMove(screenX, screenY);
		inputProcessor.onMove(screenX,screenY);
		return false;
	}

	
	@Override
	public boolean onUp(float x, float y) {
		super.onUp(x, y);
		inputProcessor.onUp(x,y);
		return false;
	}

	
	@Override
	public boolean onCancel(float x, float y) {
		super.onCancel(x, y);
		inputProcessor.onCancel(x,y);
		return false;
	}

	
	
	@Override
	public int getTypeIndex() {
		return grid.columnIndex;
	}

	@Override
	public int getCellIndex() {
		return cellId;
	} 
	
	private class InputProcessor{
		Vector2 touchDown = new Vector2();
		Vector2 tmpPoint = new Vector2();

		boolean dragHappened = false;
		/**
		 * This is a squared distance, so the cutoff is 10 units.
		 */
		private static final int threshold_p2 = 100;
		public Actor onDown(float x, float y) {
			touchDown.set(x, y);
			// Stored in screen coordinates to match the screen positions onMove receives.
			localToScreen(touchDown);
			dragHappened = false;
			return null;
		}

		public boolean onMove(float screenX, float screenY) {
			// Once either enableDrag is set, the rest of this touch counts as a drag and its
			// release will not select.
			if(grid.menu.enableDrag || grid.enableDrag){
				// already in drag
				dragHappened = true;
			}
			if(!dragHappened){
				Vector2 dis = tmpPoint.set(screenX, screenY).sub(touchDown);
				// For example, a move of (6, 8) has len2 100, which reaches the threshold, and |6|
				// < |8| makes it a vertical drag of the grid.
				if(dis.len2() < threshold_p2){
					return false;
				}else {
					if(Math.abs(dis.x) > Math.abs(dis.y)){
						// move Horizontal
						Log.d(PhaseStopDrag.class,"enableDrag is setted to true.");
						grid.menu.enableDrag =true;
					}else {
						grid.enableDrag = true;
					}
					dragHappened = true;
				}
			}
			return false;
		}

		
		public boolean onUp(float x, float y) {
			// Only a touch with no drag selects this cell and marks the grid for redraw.
			if(!dragHappened){
				grid.setSelectedIndex(GridCell.this);
				grid.markDirty();
			}
			return false;
		}

		public boolean onCancel(float x, float y) {
			// A cancel is handled as a release, so a cancelled touch that never dragged also
			// selects the cell.
			onUp(x, y);
			return false;
		}
	}


	
}
