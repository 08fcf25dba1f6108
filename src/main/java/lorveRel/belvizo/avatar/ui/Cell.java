/*
 * One selectable cell of an item list, drawn as a solid colour, a bitmap or a text label,
 * depending on the resource the screen's data gives for it. A selection box is drawn on the cell
 * whose index is the item's chosen index. Releasing on the cell while the item is not being
 * dragged tries to make it the chosen cell; on success it flags the portrait screen as changed and
 * plays a sound.
 */
package lorveRel.belvizo.avatar.ui;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.belvizo.avatar.R;

import lorveRel.belvizo.avatar.scence.Actor;
import lorveRel.belvizo.avatar.screen.PortraitScreen;
import lorveRel.belvizo.util.BitMapManager;
import lorveRel.belvizo.util.ImageLoaderFun;
import lorveRel.belvizo.util.SoundPlayer;

public class Cell extends Actor implements PortraitCell {
	public final ItemList.Item item;
	public final int cellIndex;

	/**
	 * Rendering modes, fixed once in the constructor.
	 */
	private static final int COLOR = 0;
	private static final int BITMAP = 1;
	private static final int NONE = 2;

	private int type = BITMAP;
	private int color = Color.BLUE;
	private ImageLoaderFun.BitmapHolder content;
	private ImageLoaderFun.BitmapHolder selBox;

	private Paint textPaint = new Paint();
	public Cell(PortraitScreen screen,ItemList.Item item, int cellIndex) {
		super(screen);
		this.item = item;
		this.cellIndex = cellIndex;
		textPaint.setTextSize(60);
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.BLACK);
		final int drawableId = screen.comData.getCellResId(this);
		final BitMapManager bitMapManager = screen.view.bitMapManager;
		final int width = ItemList.cellWidth;
		final int height = ItemList.cellHeight;
		// Resource id 0 means no content; the cell then shows itemIndex and cellIndex as text,
		// such as "2-5".
		if (drawableId == 0) {
			type = NONE;
		} else {
			final Resources resources = screen.view.doodleActivity.getResources();
			String typeStr = resources.getResourceTypeName(drawableId);
			// A colour resource is painted as a filled rectangle with the inherited paint; any
			// other resource type is loaded as a bitmap.
			if (typeStr.equals("color")) {
				color = resources.getColor(drawableId);
				type = COLOR;
				paint.setColor(color);
			} else {
				content = new ImageLoaderFun.BitmapHolder(drawableId, bitMapManager, width, height);
				type = BITMAP;
			}
		}


		// Every cell loads the selection box, but only the chosen cell draws it.
		selBox = new ImageLoaderFun.BitmapHolder(R.drawable.selected, bitMapManager, ItemList.cellSelBoxWidth, ItemList.cellSelBoxHeight);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		switch (type) {
		case COLOR:
			canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
			break;
		case BITMAP:
			content.draw(canvas, 0, 0);
			break;
		// Falls through into default, which only breaks.
		case NONE:
			canvas.drawText(item.itemIndex + "-" + cellIndex, 0, getHeight()/2, textPaint);
		default:
			break;
		}

        if (cellIndex == item.getChooseIndex())
			selBox.draw(canvas, 0, 0);
	}

	@Override
	public boolean onUp(float screenX, float screenY) {
		// Nothing happens during a drag; only when setChooseIndex returns true are the flags set
		// and the sound played.
		if (!item.dragListener.isDrag() && item.setChooseIndex(this)) {
			// The cast needs a PortraitScreen, the same type the constructor takes.
			PortraitScreen portraitScreen = (PortraitScreen)screen;
			portraitScreen.setHasUnsaveChange();
			portraitScreen.setHasOperate();
            final SoundPlayer.Sound selectedSound = portraitScreen.getPortrait().cellSelectedSound;
            if (selectedSound != null) {
				selectedSound.play();
			}
		}
		return super.onUp(screenX, screenY);
	}

	@Override
	public int getTypeIndex() {
		return item.itemIndex;
	}

	@Override
	public int getCellIndex() {
		return cellIndex;
	}

}
