/*
 * Builds the hair of a portrait from four stacked image layers, chosen by a style index into one
 * of two tables. The table is picked once, from the data type that comData reports. Each layer
 * pairs a ShadowedBitmap, which holds the current resource id and color, with a LayedDrawable that
 * draws it and asks comData for its layer order on every call. A style change swaps the ids on the
 * existing bitmaps instead of building new ones, and a color change tints the first three layers
 * only. portraitChanged routes a cell selection to style or color by the column type that comData
 * gives the cell.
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

/**
 * Slot n of a hairs row, bitmap n and the number n passed to getLayerOrderId all line up: 0 for
 * _b, 1 for _m, 2 for _f and 3 for _g.
 */
public class Hair extends PortraitPart {

    /**
     * Set once in the constructor from the portrait's PortraitScreen, then used for the table
     * choice, layer order, hair colors, the default color index and column types.
     */
    private DataInterface comData;
    /**
     * Each wrapper forwards draw to its drawHair_ method; all four are created once and stay in
     * the inherited drawables list for the life of the part.
     */
    private LayedDrawable hair_b;
    private LayedDrawable hair_m;
    private LayedDrawable hair_f;
    private LayedDrawable hair_g;

    /**
     * Created with the ids of the starting row and later retargeted in place through setResId, so
     * the four wrappers never need replacing.
     */
    private ShadowedBitmap bitmap_b;
    private ShadowedBitmap bitmap_m;
    private ShadowedBitmap bitmap_f;
    private ShadowedBitmap bitmap_g;

    // each row: {back, middle, front, glow-less overlay} drawable ids, 0 = none
    private final int[][] hairs, maleHairs = {
                {0, 0, 0, 0}
                , {0, 0, R.drawable.m_hair01f, 0}
                , {0, 0, R.drawable.m_hair02f, 0}
                , {0, 0, R.drawable.m_hair03f, 0}
                , {R.drawable.m_hair04b, 0, 0, 0}
                , {0, 0, R.drawable.m_hair05f, 0}
                , {0, 0, R.drawable.m_hair06f, 0}
                , {0, 0, R.drawable.m_hair07f, 0}
                , {0, 0, R.drawable.m_hair08f, 0}
                , {0, 0, R.drawable.m_hair09f, 0}
                , {0, 0, R.drawable.m_hair10f, 0}
                , {0, 0, R.drawable.m_hair11f, 0}
                , {0, 0, R.drawable.m_hair12f, 0}
                , {0, 0, R.drawable.m_hair13f, 0}
                , {R.drawable.m_hair14b, 0, R.drawable.m_hair14f, 0}
                , {0, 0, R.drawable.m_hair15f, 0}
                , {0, 0, R.drawable.m_hair16f, 0}
                , {0, 0, R.drawable.m_hair17f, 0}
                , {0, 0, R.drawable.m_hair18f, 0}
                , {0, 0, R.drawable.m_hair19f, 0}
                , {R.drawable.m_hair20b, 0, R.drawable.m_hair20f, 0}
                , {0, 0, R.drawable.m_hair21f, 0}
                , {0, 0, R.drawable.m_hair22f, 0}
                , {0, 0, R.drawable.m_hair23f, 0}
                , {0, 0, R.drawable.m_hair24f, 0}
                , {0, 0, R.drawable.m_hair25f, 0}
                , {R.drawable.m_hair26b, 0, R.drawable.m_hair26f, 0}
                , {0, 0, R.drawable.m_hair27f, 0}
                , {0, 0, R.drawable.m_hair28f, 0}
                , {0, 0, R.drawable.m_hair29f, 0}
                , {0, 0, R.drawable.m_hair30f, 0}
                , {R.drawable.m_hair31b, 0, R.drawable.m_hair31f, 0}
                , {0, 0, R.drawable.m_hair32f, 0}
                , {0, 0, R.drawable.m_hair33f, 0}
                , {0, 0, R.drawable.m_hair34f, 0}
                , {0, R.drawable.m_hair35m, R.drawable.m_hair35f, 0}
                , {R.drawable.m_hair36b, 0, R.drawable.m_hair36f, 0}
                , {0, 0, R.drawable.m_hair37f, 0}
                , {0, 0, R.drawable.m_hair38f, 0}
                , {0, 0, R.drawable.m_hair39f, 0}
                , {R.drawable.m_hair40b, 0, R.drawable.m_hair40f, 0}
                , {R.drawable.m_hair41b, 0, R.drawable.m_hair41f, 0}
                , {0, 0, R.drawable.m_hair42f, 0}
                , {0, 0, R.drawable.m_hair43f, 0}
                , {0, 0, R.drawable.m_hair44f, 0}
                , {0, 0, R.drawable.m_hair45f, 0}
                , {0, 0, R.drawable.m_hair46f, 0}
                , {0, 0, R.drawable.m_hair47f, 0}
                , {0, 0, R.drawable.m_hair48f, 0}
                , {0, 0, R.drawable.m_hair49f, 0}
                , {0, 0, R.drawable.m_hair50f, 0}
                , {0, 0, R.drawable.m_hair51f, 0}
                , {0, 0, R.drawable.m_hair52f, 0}
                , {0, 0, R.drawable.m_hair53f, 0}
                , {0, 0, R.drawable.m_hair54f, 0}
                , {0, 0, R.drawable.m_hair55f, 0}
                , {0, 0, R.drawable.m_hair56f, 0}
                , {0, 0, R.drawable.m_hair57f, 0}
                , {0, 0, R.drawable.m_hair58f, 0}
                , {0, 0, R.drawable.m_hair59f, 0}
                , {0, 0, R.drawable.m_hair60f, 0}
                , {0, 0, R.drawable.m_hair61f, 0}
                , {0, 0, R.drawable.m_hair62f, 0}
                , {0, 0, R.drawable.m_hair63f, 0}
                , {0, 0, R.drawable.m_hair64f, 0}
                , {0, 0, R.drawable.m_hair65f, 0}
                , {0, 0, R.drawable.m_hair66f, 0}
                , {R.drawable.m_hair67b, 0, R.drawable.m_hair67f, 0}
                , {0, 0, R.drawable.m_hair68f, 0}
                , {0, 0, R.drawable.m_hair69f, 0}
                , {0, 0, R.drawable.m_hair70f, 0}
                , {R.drawable.m_hair71b, 0, R.drawable.m_hair71f, 0}
                , {R.drawable.m_hair72b, 0, R.drawable.m_hair72f, 0}
                , {R.drawable.m_hair73b, 0, R.drawable.m_hair73f, 0}
                , {0, 0, R.drawable.m_hair74f, 0}
                , {R.drawable.m_hair75b, 0, R.drawable.m_hair75f, 0}
                , {0, 0, R.drawable.m_hair76f, 0}
                , {R.drawable.m_hair77b, 0, R.drawable.m_hair77f, 0}
                , {R.drawable.m_hair78b, 0, R.drawable.m_hair78f, 0}
                , {R.drawable.m_hair79b, R.drawable.m_hair79m, R.drawable.m_hair79f, 0}
                , {0, 0, R.drawable.m_hair80f, 0}
                , {0, 0, R.drawable.m_hair81f, R.drawable.m_hair81g}
                , {0, 0, R.drawable.m_hair82f, R.drawable.m_hair82g}
                , {0, 0, R.drawable.m_hair83f, R.drawable.m_hair83g}
                , {0, 0, R.drawable.m_hair84f, R.drawable.m_hair84g}
                , {0, 0, R.drawable.m_hair85f, R.drawable.m_hair85g}
                , {0, 0, R.drawable.m_hair86f, R.drawable.m_hair86g}
                , {0, 0, R.drawable.m_hair87f, R.drawable.m_hair87g}
                , {0, 0, R.drawable.m_hair88f, R.drawable.m_hair88g}
                , {0, 0, 0, R.drawable.m_hair89g}
                , {0, 0, R.drawable.m_hair90f, R.drawable.m_hair90g}
                , {0, 0, R.drawable.m_hair91f, R.drawable.m_hair91g}
                , {0, 0, R.drawable.m_hair92f, 0}
                , {0, 0, R.drawable.m_hair93f, 0}
                , {0, 0, R.drawable.m_hair94f, 0}
                , {0, 0, R.drawable.m_hair95f, 0}
                , {0, 0, R.drawable.m_hair96f, 0}
                , {0, 0, R.drawable.m_hair97f, 0}
                , {0, 0, R.drawable.m_hair98f, 0}
                , {0, 0, R.drawable.m_hair99f, 0}
                , {0, 0, R.drawable.m_hair100f, 0}
            },femaleHairs = {
                {0, 0, 0, 0}
                , {R.drawable.f_hair01b, 0, R.drawable.f_hair01f, 0}
                , {0, 0, R.drawable.f_hair02f, 0}
                , {0, 0, R.drawable.f_hair03f, 0}
                , {R.drawable.f_hair04b, 0, R.drawable.f_hair04f, 0}
                , {R.drawable.f_hair05b, 0, R.drawable.f_hair05f, 0}
                , {0, 0, R.drawable.f_hair06f, 0}
                , {R.drawable.f_hair07b, 0, R.drawable.f_hair07f, 0}
                , {R.drawable.f_hair08b, 0, R.drawable.f_hair08f, 0}
                , {R.drawable.f_hair09b, 0, R.drawable.f_hair09f, 0}
                , {R.drawable.f_hair10b, 0, R.drawable.f_hair10f, 0}
                , {R.drawable.f_hair11b, 0, R.drawable.f_hair11f, 0}
                , {0, 0, R.drawable.f_hair12f, 0}
                , {R.drawable.f_hair13b, 0, R.drawable.f_hair13f, 0}
                , {0, 0, R.drawable.f_hair14f, 0}
                , {0, 0, R.drawable.f_hair15f, 0}
                , {R.drawable.f_hair16b, 0, R.drawable.f_hair16f, 0}
                , {0, 0, R.drawable.f_hair17f, 0}
                , {0, 0, R.drawable.f_hair18f, 0}
                , {0, 0, R.drawable.f_hair19f, 0}
                , {0, 0, R.drawable.f_hair20f, 0}
                , {R.drawable.f_hair21b, 0, R.drawable.f_hair21f, 0}
                , {0, 0, R.drawable.f_hair22f, 0}
                , {0, 0, R.drawable.f_hair23f, 0}
                , {0, 0, R.drawable.f_hair24f, 0}
                , {0, 0, R.drawable.f_hair25f, 0}
                , {0, 0, R.drawable.f_hair26f, 0}
                , {0, 0, R.drawable.f_hair27f, 0}
                , {0, 0, R.drawable.f_hair28f, 0}
                , {R.drawable.f_hair29b, 0, R.drawable.f_hair29f, 0}
                , {R.drawable.f_hair30b, 0, R.drawable.f_hair30f, 0}
                , {0, 0, R.drawable.f_hair31f, 0}
                , {R.drawable.f_hair32b, 0, R.drawable.f_hair32f, 0}
                , {R.drawable.f_hair33b, 0, R.drawable.f_hair33f, 0}
                , {0, 0, R.drawable.f_hair34f, 0}
                , {R.drawable.f_hair35b, 0, R.drawable.f_hair35f, 0}
                , {0, 0, R.drawable.f_hair36f, 0}
                , {0, 0, R.drawable.f_hair37f, 0}
                , {0, 0, R.drawable.f_hair38f, 0}
                , {0, 0, R.drawable.f_hair39f, 0}
                , {0, 0, R.drawable.f_hair40f, 0}
                , {R.drawable.f_hair41b, 0, R.drawable.f_hair41f, 0}
                , {0, 0, R.drawable.f_hair42f, 0}
                , {R.drawable.f_hair43b, 0, R.drawable.f_hair43f, 0}
                , {R.drawable.f_hair44b, 0, R.drawable.f_hair44f, 0}
                , {R.drawable.f_hair45b, 0, R.drawable.f_hair45f, 0}
                , {0, 0, R.drawable.f_hair46f, 0}
                , {0, 0, R.drawable.f_hair47f, 0}
                , {0, 0, R.drawable.f_hair48f, 0}
                , {0, 0, R.drawable.f_hair49f, 0}
                , {R.drawable.f_hair50b, 0, R.drawable.f_hair50f, 0}
                , {0, 0, R.drawable.f_hair51f, 0}
                , {R.drawable.f_hair52b, 0, R.drawable.f_hair52f, 0}
                , {0, 0, R.drawable.f_hair53f, 0}
                , {0, 0, R.drawable.f_hair54f, 0}
                , {0, 0, R.drawable.f_hair55f, 0}
                , {0, 0, R.drawable.f_hair56f, 0}
                , {0, 0, R.drawable.f_hair57f, 0}
                , {0, 0, R.drawable.f_hair58f, 0}
                , {0, R.drawable.f_hair59m, R.drawable.f_hair59f, 0}
                , {R.drawable.f_hair60b, 0, R.drawable.f_hair60f, 0}
                , {R.drawable.f_hair61b, 0, R.drawable.f_hair61f, 0}
                , {R.drawable.f_hair62b, 0, R.drawable.f_hair62f, 0}
                , {R.drawable.f_hair63b, 0, R.drawable.f_hair63f, 0}
                , {R.drawable.f_hair64b, 0, R.drawable.f_hair64f, 0}
                , {R.drawable.f_hair65b, 0, R.drawable.f_hair65f, 0}
                , {R.drawable.f_hair66b, 0, R.drawable.f_hair66f, 0}
                , {R.drawable.f_hair67b, 0, R.drawable.f_hair67f, 0}
                , {R.drawable.f_hair68b, R.drawable.f_hair68m, R.drawable.f_hair68f, 0}
                , {R.drawable.f_hair69b, 0, R.drawable.f_hair69f, 0}
                , {R.drawable.f_hair70b, 0, R.drawable.f_hair70f, 0}
                , {R.drawable.f_hair71b, 0, R.drawable.f_hair71f, 0}
                , {R.drawable.f_hair72b, 0, R.drawable.f_hair72f, 0}
                , {0, 0, R.drawable.f_hair73f, 0}
                , {0, 0, R.drawable.f_hair74f, 0}
                , {0, 0, R.drawable.f_hair75f, 0}
                , {0, 0, R.drawable.f_hair76f, 0}
                , {0, 0, R.drawable.f_hair77f, 0}
                , {R.drawable.f_hair78b, R.drawable.f_hair78m, R.drawable.f_hair78f, 0}
                , {R.drawable.f_hair79b, R.drawable.f_hair79m, R.drawable.f_hair79f, 0}
                , {0, 0, R.drawable.f_hair80f, 0}
                , {R.drawable.f_hair81b, 0, R.drawable.f_hair81f, 0}
                , {R.drawable.f_hair82b, 0, R.drawable.f_hair82f, 0}
                , {R.drawable.f_hair83b, 0, R.drawable.f_hair83f, 0}
                , {0, 0, R.drawable.f_hair84f, R.drawable.f_hair84g}
                , {0, 0, R.drawable.f_hair85f, R.drawable.f_hair85g}
                , {0, 0, R.drawable.f_hair86f, R.drawable.f_hair86g}
                , {0, 0, R.drawable.f_hair87f, R.drawable.f_hair87g}
                , {0, 0, R.drawable.f_hair88f, R.drawable.f_hair88g}
                , {0, 0, R.drawable.f_hair89f, R.drawable.f_hair89g}
                , {0, 0, R.drawable.f_hair90f, R.drawable.f_hair90g}
                , {0, 0, 0, R.drawable.f_hair91g}
                , {0, 0, R.drawable.f_hair92f, R.drawable.f_hair92g}
                , {0, 0, R.drawable.f_hair93f, R.drawable.f_hair93g}
                , {R.drawable.f_hair94b, 0, R.drawable.f_hair94f, R.drawable.f_hair94g}
                , {0, 0, R.drawable.f_hair95f, R.drawable.f_hair95g}
                , {0, 0, R.drawable.f_hair96f, 0}
                , {0, 0, R.drawable.f_hair97f, 0}
                , {R.drawable.f_hair98b, 0, R.drawable.f_hair98f, 0}
                , {0, 0, R.drawable.f_hair99f, 0}
                , {0, 0, R.drawable.f_hair100f, 0}
            };

    /**
     * Order matters here: comData must be read before the table is chosen, the table before the
     * bitmaps are built, and the bitmaps before setColorIndex tints them. Both tables have 101
     * rows, and row 0 is all zeros.
     */
    public Hair(Portrait portrait) {
        // The third argument is null, unlike in HeadWear and Hobby; here the ids come from hairs
        // and the bitmaps below instead.
        super(portrait, R.id.PorHair,null);

        // The cast throws ClassCastException if the portrait's screen is not a PortraitScreen.
        comData = ((PortraitScreen)portrait.screen).comData;
        // Data type 0 selects maleHairs, and any other value selects femaleHairs; the choice stays
        // fixed for this instance.
        this.hairs = Data.getDataType(comData)==0?maleHairs:femaleHairs;
        // residIndex is inherited and may already have been set by the super constructor. The
        // remainder keeps it inside the table, so with 101 rows an index of 105 maps to row 4. The
        // index must not be negative, because Java's % keeps the sign of the dividend and a
        // negative row would be out of bounds.
        int i = residIndex % hairs.length;
        // Each bitmap takes one column of the chosen row; all four get the same -1 third argument.
        bitmap_b = new ShadowedBitmap(this, hairs[i][0], -1);
        bitmap_m = new ShadowedBitmap(this, hairs[i][1], -1);
        bitmap_f = new ShadowedBitmap(this, hairs[i][2], -1);
        bitmap_g = new ShadowedBitmap(this, hairs[i][3], -1);
        // Only bitmap_g has its shadow turned off.
        bitmap_g.setDisableShadow(true);

        // getLayerId is asked on each call, so a new order from comData takes effect without
        // rebuilding the wrappers; the second argument is this layer's slot number.
        hair_b = new LayedDrawable() {
            @Override
            public void draw(Canvas canvas) {
                drawHair_b(canvas);
            }
            public int getLayerId() {
                return comData.getLayerOrderId(R.id.PorHair,0);
            }
        };

        hair_m = new LayedDrawable() {
            @Override
            public void draw(Canvas canvas) {
                drawHair_m(canvas);
            }
            public int getLayerId() {
                return comData.getLayerOrderId(R.id.PorHair,1);
            }
        };
        hair_f = new LayedDrawable() {
            @Override
            public void draw(Canvas canvas) {
                drawHair_f(canvas);
            }
            public  int getLayerId() {
                return comData.getLayerOrderId(R.id.PorHair,2);
            }
        };
        hair_g = new LayedDrawable() {
            @Override
            public void draw(Canvas canvas) {
                drawHair_g(canvas);
            }
            public  int getLayerId() {
                return comData.getLayerOrderId(R.id.PorHair,3);
            }
        };

        // All four layers are registered even when the current row holds 0 in some slots, so a
        // later style that fills those slots needs no change to the list.
        drawables.add(this.hair_b);
        drawables.add(this.hair_m);
        drawables.add(this.hair_f);
        drawables.add(this.hair_g);
        // Instance field initializers run right after super returns, so colorIndex is already -1
        // here although it is declared further down. The call therefore applies a color at once,
        // unless the default index is also -1.
        setColorIndex(comData.getDefaultHairIndex());

        // Set after super returns, so it overrides any value the super constructor stored in
        // allowMove.
        this.allowMove = false;
    }

    /**
     * Draws at origin 0,0; drawHair_m and drawHair_f pass the same five arguments to their own
     * bitmaps.
     */
    private void drawHair_b(Canvas canvas) {
        bitmap_b.draw(canvas, 0.0F, 0.0F, -1.0F, -1.0F);
    }

    private void drawHair_m(Canvas canvas) {
        bitmap_m.draw(canvas, 0.0F, 0.0F, -1.0F, -1.0F);
    }

    private void drawHair_f(Canvas canvas) {
        bitmap_f.draw(canvas, 0.0F, 0.0F, -1.0F, -1.0F);
    }

    /**
     * Uses the one-argument draw overload, the only layer that does.
     */
    private void drawHair_g(Canvas canvas) {
        bitmap_g.draw(canvas);
    }

    /**
     * Lets the super class store the new index, then compares the stored value with the old one,
     * so the bitmaps are retargeted only on a real change. For example, moving from 4 to 14 in
     * maleHairs sets bitmap_b to m_hair14b and bitmap_f to m_hair14f, and sets bitmap_m and
     * bitmap_g to 0.
     */
    @Override
    public void setResIdIndex(int residId) {
        // Captured before super changes residIndex, since the comparison below needs the earlier
        // value.
        int old = this.residIndex;
        super.setResIdIndex(residId);
        // hairs is still null while the super constructor runs
        if(this.residIndex != old && this.hairs != null) {
            // Same wrap-around as in the constructor, so any non-negative index yields a valid
            // row.
            int i = this.residIndex % this.hairs.length;
            bitmap_b.setResId(this.hairs[i][0]);
            bitmap_m.setResId(this.hairs[i][1]);
            bitmap_f.setResId(this.hairs[i][2]);
            bitmap_g.setResId(this.hairs[i][3]);
        }
    }

    /**
     * Starts at -1 so that the first setColorIndex call with any other value applies a color.
     */
    private int colorIndex = -1;
    /**
     * Skips all work when the index is unchanged. Otherwise it looks up the color in comData and
     * applies it to the b, m and f bitmaps, leaving bitmap_g untinted.
     */
    protected void setColorIndex(int colorIndex) {
        if(this.colorIndex != colorIndex) {
            this.colorIndex = colorIndex;
            // The index goes to comData as is; the mapping from index to color lives there.
            int color = this.comData.getHairColor(this.colorIndex);
            bitmap_b.setColor(color);
            bitmap_m.setColor(color);
            bitmap_f.setColor(color);
        }
    }

    /**
     * Runs the inherited handling first, then reads the column type of the new cell. Type 1
     * chooses a hair style and type 2 a hair color, both by the cell's index; any other type
     * leaves the hair as it is. newCell must not be null, since its methods are called directly.
     */
    @Override
    public void portraitChanged(PortraitCell oldCell, PortraitCell newCell) {
        super.portraitChanged(oldCell, newCell);
        int type = comData.getColumnType(newCell.getTypeIndex());
        if(type == 1) {
            setResIdIndex(newCell.getCellIndex());
        } else if(type == 2) {
            setColorIndex(newCell.getCellIndex());
        }
    }
}
