package lorveRel.belvizo.avatar.scence.actions;

import com.badlogic.gdx.math.Interpolation;

import lorveRel.belvizo.avatar.scence.Actor;
import lorveRel.belvizo.util.pools.Pools;

import java.lang.reflect.Method;
import java.util.ArrayList;

/** Makes actions from their pools. */
public class Actions {

	/** An action of the type from its pool; it goes back there when its actor drops it. */
	public static <T extends Action> T action(Class<T> type) {
		T action = Pools.obtain(type);
		action.pooled = true;
		return action;
	}

	/** Runs the actions one after another. */
	public static Action sequence(Action... actions) {
		SequenceAction sequence = action(SequenceAction.class);
		for (Action action : actions) {
			sequence.actions.add(action);
		}
		return sequence;
	}

	/** Waits for the time, then is done. */
	public static Action delay(float duration) {
		return delay(duration, null);
	}

	/** Waits for the time, then runs the action. */
	public static Action delay(float duration, Action delayedAction) {
		DelayAction action = action(DelayAction.class);
		action.duration = duration;
		action.setAction(delayedAction);
		return action;
	}

	/** Runs the action count times, {@link RepeatAction#FOREVER} for no end. */
	public static Action repeat(int count, Action repeatedAction) {
		RepeatAction action = action(RepeatAction.class);
		action.setCount(count);
		action.setAction(repeatedAction);
		return action;
	}

	public static Action forever(Action repeatedAction) {
		return repeat(RepeatAction.FOREVER, repeatedAction);
	}

	public static Action visible(boolean visible) {
		VisibleAction action = action(VisibleAction.class);
		action.setVisible(visible);
		return action;
	}

	public static Action inVisible() {
		return visible(false);
	}

	/** Makes the actor touchable again. */
	public static Action touchable() {
		return action(TouchableAcion.class);
	}

	/** @param alpha the final alpha, from 0 to 1 */
	public static Action alpha(float alpha, float duration) {
		AlphaAction action = action(AlphaAction.class);
		action.setAlpha(alpha);
		action.setDuration(duration);
		return action;
	}

	public static Action moveTo(float x, float y) {
		return moveTo(x, y, 0, null);
	}

	public static Action moveTo(float x, float y, float duration) {
		return moveTo(x, y, duration, null);
	}

	/** Moves the actor to the point of its parent. */
	public static Action moveTo(float x, float y, float duration, Interpolation interpolation) {
		MoveToAction action = action(MoveToAction.class);
		action.endX = x;
		action.endY = y;
		action.setDuration(duration);
		action.setInterpolation(interpolation);
		return action;
	}

	public static Action scaleTo(float x, float y) {
		return scaleTo(x, y, 0, null);
	}

	public static Action scaleTo(float x, float y, float duration) {
		return scaleTo(x, y, duration, null);
	}

	public static Action scaleTo(float x, float y, float duration, Interpolation interpolation) {
		ScaleToAction action = action(ScaleToAction.class);
		action.endX = x;
		action.endY = y;
		action.setDuration(duration);
		action.setInterpolation(interpolation);
		return action;
	}

	/** Turns the actor to the angle, in degrees. */
	public static Action rotateTo(float rotation, float duration) {
		RotateToAction action = action(RotateToAction.class);
		action.end = rotation;
		action.setDuration(duration);
		return action;
	}

	/** Calls the target's method of that name, which takes no argument. */
	public static Action invoke(String methodName, Object target) {
		InvokeAction action = action(InvokeAction.class);
		action.methodName = methodName;
		action.target = target;
		return action;
	}

	public static class SequenceAction extends Action {
		final ArrayList<Action> actions = new ArrayList<Action>();
		private int index;

		@Override
		public boolean act(float delta) {
			for (; index < actions.size(); index++) {
				if (!actions.get(index).act(delta)) return false;
				// the next action starts in the same frame, as a run of callbacks does
				delta = 0;
			}
			return true;
		}

		@Override
		public void restart() {
			index = 0;
			for (Action action : actions) {
				action.restart();
			}
		}

		@Override
		public void removed(Action parentAction) {
			for (int i = index; i < actions.size(); i++) {
				actions.get(i).removed(this);
			}
		}

		@Override
		public void setActor(Actor actor) {
			for (Action action : actions) {
				action.setActor(actor);
			}
			super.setActor(actor);
		}

		@Override
		public void reset() {
			// the parts went back to their pools already: no restart of them
			actions.clear();
			super.reset();
		}
	}

	public static class DelayAction extends DelegateAction {
		float duration, time;

		@Override
		protected boolean delegate(float delta) {
			if (time < duration) {
				time += delta;
				if (time < duration) return false;
				delta = time - duration;
			}
			return action == null || action.act(delta);
		}

		@Override
		public void restart() {
			super.restart();
			time = 0;
		}
	}

	public static class MoveToAction extends TemporalAction {
		float startX, startY, endX, endY;

		@Override
		protected void begin() {
			startX = actor.getX();
			startY = actor.getY();
		}

		@Override
		protected void update(float percent) {
			actor.setPosition(startX + (endX - startX) * percent, startY + (endY - startY) * percent);
		}
	}

	public static class ScaleToAction extends TemporalAction {
		float startX, startY, endX, endY;

		@Override
		protected void begin() {
			startX = actor.getScaleX();
			startY = actor.getScaleY();
		}

		@Override
		protected void update(float percent) {
			actor.setScale(startX + (endX - startX) * percent, startY + (endY - startY) * percent);
		}
	}

	public static class RotateToAction extends TemporalAction {
		float start, end;

		@Override
		protected void begin() {
			start = actor.getRotation();
		}

		@Override
		protected void update(float percent) {
			actor.setRotation(start + (end - start) * percent);
		}
	}

	public static class InvokeAction extends Action {
		String methodName;
		Object target;

		@Override
		public boolean act(float delta) {
			for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
				try {
					Method method = type.getDeclaredMethod(methodName);
					method.setAccessible(true);
					method.invoke(target);
					return true;
				} catch (NoSuchMethodException e) {
					// declared by a superclass
				} catch (Exception e) {
					throw new RuntimeException("cannot invoke " + methodName + " on " + target, e);
				}
			}
			throw new RuntimeException("no method " + methodName + " in " + target.getClass());
		}

		@Override
		public void reset() {
			super.reset();
			target = null;
		}
	}
}
