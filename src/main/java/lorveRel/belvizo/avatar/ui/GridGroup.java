/*
 * Lays children out left to right in rows of numPerRow equal cells. It sizes each added actor to
 * one cell and grows the group's height to fit the last row.
 */
package lorveRel.belvizo.avatar.ui;

import lorveRel.belvizo.avatar.scence.Actor;
import lorveRel.belvizo.avatar.scence.Group;
import lorveRel.belvizo.avatar.screen.Screen;
import lorveRel.belvizo.util.Log;

public class GridGroup extends Group {
	final int numPerRow;
	final float width;
	final float height;
	public GridGroup(Screen screen, float width, float height, int numPerRow) {
		super(screen);
		this.width = width;
		this.height = height;
		// Rows hold at least two cells; a smaller value is raised to 2 and logged.
		this.numPerRow = Math.max(numPerRow, 2);
		setSize(this.numPerRow * width, height);
		if (numPerRow < 2)
			Log.e(GridGroup.class, "!!!grid numPerRow less than 2!!!");
	}

	@Override
	public void addActor(Actor actor) {
		actor.setSize(width, height);
		int size = getChildren().size();
		// Position comes from the child count: with 3 per row, the fifth actor (size 4) goes to
		// row 1, column 1.
		int row = size / numPerRow;
		int column = size % numPerRow;
		float y = row * height;
		float x = column * width;
		actor.setPosition(x, y);
		super.addActor(actor);
		// The height becomes the bottom edge of the new actor's row.
		y += height;
		if(y != getHeight())
			setHeight(y);

	}
}
