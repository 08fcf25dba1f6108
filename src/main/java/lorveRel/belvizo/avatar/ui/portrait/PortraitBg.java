/*
 * Paints the portrait's background layer, which is either a solid colour or a bitmap picked from
 * one fixed table of resource ids. Selecting an index looks up that id's resource type: colour ids
 * fill the whole canvas in SRC mode, and drawable ids load a bitmap holder sized to the part. The
 * background changes only when a cell from a column of type 12 is picked, and it is marked
 * immovable.
 */
package lorveRel.belvizo.avatar.ui.portrait;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;

import com.belvizo.avatar.R;

import lorveRel.belvizo.avatar.render.LayedDrawable;
import lorveRel.belvizo.avatar.screen.PortraitScreen;
import lorveRel.belvizo.avatar.ui.PortraitCell;
import lorveRel.belvizo.avatar.ui.portrait.data.DataInterface;
import lorveRel.belvizo.util.BitMapManager;
import lorveRel.belvizo.util.ImageLoaderFun;

import java.util.Locale;

public class PortraitBg extends PortraitPart implements LayedDrawable {

	private static final int USECOLOR = 0;

	private static final int USEDRAWABLE = 1;

	ImageLoaderFun.BitmapHolder holder;

	/**
	 * Fifteen colour ids followed by twenty drawable ids. An index wraps modulo the 35 entries, so
	 * index 37 selects the third colour.
	 */
	private final int[] bgResIds = { R.color.cell_portrait_bg01,
			R.color.cell_portrait_bg02, R.color.cell_portrait_bg03,
			R.color.cell_portrait_bg04, R.color.cell_portrait_bg05,
			R.color.cell_portrait_bg06, R.color.cell_portrait_bg07,
			R.color.cell_portrait_bg08, R.color.cell_portrait_bg09,
			R.color.cell_portrait_bg10, R.color.cell_portrait_bg11,
			R.color.cell_portrait_bg12, R.color.cell_portrait_bg13,
			R.color.cell_portrait_bg14, R.color.cell_portrait_bg15,
			R.drawable.background01, R.drawable.background02,
			R.drawable.background03, R.drawable.background04,
			R.drawable.background05, R.drawable.background06,
			R.drawable.background07, R.drawable.background08,
			R.drawable.background09, R.drawable.background10,
			R.drawable.background11, R.drawable.background12,
			R.drawable.background13, R.drawable.background14,
			R.drawable.background15, R.drawable.background16,
			R.drawable.background17, R.drawable.background18,
			R.drawable.background19, R.drawable.background20 };

	int resType = USECOLOR;

	int color = Color.WHITE;

	public PortraitBg(Portrait portrait) {
		// No resource array is passed, so the base class never loads a bitmap and its draw paints
		// nothing for this part.
		super(portrait, R.id.PorBackground, null);
		this.allowMove = false;
		// The base constructor already ran setResIdIndex() before this class's fields were set,
		// while bgResIds was still null, so nothing was loaded. Resetting the index to -1 makes
		// the second call see a change and load the default background.
		residIndex = -1;
		setResIdIndex();
	}

	@Override
	public void draw(Canvas c) {
		super.draw(c);
		switch (resType) {
		case USECOLOR:
			// SRC replaces every pixel, alpha included, so the colour covers whatever was painted
			// earlier on the canvas.
			c.drawColor(color, PorterDuff.Mode.SRC);
			break;
		case USEDRAWABLE:
			if (holder != null)
				holder.draw(c, 0, 0);
			break;
		default:
			break;
		}
	}

	@Override
	public void setResIdIndex(int resIdIndex) {
		int oldResIdIndex = this.residIndex;
		super.setResIdIndex(resIdIndex);
		if (residIndex != oldResIdIndex) {
			if (bgResIds != null) {
				Resources res = portrait.screen.view.doodleActivity
						.getResources();
				// The local resType shadows the field; the field is set through this.resType.
				int resId = bgResIds[residIndex % bgResIds.length];
				String resType = res.getResourceTypeName(resId).toLowerCase(
						Locale.US);
				// The previous holder is disposed before the new choice is applied, so switching
				// to a colour also frees the old bitmap.
				if (holder != null) {
					holder.dispose(-1, -1);
					holder = null;
				}
				if (resType.contains("color")) {
					color = res
							.getColor(resId);
					this.resType = USECOLOR;
				}
				if (resType.contains("drawable")) {
					BitMapManager manager = portrait.screen.view.bitMapManager;
					// One pixel is added before truncating; for example, a width of 480.5 gives
					// 481.
					int des_width = (int) (getSize().x + 1);
					int des_height = (int) (getSize().y + 1);
					holder = new ImageLoaderFun.BitmapHolder(resId,
							manager, des_width, des_height);
					this.resType = USEDRAWABLE;
				}
			}
		}
	}

	@Override
	public void portraitChanged(PortraitCell oldCell,
			PortraitCell newCell) {
		super.portraitChanged(oldCell, newCell);
		DataInterface comData = ((PortraitScreen) portrait.screen).comData;
		if (comData.getColumnType(newCell.getTypeIndex()) == 12) {
			setResIdIndex(newCell.getCellIndex());
		}
	}

}
