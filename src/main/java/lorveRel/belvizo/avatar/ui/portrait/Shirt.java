/*
 * Supplies the shirt layer of a portrait. It picks one of two fixed lists of fifty cloth drawables
 * by the gender type of the screen's shared data, and covers the lower part of the portrait. After
 * construction, portraitChanged passes only shirt-cell selections on to setResIdIndex.
 */
package lorveRel.belvizo.avatar.ui.portrait;

import com.belvizo.avatar.R;

import lorveRel.belvizo.avatar.render.LayedDrawable;
import lorveRel.belvizo.avatar.screen.PortraitScreen;
import lorveRel.belvizo.avatar.ui.PortraitCell;
import lorveRel.belvizo.avatar.ui.portrait.data.Data;
import lorveRel.belvizo.avatar.ui.portrait.data.DataInterface;

public class Shirt extends PortraitPart implements LayedDrawable {

	// 50 for man
	private static int[] manShirts = new int[] {
		R.drawable.m_cloth01, R.drawable.m_cloth02, R.drawable.m_cloth03,
		R.drawable.m_cloth04, R.drawable.m_cloth05, R.drawable.m_cloth06,
		R.drawable.m_cloth07, R.drawable.m_cloth08, R.drawable.m_cloth09,
		R.drawable.m_cloth10, R.drawable.m_cloth11, R.drawable.m_cloth12,
		R.drawable.m_cloth13, R.drawable.m_cloth14, R.drawable.m_cloth15,
		R.drawable.m_cloth16, R.drawable.m_cloth17, R.drawable.m_cloth18,
		R.drawable.m_cloth19, R.drawable.m_cloth20, R.drawable.m_cloth21,
		R.drawable.m_cloth22, R.drawable.m_cloth23, R.drawable.m_cloth24,
		R.drawable.m_cloth25, R.drawable.m_cloth26, R.drawable.m_cloth27,
		R.drawable.m_cloth28, R.drawable.m_cloth29, R.drawable.m_cloth30,
		R.drawable.m_cloth31, R.drawable.m_cloth32, R.drawable.m_cloth33,
		R.drawable.m_cloth34, R.drawable.m_cloth35, R.drawable.m_cloth36,
		R.drawable.m_cloth37, R.drawable.m_cloth38, R.drawable.m_cloth39,
		R.drawable.m_cloth40, R.drawable.m_cloth41, R.drawable.m_cloth42,
		R.drawable.m_cloth43, R.drawable.m_cloth44, R.drawable.m_cloth45,
		R.drawable.m_cloth46, R.drawable.m_cloth47, R.drawable.m_cloth48,
		R.drawable.m_cloth49, R.drawable.m_cloth50 };

	// 50 for woman
	private static int[] womanShirts = new int[] {
		R.drawable.f_cloth01, R.drawable.f_cloth02, R.drawable.f_cloth03,
		R.drawable.f_cloth04, R.drawable.f_cloth05, R.drawable.f_cloth06,
		R.drawable.f_cloth07, R.drawable.f_cloth08, R.drawable.f_cloth09,
		R.drawable.f_cloth10, R.drawable.f_cloth11, R.drawable.f_cloth12,
		R.drawable.f_cloth13, R.drawable.f_cloth14, R.drawable.f_cloth15,
		R.drawable.f_cloth16, R.drawable.f_cloth17, R.drawable.f_cloth18,
		R.drawable.f_cloth19, R.drawable.f_cloth20, R.drawable.f_cloth21,
		R.drawable.f_cloth22, R.drawable.f_cloth23, R.drawable.f_cloth24,
		R.drawable.f_cloth25, R.drawable.f_cloth26, R.drawable.f_cloth27,
		R.drawable.f_cloth28, R.drawable.f_cloth29, R.drawable.f_cloth30,
		R.drawable.f_cloth31, R.drawable.f_cloth32, R.drawable.f_cloth33,
		R.drawable.f_cloth34, R.drawable.f_cloth35, R.drawable.f_cloth36,
		R.drawable.f_cloth37, R.drawable.f_cloth38, R.drawable.f_cloth39,
		R.drawable.f_cloth40, R.drawable.f_cloth41, R.drawable.f_cloth42,
		R.drawable.f_cloth43, R.drawable.f_cloth44, R.drawable.f_cloth45,
		R.drawable.f_cloth46, R.drawable.f_cloth47, R.drawable.f_cloth48,
		R.drawable.f_cloth49, R.drawable.f_cloth50 };

	/**
	 * Static because it is evaluated inside the super(...) call, before the instance exists.
	 * getDataType yields WOMAN only for WomanData, so every other data object gets the man list.
	 */
	private static int[] getResIds(Portrait port) {
		DataInterface data = ((PortraitScreen) port.screen).comData;
		int type = Data.getDataType(data);
		if (type == Data.MAN) {
			return manShirts;
		} else {
			return womanShirts;
		}
	}

	public Shirt(Portrait portrait) {
		// The bounds start at x 0 and 60% down the portrait, and cover the full width and the
		// lower 40% of the height. For a 200 by 300 portrait that is a 200 by 120 box starting at
		// y 180.
		super(portrait, R.id.shirt, portrait.getWidth() * 0f,
			portrait.getHeight() * 0.6f, portrait.getWidth() * 1f,
			portrait.getHeight() * 0.4f, getResIds(portrait));

		this.allowMove = false;
		this.roundBound = true;
	}

	@Override
	public void portraitChanged(PortraitCell last, PortraitCell cur) {
		// The superclass handler runs first on every change; the shirt step below adds to it.
		super.portraitChanged(last, cur);

		PortraitScreen portraitScreen = (PortraitScreen) portrait.screen;
		DataInterface data = portraitScreen.comData;
		// The cell's type index is a menu column position, which getColumnType turns into a
		// DataInterface type; in ManData, column 12 maps to SHIRT.
		int type = data.getColumnType(cur.getTypeIndex());

		if (type == DataInterface.SHIRT) {
			// ManData fills the SHIRT cells from m_cloth01 with no placeholder slot, so cell index
			// 4 is the fifth cloth image, the same position as in manShirts.
			super.setResIdIndex(cur.getCellIndex());
		}
	}
}
