/*
 * Frames a BottomGridMenu. The menu sits in an inner group shifted 4 units right; it is 472 wide
 * and 7 shorter than the parent. The bottom_frame bitmap is stretched over the decorator's full
 * bounds.
 */
package com.belvizo.avatar.uiDeprecated;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.belvizo.avatar.R;
import lorveRel.belvizo.avatar.scence.Group;
import lorveRel.belvizo.avatar.screen.PortraitScreen;
import lorveRel.belvizo.util.pools.Pools;

@Deprecated
public class BottomGridDecorator extends Group {
	public final BottomGridMenu menu;

	Bitmap menuBox;

	public BottomGridDecorator(PortraitScreen screen,float parentWidth,float parentHeight) {
		super(screen);
		menu = new BottomGridMenu(screen, 472,parentHeight-7);
		
		Group m = new Group(screen) {
			{
				this.addActor(menu);
				this.setPosition(4, 0);
				this.setTouchable(0);
			}
		};
		this.addActor(m);
		setSize(parentWidth,parentHeight);
		setTouchable(0);
		menuBox = screen.view.bitMapManager.getBitmap(R.drawable.bottom_frame);
	}

	
	
	@Override
	public void draw(Canvas canvas) {
		// Children draw first, so the frame is painted over the menu.
		super.draw(canvas);
		drawFrame(canvas);
	}

	private void drawFrame(Canvas canvas) {
		RectF dst = Pools.obtain(RectF.class);
		dst.set(0, 0, getWidth(), getHeight());
		canvas.drawBitmap(menuBox, null, dst, null);
	}



}
