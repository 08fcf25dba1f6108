/*
 * Runs a timed climb: each correct tap moves the person up one planet and scrolls the course, a
 * miss ends the run, and reaching the end planet wins. The scene stacks a background, a scrolling
 * layer of planets and person, the timer UI and a share dialog. It forwards start, end, pause,
 * resume and reset to the layer and the UI. Positions given in a bottom-up space frame are
 * mirrored around y = 800 into actor coordinates, and the fastest winning time is kept in activity
 * preferences.
 */
package lorveRel.belvizo.avatar.gameSpaceJump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

import com.belvizo.avatar.R;

import lorveRel.belvizo.avatar.math.MathUtils;
import lorveRel.belvizo.avatar.math.Vector2;
import lorveRel.belvizo.avatar.scence.Actor;
import lorveRel.belvizo.avatar.scence.Group;
import lorveRel.belvizo.avatar.scence.actions.Actions;
import lorveRel.belvizo.avatar.screen.Screen;
import lorveRel.belvizo.avatar.ui.Image;
import lorveRel.belvizo.util.Log;
import lorveRel.belvizo.util.pools.Pools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SpaceJumpScene extends GameScene {
	/**
	 * Preferences key for the best winning time; -1 is read back when no record exists yet.
	 */
	public static final String prefKey = "SpaceJumpRecord";
	private boolean isNewRecord = false;
	private float bestRecord = -1;
	public static final float tileWidth = 120;
	public static final float tileHeight = 200;
	public static final float starWidth = 186;
	public static final float starHeight = 186;
	public static final float starInitY = -170;
	public static final float moveVel = 650;
	public static final int touchPlanetIndex = 2;


	private SpaceBg bg;
	private MoveObjects moveObjectLayer;
	private SpaceJumpUI ui;
	

	/**
	 * Actors are added back to front: background, moving layer, UI, then the share dialog on top.
	 */
	public SpaceJumpScene(Screen screen, String portraitPath) {
		super(screen, portraitPath);
		setClipChildren(false);
		
		bg = new SpaceBg(screen);
		moveObjectLayer = new MoveObjects(screen, this);
		ui = new SpaceJumpUI(screen, this);
		addActor(bg);
		addActor(moveObjectLayer);
		addActor(ui);
		addActor(shareDialog = new GameShareDialog(screen, this));
		
		allActorAdded(true);
		
		Activity activity = screen.view.doodleActivity;
		SharedPreferences pref = activity.getPreferences(Context.MODE_PRIVATE);
		bestRecord = pref.getFloat(prefKey, -1);
		
		// The sound paths are instance field initialisers, which Java runs before this constructor
		// body, so they are already set here.
		registerSound(failSound, tapSound, vectorySound);
	}

	/**
	 * Mask size is (int)(500 * 0.24425288) = 122; the casts truncate toward zero, so X offset is 2
	 * + (int)(-18.56) = -16 and Y offset is 2 + (int)(-13.43) = -11. The bitmap is written as PNG,
	 * where the quality argument is ignored, and recycled after compressing; an IOException is
	 * only printed.
	 */
	@Override
	protected void refreshLeadingRoleFile(File file) {
		LeadRoleInfo info = new LeadRoleInfo();
		float ratio = 0.24425288f;
		info.leadRoleWidth=89;
		info.leadRoleHeight=148;

		info.resId=R.drawable.space_astronaut;
		info.resWidth=89;
		info.resHeight=148;
		info.resOffsetX = 0;
		info.resOffsetY = 0;

		info.maskWidth= (int) (500 * ratio);
		info.maskHeight= (int) (500 * ratio);
		info.maskOffsetX= 2 + (int)(-76f*ratio);
		info.maskOffsetY= 2 + (int)(-55f*ratio);
		
		info.bgColor=Color.parseColor("#acacc4");
		
		Bitmap personBitmap = getLeadingRole(info);
		try {
			FileOutputStream out = new FileOutputStream(file);
			personBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
			personBitmap.recycle();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Converts a bottom-left space position to the actor's top-left: a height of 100 at
	 * spaceBottom 0 gives a center y of 50, mirrored to 750, so the actor's y becomes 700.
	 */
	public void setSpacePosition(Actor actor, float spaceLeft, float spaceBottom) {
		RectF bound = Pools.obtain(RectF.class);
		bound.set(spaceLeft, spaceBottom, spaceLeft+actor.getWidth(), spaceBottom+actor.getHeight());
		spaceToActor(bound);
		actor.setPosition(bound.left, bound.top);
		Pools.free(bound);
	}
	
	/**
	 * Only the center is mirrored and the edges are rebuilt from the half sizes, so the rectangle
	 * keeps its size and top stays less than bottom.
	 */
	public void spaceToActor(RectF bounds) {
		float halfWidth = (bounds.right - bounds.left) / 2;
		float halfHeight = (bounds.bottom - bounds.top) / 2;

		Vector2 center = Pools.obtain(Vector2.class);
		center.x = (bounds.left + bounds.right) / 2;
		center.y = (bounds.bottom + bounds.top) / 2;

		spaceToActor(center);

		bounds.left = center.x - halfWidth;
		bounds.right = center.x + halfWidth;
		bounds.top = center.y - halfHeight;
		bounds.bottom = center.y + halfHeight;
		Pools.free(center);
	}

	public void actorToSpace(RectF bounds) {
		float halfWidth = (bounds.right - bounds.left) / 2;
		float halfHeight = (bounds.bottom - bounds.top) / 2;

		Vector2 center = Pools.obtain(Vector2.class);
		center.x = (bounds.left + bounds.right) / 2;
		center.y = (bounds.bottom + bounds.top) / 2;

		actorToSpace(center);

		bounds.left = center.x - halfWidth;
		bounds.right = center.x + halfWidth;
		bounds.top = center.y - halfHeight;
		bounds.bottom = center.y + halfHeight;
		Pools.free(center);
	}

	public void spaceToActor(Vector2 coordinate) {
		coordinate.y = 800 - coordinate.y;
	}

	public void actorToSpace(Vector2 coordinate) {
		coordinate.y = 800 - coordinate.y;
	}
	
	/**
	 * Indices below 0 give the start planet and planetNum or more give the end planet: -1 is the
	 * start, 50 is the end, 0 to 49 are transit planets.
	 */
	public Actor getPlanet(int index) {
		return index<0? moveObjectLayer.startPlanet : 
			index>=MoveObjects.planetNum? moveObjectLayer.endPlanet : moveObjectLayer.transPlanets[index];
	}
	
	public Person getPerson() {
		return moveObjectLayer.getPerson();
	}

	@Override
	public void update(float deltaTime) {
		super.update(deltaTime);
		
		if (getGameState() == 1) {
			ui.setTimeUsed(getGameDuration());
		}

		screen.view.markFullViewDirty();
	}
	
	@Override
	protected void gameStart() {
		super.gameStart();

		ui.gameStart();
		moveObjectLayer.gameStart();
	}
	
	@Override
	protected void gameEnd(boolean vectory) {
		// Only a running game can end, so any call after the first is ignored.
		if (getGameState() == 1) {
			int showDelay;
			if (vectory) {
				// The delay before the ad shows is 500 after a win and 1100 after a loss.
				showDelay = 400 + 100;
			} else {
				showDelay = 1000 + 100;
			}
			adDelayShowTime = showDelay;
			
			super.gameEnd(vectory);

			isNewRecord = false;
			// Losses log 10,000,000 as the duration; only a win is timed and checked against the
			// record.
			float gameDuration = 10000*1000;
			if (vectory) {
				gameDuration = getGameDuration();
				isNewRecord = updateRecord(gameDuration);
				
				playSound(vectorySound);
			} else {
				playSound(failSound);
			}
			ui.gameEnded(this);
			
			Log.fd("SpaceJumpGamePlay", "gameDuration", gameDuration+"", "vectory", vectory+"");
		}
	}
	
	@Override
	public boolean askResume() {
		boolean askResume = super.askResume();
		if (askResume) {
			ui.pausedToRunning();
		}
		
		return askResume;
	}
	
	@Override
	public boolean askPaused() {
		boolean askPaused = super.askPaused();
		if (askPaused) {
			ui.runningToPaused();
		}
		
		return askPaused;
	}

	public float getBestRecord() {
		return bestRecord;
	}
	
	public float getRecord() {
		return getGameDuration();
	}

	public boolean isNewRecord() {
		return isNewRecord;
	}

	/**
	 * Rereads the stored best, where lower is better, and saves when none exists (negative) or the
	 * new time is strictly smaller. With 42.5 stored, 40 is saved and returns true, while 42.5 is
	 * not.
	 */
	private boolean updateRecord(float record) {
		boolean updated = false;
		Activity activity = screen.view.doodleActivity;
		SharedPreferences pref = activity.getPreferences(Context.MODE_PRIVATE);
		bestRecord = pref.getFloat(prefKey, -1);
		if (bestRecord < 0 ||bestRecord >record) {
			bestRecord = record;
			SharedPreferences.Editor editor = pref.edit();
			editor.putFloat(prefKey, bestRecord);
			editor.commit();
			updated = true;
		}

		return updated;
	}

	public void tapeOutOfPlanet(Planet planet, float x, float y) {
		if (getGameState() == 1) {
			// The tap point is converted from planet-local to screen coordinates so the person
			// jumps to where the finger was.
			Vector2 jumpTo = Pools.obtain(Vector2.class);
			jumpTo.set(x, y);
			planet.localToScreen(jumpTo);
			moveObjectLayer.person.jumpOutOfPlanet(jumpTo.x, jumpTo.y);
			Pools.free(jumpTo);

			gameEnd(false);
		}
	}
	
	public void tapeOnPlanet(Planet planet) {
		int rowIndex = planet.getRowIndex();
		// Scrolls only when moveTo returns 0; each row scrolls 200, matching tileHeight, except
		// row 0, which scrolls 125.
		if (moveObjectLayer.person.moveTo(rowIndex) == 0) {
			float deltaDis = 200;
			if (rowIndex == 0) {
				deltaDis = 125;
			}
			
			moveObjectLayer.moveDown(deltaDis, MoveObjects.MOVINGVEL);
			playSound(tapSound);
		}
	}

	/**
	 * Tall layer holding the start planet, 50 transit planets, the end planet, the person and a
	 * tap hint; it scrolls by raising its y toward stopMoveY.
	 */
	public static class MoveObjects extends Group {
		public static final int planetNum = 50;

		final SpaceJumpScene spaceJump;
		
		/**
		 * Target y of the scroll; moveDown adds to it and caps it at the height minus 800, which
		 * is 9657 for a 10457-high layer.
		 */
		private float stopMoveY = 0;
		public static final float MOVINGVEL = 1600;
		public float moveVel = 0;
		
		StartPlanet startPlanet;
		TransPlanet[] transPlanets;
		EndPlanet endPlanet;
		Person person;
		Image tapTip;
		
		public MoveObjects(Screen screen, final SpaceJumpScene spaceJump) {
			super(screen);
			setSize(480, 10457);
			this.spaceJump = spaceJump;

			startPlanet = new StartPlanet(screen, spaceJump);
			addActor(startPlanet);
			
			transPlanets = new TransPlanet[planetNum];
			for (int i=0; i<transPlanets.length; i++) {
				transPlanets[i] = new TransPlanet(this, i);
				addActor(transPlanets[i]);
			}
			
			endPlanet = new EndPlanet(screen, spaceJump);
			addActor(endPlanet);
			
			person = new Person(screen, spaceJump);
			addActor(person);
			
			tapTip = new Image(screen, R.drawable.space_jump_tap, 130, 144) {
				{
					setTransform(true);
				}
				
				@Override
				public Actor onDown(float x, float y) {
					Actor target = super.onDown(x, y);
					// A tap on the hint hides it and reports no target, so it is not treated as
					// the touched actor.
					if (target == tapTip) {
						tapTip.setVisible(false);
						target = null;
					}
					
					return target;
				}
			};
			tapTip.setMarkDirtyAuto(true);
			tapTip.setSize(130, 144);
			tapTip.setOrigin(tapTip.getWidth()/2, tapTip.getHeight()/2);
			tapTip.setPosition(transPlanets[0].getX(), transPlanets[0].getY());
			tapTip.translate(54, 46);
			// Placed over the first transit planet, shifted by 54, 46 plus that planet's render
			// offset.
			tapTip.translate(transPlanets[0].getRenderOffsetX(), transPlanets[0].getRenderOffsetY());
			tapTip.addAction(
					Actions.forever(
							Actions.sequence(
									Actions.scaleTo(0.9f, 0.9f, 0.35f),
									Actions.scaleTo(1f, 1f, 0.35f))));
			addActor(tapTip);
			
			stopMoveY = getY();
		}
		
		public Person getPerson() {
			return person;
		}
		
		public void moveDown(float delta, float vel) {
			stopMoveY += delta;
			moveVel = vel;
			
			if (stopMoveY > getHeight()-800) {
				stopMoveY = getHeight()-800;
			}
		}
		
		@Override
		public void update(float deltaTime) {
			super.update(deltaTime);
			
			if (!MathUtils.fEqual(moveVel, 0)) {
				// At 1600 and a 1/60 s frame the layer moves about 26.7 per frame, so a 200 step
				// takes 8 frames, the overshoot of the last one snapped away below.
				translate(0, moveVel*deltaTime);
			}
			
			if (getY() > stopMoveY) {
				moveVel = 0;
				setY(stopMoveY);
			}
		}
		
		public void gameStart() {
			tapTip.setVisible(false);
		}
		
		@Override
		public void updateBounds() {
			super.updateBounds();
			
			// The clip band is offset by -y, so it follows the scroll and stays 800 high.
			setClipArea(getX(), -getY(), getX()+getWidth(), -getY()+800);
			markDirty();
		}
		
		public void restart() {
			// The layer's own y is left as is; the next update finds it above the new target 0 and
			// snaps it back.
			stopMoveY = 0;
			moveVel = 0;
			tapTip.setVisible(true);

			person.restart();
			for (Planet planet : transPlanets) {
				planet.reStart();
			}
			endPlanet.reStart();
			
			markDirty();
		}
	}
	
	@Override
	public void reset() {
		super.reset();

		isNewRecord = false;
		moveObjectLayer.restart();
	}
	
	final String failSound = "sounds/spaceJump/spaceJumpFail.ogg";
	final String tapSound = "sounds/spaceJump/spaceJumpTapPlanet.ogg";
	final String vectorySound = "sounds/spaceJump/spaceJumpVectory.ogg";
}
