package lorveRel.belvizo.avatar.ui.portrait;

import com.belvizo.avatar.R;

import lorveRel.belvizo.avatar.render.LayedDrawable;
import lorveRel.belvizo.avatar.screen.PortraitScreen;
import lorveRel.belvizo.avatar.ui.PortraitCell;
import lorveRel.belvizo.avatar.ui.portrait.data.Data;
import lorveRel.belvizo.avatar.ui.portrait.data.DataInterface;
import lorveRel.belvizo.util.Log;

import java.util.Arrays;

/**
 * Necklace part whose layer drops below the shirt unless the chosen shirt is listed in
 * offsetTable.
 */
public class NeckLace extends PortraitPart implements LayedDrawable {

    /**
     * Entry 0 is resource id 0, so the first cell maps to no necklace drawable. The man table
     * holds 11 entries and the woman table 15.
     */
    private static int[] manResIds = { 0, R.drawable.m_necklace01,
            R.drawable.m_necklace02, R.drawable.m_necklace03,
            R.drawable.m_necklace04, R.drawable.m_necklace05,
            R.drawable.m_necklace06, R.drawable.m_necklace07,
            R.drawable.m_necklace08, R.drawable.m_necklace09,
            R.drawable.m_necklace10 };

    private static int[] womanResIds = { 0, R.drawable.f_necklace01,
            R.drawable.f_necklace02, R.drawable.f_necklace03,
            R.drawable.f_necklace04, R.drawable.f_necklace05,
            R.drawable.f_necklace06, R.drawable.f_necklace07,
            R.drawable.f_necklace08, R.drawable.f_necklace09,
            R.drawable.f_necklace10, R.drawable.f_necklace11,
            R.drawable.f_necklace12, R.drawable.f_necklace13,
            R.drawable.f_necklace14, };

    /** the levels to draw NeckLace, use when draw. */
    private int depthOffset = 0;
    /** the levels to draw neck lace, use when choose neck lace. */
    private int[][] offsetTable = {
            // man table
            {
            // 1. white short sleeve shirt black tie
            1,
            // 2. white short sleeve shirt black bowknot
                    2,
                    // 3. white short sleeve shirt white tie
                    3,
                    // 4. white short sleeve shirt white bowknot
                    4,
                    // 5. grey polo(长袖高尔夫衫)
                    5,
                    // 6. grey half sleeve polo(短袖高尔夫衫)
                    6,
                    // 7. grey fashion polo
                    7,
                    // 8. grey short sleeve fashion polo
                    8,
                    // 9. grey T-shirt
                    9,
                    // 10. grey V-neck T-shirt
                    10,
                    // 11. grey long sleeve T-shirt
                    13,
                    // 12. white tight shirt
                    14,
                    // 13. grey denim shirt
                    16,
                    // 14. light blue shirt white tie
                    17,
                    // 15. light blue shirt white bowknot
                    21,
                    // 16. grey single-breasted short sleeve shirt clip-on tie
                    23,
                    // 17. blue suit blue tie
                    24,
                    // 18. grey single-breasted short sleeve shirt -three
                    // buttons
                    29,
                    // 19. grey blue denim shirt
                    34,
                    // 20. white single-breasted short sleeve shirt
                    35,
                    // 21. white single-breasted short sleeve shirt tie
                    36,
                    // 22. white single-breasted short sleeve slim shirt clip-on
                    // tie
                    37,
                    // 23. white single-breasted short sleeve slim shirt clip-on
                    // tie 2
                    39,
                    // 24. white shirt the tie
                    40,
                    // 25. light blue shirt white bowknot
                    41,
                    // 26. White shirt red bow
                    50 },

            // woman table
            {
            // 1. White half sleeve shirt black tie
            1,
            // 2. White half sleeve shirt white tie
                    2,
                    // 3. White half sleeve shirt black bowknot
                    3,
                    // 4. White half sleeve shirt white bowknot
                    4,
                    // 5. White half sleeve shirt white bowknot
                    5,
                    // 6. White half sleeve shirt white bowknot
                    6,
                    // 7. Green shirt clip-on tie
                    7,
                    // 8. Light blue half sleeve shirt black tie & white button
                    // suit
                    8,
                    // 9. White half sleeve V neck shirt
                    9,
                    // 10. White short sleeve shirt
                    10,
                    // 11. White short sleeve shirt sport tie
                    12,
                    // 12. Light blue half sleeve shirt black tie
                    14,
                    // 13. Light blue half sleeve shirt white tie
                    15,
                    // 14. Blue half sleeve shirt colorful button
                    17,
                    // 15. Grey half sleeve shirt colorful button
                    18,
                    // 16. Black & white half slseeve shirt
                    19,
                    // 17. Black & white half slseeve shirt clip-on tie
                    20,
                    // 18. White half sleeve shirt clip-on tie
                    24,
                    // 19. Blue half sleeve shirt colorful button
                    28,
                    // 20. White short sleeve V neck shirt
                    29,
                    // 21. White short sleeve V neck shirt clip-on tie
                    31,
                    // 22. White shirt collor
                    32,
                    // 23. Red half sleeve shirt black cuff
                    33,
                    // 24. Red shirt colorful button
                    34,
                    // 25. gray shirt wine button
                    36,
                    // 26. blue suit colorful button
                    39,
                    // 27. orange denim shirt
                    40,
                    // 28. red shirt black bow
                    42,
                    // 29. White shirt decorative buttons
                    44,
                    // 30. Red dress
                    46,
                    // 31. White shirt black bowknot
                    50 } };

    /**
     * Keyed on Data.getDataType, the same value getDepth receives as gender, so the image table
     * and the offset row always match.
     */
    private static int[] getResIds(Portrait portrait) {
        DataInterface data = ((PortraitScreen) portrait.screen).comData;
        return Data.getDataType(data) == 0 ? manResIds
                : womanResIds;
    }

    public NeckLace(Portrait portrait) {
        // Fractions of the portrait size; a 400×600 portrait gives 80, 420, 240 and 180.
        super(portrait, R.id.PorNecklace, portrait.getWidth() * 0.2f,
                portrait.getHeight() * 0.7f, portrait.getWidth() * 0.6f,
                portrait.getHeight() * 0.3f, getResIds(portrait));
        allowMove = false;
    }


    @Override
    public void portraitChanged(PortraitCell oldCell, PortraitCell newCell) {
        super.portraitChanged(oldCell, newCell);
        DataInterface data = ((PortraitScreen) portrait.screen).comData;
        int type = data.getColumnType(newCell.getTypeIndex());
        // Column type 13 selects the necklace image.
        if (type == 13) {
            setResIdIndex(newCell.getCellIndex());
        }
        // Column type 0 carries the shirt choice. depthOffset changes only here, so it stays 0
        // until a column of that type changes.
        if (type == 0) {
            int gender = Data.getDataType(data);
            depthOffset = getDepth(gender, newCell.getCellIndex());
        }
    }

    private int getDepth(int gender, int shitIndex) {
        int[] table = null;
        // Only genders 0 and 1 have a row; any other value returns an offset of 0.
        if (gender == 0) {
            table = offsetTable[0];
        }
        if (gender == 1) {
            table = offsetTable[1];
        }
        if (table != null) {
            // the necklace goes below the shirt unless the shirt is listed in the table
            boolean bBelow = true;
            // Arrays.binarySearch needs each row sorted ascending, so new shirt numbers must be
            // inserted in order. Entries are 1-based shirt numbers, hence shitIndex + 1. For
            // example, cell 10 on the man table looks up 11, which is absent, so the layer is
            // lowered by 75. Cell 9 looks up 10, which is listed, so the offset stays 0.
            if (Arrays.binarySearch(table, shitIndex + 1) >= 0)
                bBelow = false;
            if (bBelow)
                Log.d(NeckLace.class, "shitIndex + 1 = " + (shitIndex + 1)
                        + " below shirt.");
            else
                Log.d(NeckLace.class, "shitIndex + 1 = " + (shitIndex + 1)
                        + " above shirt.");

            if (bBelow)
                return -75;
        }

        return 0;
    }

    @Override
    public int getLayerId() {
        Log.d(NeckLace.class, "depthOffset"+depthOffset);
        // depthOffset is always 0 or -75. The necklace either keeps its base layer id or sits 75
        // below it.
        return super.getLayerId() + depthOffset;
    }
}
