package lorveRel.belvizo.avatar.scence.actions;

import lorveRel.belvizo.avatar.scence.Actor;
import lorveRel.belvizo.util.pools.Pool;
import lorveRel.belvizo.util.pools.Pools;

/**
 * Something an {@link Actor} does over the frames: {@link Actor#update(float)} calls
 * {@link #act(float)} until it returns true, then drops the action. An action made by
 * {@link Actions} goes back to its pool when its actor drops it.
 */
public abstract class Action implements Pool.Poolable {

	protected Actor actor;
	private String mark;
	boolean pooled;

	/** Runs one frame of the action; true when it is done. */
	public abstract boolean act(float delta);

	/** An actor that hears of the actions that act on it. */
	public interface ActionCallBack {
		/** @param info the mark of the action */
		void actionCallBack(Action action, String info);
	}

	/** Tells an actor that is an {@link ActionCallBack} that this action acts on it. */
	protected void callBackActor() {
		if (actor instanceof ActionCallBack) {
			((ActionCallBack) actor).actionCallBack(this, mark);
		}
	}

	/** Sets the action to its state before the first act, so it can run again. */
	public void restart() {
	}

	/**
	 * Called when the action is taken off its actor before it is done.
	 * @param parentAction the action that held this one, or null when the actor removed it
	 */
	public void removed(Action parentAction) {
	}

	public Actor getActor() {
		return actor;
	}

	/** Null when the actor drops the action; a pooled action then goes back to its pool. */
	public void setActor(Actor actor) {
		this.actor = actor;
		if (actor == null && pooled) {
			pooled = false;
			Pools.free(this);
		}
	}

	public String getMark() {
		return mark;
	}

	/** A name for {@link Actor#removeAction(String...)}. */
	public void setMark(String mark) {
		this.mark = mark;
	}

	@Override
	public void reset() {
		actor = null;
		mark = null;
		restart();
	}
}
