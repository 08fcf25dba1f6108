/*
 * Keeps a hidden obstacle that reInit places at a given vertical center. From there it flickers
 * between a light and a dark bitmap and swings left and right across the screen with eased moves.
 * Both endless timelines carry one tag, so reset and reInit can drop them together. update hides
 * the cloud once it has scrolled out past the screen height. A hit plays the scene's thunder
 * sound, and both bitmaps are registered with the scene as resources.
 */
package lorveRel.belvizo.avatar.doodleJump;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.belvizo.avatar.R;

import com.badlogic.gdx.math.Interpolation;
import lorveRel.belvizo.avatar.math.MathUtils;
import lorveRel.belvizo.avatar.scence.actions.Action;
import lorveRel.belvizo.avatar.scence.actions.Actions;
import lorveRel.belvizo.avatar.screen.Screen;
import lorveRel.belvizo.avatar.ui.Scene;
import lorveRel.belvizo.util.BitMapManager;
import lorveRel.belvizo.util.ImageLoaderFun;

public class BlackCloud extends WorldObject implements Scene.UseResource{

	final ImageLoaderFun.BitmapHolder dark;
	final ImageLoaderFun.BitmapHolder light;
	ImageLoaderFun.BitmapHolder currentBitmap;
	/**
	 * Shared by the flicker and movement actions, so one removeAction call clears both.
	 */
	final String cloudActionTag = "cloudActionTag";
	public BlackCloud(Screen screen, World world) {
		super(screen, world);
		
		BitMapManager manager = screen.view.bitMapManager;
		
		dark = new ImageLoaderFun.BitmapHolder
		(R.drawable.doodlejump_cloud, manager, 120, 75);
		
		light = new ImageLoaderFun.BitmapHolder
		(R.drawable.doodlejump_cloud2, manager, 120, 75);

		setSize(120, 75);
		setVisible(false);
	}

	@Override
	public void update(float deltaTime) {
		super.update(deltaTime);
		
		// Hides the cloud once its view y exceeds the screen height by more than half its own
		// height, so it is fully out of view.
		if(isVisible() && getViewY() > screen.height + getHeight() / 2f)
		{
			setVisible(false);
		}
	}
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// currentBitmap stays null until the first flicker step runs, 0.4 s after reInit, so no
		// cloud bitmap is drawn before then.
		if(currentBitmap != null)
		{
			currentBitmap.draw(canvas);
		}
	}
	
	public void hitPerson(Person person) {
		world.scene.playSound(world.scene.thunderSound);
	}

	/**
	 * Hit box in cloud-local coordinates inside the 120x75 sprite. getHitBound copies it into
	 * hitBound and offsets it by the position, so a cloud at (10,200) gives the bound
	 * (35,229)-(102,249).
	 */
	RectF hitRet = new RectF(25,29,92,49);
	@Override
	public RectF getHitBound() {
		
		hitBound.set(hitRet);
		hitBound.offset(getX(), getY());
		return hitBound;
	}
	
	
	
	public void reset() {
		setVisible(false);
		removeAction(cloudActionTag);
	}

	public void reInit(float y) {
		// y is the cloud's center; cloudY is its top edge
		float cloudY = y - getHeight() / 2f;
		setPosition(0,cloudY);
		setVisible(true);
		// Old actions are removed first, so calling reInit again does not stack a second flicker
		// and a second movement timeline.
		removeAction(cloudActionTag);
		// Each flicker cycle waits 0.4 s, then twice shows light and dark with 0.1 s gaps, which
		// makes 0.8 s per cycle, repeated forever.
		addAction
		(Actions.forever(
				Actions.sequence(
						Actions.delay(0.4f),
						Actions.repeat(2,
								Actions.sequence(
										lightCloud,
										Actions.delay(0.1f),
										darkCloud,
										Actions.delay(0.1f)))))
				, cloudActionTag);
		
		// max is the right-most x that keeps the cloud on screen, e.g. 480 - 120 = 360. Each leg
		// takes 1 s, easing in toward the middle and out at each edge, so one full swing takes 4 s
		// after a random start delay.
		final float max = screen.width - getWidth();
		final float moveTime = 1.0f;
		addAction
		(Actions.sequence(
				Actions.delay(MathUtils.random(1.2f)),
				Actions.forever(
						Actions.sequence(
								Actions.moveTo(max / 2f, cloudY, moveTime,Interpolation.pow2In),
								Actions.moveTo(max, cloudY, moveTime,Interpolation.pow2Out),
								Actions.moveTo(max / 2f, cloudY, moveTime,Interpolation.pow2In),
								Actions.moveTo(0, cloudY, moveTime,Interpolation.pow2Out)
								))
								)
		, cloudActionTag);
	}
	
	
	/**
	 * Instant step that points currentBitmap at the light bitmap, which draw then renders;
	 * darkCloud does the same for the dark one.
	 */
	Action lightCloud = new Action(){

		@Override
		public boolean act(float delta) {
			
			currentBitmap = light;
			return true;
		}};
	
	Action darkCloud = new Action(){

		@Override
		public boolean act(float delta) {
			
			currentBitmap = dark;
			return true;
		}};
	@Override
	public void registeResource(Scene scene) {
		scene.addResource(dark);
		scene.addResource(light);
	}

}
