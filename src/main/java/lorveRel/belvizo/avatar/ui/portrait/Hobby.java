/*
 * Supplies the hobby layer of a portrait from one fixed list of 19 image ids plus id 0 at index 0.
 * The list goes to the super constructor with no data-type check, so every portrait gets the same
 * list. The part cannot be moved, and a cell in column type 20 selects the hobby by its index.
 */
package lorveRel.belvizo.avatar.ui.portrait;

import com.belvizo.avatar.R;

import lorveRel.belvizo.avatar.render.LayedDrawable;
import lorveRel.belvizo.avatar.screen.PortraitScreen;
import lorveRel.belvizo.avatar.ui.PortraitCell;
import lorveRel.belvizo.avatar.ui.portrait.data.DataInterface;

public class Hobby extends PortraitPart implements LayedDrawable {

    /**
     * A new array is built for each instance.
     */
    public Hobby(Portrait portrait)  {
        super(portrait, R.id.PorHobby,new int[] {0
        , R.drawable.m_hobby01
        , R.drawable.m_hobby02
        , R.drawable.m_hobby03
        , R.drawable.m_hobby04
        , R.drawable.m_hobby05
        , R.drawable.m_hobby06
        , R.drawable.m_hobby07
        , R.drawable.m_hobby08
        , R.drawable.m_hobby09
        , R.drawable.m_hobby10
        , R.drawable.m_hobby11
        , R.drawable.m_hobby12
        , R.drawable.m_hobby13
        , R.drawable.m_hobby14
        , R.drawable.m_hobby15
        , R.drawable.m_hobby16
        , R.drawable.m_hobby17
        , R.drawable.m_hobby18
        , R.drawable.m_hobby19
        });

        // Set after super returns, so it overrides any value stored there.
        this.allowMove = false;
    }

    /**
     * Column type 20 sets the hobby index; other types get only the inherited handling.
     */
    @Override
    public void portraitChanged(PortraitCell oldCell, PortraitCell newCell) {
        super.portraitChanged(oldCell, newCell);
        DataInterface comData = ((PortraitScreen) portrait.screen).comData;
        int type = comData.getColumnType(newCell.getTypeIndex());
        if(type == 20) {
            setResIdIndex(newCell.getCellIndex());
        }
    }
}
