/*
 * Draws optional glasses as a PortraitPart image. The table is picked from portrait.getGender()
 * rather than from comData's data type. Index 0 of each table is 0, and while it is selected the
 * part cannot be moved. portraitChanged maps column type 18 to a new style index.
 */
package lorveRel.belvizo.avatar.ui.portrait;

import com.belvizo.avatar.R;

import lorveRel.belvizo.avatar.render.LayedDrawable;
import lorveRel.belvizo.avatar.screen.PortraitScreen;
import lorveRel.belvizo.avatar.ui.PortraitCell;
import lorveRel.belvizo.avatar.ui.portrait.data.DataInterface;

public class Glass extends PortraitPart implements LayedDrawable {

	/**
	 * Both tables hold 29 entries, and index 0 holds 0 instead of a resource id.
	 */
	private static int[] manGlasses = { 0, R.drawable.m_glasses01,
			R.drawable.m_glasses02, R.drawable.m_glasses03,
			R.drawable.m_glasses04, R.drawable.m_glasses05,
			R.drawable.m_glasses06, R.drawable.m_glasses07,
			R.drawable.m_glasses08, R.drawable.m_glasses09,
			R.drawable.m_glasses10, R.drawable.m_glasses11,
			R.drawable.m_glasses12, R.drawable.m_glasses13,
			R.drawable.m_glasses14, R.drawable.m_glasses15,
			R.drawable.m_glasses16, R.drawable.m_glasses17,
			R.drawable.m_glasses18, R.drawable.m_glasses19,
			R.drawable.m_glasses20, R.drawable.m_glasses21,
			R.drawable.m_glasses22, R.drawable.m_glasses23,
			R.drawable.m_glasses24, R.drawable.m_glasses25,
			R.drawable.m_glasses26, R.drawable.m_glasses27,
			R.drawable.m_glasses28, };

	private static int[] womanGlasses = { 0, R.drawable.f_glasses01,
			R.drawable.f_glasses02, R.drawable.f_glasses03,
			R.drawable.f_glasses04, R.drawable.f_glasses05,
			R.drawable.f_glasses06, R.drawable.f_glasses07,
			R.drawable.f_glasses08, R.drawable.f_glasses09,
			R.drawable.f_glasses10, R.drawable.f_glasses11,
			R.drawable.f_glasses12, R.drawable.f_glasses13,
			R.drawable.f_glasses14, R.drawable.f_glasses15,
			R.drawable.f_glasses16, R.drawable.f_glasses17,
			R.drawable.f_glasses18, R.drawable.f_glasses19,
			R.drawable.f_glasses20, R.drawable.f_glasses21,
			R.drawable.f_glasses22, R.drawable.f_glasses23,
			R.drawable.f_glasses24, R.drawable.f_glasses25,
			R.drawable.f_glasses26, R.drawable.f_glasses27,
			R.drawable.f_glasses28 };

	// 获取人物.女人眼镜的图片资源id
	private static int[] getRes(int gender) {
		// Gender 0 gives the man table and 1 gives the woman table. Any other value falls back to
		// the man table.
		return (gender == 0) ? manGlasses : (gender == 1) ? womanGlasses
				: manGlasses;
	}

	public Glass(Portrait portrait) {
		// getRes runs inside super(...), which is why it is static. For a 200×300 portrait the
		// floats come to 50, 120, 100 and 75.
		super(portrait, R.id.PorGlass, portrait.getWidth() * 0.25f, // 绝对坐标
				portrait.getHeight() * 0.4f, portrait.getWidth() * 0.5f,
				portrait.getHeight() * 0.25f, getRes(portrait.getGender()));
	}

	@Override
	public boolean isAllowMove() {
		// Adds one condition to the inherited rule: the part can be moved only when an entry other
		// than index 0 is selected.
		return super.isAllowMove() && residIndex != 0;
	}

	@Override
	public void portraitChanged(PortraitCell oldCell, PortraitCell newCell) {
		super.portraitChanged(oldCell, newCell);
		PortraitScreen screen = (PortraitScreen) portrait.screen;
		DataInterface data = screen.comData;
		// Reads comData on each change. Column types other than 18 leave the glasses unchanged.
		int type = data.getColumnType(newCell.getTypeIndex());
		// 18: 眼镜样式
		if (type == 18)
			setResIdIndex(newCell.getCellIndex());
	}

}
