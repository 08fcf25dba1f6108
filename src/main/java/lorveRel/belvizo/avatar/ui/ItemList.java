/*
 * Shows one page per part type, stacked so that only the current page is visible and touchable,
 * each page being a scrollable grid of cells with one cell chosen. ItemList builds an Item for
 * every type count reported by screen.comData. moveTo slides the old page out and the new one in
 * with paired actions tagged "scrollActions", then reports the new type to the screen. Each Item
 * wraps a GridGroup of Cell actors whose vertical scroll is driven by an InertialMoveAction that
 * receives the touch and drag callbacks. Choosing a cell asks the portrait to swap parts. save and
 * restore keep the chosen cell index per gender, round and item in SharedPreferences.
 */
package lorveRel.belvizo.avatar.ui;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;

import com.belvizo.avatar.R;

import com.badlogic.gdx.math.Interpolation;
import lorveRel.belvizo.avatar.math.MathUtils;
import lorveRel.belvizo.avatar.math.Vector2;
import lorveRel.belvizo.avatar.scence.Actor;
import lorveRel.belvizo.avatar.scence.Group;
import lorveRel.belvizo.avatar.scence.actions.Actions;
import lorveRel.belvizo.avatar.screen.PortraitScreen;
import lorveRel.belvizo.avatar.ui.gesture.InertialMoveAction;
import lorveRel.belvizo.avatar.ui.gesture.SimpleDragListener;
import lorveRel.belvizo.avatar.ui.portrait.data.DataInterface;
import lorveRel.belvizo.util.BitMapManager;
import lorveRel.belvizo.util.ImageLoaderFun;
import lorveRel.belvizo.util.Log;

import java.util.HashMap;

public class ItemList extends WindowedActor<Group> {

	/**
	 * One page of the list: a window onto a grid of cells that tracks which cell is chosen.
	 */
	public static class Item extends WindowedActor<GridGroup> implements
			SimpleDragListener.DragCallBack {

		/**
		 * Set in the constructor to the cell at the data's default index; it stays null if that
		 * index matches no cell.
		 */
		private Cell selectedCell;
		public final int itemIndex;

		final ItemList list;
		final InertialMoveAction inertialMoveAction;

		public int getChooseIndex() {
			return selectedCell.getCellIndex();
		}

		@Override
		protected void updateBounds() {
			super.updateBounds();
			// The parent list is marked dirty too, so a change in this page's bounds also repaints
			// the frame around it.
			list.markDirty();
		}

		public boolean setChooseIndex(Cell cell) {
			// Re-choosing the current cell returns false and does nothing; otherwise the portrait
			// gets both the old and the new cell before the field is replaced.
			boolean result = (selectedCell != cell);
			if (result) {
				Cell oldCell = selectedCell;
				Cell newCell = cell;
				((PortraitScreen) screen).getPortrait().changePart(oldCell,
						newCell);
				selectedCell = cell;
				markDirty();
			}
			return result;
		}

		public Item(PortraitScreen screen, final ItemList list,
				final int itemIndex) {
			super(screen);
			this.list = list;
			this.itemIndex = itemIndex;

			// windowWidth and windowHeight must already be set by the ItemList constructor, which
			// does so before it creates any Item.
			setSize(list.windowWidth, list.windowHeight);
			setContent(0, 0, (int) list.windowWidth, (int) list.windowHeight);

			int cellNum = screen.comData.getComponentNum(itemIndex);

			GridGroup gridGroup = new GridGroup(screen, cellWidth, cellHeight,
					columnPerRow) {

				@Override
				public void draw(Canvas canvas) {
					super.draw(canvas);
					// Vertical lines are shifted by the action's over-drag value, so they follow
					// the grid when it is pulled past an edge.
					float offset = inertialMoveAction.getOverDrag(1);

					Paint paint = linePaint;
					// horizontal lines only where they fall inside the visible window
					for (float y = cellHeight; y < getHeight()
							- cellHeight / 2f; y += cellHeight) {
						float parentY = y + getY();
						if (parentY < 0 || parentY > getParent().getHeight()) {
							continue;
						}
						canvas.drawLine(0, y, getWidth(), y, paint);
					}

					// For the 375-wide window this draws column separators at x = 125 and x = 250.
					for (float x = cellWidth; x < getWidth(); x += cellWidth) {
						canvas.drawLine(x, 0 - offset, x, getHeight() - offset,
								paint);
					}
				}

				Paint linePaint = new Paint();
				{
					linePaint.setColor(Color.GRAY);
				}
			};

			int defaultIndex = screen.comData.getDefaultSelIndex(itemIndex);
			
			for (int i = 0; i < cellNum; i++) {
				Cell cell = new Cell(screen,this,i);
				cell.setSize(cellWidth, cellHeight);
				cell.setName("cell_" + itemIndex + "_" + i);

				// Only the cell whose index equals the data's default becomes the initial choice.
				if (defaultIndex == i) {
					selectedCell = cell;
				}
				gridGroup.addActor(cell);
			}
			setActor(gridGroup);

			// overHeight is how far the grid is taller than the window, clamped to 0; a 500-tall
			// grid in a 390 window gives 110.
			float overHeight = gridGroup.getHeight() - list.windowHeight;
			if (overHeight < 0) {
				overHeight = 0;
			}
			// The action's start position is the grid's position shifted by -overHeight on y, and
			// the same overHeight is passed in as its range.
			Vector2 position = new Vector2(
					gridGroup.getX(),
					gridGroup.getY() - overHeight
					);
			inertialMoveAction = new InertialMoveAction(
					position, overHeight);
			gridGroup.addAction(inertialMoveAction);
		}

		@Override
		public Actor onDown(float x, float y) {
			Actor result = super.onDown(x, y);
			// Inertia tracking only starts when the touch hit something on this page.
			if (result != null) {
				inertialMoveAction.touchDown();
			}
			return result;
		}

		@Override
		public void dragStart(float x, float y) {
			super.dragStart(x, y);
			inertialMoveAction.dragStart();
		}

		@Override
		public void dragging(float x, float y, float deltaX, float deltaY) {
			// Inside the bounds the grid follows the finger one to one; past them the move is
			// damped by the absolute over-drag and stops at 1 or more. With 0.25 and deltaY 20 it
			// moves 15. deltaX is ignored.
			float overDrag = inertialMoveAction.getOverDrag(30f);
			if (MathUtils.fEqual(overDrag, 0f)) {
				// 没有滚出边界
				getActor().translate(0, deltaY);
			} else {
				overDrag = Math.abs(overDrag);
				if (overDrag < 1) {
					getActor().translate(0, (1 - overDrag) * deltaY);
				}
			}
		}

		@Override
		public void dragEnd(float x, float y) {
			super.dragEnd(x, y);
			inertialMoveAction.dragEnd(dragListener.getTracker());
		}

		@Override
		public boolean onUp(float x, float y) {
			// The action gets the tracker before the superclass handles the release.
			inertialMoveAction.touchUp(dragListener.getTracker());
			return super.onUp(x, y);
		}
		
		public void save(int gender, int roundCount,
				SharedPreferences.Editor editor) {
			int cellIndex=selectedCell.cellIndex;
			// One entry per gender, round and item. Only the editor is written to, so the caller
			// must commit.
			String key = PortraitScreen.getKey(gender, roundCount, itemIndex);
			Log.d(ItemList.class, "key:" + key + " value:" + cellIndex);
			editor.putInt(key, cellIndex);
		}

		public void restore(int gender, int roundCount,SharedPreferences pref) {
			String key = PortraitScreen.getKey(gender, roundCount, itemIndex);
			// -2 marks a missing entry
			int cellIndex=pref.getInt(key, -2);
			if(cellIndex!=-2){
				// Every child is checked; if no cell has the stored index the choice stays as it
				// was.
				for (Actor actor : this.getActor().getChildren()) {
					if(actor instanceof Cell){
						Cell cell=(Cell) actor;
						if(cell.cellIndex==cellIndex){
							setChooseIndex(cell);
						}
					}
				}
			}
		}

	}

	/**
	 * Offset of the page window inside the framed area, passed to setContent.
	 */
	final float paddingLeft = 5;
	final float paddingTop = 10;

	public static final int cellWidth = 125;
	public static final int cellHeight = 91;

	public static final int cellSelBoxWidth = 127;
	/**
	 * The selection box is two pixels larger than a cell in each dimension: 127 by 93.
	 */
	public static final int cellSelBoxHeight = cellHeight + 2;

	/**
	 * Fixes the window width at 3 × 125 = 375.
	 */
	private static final int columnPerRow = 3;
	/**
	 * Index of the page now shown; page 0 is visible at construction.
	 */
	private int currentIndex = 0;

	public void moveTo(int toIndex) {
		// Out-of-range targets are clamped, so 7 with five pages becomes 4. A move to the page
		// already shown returns early.
		toIndex = MathUtils.clamp(toIndex, 0, getActor().getChildren().size()-1);
		if (toIndex == currentIndex) {
			return;
		}
		int fromIndex = currentIndex;
		currentIndex = toIndex;

		// Pages still running an earlier move lose those actions and are reset to the origin,
		// hidden and untouchable, so quick repeated moves never leave a page stranded part-way.
		for (int i = 0, len = getActor().getChildren().size(); i < len; i++) {
			Actor actor = getActor().getChildren().get(i);
			if (actor.removeAction("scrollActions") != 0) {
				actor.setPosition(0, 0);
				actor.setTouchable(-1);
				actor.setVisible(false);
			}
		}

		Actor fromActor = getActor().getChildren().get(fromIndex);
		Actor toActor = getActor().getChildren().get(toIndex);

		// Both pages ignore touches while they move; only the incoming page regains touch, through
		// the final touchable action.
		fromActor.setTouchable(-1);
		toActor.setTouchable(-1);
		fromActor.setVisible(true);
		toActor.setVisible(true);
		
		// Moving forward with windowHeight 390, the new page starts at y 390 and the old one goes
		// from 0 to -390. Moving back mirrors the signs. Both take 0.3 s with pow2Out easing.
		int dir = (toIndex > fromIndex ? 1 : -1);
		float fromY = 0;
		float toY = dir * windowHeight;
		float deltaY = dir * -windowHeight;
		float duration = 0.3f;

		toActor.setPosition(0, toY);
		toActor.addAction(Actions.sequence(Actions.moveTo(0, fromY, duration,
				Interpolation.pow2Out), Actions.touchable()), "scrollActions");
		fromActor.setPosition(0, fromY);
		// After sliding out, the old page is hidden and put back at 0, 0, ready to be shown again.
		fromActor.addAction(Actions.sequence(Actions.moveTo(0, deltaY,
				duration, Interpolation.pow2Out), Actions.inVisible(),
				Actions.moveTo(0, 0)), "scrollActions");
		((PortraitScreen) screen).uiTypeChanged(toIndex);
	}

	public ItemList(PortraitScreen screen, float width, float height) {
		super(screen);

		// Both window sizes are set before any Item is built, because Item reads them in its
		// constructor.
		windowWidth = columnPerRow * cellWidth;
		windowHeight = height - paddingTop;
		setSize(width, height);

		Group group = new Group(screen);
		int num = screen.comData.getTypeNum();
		for (int i = 0; i < num; i++) {
			Item item = new Item(screen, this, i);
			item.setName("item_" + i);
			// Only the page at currentIndex starts visible and touchable.
			item.setTouchable(i == currentIndex ? 1 : -1);
			item.setVisible(i == currentIndex);
			group.addActor(item);
		}
		group.setSize(windowWidth, windowHeight);
		setActor(group);
		setContent((int) paddingLeft, (int) paddingTop, (int) windowWidth,
				(int) windowHeight);

		BitMapManager manager= screen.view.doodleActivity.getBitMapManager();
		// The frame image is loaded as ARGB_4444 and drawn at the list's full size.
		addDecorator(new ImageLoaderFun.BitmapHolder(ImageLoaderFun.specifyConfig(
				R.drawable.frame, Bitmap.Config.ARGB_4444), manager, (int)width, (int)height));
	}

	@Override
	public void draw(Canvas canvas) {
		// SRC mode replaces every pixel in the current clip with opaque white, alpha included,
		// before the children draw.
		canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC);
		super.draw(canvas);
	}

	public void save(int gender, int roundCount,
			HashMap<String, String> flurryParas) {
		SharedPreferences pref = screen.view.doodleActivity
				.getSharedPreferences("PortraitActivity", 0);
		SharedPreferences.Editor editor = pref.edit();
		// All items write through one editor, committed once at the end. Each item also adds its
		// chosen index under the name of its column type to the analytics map.
		for (Actor actor : getActor().getChildren()) {
			if (actor instanceof Item) {
				Item item = (Item) actor;
				item.save(gender, roundCount, editor);
				DataInterface data = ((PortraitScreen) screen).comData;
				int columnType = data.getColumnType(item.itemIndex);
				String columnName = DataInterface.indexToName[columnType];
				flurryParas.put(columnName, "" + item.getChooseIndex());
			}
		}
		editor.commit();
	}

	public void restore(int gender, int roundCount) {
		SharedPreferences pref = screen.view.doodleActivity
				.getSharedPreferences("PortraitActivity", 0);
		for (Actor actor : getActor().getChildren()) {
			if (actor instanceof Item) {
				((Item) actor).restore(gender, roundCount, pref);
			}
		}
	}

	/**
	 * Size of each page's visible window, assigned only in the constructor.
	 */
	float windowHeight;
	float windowWidth;
}
