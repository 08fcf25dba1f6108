/*
 * Draws an earring chosen from a male or female drawable set, picked by the data type when the
 * part is built. The part covers a fixed band across the full portrait width and cannot be moved.
 * A selected cell whose column type is 14 picks the earring by cell index.
 */
package lorveRel.belvizo.avatar.ui.portrait;

import com.belvizo.avatar.R;

import lorveRel.belvizo.avatar.render.LayedDrawable;
import lorveRel.belvizo.avatar.screen.PortraitScreen;
import lorveRel.belvizo.avatar.ui.PortraitCell;
import lorveRel.belvizo.avatar.ui.portrait.data.Data;
import lorveRel.belvizo.avatar.ui.portrait.data.DataInterface;

public class Earring extends PortraitPart implements LayedDrawable {
	/**
	 * Index 0 is 0 in both sets, and there are 12 earrings after it.
	 */
	private static final int[] manResIds = new int[] {
		0, R.drawable.m_earring01, R.drawable.m_earring02, R.drawable.m_earring03, 
		R.drawable.m_earring04, R.drawable.m_earring05, R.drawable.m_earring06, R.drawable.m_earring07,
		R.drawable.m_earring08, R.drawable.m_earring09, R.drawable.m_earring10, R.drawable.m_earring11,
		R.drawable.m_earring12		
	};
	private static final int[] womanResIds = new int[] {
		0, R.drawable.f_earing01, R.drawable.f_earing02, R.drawable.f_earing03,
		R.drawable.f_earing04, R.drawable.f_earing05, R.drawable.f_earing06, R.drawable.f_earing07,
		R.drawable.f_earing08, R.drawable.f_earing09, R.drawable.f_earing10, R.drawable.f_earing11,
		R.drawable.f_earing12
	};
	
	
	/**
	 * This is static because it must run inside the super(...) arguments, where instance methods
	 * cannot be called yet.
	 */
	private static int[] getResIds(Portrait portrait) {
		DataInterface data = ((PortraitScreen)portrait.screen).comData;
		// Data type 0 selects the male set; any other value selects the female set.
		int[] resIds = Data.getDataType(data) == 0 ? manResIds : womanResIds;
		return resIds;
	}
	
	public Earring(Portrait _portrait) {
		// The band starts halfway down and is a fifth of the height tall: for a height of 500 that
		// is y 250 and height 100, and for 1000 it is y 500 and height 200.
		super(_portrait, R.id.PorEaring, 0, 250f *_portrait.getHeight() / 500.0f, _portrait.getWidth(), 100f * _portrait.getHeight() / 500f, getResIds(_portrait));
		this.allowMove = false;
	}
	@Override
	public void portraitChanged(PortraitCell oldCell, PortraitCell newCell) {
		super.portraitChanged(oldCell, newCell);
		DataInterface data = ((PortraitScreen)portrait.screen).comData;
		// Only the earring column changes the style, and the cell index is passed to setResIdIndex
		// unchanged.
		if(data.getColumnType(newCell.getTypeIndex()) == 14) {
			setResIdIndex(newCell.getCellIndex());
		}
	}
}
