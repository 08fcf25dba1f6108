/*
 * Full-screen overlay for the space-jump game, holding a running time readout, a pause button and
 * three dialogs (paused, fail, success); the timer is visible from the start and the rest are
 * added hidden. The scene drives it through gameStart, setTimeUsed,
 * runningToPaused/pausedToRunning and gameEnded. The pause button reports back through askPaused.
 * gameRestart clears the readout, hides the button and resets the scene.
 */
package lorveRel.belvizo.avatar.gameSpaceJump;

import android.graphics.Typeface;

import com.belvizo.avatar.R;

import lorveRel.belvizo.avatar.scence.Group;
import lorveRel.belvizo.avatar.screen.Screen;
import lorveRel.belvizo.avatar.ui.Button;
import lorveRel.belvizo.avatar.ui.Text;

import java.text.DecimalFormat;

public class SpaceJumpUI extends Group{
	
	final SpaceJumpScene spaceJump;
	Text timeUsed;
	DecimalFormat timeUsedFormat;
	PauseButton pauseButton;
	PausedDialog pausedDialog;
	EndDialog.FailDialog failDialog;
	EndDialog.SuccessDialog successDialog;
	private Typeface typeFace;
	
	public class PauseButton extends Button{

		public PauseButton(Screen screen) {
			super(screen, R.drawable.space_stop, 70, 70);
		}

		@Override
		protected void onClicked() {
			super.onClicked();
			spaceJump.askPaused();
		}
		
	}
	
	public SpaceJumpUI(Screen screen, SpaceJumpScene spaceJump) {
		super(screen);
		
		// With CHILDRENONLY, Actor.onDown returns null for the group itself, so only its children
		// can be hit.
		setTouchable(CHILDRENONLY);
		setSize(screen.width, screen.height);
		this.spaceJump = spaceJump;
		
		timeUsed = new Text(screen, "0.00\"") {
			@Override
			public void update(float deltaTime) {
				super.update(deltaTime);
				// Marks the whole text dirty on every update so each new time value gets
				// repainted.
				markDirty();
			}
		};
		timeUsed.setPosition(331, 0);
		// Width is 480 - 331 = 149, so the readout spans x 331 to 480.
		timeUsed.setSize(480 - timeUsed.getX(), 55);
		timeUsed.setFontSize(45);
		timeUsed.setTypeFace(getTypeFace());

		this.timeUsedFormat = new DecimalFormat("0.00");
		addActor(timeUsed);
		
		this.pauseButton = new PauseButton(screen);
		pauseButton.setVisible(false);
		addActor(pauseButton);
		this.pausedDialog = new PausedDialog(screen, this);
		pausedDialog.setVisible(false);
		addActor(pausedDialog);
		this.failDialog = new EndDialog.FailDialog(screen, this);
		failDialog.setVisible(false);
		addActor(failDialog);
		this.successDialog = new EndDialog.SuccessDialog(screen, this);
		successDialog.setVisible(false);
		addActor(successDialog);
	}

	public Typeface getTypeFace() {
		// Loaded from assets on first use and cached, so every caller shares one Typeface.
		if(typeFace == null){
			typeFace = Typeface.createFromAsset(screen.view.doodleActivity.getAssets(), "fonts/MontereyFLF.ttf");
		}
		return typeFace;
	}

	public String getBestRecord(){
		float bestRecord = spaceJump.getBestRecord();
		// A best record of 0 or less shows as 0.00"; otherwise, for example, 3.5 becomes 3.50".
		return bestRecord > 0? timeUsedFormat.format(bestRecord) +"\"" : "0.00\""; 
	}
	
	public String getRecord(){
		return timeUsedFormat.format(spaceJump.getRecord())+"\"";
	}
	
	public void gameRestart(){
		timeUsed.setText("0.00\"");
		pauseButton.setVisible(false);
		spaceJump.reset();
	}

	protected void pausedToRunning() {
		this.pausedDialog.hide();
	}

	protected void runningToPaused() {
		this.pausedDialog.show();
	}

	public void gameStart() {
		pauseButton.setVisible(true);
	}

	public void gameEnded(SpaceJumpScene spaceJump) {
		pauseButton.setVisible(false);
		final int gameState = spaceJump.getGameState();
		// State 2 opens the fail dialog and state 3 the success dialog; any other state only hides
		// the pause button.
		switch (gameState) {
		case 2:
			failDialog.show(1);
			break;
		case 3:
			successDialog.show(0.4f);
		default:
			break;
		}
	}

	public void setTimeUsed(float timeUse) {
		timeUsed.setText(timeUsedFormat.format(timeUse) + "\"");
	}
}
