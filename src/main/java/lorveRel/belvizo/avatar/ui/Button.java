/*
 * A clickable actor that draws one of up to three bitmaps, for normal, pressed and disabled,
 * chosen each frame from its flags. A touch runs onDown, which sets pressed when the button itself
 * was hit, then onMove, where pressed follows whether the finger is still over it, then onUp,
 * which clears pressed, mutes input for 0.2 s and calls onClicked if released on the button. With
 * no pressed bitmap, pressing scales the button about its centre instead. CheckButton reuses this
 * touch path and swaps between two bitmaps on each click.
 */
package lorveRel.belvizo.avatar.ui;

import android.graphics.Canvas;
import android.graphics.Paint;

import lorveRel.belvizo.avatar.math.Vector2;
import lorveRel.belvizo.avatar.scence.Actor;
import lorveRel.belvizo.avatar.screen.Screen;
import lorveRel.belvizo.util.BitMapManager;
import lorveRel.belvizo.util.ImageLoaderFun;
import lorveRel.belvizo.util.SoundPlayer;
import lorveRel.belvizo.util.pools.Pools;

public class Button extends Actor implements Scene.UseResource {

	public static interface ClickListener {
		void clicked(Button button);
	}

	/**
	 * Each holder is null when its resource id is 0 or negative; draw then falls back to
	 * buttonImage.
	 */
	private final ImageLoaderFun.BitmapHolder buttonImage,pressImage,disableImage;
	protected Paint buttonImagePaint;
	private boolean useDefaultSound = true;
	private boolean isPressScale = true;
	/**
	 * Scale applied while pressed when there is no pressed bitmap.
	 */
	protected float pressScale = 1.2f;
	private boolean isPressed;
	ClickListener listener;

	private boolean disable;

	public Button(Screen screen,int resourceID,int pressID, float width,float height) {
		this(screen,resourceID,pressID,0,width,height);
	}

	public Button(Screen screen,int resourceID,float width,float height) {
		this(screen,resourceID,0,0,width,height);
	}

	public Button(Screen screen,int resourceID,int pressID,int disableID, float width,float height) {
		super(screen);
		Vector2 size = new Vector2(width, height);

		// A zero or negative size is replaced by the size of the image resource before the actor
		// is sized.
		if (size.x <= 0 || size.y <= 0)
			ImageLoaderFun.getSize(screen.view.doodleActivity,resourceID,size);
		setSize(size.x, size.y);
		// The origin is at the centre, so the press scale grows the button evenly on all sides.
		setOrigin(getWidth()/2, getHeight()/2);
		final BitMapManager bitMapManager = screen.view.doodleActivity.getBitMapManager();
		if(resourceID > 0)
			buttonImage = new ImageLoaderFun.BitmapHolder(resourceID, bitMapManager,(int)width,(int)height);
		else
			buttonImage = null;

		if(pressID > 0)
			pressImage = new ImageLoaderFun.BitmapHolder(pressID, bitMapManager,(int)width,(int)height);
		else
			pressImage = null;

		if(disableID > 0)
			disableImage = new ImageLoaderFun.BitmapHolder(disableID, bitMapManager,(int)width,(int)height);
		else
			disableImage = null;

	}

	@Override
	public void draw(Canvas canvas) {
		ImageLoaderFun.BitmapHolder holder = buttonImage;
		if (isPressed && pressImage != null)
			holder = pressImage;
		// The disabled image is checked last, so it wins over the pressed one.
		if (disable && disableImage != null)
			holder = disableImage;

		if (holder != null)
			holder.draw(canvas, 0, 0, buttonImagePaint);
	}

	public boolean isUseDefaultSound() {
		return useDefaultSound;
	}

	public void setUseDefaultSound(boolean useDefaultSound) {
		this.useDefaultSound = useDefaultSound;
	}

	@Override
	public Actor onDown(float screenX, float screenY) {
		Actor actor = null;
		if (!isDisable()) {
			actor = super.onDown(screenX, screenY);
			// Pressed is set only when the hit actor is this button, not some other actor returned
			// by super.
			if (actor == this)
				setPressed(actor != null);
		}
		return actor;
	}

	@Override
	public boolean onMove(float screenX, float screenY) {
		Vector2 vec2 = Pools.obtain(Vector2.class);
		vec2.set(screenX, screenY);
		screenToLocal(vec2);
		// A pooled vector spares an allocation on every move; dragging off the button drops the
		// pressed look and dragging back restores it.
		setPressed(this.pointIsOnActor(vec2.x, vec2.y));
		Pools.free(vec2);
		return super.onMove(screenX, screenY);
	}

	@Override
	public boolean onUp(float screenX, float screenY) {
		// super runs before the disable check, so its handling also happens for a disabled button.
		super.onUp(screenX, screenY);
		if (isDisable()) {
			return false;
		}
		setPressed(false);
		// Every release mutes input for a short time, so a second tap does not land right away.
		screen.ignoreInput(0.2f);
		// Screen.onUp has already turned these values into local coordinates before calling.
		if (this.pointIsOnActor(screenX, screenY)) {
			onClicked();
		}
		return false;
	}

	private void setPressed(boolean b) {
		// Acts only when the state changes, so the sound plays once per press, not on each move
		// event.
		if (this.isPressed != b) {
		this.isPressed = b;

		// Scaling is used only when pressed scaling is on and no pressed bitmap exists.
		if (isPressScale() && pressImage == null) {
			if (b) {
				setTransform(true);
				setScale(pressScale, pressScale);
				buttonImagePaint = getPaint();
				buttonImagePaint.setFilterBitmap(true);
			} else {
				setTransform(false);
				setScale(1, 1);
				buttonImagePaint = null;
			}
			// A scale above 1 draws past the actor's bounds, so the whole view is marked dirty as
			// well.
			if (pressScale > 1)
				screen.view.markFullViewDirty();
		}
		markDirty();
		pressChanged();
		if (b && useDefaultSound) {
            final SoundPlayer.Sound buttonSound = screen.view.doodleActivity.buttonSound;
			if (buttonSound != null)
				buttonSound.play();
		}
	}
	}

	protected void pressChanged() {

	}

	protected void onClicked() {
		if (listener != null)
			listener.clicked(this);
	}

	public boolean isPressScale() {
		return isPressScale;
	}

	public void setIsPressScale(boolean isPressScale) {
		this.isPressScale = isPressScale;
	}

	public boolean isPressed() {
		return isPressed;
	}

	public boolean isDisable() {
		return disable;
	}

	public void setDisable(boolean disable) {
		// A change of disabled state is ignored while pressed, so a press in progress keeps the
		// state it began with.
		if (!isPressed())
			this.disable = disable;
	}

	public static class CheckButton extends Button {
		ImageLoaderFun.BitmapHolder on;
		ImageLoaderFun.BitmapHolder off;
		ImageLoaderFun.BitmapHolder state;

		public CheckButton(Screen screen, int resOn, int resOff, int width,
				int height) {
			// Resource id 0 gives the base class no bitmaps; this class draws its on or off holder
			// instead.
			super(screen, 0, width, height);
			final BitMapManager bitMapManager = screen.view.bitMapManager;
			on = new ImageLoaderFun.BitmapHolder(resOn, bitMapManager, width, height);
			off = new ImageLoaderFun.BitmapHolder(resOff, bitMapManager, width, height);
			state = on;
		}

		@Override
		public void draw(Canvas canvas) {
			if (state != null)
				state.draw(canvas, 0, 0);
		}

		public void setCheckedIm(boolean b) {
			// Sets the state without marking dirty or notifying; setChecked adds both.
			state =  b ? on : off;
		}

		public void setChecked(boolean b) {
			if (b != isChecked()) {
				setCheckedIm(b);
				markDirty();
				checkedChanged();
			}
		}

		protected void checkedChanged() {}

		@Override
		public void onClicked() {
			super.onClicked();
			// The listener runs before the toggle, so it sees the old checked value.
			setChecked(!isChecked());
		}

		public boolean isChecked() {
			// Checked means the state is the on holder itself; a new button starts checked.
			return state == on;
		}

		@Override
		public void registeResource(Scene scene) {
			super.registeResource(scene);
			scene.addResource(on);
			scene.addResource(off);
		}
	}

	@Override
	public void registeResource(Scene scene) {
		scene.addResource(buttonImage);
		scene.addResource(pressImage);
		scene.addResource(disableImage);
	}

	public void setClickListener(ClickListener clickListener) {
		this.listener = clickListener;
	}
}
