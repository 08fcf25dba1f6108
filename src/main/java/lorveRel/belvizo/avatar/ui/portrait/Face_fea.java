/*
 * Draws optional facial features as one ShadowedBitmap, tinted with the skin color. It uses a
 * single resource table shared by all instances, with a matching flag for each entry that says
 * whether the shadow is shown. portraitChanged maps column type 22 to the feature index and type 4
 * to skin color. Face also reacts to type 4, so both parts retint together.
 */
package lorveRel.belvizo.avatar.ui.portrait;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.belvizo.avatar.R;

import lorveRel.belvizo.avatar.render.LayedDrawable;
import lorveRel.belvizo.avatar.render.ShadowedBitmap;
import lorveRel.belvizo.avatar.screen.PortraitScreen;
import lorveRel.belvizo.avatar.ui.PortraitCell;
import lorveRel.belvizo.avatar.ui.portrait.data.DataInterface;
import lorveRel.belvizo.util.ImageLoaderFun;

// 绘制脸部特征的类
public class Face_fea extends PortraitPart implements LayedDrawable {

	private ShadowedBitmap shadowedFea;

	/**
	 * Holds 21 entries. Index 0 holds 0 instead of a resource id.
	 */
	private static final int[] resIds = {

	0, R.drawable.facial_01, R.drawable.facial_02, R.drawable.facial_03,
			R.drawable.facial_04, R.drawable.facial_05, R.drawable.facial_06,
			R.drawable.facial_07, R.drawable.facial_08, R.drawable.facial_09,
			R.drawable.facial_10, R.drawable.facial_11, R.drawable.facial_12,
			R.drawable.facial_13, R.drawable.facial_14, R.drawable.facial_15,
			R.drawable.facial_16, R.drawable.facial_17, R.drawable.facial_18,
			R.drawable.facial_19, R.drawable.facial_20

	};

	/**
	 * Holds 21 flags, one for each resIds entry, and both are indexed by the same residIndex % 21.
	 * For example, index 1 enables the shadow while index 2 disables it.
	 */
	private static final boolean[] needShadow = { false, true, false, false,
			false, false, false, false, false, false, true, true, false, true,
			true, true, true, true, false, false, true, };

	static {
		// Runs once when the class loads, registering ARGB_8888 as the bitmap config for facial_01
		// only.
		ImageLoaderFun.specifyConfig(R.drawable.facial_01,
				Bitmap.Config.ARGB_8888);
	}

	private int colorIndex = -1;

	private DataInterface data;

	public Face_fea(Portrait portrait) {
		super(portrait, R.id.PorFaceFea, portrait.getWidth() * 0.3f, // 绝对坐标
				portrait.getHeight() * 0.3f, portrait.getWidth() * 0.4f,
				portrait.getHeight() * 0.5f, null);
		this.data = ((PortraitScreen) portrait.screen).comData;

		// 获取人物脸部的图片资源id
		shadowedFea = new ShadowedBitmap(this, resIds[residIndex
				% resIds.length], -1);

		// With colorIndex still at -1, the default skin color is applied here unless the default
		// itself is -1.
		setColorIndex(data.getDefaultSkinIndex());
	}

	@Override
	public void draw(Canvas canvas) {
		shadowedFea.draw(canvas);
	}

	private void setColorIndex(int colorIndex) {
		if (this.colorIndex != colorIndex) {
			this.colorIndex = colorIndex;
			int color = data.getSkinColor(colorIndex);
			shadowedFea.setColor(color);
		}
	}

	@Override
	public void setResIdIndex(int resIdIndex) {
		super.setResIdIndex(resIdIndex);
		// Skips the bitmap update for any call made before the constructor has assigned
		// shadowedFea.
		if (shadowedFea != null) {
			shadowedFea
					.setDisableShadow(!needShadow[residIndex % resIds.length]);
			shadowedFea.setResId((resIds[residIndex % resIds.length]));
		}
	}

	@Override
	public void portraitChanged(PortraitCell oldCell, PortraitCell newCell) {
		super.portraitChanged(oldCell, newCell);
		int type = data.getColumnType(newCell.getTypeIndex());
		// 22: 脸部特征, 4: 肤色
		if (type == 22) {
			setResIdIndex(newCell.getCellIndex());
		}
		if (type == 4) {
			setColorIndex(newCell.getCellIndex());
		}
	}
}
