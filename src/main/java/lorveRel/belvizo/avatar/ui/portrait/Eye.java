/*
 * Draws the eye as two stacked images: a base eye image handled by PortraitPart and a pupil image
 * held in a tinted ShadowedBitmap. The man or woman tables are picked from the data type of the
 * portrait screen's comData, and they are stored in static fields that every Eye shares. The
 * constructor must run in order: super(...) with the base table, then the pupil table, then the
 * pupil bitmap, then the default eye color. After that, portraitChanged sends column type 6 to the
 * style index and type 7 to the color index.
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

// 画眼睛的类
public class Eye extends PortraitPart implements LayedDrawable {

	/**
	 * The pupil layer, drawn over the base eye. Its resource follows the style index and its tint
	 * follows the eye color index. It stays null until the constructor assigns it after super(...)
	 * returns.
	 */
	private ShadowedBitmap shadowedPupil;
	/**
	 * Holds 45 entries, matched index by index with manPupil, which is also 45 long. The same
	 * residIndex % length therefore picks a matching eye and pupil pair.
	 */
	private static final int[] manResIds = { R.drawable.m_eyes01b,
			R.drawable.m_eyes02b, R.drawable.m_eyes03b, R.drawable.m_eyes04b,
			R.drawable.m_eyes05b, R.drawable.m_eyes06b, R.drawable.m_eyes07b,
			R.drawable.m_eyes08b, R.drawable.m_eyes09b, R.drawable.m_eyes10b,
			R.drawable.m_eyes11b, R.drawable.m_eyes12b, R.drawable.m_eyes13b,
			R.drawable.m_eyes14b, R.drawable.m_eyes15b, R.drawable.m_eyes16b,
			R.drawable.m_eyes17b, R.drawable.m_eyes18b, R.drawable.m_eyes19b,
			R.drawable.m_eyes20b, R.drawable.m_eyes21b, R.drawable.m_eyes22b,
			R.drawable.m_eyes23b, R.drawable.m_eyes24b, R.drawable.m_eyes25b,
			R.drawable.m_eyes26b, R.drawable.m_eyes27b, R.drawable.m_eyes28b,
			R.drawable.m_eyes29b, R.drawable.m_eyes30b, R.drawable.m_eyes31b,
			R.drawable.m_eyes32b, R.drawable.m_eyes33b, R.drawable.m_eyes34b,
			R.drawable.m_eyes35b
			, R.drawable.m_eyes36b, R.drawable.m_eyes37b,R.drawable.m_eyes38b, R.drawable.m_eyes39b, R.drawable.m_eyes40b,R.drawable.m_eyes41b,
			R.drawable.m_eyes42b, R.drawable.m_eyes43b, R.drawable.m_eyes44b, R.drawable.m_eyes45b
	};

	/**
	 * Entries from index 35 to 44 hold 0 instead of a pupil resource id.
	 */
	private static final int[] manPupil = { R.drawable.m_eyes01a,
			R.drawable.m_eyes02a, R.drawable.m_eyes03a, R.drawable.m_eyes04a,
			R.drawable.m_eyes05a, R.drawable.m_eyes06a, R.drawable.m_eyes07a,
			R.drawable.m_eyes08a, R.drawable.m_eyes09a, R.drawable.m_eyes10a,
			R.drawable.m_eyes11a, R.drawable.m_eyes12a, R.drawable.m_eyes13a,
			R.drawable.m_eyes14a, R.drawable.m_eyes15a, R.drawable.m_eyes16a,
			R.drawable.m_eyes17a, R.drawable.m_eyes18a, R.drawable.m_eyes19a,
			R.drawable.m_eyes20a, R.drawable.m_eyes21a, R.drawable.m_eyes22a,
			R.drawable.m_eyes23a, R.drawable.m_eyes24a, R.drawable.m_eyes25a,
			R.drawable.m_eyes26a, R.drawable.m_eyes27a, R.drawable.m_eyes28a,
			R.drawable.m_eyes29a, R.drawable.m_eyes30a, R.drawable.m_eyes31a,
			R.drawable.m_eyes32a, R.drawable.m_eyes33a, R.drawable.m_eyes34a,
			R.drawable.m_eyes35a, 0, 0, 0, 0, 0,0,0,0,0,0
	};
	private static final int[] womanResIds = { R.drawable.f_eyes01b,
			R.drawable.f_eyes02b, R.drawable.f_eyes03b, R.drawable.f_eyes04b,
			R.drawable.f_eyes05b, R.drawable.f_eyes06b, R.drawable.f_eyes07b,
			R.drawable.f_eyes08b, R.drawable.f_eyes09b, R.drawable.f_eyes10b,
			R.drawable.f_eyes11b, R.drawable.f_eyes12b, R.drawable.f_eyes13b,
			R.drawable.f_eyes14b, R.drawable.f_eyes15b, R.drawable.f_eyes16b,
			R.drawable.f_eyes17b, R.drawable.f_eyes18b, R.drawable.f_eyes19b,
			R.drawable.f_eyes20b, R.drawable.f_eyes21b, R.drawable.f_eyes22b,
			R.drawable.f_eyes23b, R.drawable.f_eyes24b, R.drawable.f_eyes25b,
			R.drawable.f_eyes26b, R.drawable.f_eyes27b, R.drawable.f_eyes28b,
			R.drawable.f_eyes29b, R.drawable.f_eyes30b, R.drawable.f_eyes31b,
			R.drawable.f_eyes32b, R.drawable.f_eyes33b, R.drawable.f_eyes34b,
			R.drawable.f_eyes35b,R.drawable.f_eyes36b, R.drawable.f_eyes37b,R.drawable.f_eyes38b, R.drawable.f_eyes39b,R.drawable.f_eyes40b,
			R.drawable.f_eyes41b,R.drawable.f_eyes42b, R.drawable.f_eyes43b,R.drawable.f_eyes44b, R.drawable.f_eyes45b
			
	};
	/**
	 * Holds 45 entries, like womanResIds. Zero-based positions 13 and 27 and the last eight
	 * positions hold 0 instead of a resource id.
	 */
	private static final int[] womanPupil = { R.drawable.f_eyes01a,
			R.drawable.f_eyes02a, R.drawable.f_eyes03a, R.drawable.f_eyes04a,
			R.drawable.f_eyes05a, R.drawable.f_eyes06a, R.drawable.f_eyes07a,
			R.drawable.f_eyes08a, R.drawable.f_eyes09a, R.drawable.f_eyes10a,
			R.drawable.f_eyes11a, R.drawable.f_eyes12a, R.drawable.f_eyes13a,
			0, R.drawable.f_eyes15a, R.drawable.f_eyes16a, R.drawable.f_eyes17a,
			R.drawable.f_eyes18a, R.drawable.f_eyes19a, R.drawable.f_eyes20a,
			R.drawable.f_eyes21a, R.drawable.f_eyes22a, R.drawable.f_eyes23a,
			R.drawable.f_eyes24a, R.drawable.f_eyes25a, R.drawable.f_eyes26a,
			R.drawable.f_eyes27a, 0, R.drawable.f_eyes29a, R.drawable.f_eyes30a,
			R.drawable.f_eyes31a, R.drawable.f_eyes32a, R.drawable.f_eyes33a, R.drawable.f_eyes34a, R.drawable.f_eyes35a, R.drawable.f_eyes36a, R.drawable.f_eyes37a,
			0,0,0,0,0,0,0,0
	};

	/**
	 * Starts at -1 so the first setColorIndex call applies a tint for any real index.
	 */
	private int colorIndex = -1;

	/**
	 * Static, so it is shared by every Eye. Each initResData call overwrites it, so it reflects
	 * the data type of the portrait queried most recently.
	 */
	private static int[] resIds = null;

	private static int[] pupil = null;

	/**
	 * Casts portrait.screen to PortraitScreen, so any other screen type throws ClassCastException.
	 * A data type of 0 selects the man tables and any other value selects the woman tables.
	 */
	private static void initResData(Portrait portrait) {
		DataInterface data = ((PortraitScreen) (portrait.screen)).comData;
		int dataType = Data.getDataType(data);
		// 0 为男性数据
		if (dataType == 0) {
			resIds = manResIds;
			pupil = manPupil;
		} else {
			resIds = womanResIds;
			pupil = womanPupil;
		}
	}

	// 获取人物.女人眼睛和瞳孔的图片资源id
	private static int[] getResIds(Portrait portrait) {
		// Both getters rebuild the shared tables before returning them, so the result matches the
		// portrait passed in and not an earlier one.
		initResData(portrait);
		return resIds;
	}

	private static int[] getPupleResIds(Portrait portrait) {
		initResData(portrait);
		return pupil;
	}

	DataInterface data;

	public Eye(Portrait portrait) {
		// getResIds has to be static because it runs inside the super(...) arguments, before the
		// instance exists. For a 200×300 portrait the four floats come to 0, 120, 200 and 60.
		super(portrait, R.id.PorEye, portrait.getWidth() * 0, // 绝对坐标
				portrait.getHeight() * 0.4f, portrait.getWidth() * 1,
				portrait.getHeight() * 0.2f, getResIds(portrait));
		pupil = getPupleResIds(portrait);
		this.data = ((PortraitScreen) portrait.screen).comData;
		// residIndex wraps modulo the table length. For example, 46 % 45 = 1 picks the second
		// pupil.
		shadowedPupil = new ShadowedBitmap(this, pupil[residIndex % pupil.length], -1 );

		// With colorIndex still at -1, the default eye color is applied here unless the default
		// itself is -1.
		setColorIndex(data.getDefaultEyeIndex());

	}

	// 眼睛包括瞳孔图和眼睛图
	@Override
	public void draw(Canvas canvas) {
		// The base image is drawn first, so the pupil paints on top of it.
		super.draw(canvas);
		shadowedPupil.draw(canvas);
	}

	private void setColorIndex(int colorIndex) {
		// An unchanged index is skipped, so the same tint is not set again.
		if (this.colorIndex != colorIndex) {
			this.colorIndex = colorIndex;
			int color = data.getEyeColor(colorIndex);
			shadowedPupil.setColor(color);
		}
	}

	@Override
	public void setResIdIndex(int resIdIndex) {
		super.setResIdIndex(resIdIndex);
		// Skips the pupil update for any call made before the constructor has assigned
		// shadowedPupil.
		if (shadowedPupil != null) {
			// Picks the pupil table from this eye's own data type.
			int[] ownPupil = Data.getDataType(data) == Data.MAN ? manPupil : womanPupil;
			// Reads this eye's own data rather than the shared static pupil field, so a later Eye
			// of the other type cannot swap the table. For example, index 50 gives 50 % 45 = 5.
			shadowedPupil.setResId(ownPupil[residIndex % ownPupil.length]);
		}
	}

	@Override
	public void portraitChanged(PortraitCell oldCell, PortraitCell newCell) {
		super.portraitChanged(oldCell, newCell);
		// The two checks are independent. Any other column type leaves the eye unchanged.
		int type = data.getColumnType(newCell.getTypeIndex());
		// 6: 眼睛样式, 7: 眼睛颜色
		if (type == 6) {
			setResIdIndex(newCell.getCellIndex());
		}
		if (type == 7) {
			setColorIndex(newCell.getCellIndex());

		}
	}
}
