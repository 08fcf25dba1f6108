/*
 * Holds the catalogue behind the portrait editor: a subclass column table and a 40-by-150 grid of
 * resource ids, one row per DataInterface type. The grid is filled once in the constructor by
 * looking up numbered resources by name. Construction runs initAllCellRes and then the overridable
 * fillCellResId; each fillCellRes call rebuilds one row and records its count in typeLength. Menu,
 * cell, count and colour queries then read the table and grid, while static helpers translate
 * between type constants, view ids and the male or female data class.
 */
package lorveRel.belvizo.avatar.ui.portrait.data;

import android.content.Context;
import android.content.res.Resources;

import com.belvizo.avatar.R;

import lorveRel.belvizo.avatar.math.MathUtils;
import lorveRel.belvizo.avatar.screen.PortraitScreen;
import lorveRel.belvizo.avatar.ui.PortraitCell;
import lorveRel.belvizo.avatar.ui.portrait.Portrait;
import lorveRel.belvizo.util.Log;

public abstract class Data implements DataInterface {
	/**
	 * The get*Color methods index these tables modulo their length, so any non-negative index
	 * wraps; index 23 on the 21 hair colours picks the third entry.
	 */
	private final int[] hairColorsIds = { R.color.cell_hair_color_01,
			R.color.cell_hair_color_02, R.color.cell_hair_color_03,
			R.color.cell_hair_color_04, R.color.cell_hair_color_05,
			R.color.cell_hair_color_06, R.color.cell_hair_color_07,
			R.color.cell_hair_color_08, R.color.cell_hair_color_09,
			R.color.cell_hair_color_10, R.color.cell_hair_color_11,
			R.color.cell_hair_color_12, R.color.cell_hair_color_13,
			R.color.cell_hair_color_14, R.color.cell_hair_color_15,
			R.color.cell_hair_color_16, R.color.cell_hair_color_17,
			R.color.cell_hair_color_18, R.color.cell_hair_color_19,
			R.color.cell_hair_color_20, R.color.cell_hair_color_21 };

	private final int[] skinColorsIds = { R.color.cell_skin_color_01,
			R.color.cell_skin_color_02, R.color.cell_skin_color_03,
			R.color.cell_skin_color_04, R.color.cell_skin_color_05,
			R.color.cell_skin_color_06, R.color.cell_skin_color_07,
			R.color.cell_skin_color_08, R.color.cell_skin_color_09,
			R.color.cell_skin_color_10, R.color.cell_skin_color_11,
			R.color.cell_skin_color_12 };

	private final int[] eyeColorsIds = { R.color.cell_eye_color_01,
			R.color.cell_eye_color_02, R.color.cell_eye_color_03,
			R.color.cell_eye_color_04, R.color.cell_eye_color_05,
			R.color.cell_eye_color_06, R.color.cell_eye_color_07,
			R.color.cell_eye_color_08, R.color.cell_eye_color_09,
			R.color.cell_eye_color_10, R.color.cell_eye_color_11,
			R.color.cell_eye_color_12, R.color.cell_eye_color_13,
			R.color.cell_eye_color_14, R.color.cell_eye_color_15,
			R.color.cell_eye_color_16, R.color.cell_eye_color_17,
			R.color.cell_eye_color_18, R.color.cell_eye_color_19,
			R.color.cell_eye_color_20 };

	private final int[] mouthColorsIds = { R.color.cell_mouth_color_01,
			R.color.cell_mouth_color_02, R.color.cell_mouth_color_03,
			R.color.cell_mouth_color_04, R.color.cell_mouth_color_05,
			R.color.cell_mouth_color_06, R.color.cell_mouth_color_07,
			R.color.cell_mouth_color_08, R.color.cell_mouth_color_09,
			R.color.cell_mouth_color_10, R.color.cell_mouth_color_11,
			R.color.cell_mouth_color_12, R.color.cell_mouth_color_13,
			R.color.cell_mouth_color_14, R.color.cell_mouth_color_15,
			R.color.cell_mouth_color_16, R.color.cell_mouth_color_17,
			R.color.cell_mouth_color_18, R.color.cell_mouth_color_19,
			R.color.cell_mouth_color_20, R.color.cell_mouth_color_21 };

	public static final int MAN = 0;
	public static final int WOMAN = 1;

	/**
	 * A flat list of pairs: each even position holds a DataInterface type and the next odd
	 * position holds the view id of its part. Colour types have no pair.
	 */
	private static final int[] allTypesName = {
			DataInterface.SHIRT, R.id.shirt, // 衣服
			DataInterface.HAIR, R.id.PorHair, // 头发
			DataInterface.FACE, R.id.PorFace, // 脸型
			DataInterface.EYEBROW, R.id.PorEyeBrow, // 眉毛
			DataInterface.EYE, R.id.PorEye, // 眼睛
			DataInterface.NOSE, R.id.PorNose,// 鼻子
			DataInterface.MOUTH, R.id.PorMouth, // 嘴巴
			DataInterface.BACKGROUND, R.id.PorBackground, // 背景
			DataInterface.NECKLACE, R.id.PorNecklace, // 项链
			DataInterface.EARING, R.id.PorEaring, // 耳环

			DataInterface.BEARD, R.id.PorBeard, // 胡须
			DataInterface.GLASS, R.id.PorGlass, // 眼镜
			DataInterface.HEADWEAR, R.id.PorHat, // 帽子
			DataInterface.HOBBY, R.id.PorHobby, // 爱好／别针
			DataInterface.BUBBLE, R.id.PorBubble, // 消息泡泡
			DataInterface.FACE_FEA, R.id.PorFaceFea // 元素
	};

	/**
	 * Scans even positions only, so a type is never matched against a view id. Returns 0 when the
	 * type has no part, as for HAIR_COLOR.
	 */
	public static final int getPartName(int type) {
		for (int i = 0; i < allTypesName.length; i += 2) {
			if (type == allTypesName[i]) {
				return allTypesName[i + 1];
			}
		}
		return 0;
	}

	/**
	 * Mirrors getPartName over the odd positions. The -1 for an unknown id cannot be confused with
	 * type 0, which is SHIRT.
	 */
	public static final int getPartType(int partName) {
		for (int i = 1; i < allTypesName.length; i += 2) {
			if (partName == allTypesName[i]) {
				return allTypesName[i - 1];
			}
		}
		return -1;
	}

	private int[] middleMenuRes;
	private int[] middleMenuSel;

	public static int getType(Portrait pt) {
		return getDataType(((PortraitScreen) pt.screen).comData);
	}

	/**
	 * instanceof is false for null, so null and any other implementation fall through to MAN.
	 */
	public static int getDataType(DataInterface data) {
		if (data instanceof ManData) {
			return MAN;
		} else if (data instanceof WomanData) {
			return WOMAN;
		}
		return MAN;
	}

	protected final Context context;
	private final int[][] columnInfo;

	private int[][] allCellRes = null;

	/**
	 * context is assigned before the fills because fillCellRes resolves names through it.
	 * fillCellResId runs inside this superclass constructor, so a subclass override executes
	 * before that subclass's own instance fields are set.
	 */
	public Data(Context context, int[][] columnInfo) {
		this.context = context;
		this.columnInfo = columnInfo;
		initAllCellRes();
		fillCellResId();
	}

	private int[] typeLength;

	/**
	 * Rows are indexed directly by type constants, so every type value must stay below 40.
	 */
	private void initAllCellRes() {
		allCellRes = new int[40][];
		for (int columnIndex = 0; columnIndex < allCellRes.length; ++columnIndex) {
			allCellRes[columnIndex] = new int[150];
			for (int cellIndex = 0; cellIndex < allCellRes[columnIndex].length; ++cellIndex) {
				allCellRes[columnIndex][cellIndex] = 0;
			}
		}

		typeLength = new int[40];
		for (int i = 0; i < typeLength.length; ++i) {
			typeLength[i] = 0;
		}
	}

	protected void fillCellResId() {
		// all types have
		this.fillCellRes("drawable", "m_facial",
			DataInterface.FACE_FEA, R.drawable.cell_no);
		this.fillCellRes("color", "hair_color_",
			DataInterface.HAIR_COLOR);
		this.fillCellRes("color", "skin_color_",
			DataInterface.SKIN_COLOR);
		this.fillCellRes("color", "eye_color_",
			DataInterface.EYE_COLOR);

		// woman and man may have
		this.fillCellRes("drawable", "m_beard",
			DataInterface.BEARD, R.drawable.cell_no);
		this.fillCellRes("drawable", "m_glasses",
			DataInterface.GLASS, R.drawable.cell_no);
		this.fillCellRes("drawable", "m_hobby",
			DataInterface.HOBBY, R.drawable.cell_no);
		this.fillCellRes("drawable", "bubble_",
			DataInterface.BUBBLE, R.drawable.cell_no);
		fillBgCellRes();
	}

	/**
	 * BACKGROUND merges two series into one row, colours first. For example, 3 drawables and 10
	 * portrait_bg colours give colours in slots 0 to 9, drawables in slots 10 to 12, and a count
	 * of 13.
	 */
	protected void fillBgCellRes() {
		this.fillCellRes("drawable", "background",
			DataInterface.BACKGROUND);

		int drawableNum = this.typeLength[DataInterface.BACKGROUND];
		// The drawable ids are copied aside because the second fill writes from slot 0 and zeroes
		// the rest of the row.
		int[] drawableResIds = new int[drawableNum];
		for (int i = 0; i < drawableResIds.length; ++i) {
			drawableResIds[i] = allCellRes[DataInterface.BACKGROUND][i];
		}

		this.fillCellRes("color", "portrait_bg",
			DataInterface.BACKGROUND);

		int colorNum = this.typeLength[DataInterface.BACKGROUND];
		this.typeLength[DataInterface.BACKGROUND] = drawableNum + colorNum;
		for (int i = 0; i < drawableResIds.length; ++i) {
			allCellRes[DataInterface.BACKGROUND][i + colorNum] = drawableResIds[i];
		}
	}

	protected void fillCellRes(String folder, String ident, int partIdx) {
		fillCellRes(folder, ident, partIdx, 0);
	}

	/**
	 * Scans folder/cell_<ident>01, 02 and so on until getIdentifier returns 0, so the numbering
	 * must be consecutive. A non-zero initRes takes slot 0 and shifts the found ids up by one.
	 */
	protected void fillCellRes(String folder, String ident, int partIdx,
		int initRes) {
		// The text after folder only reserves room; each pass cuts it back to the prefix.
		StringBuilder sb = new StringBuilder(folder
			+ "/cell_XXXXX_color_XX");

		final boolean hasInitRes = initRes != 0;
		if (hasInitRes) {
			allCellRes[partIdx][0] = initRes;
		}

		int i = 0;
		for (i = 0; i < allCellRes[partIdx].length; ++i) {
			// keep only the "folder/cell_" prefix
			sb.setLength((folder + "/cell_").length());
			sb.append(ident);
			if (i + 1 < 10) sb.append('0');
			sb.append(i + 1);
			int id = context.getResources().getIdentifier(sb.toString(),
				null, context.getPackageName());
			// The missing id 0 is also stored before the break, leaving a zero right after the
			// last id found.
			allCellRes[partIdx][(hasInitRes ? 1 : 0) + i] = id;
			if (id == 0) {
				break;
			}
		}
		// Counts the placeholder plus the ids found: cell_no plus m_beard01 to m_beard05 stops at
		// i 5 and gives 6.
		typeLength[partIdx] = (hasInitRes ? 1 : 0) + i;
		// Clears ids left by an earlier, longer fill of the same row.
		for (int j = typeLength[partIdx]; j < allCellRes[partIdx].length; ++j) {
			allCellRes[partIdx][j] = 0;
		}
	}

	/**
	 * The wrap uses the row length of 150, not typeLength, so an index past the filled count
	 * yields 0; index 152 reads slot 2.
	 */
	public int getCellResId(PortraitCell cell) {
		int type = getColumnType(cell.getTypeIndex());
		int res = allCellRes[type][cell.getCellIndex()
			% allCellRes[type].length];
		return res;
	}

	public int getLayerOrderId(int partName) {
		return getLayerOrderId(partName, -1);
	}

	public int getLayerOrderId(int partName, int idx) {
		int id = 1000;

		switch (partName) {
		case R.id.PorBody:
			id = 0;
			break;

		case R.id.shirt:
			id = 50;
			break;

		case R.id.PorNecklace:
			id = 100;
			break;

		case R.id.PorHair:
			// idx 0 gives -10, which is below the body at 0; 1 gives 150, 2 gives 350 and 3 gives
			// 340. Any other idx, including the -1 from the one-argument overload, keeps 1000 and
			// is logged.
			switch (idx) {
			case 0:
				id = -10;
				break;
			case 1:
				id = 150;
				break;
			case 2:
				id = 350;
				break;
			case 3:
				id = 340;
				break;
			}
			break;

		case R.id.PorFace:
			switch (idx) {
			case 0:
				id = 250;
				break;
			case 1:
				id = 210;
				break;
			default:
				id = 250;
			}
			break;

		case R.id.PorFaceFea:
			id = 260;
			break;

		case R.id.PorEye:
			id = 270;
			break;

		case R.id.PorMouth:
			id = 300;
			break;

		case R.id.PorBeard:
			id = 310;
			break;

		case R.id.PorNose:
			id = 320;
			break;

		case R.id.PorEyeBrow:
			id = 330;
			break;

		case R.id.PorGlass:
			id = 380;
			break;

		case R.id.PorHobby:
			id = 400;
			break;

		case R.id.PorBubble:
			id = 600;
			break;

		case R.id.PorEaring:
			id = 230;
			break;

		case R.id.PorHat:
			id = 490;
			break;

		case R.id.PorBackground:
			id = -100;
			break;
		}

		// 1000 marks a part with no layer info. The log names its resource entry, or the raw
		// number when the id is not a resource.
		if (id == 1000) {
			if (partName == 0) {
				Log.e(Data.class, "fuck.........");
			}
			String partEntry;
			try {
				partEntry = context.getResources().getResourceEntryName(
					partName);
			} catch (Resources.NotFoundException e) {
				partEntry = String.valueOf(partName);
			}
			Log.e(Data.class, partEntry + "  has no layer info.");
		}
		return id;
	}

	/**
	 * Each columnInfo row is {default cell index, type, menu icon, selected menu icon}.
	 */
	public int getColumnType(int index) {
		return columnInfo[index][1];
	}

	/**
	 * Both arrays come from columns 2 and 3 on the first call. Later calls return the same arrays,
	 * so changes a caller makes are seen by every later caller.
	 */
	public int[] getMiddleMenuRes(boolean isSelect) {
		if (middleMenuRes == null || middleMenuSel == null) {

			middleMenuRes = new int[columnInfo.length];
			for (int i = 0; i < middleMenuRes.length; i++) {
				middleMenuRes[i] = columnInfo[i][2];
			}

			middleMenuSel = new int[columnInfo.length];
			for (int i = 0; i < middleMenuSel.length; i++) {
				middleMenuSel[i] = columnInfo[i][3];
			}
		}

		return isSelect ? middleMenuSel : middleMenuRes;
	}

	public int getTypeNum() {
		return columnInfo.length;
	}

	public int getDefaultSelIndex(int index) {
		return columnInfo[index][0];
	}

	public int getColumnIndex(int type) {
		for (int i = 0; i < getTypeNum(); i++) {
			if (type == getColumnType(i)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Takes a column index and clamps to 1..150, so a type with no resources found still reports
	 * one component.
	 */
	public int getComponentNum(int index) {
		int type = getColumnType(index);
		return MathUtils.clamp(typeLength[type], 1, 150);
	}

	@Override
	public int getSkinColor(int index) {
		return context.getResources().getColor(
			skinColorsIds[index % skinColorsIds.length]);
	}

	@Override
	public int getDefaultSkinIndex() {
		// getColumnIndex returns -1 when no column has this type, so this relies on the subclass
		// listing a SKIN_COLOR column.
		int index = getColumnIndex(DataInterface.SKIN_COLOR);
		return getDefaultSelIndex(index);
	}

	@Override
	public int getHairColor(int index) {
		return context.getResources().getColor(
			hairColorsIds[index % hairColorsIds.length]);
	}

	@Override
	public int getDefaultHairIndex() {
		int index = getColumnIndex(DataInterface.HAIR_COLOR);
		return getDefaultSelIndex(index);
	}

	@Override
	public int getEyeColor(int index) {
		return context.getResources().getColor(
			eyeColorsIds[index % eyeColorsIds.length]);
	}

	@Override
	public int getDefaultEyeIndex() {
		int index = getColumnIndex(DataInterface.EYE_COLOR);
		return getDefaultSelIndex(index);
	}

	@Override
	public int getMouthColor(int index) {
		return context.getResources().getColor(
			mouthColorsIds[index % mouthColorsIds.length]);
	}

	@Override
	public int getDefaultMouthIndex() {
		int index = getColumnIndex(DataInterface.MOUTH_COLOR);
		return getDefaultSelIndex(index);
	}

}
