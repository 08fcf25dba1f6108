/*
 * Runs the jumping game screen. The constructor builds the background, world, score text, pause
 * button, both dialogs, a blinking tap-to-start tip and, while the lesson is unfinished, a
 * full-screen lesson overlay, then resets. A tap on the scene itself starts the game, and the
 * world reports score changes through scoreChanged. When the game ends, the best score is saved in
 * the activity's private SharedPreferences and the fail dialog is shown, which reads the score,
 * best score and record flag back from this scene. Lesson completion is kept in the same
 * preferences, so later launches skip the overlay.
 */
package lorveRel.belvizo.avatar.doodleJump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;

import com.belvizo.avatar.R;

import lorveRel.belvizo.avatar.gameSpaceJump.GameScene;
import lorveRel.belvizo.avatar.gameSpaceJump.GameShareDialog;
import lorveRel.belvizo.avatar.math.MathUtils;
import lorveRel.belvizo.avatar.scence.Actor;
import lorveRel.belvizo.avatar.scence.actions.Actions;
import lorveRel.belvizo.avatar.screen.Screen;
import lorveRel.belvizo.avatar.ui.Button;
import lorveRel.belvizo.avatar.ui.Image;
import lorveRel.belvizo.avatar.ui.Text;
import lorveRel.belvizo.util.ImageLoaderFun;
import lorveRel.belvizo.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.FileOutputStream;

public class DoodleJumpScene extends GameScene{

	/**
	 * Sound asset paths; all are registered in the constructor, and world objects play them
	 * through playSound, e.g. thunderSound when the black cloud is hit.
	 */
	public final String failSound1 = "sounds/doodleJump/doodleJumpFail1.ogg";
	public final String failSound2 = "sounds/doodleJump/doodleJumpFail2.ogg";
	public final String platformBreakSound1 = "sounds/doodleJump/doodleJumpPlatformBreak1.ogg";
	public final String platformBreakSound2 = "sounds/doodleJump/doodleJumpPlatformBreak2.ogg";
	public final String platformStepSound1 = "sounds/doodleJump/doodleJumpStepPlatform1.ogg";
	public final String platformStepSound2 = "sounds/doodleJump/doodleJumpStepPlatform2.ogg";
	public final String stringSound = "sounds/doodleJump/doodleJumpString.ogg";
	public final String thunderSound = "sounds/doodleJump/doodleJumpThunder.ogg";
	Image bg;
	
	World world;
	PauseDialog pauseDialog;
	FailDialog failDialog;
	Image lessonImage;
	public final Button pauseButton;
	Text tapTip;

	Typeface typeFace;
	Typeface lessTypeFace;
	
	private static final String highScoreKey = "DoodleJumpRecord";
	private static final String lessonStateKey = "LessonState";
	private Text scoreText;
	
	public DoodleJumpScene(Screen screen,String portraitTmpPath) {
		super(screen,portraitTmpPath);
		keepOnWhenRunning = true;
		setSize(screen.width, screen.height);
		
		bg = new Image(
				screen,ImageLoaderFun.specifyConfig(R.drawable.doodlejump_bg, Bitmap.Config.RGB_565),
				screen.width,screen.height);
		bg.setSize(screen.width, screen.height);
		bg.setTouchable(-1);
		
		pauseButton = 
			new Button
			(screen,R.drawable.doodlejump_pause,73, 77)
		{
			@Override
			public void onClicked() {
				super.onClicked();
				
				askPaused();
			}
		};
		// y = 800 - 77 - 703 = 20. The button stays hidden until gameStart.
		pauseButton.setPosition(26f, 800f - pauseButton.getHeight() - 703f);
		pauseButton.setVisible(false);
		
		typeFace = 
			Typeface.createFromAsset(
				screen.view.doodleActivity.getAssets(), "fonts/Birdy Game.ttf");
		
		lessTypeFace = 
			Typeface.createFromAsset(
				screen.view.doodleActivity.getAssets(), "fonts/doodle_jump_lesson.ttf");
		
		scoreText = new Text(screen,"0m");
		scoreText.setPosition(331f, 0);
		// Stretches the score text from x=331 to 480, a width of 149.
		scoreText.setSize(480f - scoreText.getX(),55f);
		scoreText.setTouchable(-1);
		scoreText.setFontSize(45f);
		scoreText.setTypeFace(getTypeFace());
		delayToResumeTip = setDelayToResume(typeFace,null);
		
		pauseDialog = 
			new PauseDialog(screen, this);
		pauseDialog.setVisible(false);
		
		failDialog = 
			new FailDialog(screen, this);
		failDialog.setVisible(false);
		
		world = new World(screen,this);
		
		constructTapTip(screen);
		constructLessonGroup(screen);
		
		addActor(bg);
		addActor(world);
		addActor(scoreText);
		addActor(delayToResumeTip);
		addActor(pauseButton);
		addActor(pauseDialog);
		addActor(failDialog);
		addActor(shareDialog = new GameShareDialog(screen, this));
		addActor(tapTip);
		addActor(lessonImage);
		allActorAdded(true);
		
		// reset runs only after the world, tap tip and lesson image exist, because it shows the
		// tip and overlay and resets the world.
		reset();
		
		setClipChildren(false);
		
		registerSound(failSound1,
				failSound2,
				platformBreakSound1,
				platformBreakSound2,
				platformStepSound1,
				platformStepSound2,
				stringSound,
				thunderSound);
	}

	private void constructTapTip(Screen screen)
	{
		tapTip = new Text(screen,"TAP TO START");
		tapTip.setTypeFace(typeFace);
		tapTip.setFontSize(45f);
		tapTip.setPosition(0, 300);
		tapTip.setSize(480f, 100);
		tapTip.setVisible(false);
		// Blink loop: fade out over 0.3 s, hold 0.3 s, fade in over 0.3 s, hold 0.3 s, so 1.2 s
		// per cycle.
		tapTip.addAction(
				Actions.forever
				(Actions.sequence(
						Actions.alpha(0,0.3f),
						Actions.delay(0.3f),
						Actions.alpha(1,0.3f),
						Actions.delay(0.3f))));
		tapTip.setTouchable(-1);
	}
	
	boolean showLesson = true;
	private void constructLessonGroup(Screen screen)
	{
		// Once the lesson is completed, lessonImage stays null; gameStart and reset check for
		// that.
		showLesson = !isLessonCompleted();
		
		if(showLesson)
		{
			lessonImage = new Image
				(screen,ImageLoaderFun.specifyConfig(R.drawable.doodlejump_teach, Bitmap.Config.ARGB_4444), screen.width, screen.height)
			{
				@Override
				public Actor onDown(float x, float y) {
					// Any touch the overlay accepts hides it, and the hit actor is still returned
					// so normal touch handling continues.
					Actor r = super.onDown(x, y);
					if(r != null)
					{
						lessonImage.setVisible(false);
					}
					return r;
				}
				
			};
			lessonImage.setSize(screen.width, screen.height);
		}
	}
	
	@Override
	protected void refreshLeadingRoleFile(File file) {
		LeadRoleInfo info = new LeadRoleInfo();
		info.leadRoleWidth = 74;
		info.leadRoleHeight = 137;
		
		info.resId = R.drawable.doodlejump_coat;
		info.resWidth = 74;
		info.resHeight = 74;
		
		info.resOffsetX = 0;
		info.resOffsetY = 63;
		
		info.maskWidth = 89;
		info.maskHeight = 89;
		info.maskOffsetX = -8;
		info.maskOffsetY = 0;
		
		info.bgColor = 0;
		Bitmap bitmap = getLeadingRole(info);
		
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
			bitmap.recycle();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean askPaused() {
		// The pause dialog opens only if the base class accepted the pause, and the result is
		// passed on to the caller.
		boolean r = super.askPaused();
		if(r)
		{
			pauseDialog.show();
		}
		return r;
	}

	@Override
	public boolean askResume() {
		boolean r = super.askResume();
		if(r)
		{
			pauseDialog.hide();
		}
		return r;
	}

	protected void personDie()
	{
		// gameEnd runs first, then one of the two fail sounds is picked at random.
		gameEnd(false);
		if(MathUtils.nextBoolean())
		{
			playSound(this.failSound1);
		}
		else
		{
			playSound(this.failSound2);
		}
	}
	
	private boolean isNewRecord = false;
	@Override
	protected void gameEnd(boolean vectory) {
		// Set before the base gameEnd call, so that call already sees the 200 value.
		adDelayShowTime = 200;
		super.gameEnd(vectory);
		
		int score = world.getScore();
		
		// Must be stored before failDialog.show, which reads it through isNewRecord().
		isNewRecord = updateRecord(score);
		
		failDialog.show();
		Log.fd("DoodleJumpGamePlay", "score", Integer.toString(score));
	}

	@Override
	public Actor onDown(float x, float y) {
		Actor le = super.onDown(x, y);
		// The result equals this scene only when no child actor took the touch.
		if(le == this)
		{
			// a tap on the scene itself starts a game that is not yet running
			if(getGameState() == 0)
			{
				gameStart();
			}
		}
		return le;
	}
	
	
	public Typeface getTypeFace()
	{
		return typeFace;
	}
	
	@Override
	public void gameStart() {
		super.gameStart();
		tapTip.setVisible(false);
		// The lesson overlay is hidden only when the base gameStart actually moved the state to 1.
		if(lessonImage != null && lessonImage.isVisible() && getGameState() == 1)
		{
			lessonImage.setVisible(false);
		}
		pauseButton.setVisible(true);
	}

	public void gameRestart()
	{
		// Restores the start screen: world reset, tap tip shown again, score text back to "0m",
		// and the pause button hidden until the next start.
		reset();
		
		scoreText.setText("0m");
		pauseButton.setVisible(false);
	}
	
	

	public boolean isNewRecord() {
		return isNewRecord;
	}

	public String getScore()
	{
		// Returns the displayed text, e.g. "12m", which the fail dialog shows as it is.
		return scoreText.getText();
	}
	
	public String getBestScore()
	{
		int score = getBestRecord();
		// -1 means no stored record, so it is shown as "0m".
		if(score < 0)
		{
			score = 0;
		}
		return score+"m";
	}
	/**
	 * @param score
	 * @return true indicates score is new Record
	 */
	private boolean updateRecord(int score)
	{
		boolean isNew = false;
		Activity activity = screen.view.doodleActivity;
		SharedPreferences pre = activity.getPreferences(Context.MODE_PRIVATE);
		
		int exrecord = pre.getInt(highScoreKey,-1);
		
		// With no stored record, the first finished game always counts as new, even with a score
		// of 0. A tie does not: with a stored 50, a score of 50 returns false and 51 returns true.
		if(exrecord < 0 || exrecord < score)
		{
			exrecord = score;
			SharedPreferences.Editor editor = pre.edit();
			editor.putInt(highScoreKey, exrecord);
			editor.commit();
			isNew = true;
		}
		
		return isNew;
	}
	
	/**
	 * @return -1 indicate no record
	 */
	private int getBestRecord()
	{
		Activity activity = screen.view.doodleActivity;
		SharedPreferences pre = activity.getPreferences(Context.MODE_PRIVATE);
		int exrecord = pre.getInt(highScoreKey,-1);
		
		return exrecord;
	}
	public void scoreChanged(int score)
	{
			// Formats the score in metres, e.g. 37 becomes "37m".
			scoreText.setText(score+"m");
	}
	
	
	public void lessonCompleted()
	{
		// Clearing the flag stops later resets from showing the overlay, and the saved key keeps
		// the next constructor from creating it.
		showLesson = false;
		Activity activity = screen.view.doodleActivity;
		SharedPreferences pre = activity.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pre.edit();
		editor.putBoolean(lessonStateKey, true);
		editor.commit();
	}
	
	public boolean isLessonCompleted()
	{
		Activity activity = screen.view.doodleActivity;
		SharedPreferences pre = activity.getPreferences(Context.MODE_PRIVATE);
		boolean isCompleted = pre.getBoolean(lessonStateKey, false);
		return isCompleted;
	}

	@Override
	public void reset() {
		super.reset();
		// The base reset runs before the world is reset.
		world.reset();
		tapTip.setVisible(true);
		if(showLesson && lessonImage != null)
		{
			lessonImage.setVisible(true);
		}
	}
}
