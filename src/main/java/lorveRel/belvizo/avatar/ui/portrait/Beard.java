/*
 * Draws the beard layer from two bitmaps picked by the current style index: the first is tinted
 * with the hair color and keeps its shadow, and the second has its shadow turned off and is never
 * recolored. The portrait's shared data tells which selected column is which: column type 17
 * changes the style and type 2 changes the hair color. Both changes go through setters that update
 * the bitmaps in place.
 */
package lorveRel.belvizo.avatar.ui.portrait;

import android.graphics.Canvas;

import com.belvizo.avatar.R;

import lorveRel.belvizo.avatar.render.LayedDrawable;
import lorveRel.belvizo.avatar.render.ShadowedBitmap;
import lorveRel.belvizo.avatar.screen.PortraitScreen;
import lorveRel.belvizo.avatar.ui.PortraitCell;
import lorveRel.belvizo.avatar.ui.portrait.data.DataInterface;

public class Beard extends PortraitPart implements LayedDrawable {
	/**
	 * Each row is one style: slot 0 feeds the tinted bitmap and slot 1 the untinted one. Row 0 is
	 * 0 in both slots, and row 25 puts its drawable only in slot 1, so that style gets no hair
	 * tint. There are 29 rows.
	 */
	public static final int resIds[][] = {
		{0, 0}, {R.drawable.m_beard01, 0},{R.drawable.m_beard02, 0},{R.drawable.m_beard03, 0},{R.drawable.m_beard04, 0},
		{R.drawable.m_beard05, 0},{R.drawable.m_beard06, 0},{R.drawable.m_beard07, 0},{R.drawable.m_beard08, 0},
		{R.drawable.m_beard09, 0},{R.drawable.m_beard10, 0},{R.drawable.m_beard11, 0},{R.drawable.m_beard12, 0},
		{R.drawable.m_beard13, 0},{R.drawable.m_beard14, 0},{R.drawable.m_beard15, 0},{R.drawable.m_beard16, 0},
		{R.drawable.m_beard17, 0},{R.drawable.m_beard18, 0},{R.drawable.m_beard19, 0},{R.drawable.m_beard20, 0},
		{R.drawable.m_beard21, 0},{R.drawable.m_beard22, 0},{R.drawable.m_beard23, 0},{R.drawable.m_beard24, 0},
		{0, R.drawable.m_beard25g},{R.drawable.m_beard26, 0},{R.drawable.m_beard27, 0},{R.drawable.m_beard28, 0},
	};
	/**
	 * Starts at -1 so the first setColorIndex call differs from it and applies a color, unless
	 * that call also passes -1.
	 */
	private int colorIndex = -1;
	/**
	 * These initializers run only after the superclass constructor returns, so residIndex already
	 * holds whatever that constructor set.
	 */
	private ShadowedBitmap beard1 = new ShadowedBitmap(this, resIds[residIndex%resIds.length][0], -1);
	private ShadowedBitmap beard2 = new ShadowedBitmap(this, resIds[residIndex%resIds.length][1], -1);
	private DataInterface comData;
	
	
	public Beard(Portrait _portrait) {
		super(_portrait, R.id.PorBeard, null);
		// Only the second layer drops its shadow, so a style drawn in both slots casts one shadow.
		beard2.setDisableShadow(true);
		comData = ((PortraitScreen)_portrait.screen).comData;
		// Applies the data's default hair color at creation, before any cell is picked.
		setColorIndex(comData.getDefaultHairIndex());
	}
	
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		beard1.draw(canvas);
		beard2.draw(canvas);
	}
	@Override
	public void setResIdIndex(int _residIdIndex) {
		super.setResIdIndex(_residIdIndex);
		// The bitmaps are still null if this override runs during the superclass constructor,
		// before the field initializers, so the null checks skip that case.
		if(beard1 != null)
			beard1.setResId(resIds[_residIdIndex%resIds.length][0]);
		if(beard2 != null)
			beard2.setResId(resIds[_residIdIndex%resIds.length][1]);
	}
	public void setColorIndex(int _colorIndex) {
		// An unchanged index skips the color lookup and recolor.
		if(colorIndex != _colorIndex) {
			colorIndex = _colorIndex;
			int color = comData.getHairColor(colorIndex);
			// Only beard1 is tinted; beard2 keeps its own colors.
			beard1.setColor(color);
		}
	}
	@Override
	public void portraitChanged(PortraitCell oldCell, PortraitCell newCell) {
		super.portraitChanged(oldCell, newCell);
		int columnType = comData.getColumnType(newCell.getTypeIndex());
		if(columnType == 17) {
			setResIdIndex(newCell.getCellIndex());
		}
		if(columnType == 2) {
			setColorIndex(newCell.getCellIndex());
		}
	}
	
	
}
