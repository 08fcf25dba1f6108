package lorveRel.belvizo.avatar.scence.actions;

import lorveRel.belvizo.avatar.scence.Actor;

/** An action that runs another one, its delegate, in its own way. */
public abstract class DelegateAction extends Action {

	protected Action action;

	public void setAction(Action action) {
		this.action = action;
	}

	@Override
	public final boolean act(float delta) {
		return delegate(delta);
	}

	protected abstract boolean delegate(float delta);

	@Override
	public void restart() {
		if (action != null) action.restart();
	}

	@Override
	public void removed(Action parentAction) {
		if (action != null) action.removed(this);
	}

	@Override
	public void setActor(Actor actor) {
		if (action != null) action.setActor(actor);
		super.setActor(actor);
	}

	@Override
	public void reset() {
		// the delegate went back to its pool already: no restart of it
		action = null;
		super.reset();
	}
}
