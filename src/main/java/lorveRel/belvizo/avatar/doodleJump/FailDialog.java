/*
 * Shows the end-of-game panel over the whole screen: a score background, share, back and retry
 * buttons, the player's lead-role picture, current and best score texts, and a new-record badge.
 * show pulls the score strings and record flag from the scene each time and animates the badge.
 * After the show animation ends, a screenshot task is queued if the SD card check passes. Back and
 * the back key hide the dialog and exit the game; retry restarts the scene and then hides.
 */
package lorveRel.belvizo.avatar.doodleJump;

import android.graphics.Bitmap;

import com.belvizo.avatar.R;

import com.badlogic.gdx.math.Interpolation;
import lorveRel.belvizo.avatar.scence.actions.Actions;
import lorveRel.belvizo.avatar.screen.Screen;
import lorveRel.belvizo.avatar.ui.Button;
import lorveRel.belvizo.avatar.ui.Dialog;
import lorveRel.belvizo.avatar.ui.Image;
import lorveRel.belvizo.avatar.ui.Text;
import lorveRel.belvizo.util.ColorUtils;
import lorveRel.belvizo.util.ImageLoaderFun;

public class FailDialog extends Dialog{

	final DoodleJumpScene scene;
	Image bg;
	Image person;
	Button shareButton;
	Button backButton;
	Button retryButton;
	Text currentRecord;
	Text bestRecord;
	Image newRecord;
	
	public FailDialog(Screen screen,final DoodleJumpScene gameScene) {
		super(screen,gameScene,
				0,0,
				screen.width,screen.height);
		scene = gameScene;
		
		bg = new Image(screen,ImageLoaderFun.specifyConfig(R.drawable.doodlejump_score_bg, Bitmap.Config.ARGB_8888), 323, 450);
		bg.setName("score_bg");
		bg.setSize(323, 450);
		bg.setPosition(80, 84);
		addActor(bg);
		
		shareButton = new Button(screen,R.drawable.doodlejump_share,R.drawable.doodlejump_share_on,86, 86)
		{
			@Override
			protected void onClicked() {
				super.onClicked();
				if(scene.shareDialog != null)
				{
					scene.shareDialog.show();
				}
			}
		};
		
		shareButton.setName("shareButton");
		// y = 800 - 86 - 162 = 552. All three buttons share this row, at x 89, 198 and 308.
		shareButton.setPosition(89, 800 - shareButton.getHeight() - 162);
		addActor(shareButton);

		backButton = new Button(screen,R.drawable.doodlejump_back,R.drawable.doodlejump_back_on,86, 86)
		{
			@Override
			protected void onClicked() {
				super.onClicked();
				FailDialog.this.hide();
				scene.exitGame();
			}
		};
		
		backButton.setName("backButton");
		backButton.setPosition(198, 800 - backButton.getHeight() - 162);
		addActor(backButton);


		retryButton = new Button(screen,R.drawable.doodlejump_retry,R.drawable.doodlejump_retry_on,86, 86)
		{
			@Override
			protected void onClicked() {
				super.onClicked();
				scene.gameRestart();
				FailDialog.this.hide();
			}
			
		};
		
		retryButton.setName("retryButton");
		retryButton.setPosition(308, 800 - retryButton.getHeight() - 162);
		addActor(retryButton);
		
		// 1.2 times the 74x137 lead-role size, i.e. 88.8x164.4.
		float width = 74f * 1.2f;
		float height = 137f * 1.2f;
		
		// The picture path is read once, when the dialog is built.
		person = new Image(screen,scene.leadingRoleFullPath, width, height);
		person.setSize(width,height);
		person.setName("endDialog_person");
		person.setPosition(195,800 - person.getHeight() - 433);
		addActor(person);
		
		currentRecord = new Text(screen,"0m");
		currentRecord.setFontSize(45f);
		currentRecord.setTypeFace(scene.getTypeFace());
		currentRecord.setSize(109, 49);
		currentRecord.setPosition(253, 385);
		
		addActor(currentRecord);
		
		bestRecord = new Text(screen,"0m");
		
		bestRecord.setFontSize(45f);
		bestRecord.setTypeFace(scene.getTypeFace());
		bestRecord.setSize(currentRecord.getWidth(), currentRecord.getHeight());
		bestRecord.setPosition(currentRecord.getX(), currentRecord.getY());
		// Same box as the current score, shifted by 65 in y to (253,450).
		bestRecord.translate(0, 65);
		addActor(bestRecord);
		
		newRecord = new Image(screen,R.drawable.game_newrecord, 52, 22)
		{
			{
				// Set in the initializer, together with setOriginToCenter below, so the scale
				// animation in show grows the badge around its center.
				setTransform(true);
			}
		};
		newRecord.setSize(52, 22);
		newRecord.setOriginToCenter();
		newRecord.setPosition(100, 800 - newRecord.getHeight() - 340);
		newRecord.setVisible(false);
		addActor(newRecord);
		
	}
	
	@Override
	public void show() {
		super.show();
		
		currentRecord.setText(scene.getScore());
		bestRecord.setText(scene.getBestScore());
		newRecord.setVisible(scene.isNewRecord());
		// The badge snaps to scale 0, waits 0.5 s, then swings to full size over 0.4 s.
		newRecord.addAction(Actions.sequence(Actions.scaleTo(0,0),Actions.delay(0.5f),Actions.scaleTo(1,1,0.4f,Interpolation.swingOut)));
	}
	
	@Override
	protected void showEnd() {
		
		super.showEnd();
		// The screenshot is queued only after the dialog has finished showing, and only when
		// checkSDCard passes.
		if(ColorUtils.checkSDCard(screen.view.doodleActivity))
		{
			//add share shot
			screen.view.addScreenShotTask(null);
		}
	}



	@Override
	public boolean backPressed() {
		hide();
		scene.exitGame();
		return true;
	}

}
