/*
 * Shows the gender-choice screen: two character buttons open the portrait screen for gender 0 or 1
 * through MainActivity, a back button pops this scene and an album button opens AlbumScene. The
 * character buttons turn off the default button sound and play their own clip as soon as they are
 * pressed, not when the click completes. The back and album buttons skip press scaling and instead
 * draw with a darkened paint while held.
 */
package lorveRel.belvizo.avatar.ui.mainMenu;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.belvizo.avatar.MainActivity;
import com.belvizo.avatar.R;

import lorveRel.belvizo.avatar.screen.Screen;
import lorveRel.belvizo.avatar.ui.Button;
import lorveRel.belvizo.avatar.ui.Image;
import lorveRel.belvizo.avatar.ui.Scene;
import lorveRel.belvizo.util.ImageLoaderFun;

public class GenderChooseScene extends Scene {
	Image bg;
	Button maleButton;
	Button femaleButton;
	Button backButton;
	Button albumButton;

	final String femaleSound = "sounds/genderChoose/femaleSelected.ogg";
	final String maleSound = "sounds/genderChoose/maleSelected.ogg";

	public GenderChooseScene(Screen screen) {
		super(screen);

		bg = new Image(screen, ImageLoaderFun.specifyConfig(
				R.drawable.create_bg, Bitmap.Config.RGB_565), screen.width,
				screen.height);

		// The initializer turns off the default sound so that only maleSound, played in
		// pressChanged once isPressed is true, is heard for this button.
		maleButton = new Button(screen, R.drawable.icon_boy, 193, 213) {
			{
				setUseDefaultSound(false);
			}

			@Override
			public void onClicked() {
				super.onClicked();
				MainActivity activity = (MainActivity) screen.view.doodleActivity;
				activity.gotoPortraitScreen(0, -1);
			}

			@Override
			protected void pressChanged() {
				super.pressChanged();
				if (isPressed()) {
					GenderChooseScene.this.playSound(maleSound);
				}
			}

		};
		// Positions here are passed as they are, without the 800 - y - height flip used in the
		// other menu scenes.
		maleButton.setPosition(18, 259);

		femaleButton = new Button(screen, R.drawable.icon_girl, 194, 221) {
			{
				setUseDefaultSound(false);
			}

			@Override
			public void onClicked() {
				super.onClicked();
				MainActivity activity = (MainActivity) screen.view.doodleActivity;

				activity.gotoPortraitScreen(1, -1);
			}

			@Override
			protected void pressChanged() {
				super.pressChanged();
				if (isPressed()) {
					GenderChooseScene.this.playSound(femaleSound);
				}
			}
		};
		femaleButton.setPosition(271, 251);

		backButton = new Button(screen, R.drawable.create_back, 240, 175) {
			{
				super.setIsPressScale(false);
				// MULTIPLY by a 180 gray scales every colour channel to 180/255, about 71 percent,
				// e.g. a channel of 255 becomes 180.
				int inColor = Color.argb(255,  180,  180,  180);
				PorterDuffColorFilter filter = new PorterDuffColorFilter(
						inColor, PorterDuff.Mode.MULTIPLY);
				super.getPaint().setColorFilter(filter);
			}

			@Override
			public void onClicked() {
				super.onClicked();
				GenderChooseScene.this.sceneManager.popScene();
			}

			@Override
			protected void pressChanged() {
				super.pressChanged();
				if (isPressed()) {
					// The filtered paint is applied only while pressed; releasing sets
					// buttonImagePaint back to null so the image draws unfiltered.
					buttonImagePaint = getPaint();
				} else {
					buttonImagePaint = null;
				}
			}
		};
		backButton.setPosition(0, 625);

		albumButton = new Button(screen, R.drawable.create_album, 240, 175) {
			{
				super.setIsPressScale(false);
				int inColor = Color.argb(255,  180,  180,  180);
				PorterDuffColorFilter filter = new PorterDuffColorFilter(
						inColor, PorterDuff.Mode.MULTIPLY);
				super.getPaint().setColorFilter(filter);
			}
			@Override
			public void onClicked() {
				super.onClicked();
				GenderChooseScene.this.sceneManager.gotoScene(AlbumScene.class, 0);
			}

			@Override
			protected void pressChanged() {
				super.pressChanged();
				if (isPressed()) {
					buttonImagePaint = getPaint();
				} else {
					buttonImagePaint = null;
				}
			}
		};
		albumButton.setPosition(240, 625);

		addActor(bg);
		addActor(maleButton);
		addActor(femaleButton);
		addActor(backButton);
		addActor(albumButton);
		
		allActorAdded(false);
		
		registerSound(femaleSound, maleSound);
	}

	@Override
	public void dispose() {

	}
}
