/*
 * Draws the face and the ear as two ShadowedBitmaps that share one skin tint. The face is drawn by
 * this part's own draw method. The ear is drawn by a separate LayedDrawable that is added to
 * drawables and given its own layer id, so it can sit in a different layer from the face. Both
 * tables and the ear image come from the data type of the screen's comData. portraitChanged maps
 * column type 3 to face shape and type 4 to skin color.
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

// 绘制脸部的类
public class Face extends PortraitPart implements LayedDrawable {

	private ShadowedBitmap shadowedFace;

	private ShadowedBitmap shadowedEar;

	/**
	 * Instance fields like this are initialised after super(...) returns but before the
	 * constructor body runs, so they are ready when resIds is chosen.
	 */
	private final int[] manResIds = { R.drawable.m_face01, R.drawable.m_face02,
			R.drawable.m_face03, R.drawable.m_face04, R.drawable.m_face05,
			R.drawable.m_face06, R.drawable.m_face07, R.drawable.m_face08,
			R.drawable.m_face09, R.drawable.m_face10, R.drawable.m_face11,
			R.drawable.m_face12, R.drawable.m_face13, R.drawable.m_face14,
			R.drawable.m_face15, R.drawable.m_face16, R.drawable.m_face17,
			R.drawable.m_face18 };

	private final int[] womanResIds = { R.drawable.f_face01,
			R.drawable.f_face02, R.drawable.f_face03, R.drawable.f_face04,
			R.drawable.f_face05, R.drawable.f_face06, R.drawable.f_face07,
			R.drawable.f_face08, R.drawable.f_face09, R.drawable.f_face10,
			R.drawable.f_face11, R.drawable.f_face12, R.drawable.f_face13,
			R.drawable.f_face14, R.drawable.f_face15, R.drawable.f_face16,
			R.drawable.f_face17, R.drawable.f_face18 };

	private int colorIndex = -1;

	private final int[] resIds;

	private DataInterface data;

	public Face(Portrait portrait) {
		super(portrait, R.id.PorFace, portrait.getWidth() * 0.25f, // 绝对坐标
				portrait.getHeight() * 0.25f, portrait.getWidth() * 0.5f,
				portrait.getHeight() * 0.6f, null);
		this.data = ((PortraitScreen) portrait.screen).comData;
		int earResId;
		// 0 为男性数据
		if (Data.getDataType(data) == 0) {
			resIds = manResIds;
			earResId = R.drawable.m_ear;
		} else {
			resIds = womanResIds;
			earResId = R.drawable.f_ear;
		}

		// 获取人物.女人脸部的图片资源id
		shadowedFace = new ShadowedBitmap(this, resIds[residIndex
				% resIds.length], -1);
		shadowedEar = new ShadowedBitmap(this, earResId, -1);
		// 获取默认的脸部颜色
		setColorIndex(data.getDefaultSkinIndex());

		allowMove = false;
		// earDrawable is a field initializer, so it is already assigned by this point and a
		// non-null object is added.
		drawables.add(earDrawable);
	}

	private LayedDrawable earDrawable = new LayedDrawable() {
		@Override
		public void draw(Canvas canvas) {
			shadowedEar.draw(canvas);
		}

		@Override
		public int getLayerId() {
			// Passes 1 as the second argument, so the ear gets a layer order distinct from the
			// face's.
			return Face.this.data.getLayerOrderId(name, 1);
		}
	};

	@Override
	public void draw(Canvas canvas) {
		shadowedFace.draw(canvas);
	}

	private void setColorIndex(int colorIndex) {
		if (this.colorIndex != colorIndex) {
			// Both the face and ear bitmaps are tinted together, so the ear always carries the
			// same skin color as the face.
			this.colorIndex = colorIndex;
			int color = data.getSkinColor(colorIndex);
			shadowedFace.setColor(color);
			shadowedEar.setColor(color);
		}
	}

	@Override
	public void portraitChanged(PortraitCell oldCell, PortraitCell newCell) {
		super.portraitChanged(oldCell, newCell);
		int type = data.getColumnType(newCell.getTypeIndex());
		// 3: 脸型, 4: 肤色
		if (type == 3) {
			// Calls super directly and then updates shadowedFace, because this class does not
			// override setResIdIndex.
			super.setResIdIndex(newCell.getCellIndex());
			shadowedFace
					.setResId(resIds[residIndex % resIds.length]);
		}
		if (type == 4) {
			setColorIndex(newCell.getCellIndex());
		}
	}
}
