/*
 * Male variant of the portrait data. It provides a column table that sets menu order, default
 * picks and menu icons, a list of part class names, and extra grid fills from m_-prefixed
 * resources. Data's constructor receives the table and, through the overridden fillCellResId,
 * fills the shared rows before these male-specific ones.
 */
package lorveRel.belvizo.avatar.ui.portrait.data;

import android.content.Context;

import com.belvizo.avatar.R;

import lorveRel.belvizo.avatar.ui.portrait.Beard;
import lorveRel.belvizo.avatar.ui.portrait.Body;
import lorveRel.belvizo.avatar.ui.portrait.Bubble;
import lorveRel.belvizo.avatar.ui.portrait.Earring;
import lorveRel.belvizo.avatar.ui.portrait.Eye;
import lorveRel.belvizo.avatar.ui.portrait.EyeBrow;
import lorveRel.belvizo.avatar.ui.portrait.Face;
import lorveRel.belvizo.avatar.ui.portrait.Face_fea;
import lorveRel.belvizo.avatar.ui.portrait.Glass;
import lorveRel.belvizo.avatar.ui.portrait.Hair;
import lorveRel.belvizo.avatar.ui.portrait.HeadWear;
import lorveRel.belvizo.avatar.ui.portrait.Hobby;
import lorveRel.belvizo.avatar.ui.portrait.Mouth;
import lorveRel.belvizo.avatar.ui.portrait.NeckLace;
import lorveRel.belvizo.avatar.ui.portrait.Nose;
import lorveRel.belvizo.avatar.ui.portrait.PortraitBg;
import lorveRel.belvizo.avatar.ui.portrait.Shirt;

public class ManData extends Data {

	/**
	 * Static so it can be passed to super() before the instance exists. Row order is menu column
	 * order, so SHIRT sits at column 12 and BACKGROUND at column 18.
	 */
	private final static int[][] columnInfo = new int[][] {
		{ 2, DataInterface.FACE, R.drawable.faceshape, R.drawable.faceshape_s },
		{ 3, DataInterface.SKIN_COLOR, R.drawable.skincolor, R.drawable.skincolor_s },
		{ 38, DataInterface.HAIR, R.drawable.hair, R.drawable.hair_s },
		{ 1, DataInterface.HAIR_COLOR, R.drawable.haircolor, R.drawable.haircolor_s },
		{ 14, DataInterface.EYEBROW, R.drawable.eyebrow, R.drawable.eyebrow_s },
		{ 24, DataInterface.EYE, R.drawable.eye, R.drawable.eye_s },
		{ 4, DataInterface.EYE_COLOR, R.drawable.eyecolor, R.drawable.eyecolor_s },
		{ 6, DataInterface.NOSE, R.drawable.nose, R.drawable.nose_s },
		{ 10, DataInterface.MOUTH, R.drawable.mouth, R.drawable.mouth_s },
		{ 1, DataInterface.FACE_FEA, R.drawable.facial, R.drawable.facial_s },
		{ 0, DataInterface.BEARD, R.drawable.moustache, R.drawable.moustache_s },
		{ 0, DataInterface.GLASS, R.drawable.glasses, R.drawable.glasses_s },
		{ 12, DataInterface.SHIRT, R.drawable.cloth, R.drawable.cloth_s },
		{ 0, DataInterface.HEADWEAR, R.drawable.hat, R.drawable.hat_s },
		{ 0, DataInterface.NECKLACE, R.drawable.necklace, R.drawable.necklace_s },
		{ 0, DataInterface.EARING, R.drawable.earing, R.drawable.earing_s },
		{ 0, DataInterface.HOBBY, R.drawable.hobby, R.drawable.hobby_s },
		{ 0, DataInterface.BUBBLE, R.drawable.bubble,  R.drawable.bubble_s},
		{ 13, DataInterface.BACKGROUND, R.drawable.bg, R.drawable.bg_s },
	};

	private final String[] parts = { 
			Body.class.getName(), // body
			Shirt.class.getName(), // shirt
			Hair.class.getName(), // hair
			Face.class.getName(), // face
			EyeBrow.class.getName(), // eyebrow
			Eye.class.getName(), // eye
			Nose.class.getName(), // nose
			Mouth.class.getName(), // mouth
			Glass.class.getName(), // glass
			Beard.class.getName(), // beard
			HeadWear.class.getName(), // headwear
			Hobby.class.getName(),// hobby
			PortraitBg.class.getName(), //portrait background
			NeckLace.class.getName(),  // necklace
			Bubble.class.getName(),		//bubble
			Face_fea.class.getName(),		//face_fea
			Earring.class.getName(),		//earing
	};

	public ManData(Context context) {
		super(context, columnInfo);
	}

	/**
	 * Called from Data's constructor before parts is assigned, so it must not read instance
	 * fields. The super call comes first so the shared rows are already filled.
	 */
	@Override
	protected void fillCellResId() {
		super.fillCellResId();

		fillCellRes("drawable", "m_mouth",
			DataInterface.MOUTH);
		// Hair keeps a placeholder in slot 0, so slot 38, the hair default, holds m_hair38. The
		// shirt row below has no placeholder, so its default slot 12 holds m_cloth13.
		fillCellRes("drawable", "m_hair",
			DataInterface.HAIR, R.drawable.cell_m_hair_no);
		fillCellRes("drawable", "m_face",
			DataInterface.FACE);
		fillCellRes("drawable", "m_eyebrow",
			DataInterface.EYEBROW, R.drawable.cell_no);
		fillCellRes("drawable", "m_eyes",
			DataInterface.EYE);
		fillCellRes("drawable", "m_hat",
			DataInterface.HEADWEAR, R.drawable.cell_no);
		fillCellRes("drawable", "m_cloth",
			DataInterface.SHIRT);
		fillCellRes("drawable", "m_earing",
			DataInterface.EARING, R.drawable.cell_no);
		fillCellRes("drawable", "m_nose",
			DataInterface.NOSE);
		fillCellRes("drawable", "m_necklace",
			DataInterface.NECKLACE, R.drawable.cell_no);
	}

	@Override
	public String[] getPartClass() {
		return parts;
	}
}
