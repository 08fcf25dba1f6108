/*
 * Draws a portrait's mouth as two stacked images. PortraitPart draws the base image from the first
 * resource set, and a ShadowedBitmap draws a tinted lip layer from the second set. Both sets are
 * chosen by gender type, and one shared index picks the entry in each. The constructor picks a
 * default tint from the data type. portraitChanged then switches the shape when column type 9
 * changes, and retints when a skin column (type 4) or mouth color column (type 10) changes,
 * depending on the data type.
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

public class Mouth extends PortraitPart implements LayedDrawable {
    /**
     * Entry i holds mouth style i+1. This set fills only styles 22 to 24 and 34 to 45 and holds 0
     * at every other index. All four arrays have 45 entries, so one index addresses each of them.
     */
    private static final int[] manResIdsA = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, R.drawable.m_mouth22a,
            R.drawable.m_mouth23a, R.drawable.m_mouth24a, 0, 0, 0, 0, 0, 0, 0,
            0, 0, R.drawable.m_mouth34a, R.drawable.m_mouth35a,
            R.drawable.m_mouth36a, R.drawable.m_mouth37a, R.drawable.m_mouth38a,
            R.drawable.m_mouth39a, R.drawable.m_mouth40a, R.drawable.m_mouth41a,
            R.drawable.m_mouth42a, R.drawable.m_mouth43a, R.drawable.m_mouth44a,
            R.drawable.m_mouth45a };

    /**
     * Lip layer ids for the same 45 indexes: styles 1 to 21 and 25 to 33 are filled and the rest
     * hold 0. For men, each style therefore appears in exactly one of the two arrays.
     */
    private static final int[] manResIdsB = { R.drawable.m_mouth01b,
            R.drawable.m_mouth02b, R.drawable.m_mouth03b,
            R.drawable.m_mouth04b, R.drawable.m_mouth05b,
            R.drawable.m_mouth06b, R.drawable.m_mouth07b,
            R.drawable.m_mouth08b, R.drawable.m_mouth09b,
            R.drawable.m_mouth10b, R.drawable.m_mouth11b,
            R.drawable.m_mouth12b, R.drawable.m_mouth13b,
            R.drawable.m_mouth14b, R.drawable.m_mouth15b,
            R.drawable.m_mouth16b, R.drawable.m_mouth17b,
            R.drawable.m_mouth18b, R.drawable.m_mouth19b,
            R.drawable.m_mouth20b, R.drawable.m_mouth21b, 0, 0, 0,
            R.drawable.m_mouth25b, R.drawable.m_mouth26b,
            R.drawable.m_mouth27b, R.drawable.m_mouth28b,
            R.drawable.m_mouth29b, R.drawable.m_mouth30b,
            R.drawable.m_mouth31b, R.drawable.m_mouth32b,
            R.drawable.m_mouth33b, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

    /**
     * Woman base set, filled only at index 15 (style 16) and indexes 33 to 44 (styles 34 to 45).
     */
    private static final int[] womanResIdsA = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, R.drawable.f_mouth16a, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, R.drawable.f_mouth34a,
            R.drawable.f_mouth35a, R.drawable.f_mouth36a, R.drawable.f_mouth37a,
            R.drawable.f_mouth38a, R.drawable.f_mouth39a, R.drawable.f_mouth40a,
            R.drawable.f_mouth41a, R.drawable.f_mouth42a, R.drawable.f_mouth43a,
            R.drawable.f_mouth44a, R.drawable.f_mouth45a };

    /**
     * Woman lip set, holding styles 1 to 33 plus style 40, so styles 16 and 40 have both a base
     * and a lip image.
     */
    private static final int[] womanResIdsB = { R.drawable.f_mouth01b,
            R.drawable.f_mouth02b, R.drawable.f_mouth03b,
            R.drawable.f_mouth04b, R.drawable.f_mouth05b,
            R.drawable.f_mouth06b, R.drawable.f_mouth07b,
            R.drawable.f_mouth08b, R.drawable.f_mouth09b,
            R.drawable.f_mouth10b, R.drawable.f_mouth11b,
            R.drawable.f_mouth12b, R.drawable.f_mouth13b,
            R.drawable.f_mouth14b, R.drawable.f_mouth15b,
            R.drawable.f_mouth16b, R.drawable.f_mouth17b,
            R.drawable.f_mouth18b, R.drawable.f_mouth19b,
            R.drawable.f_mouth20b, R.drawable.f_mouth21b,
            R.drawable.f_mouth22b, R.drawable.f_mouth23b,
            R.drawable.f_mouth24b, R.drawable.f_mouth25b,
            R.drawable.f_mouth26b, R.drawable.f_mouth27b,
            R.drawable.f_mouth28b, R.drawable.f_mouth29b,
            R.drawable.f_mouth30b, R.drawable.f_mouth31b,
            R.drawable.f_mouth32b, R.drawable.f_mouth33b, 0, 0, 0, 0, 0, 0,
            R.drawable.f_mouth40b, 0, 0, 0, 0, 0 };

    DataInterface data;
    /**
     * Chosen once in the constructor and indexed modulo its length, e.g. index 46 on a 45-entry
     * array gives 1.
     */
    private final int[] lips;

    private ShadowedBitmap shadowMouth;

    public Mouth(Portrait portrait) {
        super(portrait, R.id.PorMouth, portrait.getWidth() * 0.25f,
                portrait.getHeight() * 0.5f, portrait.getWidth() * 0.5f,
                portrait.getHeight() * 0.3f, getResIds(portrait));
        data = ((PortraitScreen) portrait.screen).comData;
        lips = getVaryResIds(portrait);
        int color = getDefaultColor(data);
        // Built only after lips and the tint are ready; until this assignment runs, setResIdIndex
        // skips the lip update.
        shadowMouth = new ShadowedBitmap(this, lips[residIndex % lips.length],
                color);
    }

    /**
     * Falls back to white when the data type is neither 0 nor 1. Type 0 tints from the default
     * skin color passed through mulColor with itself, and type 1 from the default mouth color.
     */
    private int getDefaultColor(DataInterface data) {
        int color = Color.WHITE;
        if (Data.getDataType(data) == 0) {
            color = data.getSkinColor(data.getDefaultSkinIndex());
            color = ColorUtils.mulColor(color, color);
        }
        if (Data.getDataType(data) == 1) {
            color = data.getMouthColor(data.getDefaultMouthIndex());
       }
        return color;
    }

    @Override
    public void draw(Canvas canvas) {
        // The base image is drawn first so the lip layer lands on top of it.
        super.draw(canvas);
        shadowMouth.draw(canvas);
    }

    @Override
    public void setResIdIndex(int residIndex) {
        super.setResIdIndex(residIndex);
        // shadowMouth is null for any call made before the constructor assigns it. The field
        // residIndex is read after super has stored it, rather than the raw argument.
        if (shadowMouth != null)
            shadowMouth.setResId(lips[this.residIndex % lips.length]);
    }

    @Override
    public void portraitChanged(PortraitCell oldCell, PortraitCell newCell) {
        super.portraitChanged(oldCell, newCell);
        DataInterface data = ((PortraitScreen) portrait.screen).comData;
        // The changed cell's column type decides what to update, and the three checks below are
        // independent of each other.
        int type = data.getColumnType(newCell.getTypeIndex());
        if (type == 9) {
            setResIdIndex(newCell.getCellIndex());
        }
        int dataType = Data.getDataType(data);
        // Skin color drives the tint only for data type 0, the same rule getDefaultColor uses.
        if (dataType == 0 && type == 4) {
            int color = data.getSkinColor(newCell.getCellIndex());
            shadowMouth.setColor(ColorUtils.mulColor(color, color));
        }
        // For data type 1 the chosen mouth color is applied as is, without mulColor.
        if (dataType == 1 && type == 10) {
            int color = data.getMouthColor(newCell.getCellIndex());
            shadowMouth.setColor(color);
        }
    }

    /**
     * Selected by Data.getType on the portrait, with 0 giving the man set; this is a separate call
     * from the Data.getDataType used for coloring.
     */
    private static int[] getResIds(Portrait portrait) {
        return Data.getType(portrait) == 0 ? manResIdsA
                : womanResIdsA;
    }

    private static int[] getVaryResIds(Portrait portrait) {
        return Data.getType(portrait) == 0 ? manResIdsB
                : womanResIdsB;
    }
}
