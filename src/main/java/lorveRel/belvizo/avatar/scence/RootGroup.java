/*
 * A group sized and clipped to the whole screen and named "Root". It also keeps a list of timed
 * actions. At the next touch-down, each of them is forced to finish and the list is emptied, so
 * each is finished once. Only then is the touch dispatched to the children as usual.
 */
package lorveRel.belvizo.avatar.scence;

import lorveRel.belvizo.avatar.scence.actions.Action;
import lorveRel.belvizo.avatar.scence.actions.TemporalAction;
import lorveRel.belvizo.avatar.screen.Screen;

import java.util.ArrayList;

public class RootGroup extends Group {

	private ArrayList<TemporalAction> touchEndActions;

	public RootGroup( Screen screen ){
		super(screen);
		setSize(screen.width, screen.height);
		setClipArea(0, 0, this.getWidth(), this.getHeight());
		touchEndActions = new ArrayList<TemporalAction>();
		setName("Root");
	}

	public void addTouchEndAction( TemporalAction action ) {
		touchEndActions.add(action);
	}

	public void removeTouchEndAction( Action action ) {
		touchEndActions.remove(action);
	}

	public void clearTouchEndAction() {
		touchEndActions.clear();
	}

	@Override
	public Actor onDown( float mx, float my ) {
		if(touchEndActions.size() != 0){
			for(TemporalAction action:touchEndActions){
				action.finish();
			}
			clearTouchEndAction();
		}
		return super.onDown(mx, my);

	}
}
