/*
 * Runs a side-scrolling tap-to-fly game: a bird falls under gravity, each tap during play gives it
 * an upward velocity, and three recycled obstacle pairs with random gaps scroll past. The scene
 * drives the game state (0 waiting for the first tap, 1 playing) through onDown, gameStart,
 * gameEnd and reset, and the inner World, Bird and TotemPair read that state every frame through
 * getGameState. Bird moves right in world coordinates and pushes the whole World left once it
 * passes a fixed screen x, so the obstacles appear to scroll. World tests collisions every frame,
 * and TotemPair awards a point once the bird's center passes its own. A loss stores the best score
 * in the activity's preferences and opens FailDialog.
 */
package lorveRel.belvizo.avatar.birdGame;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.belvizo.avatar.R;

import lorveRel.belvizo.avatar.gameSpaceJump.GameScene;
import lorveRel.belvizo.avatar.gameSpaceJump.GameShareDialog;
import com.badlogic.gdx.math.Interpolation;
import lorveRel.belvizo.avatar.math.MathUtils;
import lorveRel.belvizo.avatar.math.Vector2;
import lorveRel.belvizo.avatar.scence.Actor;
import lorveRel.belvizo.avatar.scence.Group;
import lorveRel.belvizo.avatar.scence.actions.Action;
import lorveRel.belvizo.avatar.scence.actions.Actions;
import lorveRel.belvizo.avatar.screen.Screen;
import lorveRel.belvizo.avatar.ui.Button;
import lorveRel.belvizo.avatar.ui.Dialog;
import lorveRel.belvizo.avatar.ui.Image;
import lorveRel.belvizo.avatar.ui.Scene;
import lorveRel.belvizo.avatar.ui.Text;
import lorveRel.belvizo.util.BitMapManager;
import lorveRel.belvizo.util.ColorUtils;
import lorveRel.belvizo.util.ImageLoaderFun;
import lorveRel.belvizo.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class BirdGameScene extends GameScene{
	final String hit1 = "sounds/birdGame/birdGameHit1.ogg";
	final String hit2 = "sounds/birdGame/birdGameHit2.ogg";
	final String jumpUp = "sounds/birdGame/birdGameJumpUp.ogg";
	
	/**
	 * Preferences key for the best score; when no entry exists, reads fall back to -1.
	 */
	private static final String highScoreKey = "BirdGameRecord";
	
	Image bg;
	Image readyBird, readyTip, readyGo;
	Group finger;
	
	World world;
	Typeface typeFace;
	Text scoreText;
	FailDialog failDialog;
	PausedDialog pausedDialog;
	Button pauseButton;
	public BirdGameScene(final Screen screen, String portraitpath) {
		super(screen, portraitpath);
		
		bg = new Image(screen, ImageLoaderFun.specifyConfig(R.drawable.birdgame_bg, Bitmap.Config.RGB_565), screen.width, screen.height);
		
		readyBird = new Image(screen, R.drawable.birdgame_chopper_g, 107f, 128f);
		readyBird.setSize(107f, 128f);
		// Layout uses an 800-high design space measured from the bottom, so the top y is 800 -
		// height - offset; here that is 800 - 128 - 398 = 274.
		readyBird.setPosition(183f, 800f-readyBird.getHeight()-398f);
		
		readyTip = new Image(screen, R.drawable.birdgame_ready, 214f, 42f);
		readyTip.setSize(214f, 42f);
		readyTip.setPosition(143f, 800f-readyTip.getHeight()-618f);
		
		readyGo = new Image(screen, R.drawable.birdgame_go, 94f, 42f);
		readyGo.setSize(94f, 42f);
		readyGo.setPosition(197f, 800f-readyGo.getHeight()-618f);
		readyGo.setVisible(false);
		
		final Image finger1 = new Image(screen, R.drawable.birdgame_finger, 64f, 117f);
		finger1.setSize(64f, 117f);
		finger1.setPosition(218f, 800f-finger1.getHeight()-236f);
		finger1.setVisible(false);
		
		final Image finger2 = new Image(screen, R.drawable.birdgame_finger2, 64f, 117f);
		finger2.setSize(64f, 117f);
		finger2.setPosition(218f, 800f-finger2.getHeight()-236f);
		
		finger = new Group(screen);
		finger.setTouchable(-1);
		// alternate the two finger frames forever
		finger.addAction(Actions.repeat(-1, 
				Actions.sequence(Actions.delay(0.3f), new Action() {
					
					@Override
					public boolean act(float delta) {
						finger1.setVisible(true);
						finger2.setVisible(false);
						return true;
					}
				}, Actions.delay(0.3f), new Action() {
					
					@Override
					public boolean act(float delta) {
						finger1.setVisible(false);
						finger2.setVisible(true);
						return true;
					}
				})));
		finger.addActor(finger1);
		finger.addActor(finger2);
		
		// Shared by the in-game score, the resume countdown and the FailDialog texts.
		typeFace = Typeface.createFromAsset(screen.view.doodleActivity.getAssets(), "fonts/Birdy Game.ttf");
		scoreText = new Text(screen, "0");
		scoreText.setFontSize(52f);
		scoreText.setPosition(0, 22f);
		scoreText.setSize(480f, 42f);
		scoreText.setTypeFace(typeFace);
		
		world = new World(screen);
		delayToResumeTip = setDelayToResume(typeFace, null);
		
		// Built after typeFace is assigned because the FailDialog constructor reads typeFace for
		// its score texts.
		failDialog = new FailDialog(screen);
		failDialog.setVisible(false);
		
		pauseButton = new Button(screen, R.drawable.doodlejump_pause, 73f, 77f) {
			public void onClicked() {
				super.onClicked();
				BirdGameScene.this.askPaused();
			}
		};
		pauseButton.setPosition(26f, 800f-pauseButton.getHeight()-703f);
		pauseButton.setVisible(false);
		
		pausedDialog = new PausedDialog(screen, this);
		pausedDialog.setVisible(false);
		
		addActor(bg);
		addActor(world);
		addActor(readyBird);
		addActor(readyTip);
		addActor(readyGo);
		addActor(finger);
		addActor(scoreText);
		addActor(delayToResumeTip);
		addActor(pauseButton);
		addActor(pausedDialog);
		addActor(failDialog);
		shareDialog = new GameShareDialog(screen, this);
		addActor(shareDialog);
		
		allActorAdded(true);
		
		registerSound(hit1, hit2, jumpUp);
	}
	
	@Override
	protected void refreshLeadingRoleFile(File file) {
		LeadRoleInfo info = new LeadRoleInfo();
		info.leadRoleWidth = 107;
		info.leadRoleHeight = 112;
		info.resId = R.drawable.birdgame_chopper;
		info.resWidth = 107;
		info.resHeight = 112;
		info.resOffsetX = 0;
		info.resOffsetY = 0;
		info.maskWidth = 89;
		info.maskHeight = 89;
		info.maskOffsetX = 26;
		info.maskOffsetY = 17;
		info.bgColor = Color.parseColor("#acacc4");
		
		Bitmap bitmap = super.getLeadingRole(info);
		
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(file);
			// PNG is lossless, so the quality value of 90 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
			bitmap.recycle();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	@Override
	public Actor onDown(float x, float y) {
		Actor actor =  super.onDown(x, y);
		if(actor!=null){
			int state = getGameState();
			// 0: waiting for the first tap, 1: playing
			if(state==0){
				gameStart();
			}
			
			if(state==1){
				world.bird.jumpUp();
			}
		}
		return actor;
	}
	@Override
	public void gameStart() {
		super.gameStart();
		
		world.gameStart();
		pauseButton.setVisible(true);
		finger.setVisible(false);
		readyTip.setVisible(false);
		readyGo.setVisible(true);
		readyBird.setVisible(false);
		readyGo.addAction(Actions.sequence(Actions.delay(1f), Actions.visible(false)));
	}
	@Override
	public void gameEnd(boolean success) {
		if(getGameState()==1){

			adDelayShowTime = 600L;
			super.gameEnd(success);
			if(!success){

				int score = world.score;
				boolean updated = updateRecord(score);
				failDialog.setContent(score,getBestRecord(), updated);
				failDialog.show(0.5f);
				
				Log.fd("BirdGamePlay", "score", ""+score);
			}
		}
	}
	
	/**
	 * Writes the score when no record exists (-1) or the score beats it, and returns true only
	 * then. Example: stored 5 and score 5 gives false; score 6 writes 6 and gives true. The first
	 * finished round always sets a record, even at 0.
	 */
	private boolean updateRecord(int score){
		boolean updateRecord = false;
		Activity activity = screen.view.doodleActivity;
		SharedPreferences sharePref = activity.getPreferences(Context.MODE_PRIVATE);
		int bestScore = sharePref.getInt(highScoreKey, -1);
		if(bestScore<0 || bestScore<score){
			bestScore = score;
			SharedPreferences.Editor edit = sharePref.edit();
			edit.putInt(highScoreKey, bestScore);
			edit.commit();
			updateRecord = true;
		}
		return updateRecord;
	}
	
	/**
	 * Returns -1 when no round has been recorded; setContent shows that as 0.
	 */
	private int getBestRecord() {
		Activity activity = screen.view.doodleActivity;
		SharedPreferences sharePref = activity.getPreferences(Context.MODE_PRIVATE);
		int bestScore = sharePref.getInt(highScoreKey, -1);
		return bestScore;
	}
	@Override
	public void reset() {
		super.reset();
		
		pauseButton.setVisible(false);
		readyBird.setVisible(true);
		readyTip.setVisible(true);
		finger.setVisible(true);
		
		scoreText.setText("0");
		world.reset();
	}
	
	@Override
	public boolean askPaused() {
		boolean res= super.askPaused();
		if(res){
			pausedDialog.show();
		}
		return res;
	}
	@Override
	public boolean askResume() {
		boolean res = super.askResume();
		if(res){
			pausedDialog.hide();
			world.gameResume();
		}
		return res;
	}
	
	/**
	 * Full-screen end-of-round panel; it uses the same bottom-based layout, except for the two
	 * texts, which are placed from the top.
	 */
	public class FailDialog extends Dialog{
		Image bg, portrait, newRecord;
		Button shareButton, retryButton, backButton;
		Text scoreText,bestText;
		public FailDialog(Screen screen) {
			super(screen, BirdGameScene.this, 0, 0, screen.width, screen.height);
			
			bg = new Image(screen, R.drawable.birdgame_score_bg, 318f, 444f);
			bg.setSize(318f, 444f);
			bg.setPosition(81f, 800f-bg.getHeight()-254f);
			
			portrait = new Image(screen, leadingRoleFullPath, 107f, 112f);
			portrait.setSize(107f, 112f);
			portrait.setPosition(186f, 800f-portrait.getHeight()-464f);
			
			shareButton = new Button(screen, R.drawable.birdgame_share, R.drawable.birdgame_share_on, 86f, 86f) {
				public void onClicked() {
					super.onClicked();
					BirdGameScene.this.shareDialog.show();
				}
			};
			shareButton.setPosition(89f, 800f-shareButton.getHeight()-144f);
			
			backButton = new Button(screen, R.drawable.birdgame_back, R.drawable.birdgame_back_on, 87f, 86f) {
				public void onClicked() {
					super.onClicked();
					FailDialog.this.hide();
					BirdGameScene.this.exitGame();
				}
			};
			backButton.setPosition(198f, 800f-backButton.getHeight()-144f);
			
			retryButton = new Button(screen, R.drawable.birdgame_retry, R.drawable.birdgame_retry_on, 86f, 86f) {
				public void onClicked() {
					super.onClicked();
					FailDialog.this.hide();
					BirdGameScene.this.reset();
				}
			};
			retryButton.setPosition(308f, 800f-retryButton.getHeight()-144f);
			
			scoreText = new Text(screen, "0");
			scoreText.setFontSize(50f);
			scoreText.setTypeFace(typeFace);
			scoreText.setPosition(276f, 406f);
			scoreText.setSize(84f, 45f);
			
			bestText = new Text(screen, "0");
			bestText.setFontSize(50f);
			bestText.setTypeFace(typeFace);
			bestText.setPosition(276f, 472f);
			bestText.setSize(84f, 45f);
			
			// Transform is enabled at construction so the scaleTo actions from show can act about
			// the centred origin.
			newRecord = new Image(screen, R.drawable.game_newrecord, 52f, 22f){
				{
					setTransform(true);
				}
			};
			newRecord.setSize(52f, 22f);
			newRecord.setOriginToCenter();
			newRecord.setPosition(97f, 800f-newRecord.getHeight()-320f);
			newRecord.setVisible(false);
			
			addActor(bg); addActor(portrait);
			addActor(shareButton); 
			addActor(backButton);
			addActor(retryButton); 
			addActor(scoreText); addActor(bestText);
			addActor(newRecord);
		}
		
		/**
		 * A negative best score, meaning no record yet, is shown as 0.
		 */
		private void setContent(int score, int bestScore, boolean newRecord){
			if(bestScore<0){
				bestScore = 0;
			}
			scoreText.setText(""+score);
			bestText.setText(""+bestScore); 
			this.newRecord.setVisible(newRecord);
		}
		
		@Override
		public void show() {
			super.show();
			newRecord.addAction(Actions.sequence(Actions.scaleTo(0f, 0f), Actions.delay(0.5f), Actions.scaleTo(1f, 1f, 0.4f, Interpolation.swingOut)));
		}
		@Override
		protected boolean backPressed() {
			hide();
			BirdGameScene.this.exitGame();
			return true;
		}
		
		@Override
		public void showEnd() {
			super.showEnd();
			if(ColorUtils.checkSDCard(screen.view.doodleActivity)){
				screen.view.addScreenShotTask(null);
			}
		}
	}
	
	/**
	 * Holds the bird and obstacles in world coordinates. Shifting this group's x left scrolls
	 * everything inside it, and its width is Float.MAX_VALUE because that content keeps extending
	 * to the right.
	 */
	public class World extends Group{
		ArrayList<TotemPair> totemPairs;
		Bird bird;
		/**
		 * Pair i sits at 400 + i * 291, so indices 0, 1 and 2 start at 400, 691 and 982.
		 */
		final float totemInitOffsetX = 400f;
		final int totemNum = 3;
		final float totemDeltaDis = 291f;
		
		int score;
		float distanceMoved;
		public World(Screen screen) {
			super(screen);
			setSize(Float.MAX_VALUE, screen.height);
			totemPairs = new ArrayList<TotemPair>();
			score = 0;
			bird = new Bird(screen, this);
			for(int i=0;i<totemNum;i++){
				TotemPair totemPair = new TotemPair(screen, this, i);
				totemPairs.add(totemPair);
				addActor(totemPair);
			}
			addActor(bird);
			
			reset();
		}
		
		@Override
		public void update(float delta) {
			super.update(delta);
			int state = getGameState();
			if(state==1){
				for(int  i=0;i<totemPairs.size();i++){
					TotemPair totemPair = totemPairs.get(i);
					boolean hit = totemPair.isHit(bird);
					if(hit){
						bird.birdDie();
						gameEnd(false);
					}
				}
			}
			screen.view.markFullViewDirty();
		}
		
		public void gameResume(){
			bird.gameResume();
		}
		
		public void gameStart(){
			bird.gameStart();
		}
		
		/**
		 * distanceMoved only ever decreases, and the absolute value means a negative input still
		 * scrolls left. Example: a bird center at screen x 106 passes 6 and moves the world from
		 * -300 to -306.
		 */
		public void moveWorld(float dis){
			distanceMoved -= Math.abs(dis);
			setX(distanceMoved);
		}
		
		/**
		 * Pairs go back to indices 0 to 2, so every round starts with the same spacing but new
		 * random gaps; the on-screen score label is reset separately by the scene.
		 */
		public void reset(){
			score = 0;
			distanceMoved = 0;
			setX(0);
			bird.reset();
			for(int i=0;i<totemPairs.size();i++){
				totemPairs.get(i).reset(i);
			}
		}
	
		public void addScore(){
			score += 1;
			scoreText.setText(""+score);
		}
	}
	
	public class WorldObject extends Actor{
		private Vector2 worldPos = new Vector2();
		private RectF hitBound = new RectF();
		public WorldObject(Screen screen) {
			super(screen);
		}
		
		/**
		 * Passes the actor's center through its own transform and then its parent's, giving a
		 * scene x that already includes the World scroll; with no parent it returns the local
		 * center x.
		 */
		public float getViewX(){
			Group parent = getParent();
			worldPos.set(getWidth()/2, getHeight()/2);
			if(parent!=null){
				localToParent(worldPos);
				parent.localToParent(worldPos);
				return worldPos.x;
			}
			return worldPos.x;
		}
		
		/**
		 * Gives the box in World coordinates, inset 36 on the left, 20 on top and 10 at the
		 * bottom, with no right inset. It reuses one RectF, so each call overwrites the previous
		 * result.
		 */
		public  RectF getHitBound(){
			hitBound.set(getX()+36f, getY()+20f, getX()+getWidth(), getY()+getHeight()-10f);
			return hitBound;
		}
	}
	
	/**
	 * Y grows downward, so the jump velocity is negative and gravity is positive.
	 */
	public class Bird extends WorldObject implements Scene.UseResource{
		private final int topLimit = -20;
		private final float birdLimitX = 100f;
		
		private final float horzionVel = 235f;
		
		private final float veticalAccelY = 2000f;
		private final float jumpVelY = -600f;
		private final float fallVelLimit = 950f;
		
		ImageLoaderFun.BitmapHolder bird;
		private final float bottomLimit = 700f;
		boolean birdIsAlive;
		
		private float veticalVelY=0;

		final World world;
		public Bird(Screen screen , World world) {
			super(screen);
			this.world = world;
			setSize(107f, 112f);
			BitMapManager bitMapManager = screen.view.doodleActivity.getBitMapManager();
			bird = new ImageLoaderFun.BitmapHolder(leadingRoleFullPath, bitMapManager, 107, 112);
			
			reset();
		}
		
		@Override
		public void update(float delta) {
			super.update(delta);
			int state = getGameState();
			if(state==1 || state==2){
				if(birdIsAlive && state==1){
					translate(horzionVel*delta, 0);
				}
				
				if(getY()<bottomLimit){
					translate(0, veticalVelY*delta);
					veticalVelY += veticalAccelY*delta;
					if(getY()<topLimit && veticalVelY<0){
						veticalVelY += (veticalAccelY*delta)*5f;
					}
					if(veticalVelY > fallVelLimit)veticalVelY = fallVelLimit;
				}
			}
			if(getY()>=bottomLimit && birdIsAlive){
				birdDie();
			}
		}
		
		/**
		 * The alive flag ensures the round ends and a hit sound plays once per life, even when
		 * several obstacles report a hit in the same frame.
		 */
		protected void birdDie(){
			if(birdIsAlive){
				birdIsAlive = false;
				gameEnd(false);
				
				if(MathUtils.nextBoolean()){
					playSound(hit1);
				}else{
					playSound(hit2);
				}
			}
		}
		public void gameResume() {
			veticalVelY = 0;
		}


		public void gameStart() {
			playSound(jumpUp);
		}
		
		/**
		 * Taps after death are ignored.
		 */
		public void jumpUp(){
			if(birdIsAlive){
				veticalVelY = jumpVelY;
				playSound(jumpUp);
			}
		}
		
		@Override
		protected void updateBounds() {
			super.updateBounds();
			float x = getViewX();
			if(x>birdLimitX){
				world.moveWorld(x-birdLimitX);
			}
		}
		public void reset() {
			// Starts at the left edge, halfway down the screen, with the jump velocity already set
			// so the first moment of play rises.
			setPosition(0, screen.height/2f);
			birdIsAlive = true;
			veticalVelY = jumpVelY;
		}
		
		@Override
		public void draw(Canvas canvas) {
			super.draw(canvas);
			if(bird!=null)
			bird.draw(canvas);
		}
		@Override
		public void registeResource(Scene scene) {
			scene.addResource(bird);
		}
	}

	/**
	 * Upper and lower obstacles share one bitmap. passTopHeight is random in 100 to 419, so the
	 * gap's lower edge is at most 419 + 281 = 700, the bird's floor.
	 */
	public class TotemPair extends WorldObject implements Scene.UseResource{
		final float passHeight = 281f;  	//通道间距
		
		final int totemWidth = 63;
		final int totemHeight = 457;
		ImageLoaderFun.BitmapHolder totem;
		float passTopHeight = 100;    	    // y of the upper totem's bottom edge
		RectF topHitBound = new RectF();
		RectF bottomHitBound = new RectF();
		
		final World world;
		boolean birdPassed = false;
		
		int totemIndex;
		public TotemPair(Screen screen,final World world, int index) {
			super(screen);
			this.world = world;
			BitMapManager bitMapManager = screen.view.bitMapManager;
			 totem = new ImageLoaderFun.BitmapHolder(R.drawable.birdgame_totem, bitMapManager, 63, 457);
			 
			 setSize(totemWidth, screen.height);
			 
			 reset(index);
		}
		
		private void randomTopHeight(){
			passTopHeight = MathUtils.random(100f, 419f);
		}
		@Override
		public void update(float delta) {
			super.update(delta);
			if(getViewX()+getWidth()<0){
				setTotemIndex(totemIndex + world.totemNum);
				randomTopHeight();
			}
			
			int state = getGameState();
			if(state==1){
				if(!birdPassed){
					if(getViewX()<world.bird.getViewX()){
						birdPassed = true;
						world.addScore();
					}
				}
			}
		}
		@Override
		public void draw(Canvas canvas) {
			super.draw(canvas);
			refreshHitBound();
			
			totem.draw(canvas, topHitBound.left-getX(), topHitBound.top-getY());
			totem.draw(canvas, bottomHitBound.left-getX(), bottomHitBound.top-getY());
		}
		
		/**
		 * Clearing birdPassed lets a recycled pair score again.
		 */
		public void setTotemIndex(int index){
			totemIndex = index;
			setX(world.totemInitOffsetX + totemIndex*world.totemDeltaDis);
			birdPassed = false;
		}   
		
		
		public boolean isHit(Bird bird){
			refreshHitBound();
			
			RectF birdR = bird.getHitBound();
			boolean overlap = MathUtils.overlap(birdR, bottomHitBound) || MathUtils.overlap(birdR, topHitBound);
			return overlap;
		}
		
		/**
		 * Example with passTopHeight 100 at y 0: the top box spans y -357 to 100 and the bottom
		 * box 381 to 838; both are then shifted by the pair's position into World coordinates.
		 */
		private void refreshHitBound( ){
		 	topHitBound.set(0,0,totemWidth,totemHeight);
		 	topHitBound.offset(0, -totemHeight+passTopHeight);
		 	
		 	bottomHitBound.set(topHitBound);
		 	bottomHitBound.offset(0,  totemHeight+passHeight);
		 	
		 	topHitBound.offset(getX(), getY());
		 	bottomHitBound.offset(getX(), getY());
		}
		
		public void reset(int index) {
			setTotemIndex(index);
			randomTopHeight();
		}

		@Override
		public void registeResource(Scene scene) {
			scene.addResource(totem);
		}
	}
}
