/*
 * Full-screen pause overlay for BirdGameScene with a sound toggle, an exit button and a resume
 * button. Showing it hides the scene's pause button and syncs the sound icon with the player, and
 * hiding it restores the button.
 */
package lorveRel.belvizo.avatar.birdGame;

import com.belvizo.avatar.R;

import lorveRel.belvizo.avatar.screen.Screen;
import lorveRel.belvizo.avatar.ui.Button;
import lorveRel.belvizo.avatar.ui.Dialog;
import lorveRel.belvizo.util.SoundPlayer;

public class PausedDialog extends Dialog{

	final BirdGameScene gameScene;
	Button.CheckButton  soundButton;
	Button  exitButton;
	Button resumeButton;
	public PausedDialog(Screen screen, final BirdGameScene gameScene) {
		super(screen, gameScene, 0f, 0f, screen.width, screen.height);
		setSize(screen.width, screen.height);
		setClipArea(0, 0, getWidth(), getHeight());
		
		this.gameScene = gameScene;
		
		final SoundPlayer soundPlayer = screen.view.doodleActivity.getSoundPlayer();
		
		soundButton = new Button.CheckButton(screen, R.drawable.game_setting_sound_on, R.drawable.game_setting_sound_off, 300, 91) {
			{
				setPosition(90f, 800f-getHeight()-469f);
				setIsPressScale(false);
				setName("pause_soundButton");
			}

			@Override
			public void checkedChanged() {
				// The icon follows the value returned by changeSoundOn.
				setCheckedIm(soundPlayer.changeSoundOn());
			}
		};
		
		exitButton = new Button(screen,  R.drawable.game_exit, R.drawable.game_exit_on, 300f, 92f) {
			{
				setPosition(90f, 800f-getHeight()-354f);
				setName("pause_exitButton");
			}

			@Override
			public void onClicked() {
				// Hides through super_hide, which skips the overridden hide, so the pause button
				// is not shown again before the game exits.
				PausedDialog.this.super_hide();
				gameScene.exitGame();
			}
		};
		
		resumeButton = new Button(screen, R.drawable.game_resume, R.drawable.game_resum_on, 300f, 92f) {
			{
				setPosition(90f, 800f-getHeight()-240f);
				setName("pause_resumeButton");
			}

			@Override
			public void onClicked() {
				// The dialog is hidden by BirdGameScene.askResume, and only when the resume is
				// accepted.
				gameScene.askResume();
			}
		};
		
		addActor(soundButton);
		addActor(exitButton);
		addActor(resumeButton);
	}
	
	private void super_hide(){
		super.hide();
	}
	@Override
	public boolean backPressed() {
		// Back acts like the resume button.
		gameScene.askResume();
		return true;
	}
	
	@Override
	public void hide() {
		super.hide();
		gameScene.pauseButton.setVisible(true);
	}
	@Override	
	public void show() {
		super.show();
		gameScene.pauseButton.setVisible(false);
		SoundPlayer player = screen.view.doodleActivity.getSoundPlayer();
		soundButton.setCheckedIm(player.isSoundOn());
	}
}
