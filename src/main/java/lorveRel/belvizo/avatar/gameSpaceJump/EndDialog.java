/*
 * A full-screen end-of-game dialog for the space jump game, holding a background, share, back and
 * retry buttons, the player's picture and the best-record text. FailDialog adds a fail banner,
 * while SuccessDialog adds a win banner, the run's result and a new-record badge that pops in with
 * a scale animation. Each show refreshes the record texts from SpaceJumpUI. showEnd requests a
 * screenshot when the SD card check passes, and the back key hides the dialog and leaves the game.
 */
package lorveRel.belvizo.avatar.gameSpaceJump;

import static lorveRel.belvizo.avatar.scence.actions.Actions.delay;
import static lorveRel.belvizo.avatar.scence.actions.Actions.scaleTo;
import static lorveRel.belvizo.avatar.scence.actions.Actions.sequence;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.belvizo.avatar.R;

import com.badlogic.gdx.math.Interpolation;
import lorveRel.belvizo.avatar.screen.Screen;
import lorveRel.belvizo.avatar.ui.Button;
import lorveRel.belvizo.avatar.ui.Dialog;
import lorveRel.belvizo.avatar.ui.Image;
import lorveRel.belvizo.avatar.ui.Text;
import lorveRel.belvizo.util.ColorUtils;
import lorveRel.belvizo.util.ImageLoaderFun;

public class EndDialog extends Dialog {
	Image bg;
	Button shareButton, backButton, retryButton;
	final SpaceJumpUI spaceJumpUI;
	Image person;
	Text bestRecord;
	
	public EndDialog(Screen screen, SpaceJumpUI spaceJumpUI) {
		super(screen, spaceJumpUI.spaceJump, 0, 0, screen.width, screen.height);
		this.spaceJumpUI = spaceJumpUI;
		
		bg = new Image(screen, ImageLoaderFun.specifyConfig(R.drawable.score_bg, Bitmap.Config.ARGB_8888), 390, 492);
		bg.setName("score_bg");
		bg.setSize(390, 492);
		bg.setPosition(48, 89);
		addActor(bg);
		shareButton = new Button(screen, R.drawable.game_share, R.drawable.game_share_down, 90, 91) {
			@Override
			protected void onClicked() {
				super.onClicked();
				spaceJumpUI.spaceJump.shareDialog.show();
			}
		};
		shareButton.setName("shareButton");
		// All three buttons share y = 800 - 91 - 257 = 452, with x at 83, 198 and 312.
		shareButton.setPosition(50+33, 800-shareButton.getHeight() - 257);
		addActor(shareButton);
		backButton = new Button(screen, R.drawable.game_back, R.drawable.game_back_down, 90, 91) {
			@Override
			protected void onClicked() {
				super.onClicked();
				EndDialog.this.hide();
				// The dialog is hidden before the game exits; retry below restarts first and then
				// hides.
				spaceJumpUI.spaceJump.exitGame();
			}
		};
		backButton.setName("backButton");
		backButton.setPosition(165+33, 800-backButton.getHeight() - 257);
		addActor(backButton);
		retryButton = new Button(screen, R.drawable.game_retry, R.drawable.game_retry_down, 91, 91) {
			@Override
			protected void onClicked() {
				super.onClicked();
				spaceJumpUI.gameRestart();
				EndDialog.this.hide();
				
			}
		};
		retryButton.setName("retryButton");
		retryButton.setPosition(279+33, 800-retryButton.getHeight() - 257);
		addActor(retryButton);
		
		person = new Image(screen, spaceJumpUI.spaceJump.leadingRoleFullPath, 89, 148);
		person.setSize(89, 148);
		person.setName("endDialog_person");
		person.setPosition(145+50, 800-person.getHeight() - 483);
		addActor(person);
		
		bestRecord = new Text(screen, "0.00\"");
		bestRecord.setTypeFace(spaceJumpUI.getTypeFace());
		bestRecord.getPaint().setColor(Color.BLACK);
		bestRecord.setEnableShadow(false);
		bestRecord.setFontSize(48);
		bestRecord.setPosition(180+50, 393);
		bestRecord.setSize(139, 29);
		addActor(bestRecord);
	}
	
	@Override
	public void show() {
		super.show();
		// The best record is read on every show, so it reflects the run that just ended.
		bestRecord.setText(spaceJumpUI.getBestRecord());
	}
	
	protected void showEnd() {
		super.showEnd();
		// A screenshot task is queued only when the SD card check passes.
		if (ColorUtils.checkSDCard(screen.view.doodleActivity)) {
			screen.view.addScreenShotTask(null);
		}
	}
	
	public boolean backPressed() {
		hide();
		spaceJumpUI.spaceJump.exitGame();
		// Returning true reports the back key as handled.
		return true;
	}
	
	public static class FailDialog extends EndDialog {
		
		Image failBanner;
		public FailDialog(Screen screen, SpaceJumpUI spaceJumpUI) {
			super(screen, spaceJumpUI);
			
			failBanner = new Image(screen, R.drawable.space_f_banner, 249, 24);
			failBanner.setName("failBanner");
			failBanner.setSize(249, 24);
			failBanner.setPosition(69 + 50, 340);
			addActor(failBanner);
		}
	}
	
	public static class SuccessDialog extends EndDialog {
		Image successBanner;
		Text result;
		Image newRecord;
		public SuccessDialog(Screen screen, SpaceJumpUI spaceJumpUI) {
			super(screen, spaceJumpUI);
			
			successBanner = new Image(screen, R.drawable.space_v_banner, 238, 65);
			successBanner.setName("successBanner");
			successBanner.setSize(238, 65);
			successBanner.setPosition(50 + 69, 309);
			addActor(successBanner);
			result = new Text(screen, "0.00\"");
			result.setEnableShadow(false);
			result.getPaint().setColor(Color.WHITE);
			result.setFontSize(48);
			result.setPosition(164, 327);
			result.setSize(144, 46);
			result.setTypeFace(spaceJumpUI.getTypeFace());
			addActor(result);
			newRecord = new Image(screen, R.drawable.game_newrecord, 52, 22) {
				{
					// Transform is switched on here so the scale actions in show take effect.
					setTransform(true);
				}
			};
			newRecord.setSize(52, 22);
			// Called after setSize so the scale pivots on the badge's centre.
			newRecord.setOriginToCenter();
			newRecord.setPosition(45 + 50, 800-newRecord.getHeight() - 406);
			newRecord.setVisible(false);
			addActor(newRecord);
		}
		
		@Override
		public void show() {
			super.show();
			result.setText(spaceJumpUI.getRecord());
			newRecord.setVisible(spaceJumpUI.spaceJump.isNewRecord());
			// The badge snaps to scale 0, waits 0.5 s, then grows to full size over 0.4 s with a
			// swing-out overshoot.
			newRecord.addAction(sequence(scaleTo(0, 0), delay(0.5f), scaleTo(1, 1, 0.4f, Interpolation.swingOut)));
		}
	}
	
}
