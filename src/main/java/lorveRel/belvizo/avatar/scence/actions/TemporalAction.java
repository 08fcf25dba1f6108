package lorveRel.belvizo.avatar.scence.actions;

import com.badlogic.gdx.math.Interpolation;

/** An action that runs for a time, handing {@link #update(float)} the part of that time passed, from 0 to 1. */
public abstract class TemporalAction extends Action {

	private float duration, time;
	private Interpolation interpolation;
	private boolean began, complete;

	@Override
	public boolean act(float delta) {
		if (complete) return true;
		if (!began) {
			begin();
			began = true;
		}
		time += delta;
		complete = time >= duration;
		float percent = complete ? 1 : time / duration;
		if (interpolation != null) percent = interpolation.apply(percent);
		update(percent);
		return complete;
	}

	/** Called once before the first update. */
	protected void begin() {
	}

	/** @param percent the part of the duration passed, after the interpolation */
	protected abstract void update(float percent);

	/** Ends the action at its next act, which applies its final state. */
	public void finish() {
		time = duration;
	}

	@Override
	public void restart() {
		time = 0;
		began = false;
		complete = false;
	}

	@Override
	public void reset() {
		super.reset();
		interpolation = null;
	}

	public void setDuration(float duration) {
		this.duration = duration;
	}

	public void setInterpolation(Interpolation interpolation) {
		this.interpolation = interpolation;
	}
}
