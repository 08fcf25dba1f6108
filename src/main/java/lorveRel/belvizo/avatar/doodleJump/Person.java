/*
 * The player figure, updated each frame: the phone's tilt sets its sideways speed, gravity pulls
 * it down, and it wraps around from one screen edge to the other. When it climbs above a fixed
 * view line it scrolls the world, and at the bottom of the view it either bounces or dies.
 * Platforms and springs test contact against a narrow strip at its feet, and call jumpUp to start
 * a jump. die either ends the run through world.personDie at once or schedules that call after a
 * short upward hop.
 */
package lorveRel.belvizo.avatar.doodleJump;

import android.graphics.Canvas;
import android.graphics.RectF;

import lorveRel.belvizo.avatar.math.MathUtils;
import lorveRel.belvizo.avatar.math.Vector2;
import lorveRel.belvizo.avatar.scence.Actor;
import lorveRel.belvizo.avatar.scence.actions.Actions;
import lorveRel.belvizo.avatar.screen.Screen;
import lorveRel.belvizo.avatar.ui.Scene;
import lorveRel.belvizo.util.BitMapManager;
import lorveRel.belvizo.util.ImageLoaderFun;

public class Person extends WorldObject implements Scene.UseResource {
	public static final int width = 74;
	public static final int height = 137;
	
	/**
	 * View y the world scroll keeps the figure at (top line), and the view y below which it
	 * bounces or falls out (bottom line).
	 */
	private static final float limitViewTopY = 400;
	private static final float limitViewBottomY = 726;

	private static final float stringJumpRatio = 2f;
	private static final float jumpVelY = -800;

	private static final float veticalAccelY = 2000;
	private float horizonVelX = 0;
	private float veticalVelY = 0;

	private Vector2 worldTmp = new Vector2();

	ImageLoaderFun.BitmapHolder person;

	public Person(Screen screen, World world) {
		super(screen, world);

		BitMapManager bm = screen.view.doodleActivity.getBitMapManager();

		person = new ImageLoaderFun.BitmapHolder(world.scene.leadingRoleFullPath, bm, width, height);
		setSize(width, height);

		reset();

		setHitPadding(0.5f);
	}
	
	@Override
	public void update(float delta) {
		super.update(delta);

		int gameState =  world.scene.getGameState();
		if(gameState == 0){
			return;
		}
		
		float oldY = getViewY();

		// Uses the device accelerometer x axis, scaled and inverted: a reading of 2 gives -160
		// px/s.
		horizonVelX = -80 * screen.view.getAccel(0);
		/** move  horizontal, to the other side */
		if(gameState == 1){
			translate(horizonVelX * delta, veticalVelY * delta);
		
			// Once half the body crosses an edge, the figure jumps a full screen width to the
			// other side.
			if (getX() <= -getWidth() / 2)
				translate(screen.width, 0);
			if (getX() + getWidth() / 2 > screen.width)
				translate(-screen.width, 0);
	
			// Gravity of 2000 px/s²; once the figure starts falling (positive velocity), the
			// spring boost flag is cleared.
			veticalVelY = veticalVelY + veticalAccelY * delta;
			if (veticalVelY > 0){
				if(isSuperMan)
					isSuperMan = false;
			}
		}
		
		/** move world, only when fully displays */
		float newWorldY = getNewWorldY();
		// newWorldY is the top view line expressed in this actor's local y. If it lies below the
		// figure's middle, the world is moved by the excess. Example: a local value of 100 with a
		// height of 137 moves the world by 31.5.
		if (newWorldY > getHeight() / 2)
			world.moveWorld(getNewWorldY() - getHeight() / 2);

		// oldY is read before this frame's move. Before the world has scrolled the bottom acts as
		// a floor; after that the figure dies once it is a full body height below the line.
		if (oldY >= limitViewBottomY) {
			if (MathUtils.fEqual(world.distanceMoved, 0)) { // world not move
				if (veticalVelY > 0)
					jumpUp(false);
			} else {// world moving
				if (isAlive && oldY > getHeight() + limitViewBottomY)
					die(dieToFallOut);
			}
		}
	}

	public float getNewWorldY() {
		return getNewWorldY(this);
	}

	/**
	 * Recurses up the parent chain to the world, starts from the view line there, then converts
	 * the y back down one parent at a time into this actor's frame.
	 */
	private float getNewWorldY(Actor a) {
		float result = 0;

		if (a == world) { // to here, let transform back
			worldTmp.set(0, limitViewTopY);// take care of a root is not origin
											// (0,0)
			world.parentToLocal(worldTmp);
			result = worldTmp.y;
		} else {
			result = getNewWorldY(a.getParent());
			worldTmp.set(0, result);// take care of a root is not origin (0,0)
			a.parentToLocal(worldTmp);
			result = worldTmp.y;
		}

		return result;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		drawHitBound(canvas, getStepHitBound());
		
		if(person != null)
			person.draw(canvas);
	}

	public static final String dieToBlackCloud = "dieToBlackCloud";
	public static final String dieToFallOut = "dieToFallOut";
	boolean isAlive;
	boolean isSuperMan;

	protected void die(String dieCase) {
		isAlive = false;
		
		if(dieToBlackCloud.equals(dieCase)){
			world.addAction(Actions.sequence(Actions.delay(1.2f), Actions.invoke("personDie", world)));
			// A small upward kick of about -266.7 px/s, so the figure hops before falling while
			// the delayed personDie runs 1.2 s later.
			veticalVelY = -80f/0.3f;
		}else
			world.personDie();
		
	}

	protected void jumpUp(boolean stepIntoString) {
		if (!isAlive) {
			return;
		}
		veticalVelY = jumpVelY;
		if (stepIntoString) {
			// A spring doubles the jump speed to -1600 px/s.
			veticalVelY *= stringJumpRatio;
			isSuperMan = true;
		}
	}

	/** height reached by a normal jump */
	public static float getJumpHeight(){
		
		// Apex of a jump from v²/(2g): 800² / (2·2000) = 160 px.
		float a = -veticalAccelY;
		float vl = jumpVelY;
		
		float hl = (vl*vl) /(-2*a);
		
		return hl;
	}
	/** return a hitBound, which is little */
	public RectF getStepHitBound() {
		// The foot strip is 12 px tall and inset 13 px on each side, so it is 48 px wide for a 74
		// px body. It writes into the shared hitBound field, so the next call overwrites the
		// returned rect.
		int sideInset = 13;
		int footHeight = 12;

		hitBound.left = getX() + sideInset;
		hitBound.right = getX() + getWidth() - sideInset;
		hitBound.top = getY() + getHeight() - footHeight;
		hitBound.bottom = getY() + getHeight();
		return hitBound;
	}

	public boolean isStepOn(Platform platForm) {
		RectF rp = platForm.getHitBound();
		RectF rActor = getStepHitBound();

		// Contact only counts while falling, so the figure passes up through platforms from below.
		return MathUtils.overlap(rp, rActor) && veticalVelY > 0;
	}

	public boolean isStepOn(PlatformString pString) {
		RectF rp = pString.getHitBound();
		RectF rActor = getStepHitBound();

		return MathUtils.overlap(rp, rActor) && veticalVelY > 0;
	}

	public void reset() {
		horizonVelX = 0;
		veticalVelY = 0;

		isAlive = true;
		isSuperMan = false;
		
		// Centres the figure horizontally, 20 px above the screen bottom: x = width/2 − 37, y =
		// height − 157.
		setPosition(screen.width / 2f - width / 2f, screen.height - height - 20);
	}

	@Override
	public void registeResource(Scene scene) {
		scene.addResource(person);
	}

}
