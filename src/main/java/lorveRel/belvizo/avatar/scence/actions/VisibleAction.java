/*
 * Sets the actor's visibility (visible by default) once and reports itself finished right away,
 * whether or not an actor is attached.
 */
package lorveRel.belvizo.avatar.scence.actions;

import lorveRel.belvizo.avatar.scence.Actor;

/**
 * 设置目标actor的可见性
 */

public class VisibleAction extends Action {
	private boolean visible = true;

	public void setVisible( boolean visible ) {
		this.visible = visible;
	}

	@Override
	public boolean act( float delta ) {
		callBackActor();

		Actor actor = getActor();
		if(actor != null){
			actor.setVisible(visible);
		}
		return true;
	}

}
