/*
 * A modal group that covers the given area, dims it with a translucent black layer and holds key
 * focus while visible. show pushes the dialog on the screen's key focus stack, then runs an action
 * sequence: shadow off, grow from scale 0 to 1 over 0.15 s, shadow on, then showEnd. hide pops the
 * focus and hides at once. The delayed forms queue the call through actions and ignore further
 * requests while one is pending.
 */
package lorveRel.belvizo.avatar.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.KeyEvent;

import com.badlogic.gdx.math.Interpolation;
import lorveRel.belvizo.avatar.scence.Group;
import lorveRel.belvizo.avatar.scence.actions.Action;
import lorveRel.belvizo.avatar.scence.actions.Actions;
import lorveRel.belvizo.avatar.screen.Screen;

public class Dialog extends Group {
	final protected Scene scene;

	public Dialog(Screen screen, Scene scene,float x, float y, float width, float height) {
		super(screen);
		this.scene = scene;
		setPosition(x, y);
		setSize(width, height);
		// The clip area is in parent coordinates and matches the position and size.
		setClipArea(x, y, x + getWidth(), y + getHeight());
		setTransform(true);
		setOrigin(getWidth()/2, getHeight()/2);
		setMarkDirtyAuto(true);
		bgPaint = new Paint();
		bgPaint.setColor(Color.BLACK);
		// Alpha 155 of 255 covers the area at about 61 percent.
		bgPaint.setAlpha(155);
	}

	public Dialog(Screen screen, Scene scene) {
		this(screen, scene,      0, 0       ,screen.width, screen.height);
	}

	@Override
	public void draw(Canvas canvas) {
		if (shadowEnable)
		canvas.drawRect(0, 0, getWidth(), getHeight(), bgPaint);
		super.draw(canvas);
	}

	public void show() {
		isDelayShow = false;
		setVisible(true);
		screen.pushKeyDownFocus(this);
		markDirty();
		// The dialog starts at zero scale; the shadow is off while it grows and comes back once it
		// reaches full size.
		setScale(0, 0);
		addAction(Actions.sequence(
				disableShadow,
				Actions.scaleTo(1, 1, 0.15f, Interpolation.pow2Out),
				enableShadow, showEndCallBack));
	}

	protected void showEnd() {

	}

	public void hide() {
		isDelayHide = false;
		setVisible(false);
		// This pops whatever is on top of the stack, so stacked dialogs must be hidden in the
		// reverse order of showing to keep focus right.
		screen.popKeyDownFocus();
		markDirty();
	}

	@Override
	public boolean keyDown(int keyCode) {
		// Back closes the dialog; any other key is reported as unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return backPressed();
		return false;
	}

	protected boolean backPressed() {
		hide();
		return true;
	}

	protected Action showEndCallBack = new Action() {
		@Override
		public boolean act(float delta) {
			showEnd();
			return true;
		}
	};

	protected Action enableShadow = new Action() {
		@Override
		public boolean act(float delta) {
			shadowEnable = true;
			return true;
		}
	};

	protected Action disableShadow = new Action() {
		@Override
		public boolean act(float delta) {
			shadowEnable = false;
			return true;
		}
	};

	/**
	 * Set while a delayed show or hide is queued; cleared when show() or hide() runs.
	 */
	boolean isDelayShow = false, isDelayHide = false;
	private boolean shadowEnable= true;

	Paint bgPaint;

	public void show(float delay) {
		if (isDelayShow)
			return;
		if (delay <= 0) {
			show();
		}else {
			isDelayShow = true;
			// The method is invoked by the name "show", so renaming show() breaks the delayed
			// path.
			addAction(Actions.sequence(
					Actions.delay(delay),
					Actions.invoke("show", this)));
		}
	}

	public void hide(float delay) {
		if (isDelayHide) {
			return;
		}
		if (delay <= 0) {
			hide();
		} else {
			isDelayHide = true;
			// Invoked by the name "hide", so hide() must keep that name.
			addAction(Actions.sequence(
					Actions.delay(delay),
					Actions.invoke("hide", this)));
		}
	}
	public void dispose() {
	}
}
