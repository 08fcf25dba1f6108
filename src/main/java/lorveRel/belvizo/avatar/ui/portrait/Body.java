/*
 * Draws the body as one shadowed bitmap over the bottom 40% of the portrait, at full width. It
 * picks the male or female drawable from the data type once at construction. It tints the bitmap
 * with a skin color, and a selected cell whose column type is 4 changes that color.
 */
package lorveRel.belvizo.avatar.ui.portrait;

import android.graphics.Canvas;

import com.belvizo.avatar.R;

import lorveRel.belvizo.avatar.render.LayedDrawable;
import lorveRel.belvizo.avatar.render.ShadowedBitmap;
import lorveRel.belvizo.avatar.screen.PortraitScreen;
import lorveRel.belvizo.avatar.ui.PortraitCell;
import lorveRel.belvizo.avatar.ui.portrait.data.Data;
import lorveRel.belvizo.avatar.ui.portrait.data.DataInterface;

public class Body extends PortraitPart implements LayedDrawable {
	private int colorIndex = -1;
	private DataInterface data;
	private ShadowedBitmap shadowedBody;
	
	
	public Body(Portrait _portrait) {
		// For a 500 by 500 portrait, the part starts at y 300 and is 500 wide and 200 high.
		super(_portrait, R.id.PorBody, 0, 0.6f * _portrait.getHeight(), _portrait.getWidth(), 0.4f * _portrait.getHeight(), null);
		data = ((PortraitScreen)_portrait.screen).comData;
		// Data type 0 selects m_body; any other value selects f_body.
		int resid = Data.getDataType(data) == 0 ? R.drawable.m_body : R.drawable.f_body;
		
		shadowedBody = new ShadowedBitmap(this, resid, -1);
		setColorIndex(data.getDefaultSkinIndex());
	}

	/**
	 * Pins the style index to 0, since the body has one drawable.
	 */
	@Override
	public void setResIdIndex() {
		setResIdIndex(0);
	}
	
	@Override
	public void draw(Canvas canvas) {
		// Draws only shadowedBody and does not call super.draw.
		shadowedBody.draw(canvas);
	}
	
	private void setColorIndex(int _colorIndex) {
		// colorIndex starts at -1, so the constructor's default skin index is applied the first
		// time.
		if(colorIndex != _colorIndex) {
			colorIndex = _colorIndex;
			int color = data.getSkinColor(colorIndex);
			shadowedBody.setColor(color);
		}
	}
	
	@Override
	public void portraitChanged(PortraitCell oldCell, PortraitCell newCell) {
		super.portraitChanged(oldCell, newCell);
		if(data.getColumnType(newCell.getTypeIndex()) == 4)
			setColorIndex(newCell.getCellIndex());
	}
}
