/*
 * Supplies the avatar editor's data for the woman variant: a fixed table of editor columns,
 * woman-specific cell resources and the list of portrait part classes. The constructor hands the
 * static table to Data, fillCellResId adds resource families after the base fill, and getPartClass
 * returns the part names.
 */
package com.belvizo.avatar.ui.portrait.data;

import android.content.Context;

import com.belvizo.avatar.R;
import com.belvizo.avatar.ui.portrait.Body;
import com.belvizo.avatar.ui.portrait.Bubble;
import com.belvizo.avatar.ui.portrait.Earring;
import com.belvizo.avatar.ui.portrait.Eye;
import com.belvizo.avatar.ui.portrait.EyeBrow;
import com.belvizo.avatar.ui.portrait.Face;
import com.belvizo.avatar.ui.portrait.Face_fea;
import com.belvizo.avatar.ui.portrait.Glass;
import com.belvizo.avatar.ui.portrait.Hair;
import com.belvizo.avatar.ui.portrait.HeadWear;
import com.belvizo.avatar.ui.portrait.Hobby;
import com.belvizo.avatar.ui.portrait.Mouth;
import com.belvizo.avatar.ui.portrait.NeckLace;
import com.belvizo.avatar.ui.portrait.Nose;
import com.belvizo.avatar.ui.portrait.PortraitBg;
import com.belvizo.avatar.ui.portrait.Shirt;

public class WomanData extends Data{
	/**
	 * One row per editor column, each holding two ints and then a drawable with its _s
	 * counterpart. The second int matches the type number used in fillCellResId: the mouth row
	 * holds 9 and f_mouth is filled with 9, and lip colour holds 10 for mouth_color_.
	 */
	private static final int[][] columnInfo = new int[][]{
	{0,3,R.drawable.faceshape,R.drawable.faceshape_s},//脸型
	{3,4,R.drawable.skincolor,R.drawable.skincolor_s},//肤色
	{22,1,R.drawable.hair,R.drawable.hair_s},//头发
	{1,2,R.drawable.haircolor,R.drawable.haircolor_s},//头发颜色
	{1,5,R.drawable.eyebrow,R.drawable.eyebrow_s},//眉毛
	{0,6,R.drawable.eye,R.drawable.eye_s},//眼睛
	{4,7,R.drawable.eyecolor,R.drawable.eyecolor_s},//眼睛颜色
	{1,8,R.drawable.nose,R.drawable.nose_s},//鼻子
	{13,9,R.drawable.mouth,R.drawable.mouth_s},//嘴型
	{0,10,R.drawable.lipcolor,R.drawable.lipcolor_s},//嘴唇颜色
	{1,22,R.drawable.facial,R.drawable.facial_s},//脸部特征

	{0,18,R.drawable.glasses,R.drawable.glasses_s},//眼镜
	{3,0,R.drawable.cloth,R.drawable.cloth_s},//衣服
	{0,19,R.drawable.hat,R.drawable.hat_s},//帽子
	{0,13,R.drawable.necklace,R.drawable.necklace_s},//项链
	{0,14,R.drawable.earing,R.drawable.earing_s},//耳环
	{0,20,R.drawable.hobby,R.drawable.hobby_s},//爱好
	{0,21,R.drawable.bubble,R.drawable.bubble_s},//标签
	{13,12,R.drawable.bg,R.drawable.bg_s},//画布
	};
	
	/**
	 * getPartClass returns this same array, so a caller writing into it changes what later calls
	 * see.
	 */
	private final String[] parts = new String[]{
	Body.class.getName(),
	Shirt.class.getName(),
	Hair.class.getName(),
	Face.class.getName(),
	EyeBrow.class.getName(),
	Eye.class.getName(),
	Nose.class.getName(),
	Mouth.class.getName(),
	Glass.class.getName(),
	HeadWear.class.getName(),
	Hobby.class.getName(),
	PortraitBg.class.getName(),
	NeckLace.class.getName(),
	Bubble.class.getName(),
	Face_fea.class.getName(),
	Earring.class.getName()
};
public WomanData(Context c) {
	super(c,columnInfo);
}

protected void fillCellResId() {
	// The base fill runs first; the calls below then register resource families by name prefix and
	// type number.
	super.fillCellResId();
	fillCellRes("drawable","f_mouth",9);
	// Only the hair, eyebrow, hat, earring and necklace calls pass an extra drawable.
	fillCellRes("drawable","f_hair",1,R.drawable.cell_f_hair_no);
	fillCellRes("drawable","f_face",3);
	fillCellRes("drawable","f_eyebrow",5,R.drawable.cell_no);
	fillCellRes("drawable","f_eyes",6);
	fillCellRes("drawable","f_hat",19,R.drawable.cell_no);
	fillCellRes("drawable","f_cloth",0);
	fillCellRes("drawable","f_earing",14,R.drawable.cell_no);
	fillCellRes("drawable","f_nose",8);
	fillCellRes("drawable","f_necklace",13,R.drawable.cell_no);
	// Lip colours come from colour resources rather than drawables; GridCell.draw tints its
	// background for ids of type color.
	fillCellRes("color","mouth_color_",10);
}

@Override
public String[] getPartClass() {
	return this.parts;
}

}
