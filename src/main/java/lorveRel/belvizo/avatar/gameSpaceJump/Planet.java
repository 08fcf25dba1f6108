/*
 * Image serving as one row of the jump course: a tap on it by the person one row below asks the
 * scene to advance, a tap beside it within its height band makes the person miss, and landing on
 * some rows starts, hands over or wins the game.
 */
package lorveRel.belvizo.avatar.gameSpaceJump;

import lorveRel.belvizo.avatar.scence.Actor;
import lorveRel.belvizo.avatar.scence.actions.Action;
import lorveRel.belvizo.avatar.screen.Screen;
import lorveRel.belvizo.avatar.ui.Image;

public class Planet extends Image {
	protected final int rowIndex;
	protected final SpaceJumpScene	spaceJump;

	public Planet(Screen screen, int resId, float imageWidth,
			float imageHeight, int rowIndex, SpaceJumpScene spaceJump) {
		super(screen, resId, imageWidth, imageHeight);
		this.rowIndex = rowIndex;
		this.spaceJump = spaceJump;
	}
	
	@Override
	public Actor onDown(float x, float y) {
		Actor target = super.onDown(x, y);
		int personIndex = spaceJump.getPerson().getOnPlanetIndex();
		if (target != null) {
			// Only the row directly above the person reacts, so a person on row 3 can act only
			// through the planet with rowIndex 4.
			if (personIndex == rowIndex-1) {
				spaceJump.tapeOnPlanet(this);
			}
		} else {
			if (y>=0 && y<=getHeight()) {
				if (personIndex == rowIndex-1) {
					spaceJump.tapeOutOfPlanet(this, x, y);
				}
			}
		}

		return target;
	}
	
	/**
	 * Row 0 starts timing, row planetNum-1 (49) queues the final move and briefly blocks input,
	 * and row planetNum wins.
	 */
	public void personMovedOn() {
		if (rowIndex == 0) {
			spaceJump.gameStart();
		}
		
		if (rowIndex == SpaceJumpScene.MoveObjects.planetNum-1) {
			screen.rootGroup.addAction(gotoEarth);
			screen.ignoreInput(1);
		}
		
		if (rowIndex == SpaceJumpScene.MoveObjects.planetNum) {
			spaceJump.gameEnd(true);
		}
	}
	
	public int getRowIndex() {
		return rowIndex;
	}

	private Action gotoEarth = new Action() {
		@Override
		public boolean act(float delta) {
			spaceJump.getPerson().moveTo(SpaceJumpScene.MoveObjects.planetNum);
			return true;
		}
	};
	
	public void reStart() {}
}
