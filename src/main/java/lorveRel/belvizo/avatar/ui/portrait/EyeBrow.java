/*
 * Draws the eyebrow as a single PortraitPart image, chosen from a man or woman table by the data
 * type of the screen's comData. All drawing and index handling is inherited; this class only
 * supplies the table and the position. It also maps column type 5 of a changed cell to a new style
 * index.
 */
package lorveRel.belvizo.avatar.ui.portrait;

import com.belvizo.avatar.R;

import lorveRel.belvizo.avatar.render.LayedDrawable;
import lorveRel.belvizo.avatar.screen.PortraitScreen;
import lorveRel.belvizo.avatar.ui.PortraitCell;
import lorveRel.belvizo.avatar.ui.portrait.data.Data;
import lorveRel.belvizo.avatar.ui.portrait.data.DataInterface;

// 绘制眉毛的类
public class EyeBrow extends PortraitPart implements LayedDrawable {

	/**
	 * Builds a fresh array on every call; 0 selects the man table and any other type selects the
	 * woman table. Index 0 holds 0 instead of a resource id. That makes the man table 27 entries
	 * long and the woman table 26.
	 */
	private static int[] getRes(final Portrait portrait) {
		final PortraitScreen portraitScreen = ((PortraitScreen) portrait.screen);
		final DataInterface data = portraitScreen.comData;
		int type = Data.getDataType(data);
		// 获取人物.女人眉毛的图片资源id (0 为男性数据)
		return type == 0 ? new int[] { 0,
				R.drawable.m_eyebrow01, R.drawable.m_eyebrow02,
				R.drawable.m_eyebrow03, R.drawable.m_eyebrow04,
				R.drawable.m_eyebrow05, R.drawable.m_eyebrow06,
				R.drawable.m_eyebrow07, R.drawable.m_eyebrow08,
				R.drawable.m_eyebrow09, R.drawable.m_eyebrow10,
				R.drawable.m_eyebrow11, R.drawable.m_eyebrow12,
				R.drawable.m_eyebrow13, R.drawable.m_eyebrow14,
				R.drawable.m_eyebrow15, R.drawable.m_eyebrow16,
				R.drawable.m_eyebrow17, R.drawable.m_eyebrow18,
				R.drawable.m_eyebrow19, R.drawable.m_eyebrow20,
				R.drawable.m_eyebrow21, R.drawable.m_eyebrow22,
				R.drawable.m_eyebrow23, R.drawable.m_eyebrow24,
				R.drawable.m_eyebrow25, R.drawable.m_eyebrow26, } : new int[] {
				0, R.drawable.f_eyebrow01, R.drawable.f_eyebrow02,
				R.drawable.f_eyebrow03, R.drawable.f_eyebrow04,
				R.drawable.f_eyebrow05, R.drawable.f_eyebrow06,
				R.drawable.f_eyebrow07, R.drawable.f_eyebrow08,
				R.drawable.f_eyebrow09, R.drawable.f_eyebrow10,
				R.drawable.f_eyebrow11, R.drawable.f_eyebrow12,
				R.drawable.f_eyebrow13, R.drawable.f_eyebrow14,
				R.drawable.f_eyebrow15, R.drawable.f_eyebrow16,
				R.drawable.f_eyebrow17, R.drawable.f_eyebrow18,
				R.drawable.f_eyebrow19, R.drawable.f_eyebrow20,
				R.drawable.f_eyebrow21, R.drawable.f_eyebrow22,
				R.drawable.f_eyebrow23, R.drawable.f_eyebrow24,
				R.drawable.f_eyebrow25, };
	}

	public EyeBrow(Portrait portrait) {
		// getRes must be static because it is evaluated inside super(...). For a 200×300 portrait
		// the floats come to 50, 105, 100 and 75.
		super(portrait, R.id.PorEyeBrow, portrait.getWidth() * 0.25f, // 绝对坐标
				portrait.getHeight() * 0.35f, portrait.getWidth() * 0.5f,
				portrait.getHeight() * 0.25f, getRes(portrait));

	}

	@Override
	public void portraitChanged(PortraitCell oldCell, PortraitCell newCell) {
		super.portraitChanged(oldCell, newCell);
		PortraitScreen screen = (PortraitScreen) portrait.screen;
		DataInterface data = screen.comData;
		// Reads comData on each change rather than keeping a field. Column types other than 5
		// leave the eyebrow unchanged.
		int type = data.getColumnType(newCell.getTypeIndex());
		// 5: 眉毛样式
		if (type == 5) {
			setResIdIndex(newCell.getCellIndex());
		}

	}

}
