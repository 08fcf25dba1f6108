/*
 * A vertical slider that moves the currently selected portrait part up or down. uiTypeChanged
 * looks up the part for the selected column and sets the handle from that part's offset. Drags
 * arrive through SimpleDragListener, move the handle by deltaY within the track, and write the
 * offset from the centred zero back to the part. When a drag ends, the screen is flagged as
 * changed. The slider draws and reacts only when a part is selected and that part allows moving.
 */
package lorveRel.belvizo.avatar.ui;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.belvizo.avatar.R;

import lorveRel.belvizo.avatar.math.MathUtils;
import lorveRel.belvizo.avatar.scence.Actor;
import lorveRel.belvizo.avatar.screen.PortraitScreen;
import lorveRel.belvizo.avatar.ui.gesture.SimpleDragListener;
import lorveRel.belvizo.avatar.ui.portrait.PortraitPart;
import lorveRel.belvizo.avatar.ui.portrait.data.Data;
import lorveRel.belvizo.util.BitMapManager;
import lorveRel.belvizo.util.ImageLoaderFun;

public class SlideBar extends Actor implements SimpleDragListener.DragCallBack{
	final int stickWidth = 16;
	final int barWidth = 21 ;
	final int barHeight = 24;
	final float padding = 50;
	RectF bound = new RectF();
	final PortraitScreen screen;
	final Data data;
	PortraitPart part;
	final float barDrawOffsetX;
	SimpleDragListener dragListener;
	float barOffsetY = 0;
	final float barZero;
	
	ImageLoaderFun.BitmapHolder sliderImage;
	ImageLoaderFun.BitmapHolder barImage;
	public SlideBar(PortraitScreen screen) {
		super(screen);
		setName("SlideBar");
		this.screen = screen;
		this.data = (Data) screen.comData;
		setPosition(387,137);
		setSize(116, 185);
		// Centres the handle horizontally: (116 - 21) / 2 = 47.5, so the handle spans 47.5 to 68.5
		// and is centred at x 58.
		barDrawOffsetX = (getWidth() - barWidth)/2f;
		BitMapManager bitMapManager = screen.view.doodleActivity.getBitMapManager();
		sliderImage = new ImageLoaderFun.BitmapHolder(R.drawable.controller_bg, bitMapManager, stickWidth, (int) getHeight());
		barImage = new ImageLoaderFun.BitmapHolder(R.drawable.controller, bitMapManager, barWidth, barHeight);
		dragListener = new SimpleDragListener(this, this, 0);
		// Handle position that maps to part offset 0: (185 - 24) / 2 = 80.5, i.e. the vertical
		// middle of the track.
		barZero = (getHeight()-barHeight)/2f;
		barOffsetY = barZero;
	}
	@Override
	public void draw(Canvas canvas) {
		if (enable()) {
			if (sliderImage != null) {
				// The track is drawn at x 50 with width 16, spanning 50 to 66, centred at x 58
				// like the handle.
				sliderImage.draw(canvas, padding, 0);
			}
			if (barImage != null) {
				barImage.draw(canvas, barDrawOffsetX, barOffsetY);
			}	
		}
	}
	
	private boolean enable() {
		return part != null && part.isAllowMove();
	}
	private void moveBar(float distance) {
		if (enable()) {
			barOffsetY += distance;
			// The handle stays within 0 to 161, so the part's offset ranges from -80.5 to 80.5.
			// Dragging up by 100 from the middle gives 0 and an offset of -80.5.
			barOffsetY = MathUtils.clamp(barOffsetY, 0, getHeight() - barHeight);
			part.setOffsetY(barOffsetY - barZero);
		}
	}
	
	@Override
	public Actor onDown(float screenX, float screenY) {
		// A drag starts only when the press hits this actor; moves, lifts and cancels are always
		// forwarded, and the listener decides whether a drag is active.
		Actor hit = super.onDown(screenX, screenY);
		if (hit != null) {
			dragListener.onDown(screenX, screenY);
		}
		return hit;
	}
	
	@Override
	public boolean onMove(float screenX, float screenY) {
		super.onMove(screenX, screenY);
		dragListener.onMove(screenX, screenY);
		return false;
	}
	
	@Override
	public boolean onUp(float screenX, float screenY) {
		super.onUp(screenX, screenY);
		dragListener.onUp(screenX, screenY);
		return false;
	}
	
	@Override
	public boolean onCancel(float screenX, float screenY) {
		dragListener.onCancel(screenX, screenY);
		return super.onCancel(screenX, screenY);
	}
	
	@Override
	public void dragStart(float x, float y) {}
	
	@Override
	public void dragging(float x, float y, float deltaX, float deltaY) {
		moveBar(deltaY);
	}
	
	@Override
	public void dragEnd(float x, float y) {
		// Runs whenever a drag ends, even if no part is enabled and the handle never moved.
		screen.setHasOperate();
		screen.setHasUnsaveChange();
	}
	
	public void uiTypeChanged(int selectedIndex) {
		boolean oldEnable = enable();
		float oldOffsetY = barOffsetY;
		int selectdPartName = Data.getPartName(data.getColumnType(selectedIndex));
		PortraitPart portraitPart = screen.getPortrait().getPart(selectdPartName);
		if (portraitPart != part) {
			// With no part for the column, the handle returns to the middle; with a part, its
			// stored offset is shown, e.g. offset -20 puts the handle at 60.5.
			float offset = portraitPart == null? 0 :portraitPart.getOffsetY();
			barOffsetY = offset + barZero;
			part = portraitPart;
		}
		// A redraw and the lesson check happen only if the enabled state or the handle position
		// actually changed.
		if (oldEnable != enable() || !MathUtils.fEqual(oldOffsetY, barOffsetY)) {
			refresh();
		}
	}
	
	public void refresh() {
		screen.getPortrait().markDirty();
		// The second portrait lesson is offered the first time an enabled part is shown while that
		// lesson is still incomplete.
		if (enable() && !screen.lesson2Completed(screen.view.doodleActivity)) {
			screen.showPortraitLesson2();
		}
	}
	
	public void reset() {
		// Does nothing without a selected part, and neither marks anything dirty nor calls
		// refresh.
		if (part != null) {
			part.setOffsetY(0);
			barOffsetY = barZero;
		}
	}
}
