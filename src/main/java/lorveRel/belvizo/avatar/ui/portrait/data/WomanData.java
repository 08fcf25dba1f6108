/*
 * Describes the woman portrait for the Data base class: the constructor hands it the columnInfo
 * table, fillCellResId adds this portrait's cell resources after the base filling, and
 * getPartClass reports which portrait part classes make up the figure.
 */
package lorveRel.belvizo.avatar.ui.portrait.data;

import android.content.Context;

import com.belvizo.avatar.R;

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

public class WomanData extends Data {
	/**
	 * One row per column, read as {rowNumber, defult_index, Title res, defImg res}, with the
	 * trailing //n giving the row's position. The second value is the index fillCellResId passes
	 * for that row: row 8 (mouth) holds 9, and fillCellRes is called with f_mouth and 9.
	 */
	private static final int[][] columnInfo = {
		//{rowNumber,defult_index,Title res,defImg res}
		{0,3,R.drawable.	faceshape,R.drawable.	faceshape_s},//0
		{3,4,R.drawable.	skincolor,R.drawable.	skincolor_s},//1
		{22,1,R.drawable.hair,R.drawable.	hair_s},//2
		{1,2,R.drawable.	haircolor,R.drawable.	haircolor_s},//3
		{1,5,R.drawable.	eyebrow,R.drawable.	eyebrow_s},//4
		{0,6,R.drawable.	eye,R.drawable.	eye_s},//5
		{4,7,R.drawable.	eyecolor,R.drawable.	eyecolor_s},//6
		{1,8,R.drawable.	nose,R.drawable.	nose_s},//7
		{13,9,R.drawable.	mouth,R.drawable.	mouth_s},//8
		{0,10,R.drawable.	lipcolor,R.drawable.	lipcolor_s},//9
		{1,22,R.drawable.	facial,R.drawable.	facial_s},//10
		{0,18,R.drawable.	glasses,R.drawable.	glasses_s},//11
		{3,0,R.drawable.	cloth,R.drawable.	cloth_s},//12
		{0,19,R.drawable.	hat,R.drawable.	hat_s},//13
		{0,13,R.drawable.	necklace,R.drawable.	necklace_s},//14
		{0,14,R.drawable.	earing,R.drawable.	earing_s},//15
		{0,20,R.drawable.	hobby,R.drawable.	hobby_s},//16
		{0,21,R.drawable.	bubble,R.drawable.	bubble_s},//17
		{13,12,R.drawable.	bg,R.drawable.	bg_s},//18
		};
	
	/**
	 * Fully qualified names from getName(). getPartClass returns this same array instance, so
	 * every caller shares one array in this order.
	 */
	private final String[] parts = {Body.class.getName(),Shirt.class.getName(),
			Hair.class.getName(),Face.class.getName(),EyeBrow.class.getName(),
			Eye.class.getName(),Nose.class.getName(),Mouth.class.getName(),
			Glass.class.getName(),HeadWear.class.getName(),Hobby.class.getName(),
			PortraitBg.class.getName(),NeckLace.class.getName(),Bubble.class.getName(),
			Face_fea.class.getName(),Earring.class.getName()
	};
		
	public WomanData(Context context) {
		super(context, columnInfo);
	}
	
	@Override
	protected void fillCellResId() {
		// The base filling runs first. The calls below then register this portrait's resource
		// prefixes against second-column indices of columnInfo.
		super.fillCellResId();
		fillCellRes("drawable", "f_mouth", 9);//8
		// The extra drawable is passed only for hair, eyebrow, hat, earring and necklace. Hair
		// gets its own cell_f_hair_no, while the others share cell_no.
		fillCellRes("drawable", "f_hair", 1, R.drawable.cell_f_hair_no);//2
		fillCellRes("drawable", "f_face", 3);//0
		fillCellRes("drawable", "f_eyebrow", 5, R.drawable.cell_no);//4
		fillCellRes("drawable", "f_eyes", 6);//5
		fillCellRes("drawable", "f_hat", 19, R.drawable.cell_no);
		fillCellRes("drawable", "f_cloth", 0);//12
		fillCellRes("drawable", "f_earing", 14, R.drawable.cell_no);
		fillCellRes("drawable", "f_nose", 8);//7
		fillCellRes("drawable", "f_necklace", 13, R.drawable.cell_no);

		// Unlike the calls above, this one uses the color resource type, for index 10, which is
		// the second value of row 9 (lipcolor).
		fillCellRes("color", "mouth_color_", 10);
		
	}

	@Override
	public String[] getPartClass() {
		return parts;
	}

}
