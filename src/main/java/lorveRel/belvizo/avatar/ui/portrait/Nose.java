/*
 * Draws a portrait's nose only through a ShadowedBitmap. Its image comes from a gender-specific
 * resource list, and its border and shadow colors are derived from the skin color. The data type
 * read in the constructor fixes the list for the object's life. portraitChanged swaps the image on
 * column type 8 and recolors on column type 4. setColorIndex skips recoloring when the skin index
 * has not changed.
 */
package lorveRel.belvizo.avatar.ui.portrait;

import android.graphics.Canvas;
import android.graphics.Color;

import com.belvizo.avatar.R;

import lorveRel.belvizo.avatar.render.LayedDrawable;
import lorveRel.belvizo.avatar.render.ShadowedBitmap;
import lorveRel.belvizo.avatar.screen.PortraitScreen;
import lorveRel.belvizo.avatar.ui.PortraitCell;
import lorveRel.belvizo.avatar.ui.portrait.data.Data;
import lorveRel.belvizo.avatar.ui.portrait.data.DataInterface;
import lorveRel.belvizo.util.ColorUtils;

public class Nose extends PortraitPart implements LayedDrawable {

    private ShadowedBitmap shadowedNose;
    private DataInterface data;
    private final int[] resIds;

    /**
     * -1 is the starting value, so the constructor's first setColorIndex call computes colors
     * unless the default skin index is also -1.
     */
    private int colorIndex = -1;

    private final int[] manResIds = { R.drawable.m_nose01, R.drawable.m_nose02,
            R.drawable.m_nose03, R.drawable.m_nose04, R.drawable.m_nose05,
            R.drawable.m_nose06, R.drawable.m_nose07, R.drawable.m_nose08,
            R.drawable.m_nose09, R.drawable.m_nose10, R.drawable.m_nose11,
            R.drawable.m_nose12, R.drawable.m_nose13, R.drawable.m_nose14,
            R.drawable.m_nose15, R.drawable.m_nose16, R.drawable.m_nose17,
            R.drawable.m_nose18, R.drawable.m_nose19, R.drawable.m_nose20,
            R.drawable.m_nose21, R.drawable.m_nose22, R.drawable.m_nose23,
            R.drawable.m_nose24, R.drawable.m_nose25, R.drawable.m_nose26,
            R.drawable.m_nose27, R.drawable.m_nose28, R.drawable.m_nose29,
            R.drawable.m_nose30, R.drawable.m_nose31, R.drawable.m_nose32,
            R.drawable.m_nose33, R.drawable.m_nose34, R.drawable.m_nose35,
            R.drawable.m_nose36 };

    private final int[] womanResIds = { R.drawable.f_nose01,
            R.drawable.f_nose02, R.drawable.f_nose03, R.drawable.f_nose04,
            R.drawable.f_nose05, R.drawable.f_nose06, R.drawable.f_nose07,
            R.drawable.f_nose08, R.drawable.f_nose09, R.drawable.f_nose10,
            R.drawable.f_nose11, R.drawable.f_nose12, R.drawable.f_nose13,
            R.drawable.f_nose14, R.drawable.f_nose15, R.drawable.f_nose16,
            R.drawable.f_nose17, R.drawable.f_nose18, R.drawable.f_nose19,
            R.drawable.f_nose20, R.drawable.f_nose21, R.drawable.f_nose22,
            R.drawable.f_nose23, R.drawable.f_nose24, R.drawable.f_nose25,
            R.drawable.f_nose26, R.drawable.f_nose27, R.drawable.f_nose28,
            R.drawable.f_nose29, R.drawable.f_nose30, R.drawable.f_nose31,
            R.drawable.f_nose32 };

    public Nose(Portrait portrait) {
        // No resource list is passed to the superclass; the nose image comes only from resIds
        // through shadowedNose.
        super(portrait, R.id.PorNose, portrait.getWidth() * 0.4f,
                portrait.getHeight() * 0.4f, portrait.getWidth() * 0.2f,
                portrait.getHeight() * 0.3f, null);
        data = ((PortraitScreen) portrait.screen).comData;
        if (Data.getDataType(data) == 0)
            resIds = manResIds;
        else
            resIds = womanResIds;
        // Starts white; the next line replaces both colors using the default skin index.
        shadowedNose = new ShadowedBitmap(this, resIds[residIndex % resIds.length], Color.WHITE);
        setColorIndex(data.getDefaultSkinIndex());
    }

    @Override
    public void draw(Canvas canvas) {
        // super.draw is not called, so the shadowed image is the only thing this part paints.
        shadowedNose.draw(canvas);
    }

    private void setColorIndex(int inx) {
        if (colorIndex != inx) {
            colorIndex = inx;
            int color = data.getSkinColor(colorIndex);
            // The border is the skin color passed through mulColor with itself, and the shadow
            // applies the skin color once more to the border, so each value builds on the previous
            // one.
            int border = ColorUtils.mulColor(color, color);
            int shadow = ColorUtils.mulColor(border, color);
            shadowedNose.setColor(border, shadow);
        }
    }

    @Override
    public void portraitChanged(PortraitCell oldCell, PortraitCell newCell) {
        super.portraitChanged(oldCell, newCell);
        int type = data.getColumnType(newCell.getTypeIndex());
        if (type == 8) {
            // super.setResIdIndex stores the new index in residIndex, and the next line reads it
            // back from there.
            super.setResIdIndex(newCell.getCellIndex());
            // The index wraps on the list length, e.g. index 33 with the 32-entry woman list shows
            // the second image, f_nose02.
            shadowedNose.setResId(resIds[residIndex % resIds.length]);
        }
        if (type == 4) {
            // Recolors only when the skin index differs from the current one, so choosing the same
            // skin cell again does nothing.
            setColorIndex(newCell.getCellIndex());
        }
    }
}
