/*
 * Builds a dialog with two pages that share one background and close button: a settings page with
 * sound, notification and credits buttons, and a credits page with titled name rows and a back
 * button. Exactly one page is visible at a time. The credits and back buttons swap the pages and
 * mark the whole view dirty so the change is redrawn. show always returns to the settings page and
 * reloads both toggle images from the sound player and the activity, so they match any state
 * changed while the dialog was closed.
 */
package lorveRel.belvizo.avatar.ui.mainMenu;

import android.graphics.Color;
import android.graphics.Typeface;

import com.belvizo.avatar.R;

import lorveRel.belvizo.avatar.DoodleMobileActivity;
import lorveRel.belvizo.avatar.scence.Group;
import lorveRel.belvizo.avatar.screen.Screen;
import lorveRel.belvizo.avatar.ui.Button;
import lorveRel.belvizo.avatar.ui.Dialog;
import lorveRel.belvizo.avatar.ui.Image;
import lorveRel.belvizo.avatar.ui.Scene;
import lorveRel.belvizo.avatar.ui.Text;
import lorveRel.belvizo.util.SoundPlayer;

public class SettingDialog extends Dialog {

	Image dialogBg;
	Button closeButton;
	
	/**
	 * The settings page, hidden whenever creditsGroup is shown.
	 */
	Group settingGroup;
	Text settingTile;
	Button.CheckButton soundButton;
	Button.CheckButton notificationButton;
	Button creditsButton;
	
	/**
	 * The credits page, shown only after the credits button and hidden again by the back button or
	 * show.
	 */
	Group creditsGroup;
	Text creditsTitle;
	Text engineerTitle;
	Text engineerName;
	Text designerTitle;
	Text designerName;
	Text pmTitle;
	Text pmName;
	Text qaTitle;
	Text qaName;
	Button creditBack;
	
	public SettingDialog(Screen screen, Scene currentScene){
		super(screen, currentScene);
		
		dialogBg = new Image(screen, R.drawable.game_setting_bg, 376, 547);
		dialogBg.setSize(376, 547);
		// Each y is 800 minus the actor height minus an offset; here 800 - 547 - 147 puts the
		// background at y 106.
		dialogBg.setPosition(52, 800 - dialogBg.getHeight() - 147);
		addActor(dialogBg);
		
		closeButton = new Button(screen, R.drawable.dialog_close, R.drawable.dialog_close_on, 77, 77){
			@Override
			public void onClicked() {
				super.onClicked();
				SettingDialog.this.hide();
			}
		};
		// With the 77-unit button this gives 800 - 77 - 646 = 77.
		closeButton.setPosition(374, 800 - closeButton.getHeight() - 646);
		addActor(closeButton);
		
		// One typeface loaded from assets is shared by both page titles and the four role titles,
		// while the name rows keep the default face.
		Typeface typeFace = Typeface.createFromAsset(screen.view.doodleActivity.getAssets(), "fonts/setting.ttf");
		
		settingGroup = new Group(screen);
		addActor(settingGroup);

		settingTile = new Text(screen, "SETTINGS");
		settingTile.setPosition(0, 169);
		settingTile.setSize(480, 36);
		settingTile.setFontSize(52);
		settingTile.setEnableShadow(false);
		// Parsed once and reused for every text on both pages.
		final int textColor = Color.parseColor("#324357");
		settingTile.getPaint().setColor(textColor);
		settingTile.setTypeFace(typeFace);
		
		final SoundPlayer soundPlayer = screen.view.doodleActivity.getSoundPlayer();
		soundButton = new Button.CheckButton(screen, R.drawable.game_setting_sound_on, R.drawable.game_setting_sound_off, 300, 91){
			@Override
			public void onClicked() {
				super.onClicked();
				// The value returned by changeSoundOn picks the image, so the button follows the
				// player's state after the toggle rather than a local flag.
				setCheckedIm(soundPlayer.changeSoundOn());
			}
		};
		// Same formula with 91-unit buttons: sound at 800 - 91 - 448.65 = 260.35, notification at
		// 390.35 and credits at 520.35, each 130 apart.
		soundButton.setPosition(90, 800 - soundButton.getHeight() - 448.65f);
		soundButton.setIsPressScale(false);
		
		notificationButton = new Button.CheckButton(screen, R.drawable.notification_on, R.drawable.notification_off, 300, 91){
			@Override
			public void onClicked() {
				super.onClicked();
				DoodleMobileActivity activity = screen.view.doodleActivity;
				// Reads the stored setting, inverts it, saves it and shows the new value; the
				// activity holds the state and the button only mirrors it.
				boolean notificationEnable = activity.notificationIsEnable();
				notificationEnable = !notificationEnable;
				activity.setNotificationEnable(notificationEnable);
				setCheckedIm(notificationEnable);
			}
		};
		notificationButton.setPosition(90, 800 - notificationButton.getHeight() - 318.65f);
		notificationButton.setIsPressScale(false);
		
		creditsButton = new Button(screen, R.drawable.game_setting_credits, R.drawable.game_setting_credits_on, 299, 91){
			@Override
			public void onClicked() {
				super.onClicked();
				creditsGroup.setVisible(true);
				settingGroup.setVisible(false);
				// A visibility change alone is followed by a full redraw request, here and in the
				// back button.
				screen.view.markFullViewDirty();
			}
		};
		creditsButton.setPosition(90, 800 - creditsButton.getHeight() - 188.65f);
		
		settingGroup.addActor(soundButton);
		settingGroup.addActor(notificationButton);
		settingGroup.addActor(creditsButton);
		settingGroup.addActor(settingTile);
		
		creditsGroup = new Group(screen);
		addActor(creditsGroup);
		
		creditsTitle = new Text(screen, "CREDITS");
		creditsTitle.setPosition(0, 169);
		creditsTitle.setSize(480, 36);
		creditsTitle.setFontSize(52);
		creditsTitle.setEnableShadow(false);
		creditsTitle.getPaint().setColor(textColor);
		creditsTitle.setTypeFace(typeFace);
		
		// Role titles pass 30 as the third argument and names pass 20. Every row then gets width
		// 480 and x 0, like the page titles.
		engineerTitle = new Text(screen, "Engineer", 30);
		engineerName = new Text(screen, "Sam Rivera", 20);
		designerTitle = new Text(screen, "Designer", 30);
		designerName = new Text(screen, "Pat Lane & Kim Ford", 20);
		pmTitle = new Text(screen, "Product Manager", 30);
		pmName = new Text(screen, "Lee Hart & Max Cole", 20);
		qaTitle = new Text(screen, "Quality Assurance", 30);
		qaName = new Text(screen, "Ann Bell & Dana Reed", 20);
		
		engineerTitle.setSize(480, 30);
		engineerName.setSize(480, 30);
		designerTitle.setSize(480, 30);
		designerName.setSize(480, 30);
		pmTitle.setSize(480, 30);
		pmName.setSize(480, 30);
		qaTitle.setSize(480, 30);
		qaName.setSize(480, 30);
		
		engineerTitle.setEnableShadow(false);
		engineerName.setEnableShadow(false);
		designerTitle.setEnableShadow(false);
		designerName.setEnableShadow(false);
		pmTitle.setEnableShadow(false);
		pmName.setEnableShadow(false);
		qaTitle.setEnableShadow(false);
		qaName.setEnableShadow(false);
		
		engineerTitle.setTypeFace(typeFace);
		designerTitle.setTypeFace(typeFace);
		pmTitle.setTypeFace(typeFace);
		qaTitle.setTypeFace(typeFace);
		
		engineerTitle.getPaint().setColor(textColor);
		engineerName.getPaint().setColor(textColor);
		designerTitle.getPaint().setColor(textColor);
		designerName.getPaint().setColor(textColor);
		pmTitle.getPaint().setColor(textColor);
		pmName.getPaint().setColor(textColor);
		qaTitle.getPaint().setColor(textColor);
		qaName.getPaint().setColor(textColor);
				
		// Each name row sits 27 units below its title, and each pair starts 64 units after the
		// previous one: 245, 309, 373, 437.
		engineerTitle.setPosition(0, 245);
		engineerName.setPosition(0, 272);
		designerTitle.setPosition(0, 309);
		designerName.setPosition(0, 336);
		pmTitle.setPosition(0, 373);
		pmName.setPosition(0, 400);
		qaTitle.setPosition(0, 437);
		qaName.setPosition(0, 464);
		
		creditBack = new Button(screen, R.drawable.game_setting_back, R.drawable.game_setting_back_on, 176, 72){
			@Override
			public void onClicked() {
				super.onClicked();
				creditsGroup.setVisible(false);
				settingGroup.setVisible(true);
				screen.view.markFullViewDirty();
			}
		};
		// 800 - 72 - 202 puts the back button at y 526.
		creditBack.setPosition(156, 800 - creditBack.getHeight() - 202);
		
		creditsGroup.addActor(creditBack);
		creditsGroup.addActor(engineerTitle);
		creditsGroup.addActor(engineerName);
		creditsGroup.addActor(designerTitle);
		creditsGroup.addActor(designerName);
		creditsGroup.addActor(pmTitle);
		creditsGroup.addActor(pmName);
		creditsGroup.addActor(qaTitle);
		creditsGroup.addActor(qaName);
		creditsGroup.addActor(creditsTitle);
		
		// The credits page starts hidden so the dialog opens on settings.
		creditsGroup.setVisible(false);
	}

	@Override
	public void show() {
		super.show();
		// Reset on every show, so a dialog closed on the credits page reopens on settings.
		settingGroup.setVisible(true);
		creditsGroup.setVisible(false);
		DoodleMobileActivity activity = screen.view.doodleActivity;
		SoundPlayer soundPlayer = activity.getSoundPlayer();
		// The toggle images are set only here and in the click handlers, since the constructor
		// never sets them.
		soundButton.setCheckedIm(soundPlayer.isSoundOn());
		notificationButton.setCheckedIm(activity.notificationIsEnable());
	}
	
	
}
