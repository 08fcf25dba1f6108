/*
 * Declares the type constants and the query contract for portrait data. Each part or colour has a
 * fixed integer type. Implementations map menu columns to these types and answer cell, layer,
 * colour and part-class lookups.
 */
package lorveRel.belvizo.avatar.ui.portrait.data;

import lorveRel.belvizo.avatar.ui.PortraitCell;

public interface DataInterface {
	/**
	 * Type values double as row indices into Data's 40-row grid and as positions in indexToName.
	 * They must stay below 40, and the gaps at 11, 15 and 16 keep placeholder names so each
	 * position still matches its type.
	 */
	public final static int SHIRT = 0; // 衣服
	public final static int HAIR = 1; // 头发
	public final static int HAIR_COLOR = 2; // 头发颜色
	public final static int FACE = 3; // 脸型
	public final static int SKIN_COLOR = 4;// 皮肤颜色
	public final static int EYEBROW = 5; // 眉毛
	public final static int EYE = 6; // 眼睛
	public final static int EYE_COLOR = 7; // 眼睛颜色
	public final static int NOSE = 8; // 鼻子
	public final static int MOUTH = 9; // 嘴巴
	public final static int MOUTH_COLOR = 10; // 嘴巴颜色
	public final static int BACKGROUND = 12; // 背景
	public final static int NECKLACE = 13; // 项链
	public final static int EARING = 14; // 耳环
	public final static int BEARD = 17; // 胡须
	public final static int GLASS = 18; // 眼镜
	public final static int HEADWEAR = 19; // 帽子
	public final static int HOBBY = 20; // 爱好／别针
	public final static int BUBBLE = 21; // 消息泡泡
	public final static int FACE_FEA = 22; // 元素
	
	/**
	 * The position equals the type value; for example, indexToName[17] is BEARD.
	 */
	public final static String[] indexToName = new String[] { 
		"SHIRT",		// 0
		"HAIR",			// 1
		"HAIR_COLOR",	// 2
		"FACE",			// 3
		"SKIN_COLOR",	// 4
		"EYEBROW",		// 5
		"EYE",			// 6
		"EYE_COLOR",	// 7
		"NOSE",			// 8
		"MOUTH", 		// 9
		"MOUTH_COLOR",  // 10
		"NULL_11",		// 11
		"BACKGROUND",	// 12 
		"NECKLACE", 	// 13
		"EARING", 		// 14
		"NULL_15",		// 15
		"NULL_16",		// 16
		"BEARD" ,		// 17
		"GLASS", 		// 18
		"HEADWEAR",		// 19
		"HOBBY", 		// 20
		"BUBBLE", 		// 21
		"FACE_FEA" 		// 22
	}; 

	int[] getMiddleMenuRes(boolean isSelect);

	/**
	 * Turns a menu column position into a type constant; getColumnIndex does the reverse and gives
	 * -1 for a missing type.
	 */
	int getColumnType(int index);

	int getTypeNum();

	int getDefaultSelIndex(int index);

	int getColumnIndex(int type);

	int getComponentNum(int index);

	int getCellResId(PortraitCell cell);

	int getLayerOrderId(int partName);

	int getLayerOrderId(int partName, int idx);

	int getSkinColor(int index);

	int getDefaultSkinIndex();

	int getHairColor(int index);

	int getDefaultHairIndex();

	int getEyeColor(int index);

	int getDefaultEyeIndex();

	int getMouthColor(int index);

	int getDefaultMouthIndex();

	public String[] getPartClass();
}
