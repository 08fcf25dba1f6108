/*
 * Sets the actor's touchable value (1 by default) once and reports itself finished right away.
 */
package lorveRel.belvizo.avatar.scence.actions;

/**
 * 用于设置actor的可触摸状态
 */

public class TouchableAcion extends Action {

	protected int touchable = 1;

	public void setTouchable( int touchable ) {
		this.touchable = touchable;
	}

	@Override
	public boolean act( float delta ) {
		callBackActor();

		if(actor != null){
			actor.setTouchable(this.touchable);
		}
		return true;
	}
}
