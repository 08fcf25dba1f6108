/*
 * Supplies the hat layer of a portrait from a single list of image ids, with the male or female
 * list chosen by the data type that comData reports. The list has to be handed to the super
 * constructor, so a static helper reads the data type before the instance exists. A hat can be
 * moved only while an index other than 0 is selected, and a cell in column type 19 picks the hat
 * by its index.
 */
package lorveRel.belvizo.avatar.ui.portrait;

import com.belvizo.avatar.R;

import lorveRel.belvizo.avatar.render.LayedDrawable;
import lorveRel.belvizo.avatar.screen.PortraitScreen;
import lorveRel.belvizo.avatar.ui.PortraitCell;
import lorveRel.belvizo.avatar.ui.portrait.data.Data;
import lorveRel.belvizo.avatar.ui.portrait.data.DataInterface;

public class HeadWear extends PortraitPart implements LayedDrawable {

    /**
     * Index 0 holds id 0, the entry that isAllowMove refuses to move; 35 hats follow here and 40
     * in femaleHats. Both arrays are static, so every HeadWear shares them.
     */
    private static int[] maleHats = {0
            , R.drawable.m_hat01
            , R.drawable.m_hat02
            , R.drawable.m_hat03
            , R.drawable.m_hat04
            , R.drawable.m_hat05
            , R.drawable.m_hat06
            , R.drawable.m_hat07
            , R.drawable.m_hat08
            , R.drawable.m_hat09
            , R.drawable.m_hat10
            , R.drawable.m_hat11
            , R.drawable.m_hat12
            , R.drawable.m_hat13
            , R.drawable.m_hat14
            , R.drawable.m_hat15
            , R.drawable.m_hat16
            , R.drawable.m_hat17
            , R.drawable.m_hat18
            , R.drawable.m_hat19
            , R.drawable.m_hat20
            , R.drawable.m_hat21
            , R.drawable.m_hat22
            , R.drawable.m_hat23
            , R.drawable.m_hat24
            , R.drawable.m_hat25
            , R.drawable.m_hat26
            , R.drawable.m_hat27
            , R.drawable.m_hat28
            , R.drawable.m_hat29
            , R.drawable.m_hat30
            , R.drawable.m_hat31
            , R.drawable.m_hat32
            , R.drawable.m_hat33
            , R.drawable.m_hat34
            , R.drawable.m_hat35
            };

    private static int[] femaleHats = {0
            , R.drawable.f_hat01
            , R.drawable.f_hat02
            , R.drawable.f_hat03
            , R.drawable.f_hat04
            , R.drawable.f_hat05
            , R.drawable.f_hat06
            , R.drawable.f_hat07
            , R.drawable.f_hat08
            , R.drawable.f_hat09
            , R.drawable.f_hat10
            , R.drawable.f_hat11
            , R.drawable.f_hat12
            , R.drawable.f_hat13
            , R.drawable.f_hat14
            , R.drawable.f_hat15
            , R.drawable.f_hat16
            , R.drawable.f_hat17
            , R.drawable.f_hat18
            , R.drawable.f_hat19
            , R.drawable.f_hat20
            , R.drawable.f_hat21
            , R.drawable.f_hat22
            , R.drawable.f_hat23
            , R.drawable.f_hat24
            , R.drawable.f_hat25
            , R.drawable.f_hat26
            , R.drawable.f_hat27
            , R.drawable.f_hat28
            , R.drawable.f_hat29
            , R.drawable.f_hat30
            , R.drawable.f_hat31
            , R.drawable.f_hat32
            , R.drawable.f_hat33
            , R.drawable.f_hat34
            , R.drawable.f_hat35
            , R.drawable.f_hat36
            , R.drawable.f_hat37
            , R.drawable.f_hat38
            , R.drawable.f_hat39
            , R.drawable.f_hat40
            };

    /**
     * Static because it runs inside the super(...) argument list, where instance members are not
     * yet usable, so it reaches comData through the portrait passed in. Type 0 gives maleHats, and
     * any other value gives femaleHats.
     */
    private static int[] getResIds(Portrait portrait) {
        DataInterface comData = ((PortraitScreen) portrait.screen).comData;
        int type = Data.getDataType(comData);
        return type == 0 ? maleHats : femaleHats;
    }

    public HeadWear(Portrait portrait) {
        super(portrait, R.id.PorHat, getResIds(portrait));
    }

    /**
     * Needs both the inherited permission and a selected index other than 0.
     */
    @Override
    public boolean isAllowMove(){return super.isAllowMove() && residIndex != 0; }

    /**
     * Looks comData up from the screen on every call instead of keeping it in a field. Column type
     * 19 sets the hat index; other types get only the inherited handling.
     */
    @Override
    public void portraitChanged(PortraitCell oldCell, PortraitCell newCell) {
        super.portraitChanged(oldCell, newCell);
        DataInterface comData = ((PortraitScreen)this.portrait.screen).comData;
        int type = comData.getColumnType(newCell.getTypeIndex());
        if(type == 19) {
            setResIdIndex(newCell.getCellIndex());
        }
    }

}
