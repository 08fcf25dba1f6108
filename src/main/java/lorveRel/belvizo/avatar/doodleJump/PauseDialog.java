/*
 * Shows a full-screen pause menu with a sound toggle, an exit button and a resume button. show
 * hides the scene's pause button and re-reads the sound state, and hide brings the pause button
 * back. Resume and the back key both go through gameScene.askResume, which hides this dialog when
 * the scene accepts. Exit calls super_hide, so the pause button is not restored before exitGame.
 */
package lorveRel.belvizo.avatar.doodleJump;

import com.belvizo.avatar.R;

import lorveRel.belvizo.avatar.screen.Screen;
import lorveRel.belvizo.avatar.ui.Button;
import lorveRel.belvizo.avatar.ui.Dialog;
import lorveRel.belvizo.util.SoundPlayer;

public class PauseDialog extends Dialog{

	final DoodleJumpScene gameScene;
	
	Button.CheckButton musicButton;
	Button.CheckButton soundButton;
	Button exitButton;
	Button resumeButton;
	public PauseDialog(Screen screen,final DoodleJumpScene gameScene) {
		super(screen,gameScene,
				0,0,
				screen.width,screen.height);
		setSize(screen.width,screen.height);
		setClipArea(0, 0, getWidth(), getHeight());
		this.gameScene = gameScene;
		
		final SoundPlayer soundPlayer = 
			screen.view.doodleActivity.getSoundPlayer();
		
		final int width = 300, height = 91;
		
		soundButton = new Button.CheckButton(screen,R.drawable.game_setting_sound_on,R.drawable.game_setting_sound_off,width, height)
		{
			{
				setPosition(90,800 - getHeight() - 469);
				setIsPressScale(false);
				setName("pause_soundButton");
			}
			@Override
			public void checkedChanged() {
				// changeSoundOn toggles the player's sound, and its result sets the checked image,
				// so the button matches the real state.
				setCheckedIm(soundPlayer.changeSoundOn());
			}
		};
		
		exitButton = new Button(screen,R.drawable.game_exit,R.drawable.game_exit_on,width, 92)
		{
			{
				setPosition(90,800 - getHeight() - 354);
				setName("pause_exitButton");
			}
			@Override
			public void onClicked() {
				
				super_hide();
				gameScene.exitGame();
			}
		};
		
		resumeButton = new Button(screen,R.drawable.game_resume,R.drawable.game_resum_on,width, 92)
		{
			{
				setPosition(90,800 - getHeight() - 240);
				setName("pause_resumeButton");
			}
			@Override
			public void onClicked() {
				// Goes through the scene, so the base resume logic decides, and the scene calls
				// hide only on success.
				gameScene.askResume();
			}
		};
		
		
		addActor(musicButton);
		addActor(soundButton);
		addActor(exitButton);
		addActor(resumeButton);
	}
	
	// hides the dialog without showing the scene's pause button again
	private void super_hide()
	{
		super.hide();
	}
	@Override
	public boolean backPressed() {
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
		
		SoundPlayer soundPlayer = 
			screen.view.doodleActivity.getSoundPlayer();
		
		// Read on every show, because the sound state can change while the dialog is closed.
		soundButton.setCheckedIm(soundPlayer.isSoundOn());
	}

	
	
}
