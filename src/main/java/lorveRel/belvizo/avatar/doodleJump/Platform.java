/*
 * Platforms are recycled objects. Each call to reInit places a platform above the current highest
 * one and picks its kind, using the running counters held in a shared PlatformGenInfo. Two kinds
 * are possible: a "company" platform, placed slightly higher beside the last one, or a normal
 * platform, placed a larger gap higher on the opposite side. Normal platforms may move or be
 * breakable, and either kind may also get a cloud or a spring. The first four platforms can be
 * overridden by fixed lesson positions. When a breakable platform is stepped on, the world is
 * asked to play its drop animation and the platform is hidden. PlatformPart actors draw the two
 * falling halves of that animation.
 */
package lorveRel.belvizo.avatar.doodleJump;

import android.graphics.Canvas;

import com.belvizo.avatar.R;

import com.badlogic.gdx.math.Interpolation;
import lorveRel.belvizo.avatar.math.MathUtils;
import lorveRel.belvizo.avatar.scence.Actor;
import lorveRel.belvizo.avatar.scence.actions.Actions;
import lorveRel.belvizo.avatar.screen.Screen;
import lorveRel.belvizo.util.BitMapManager;
import lorveRel.belvizo.util.ImageLoaderFun;

public class Platform extends WorldObject {
	public static final int width = 100;
	public static final int height = 20;
	/**
	 * X offset at which the right half of a breakable platform is drawn, both here and in
	 * PlatformPart.
	 */
	public static final int rightPartOffset = 46;
	public static final int lessonPlatformNum = 4;
	/**
	 * Lesson positions, indexed by generation id 0 to 3.
	 */
	public static final int[] platFormX = {/*line1*/ 360, 280, /*line2*/340, 200};
	public static final int[] platFormY = {/*line1*/ 640, 560, /*line2*/520, 450};

	final ImageLoaderFun.BitmapHolder breakPlatFormLeft;
	final ImageLoaderFun.BitmapHolder breakPlatFormRight;
	final ImageLoaderFun.BitmapHolder platform;

	/**
	 * Chances for each feature, and the generation id a platform must exceed before that feature
	 * is allowed.
	 */
	private final float hasStringLikiness = 0.1f;
	private final int allowBlackCloud = 70;
	private final float blackCloudLikiness = 0.15f;
	
	private final int allowBreak = 40;
	private final float breakLikiness = 0.15f;
	
	private final int allowPlatormMove = 15;
	private final float likiness = 0.10f;
	private final float moveVel = 200;
	boolean breakable = false;
	boolean isMovingPlatform;
	float vel = 0;

	public Platform(Screen screen, World world) {
		super(screen, world);
		setSize(width, height);

		BitMapManager bm = screen.view.bitMapManager;
		breakPlatFormLeft = new ImageLoaderFun.BitmapHolder(R.drawable.doodlejump_one_l, bm, 52, 18);
		breakPlatFormRight = new ImageLoaderFun.BitmapHolder(R.drawable.doodlejump_one_r, bm, 54, 18);
		platform = new ImageLoaderFun.BitmapHolder(R.drawable.doodlejump_earth, bm, width, height);
	}

	@Override
	public void update(float delta) {
		super.update(delta);
		if (isMovingPlatform) {
			if(world.scene.getGameState() != 1)
				return;
			
			translate(vel * delta, 0);
			// A platform turns only while heading toward the edge it has passed, so it cannot flip
			// direction every frame while still outside the screen.
			if (getX() < 0 && vel < 0) {
				vel = moveVel;
			}
			if (getX() + getWidth() > screen.width && vel > 0) {
				vel = -moveVel;
			}
		}
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		
		// Sprites are drawn only once the platform's view y exceeds half its height.
		if (getViewY() > getHeight()/2) { // use half as margin
			if (breakable) {
				if (breakPlatFormLeft != null)
					breakPlatFormLeft.draw(canvas);
				if (breakPlatFormRight != null)
					breakPlatFormRight.draw(canvas, rightPartOffset, 0);
			} else {
				if (platform != null)
					platform.draw(canvas);
			}
		}
		
		drawHitBound(canvas, getHitBound());
	}

	/**
	 * A breakable platform hides itself and plays one of two break sounds, chosen at random. Any
	 * other platform plays one of two step sounds.
	 */
	public void stepByPerson() {
		if (breakable) {
			world.playPartDropAnimation(this);
			setVisible(false);
			
			if(MathUtils.nextBoolean()){
				DoodleJumpScene s = world.scene;
				s.playSound(s.platformBreakSound1);
			}else {
				DoodleJumpScene s = world.scene;
				s.playSound(s.platformBreakSound2);
			}
		} else {
			if(MathUtils.nextBoolean()){
				DoodleJumpScene s = world.scene;
				s.playSound(s.platformStepSound1);
			}else {
				DoodleJumpScene s = world.scene;
				s.playSound(s.platformStepSound2);
			}
		}
	}
	
	/**
	 * will be invoked every time a new platform is generated
	 */
	
	private float[] tmp = new float[2];
	public void reInit(PlatformGenInfo genInfo) {
		int id = genInfo.id;
		Platform lastPlatForm = genInfo.lastPlatForm;
		
		// maxDiffHeight is jump height plus platform height: 160 + 20 = 180. fixedDeltaHeight is
		// 0.45 of that (81) below id 70, and 0.6 (108) after.
		float maxDiffHeight = Person.getJumpHeight() + getHeight();
		float fixedDeltaHeight = maxDiffHeight * genInfo.getFixedDeltaHeightPer();
		boolean company =  genInfo.shouldCompany() && lastPlatForm != null;
		
		// A value of -1 means there is no room on that side of the last platform.
		float leftX = -1, rightX = -1;
		
		if(lastPlatForm != null){
			float lastRight = lastPlatForm.getX() + lastPlatForm.getWidth();
			float lastLeft = lastPlatForm.getX();
			
			float restRight = screen.width - lastRight;
			float restLeft = lastLeft;
			// A side is used only when its free strip is wider than a platform, and x is drawn so
			// the platform fits inside that strip.
			if(restLeft > getWidth())
				leftX = MathUtils.random(restLeft - getWidth());//range: [0, restLeft - getWidth()]
			
			if(restRight > getWidth())
				rightX = lastRight + MathUtils.random(restRight - getWidth());//range: [lastRight , screen.width - getWidth()]
		}
		
		float height;
        float newX,newY;
        
        float step = 20;
        
        float boundaryY = 800;
        if (company) {
        	// A company platform sits only 20 px plus a random fraction of the jump height above
        	// the current top, beside the last platform on a side with room.
        	float floatHeightDiff = step + Person.getJumpHeight()*MathUtils.random(0.2f);
        	height = world.currentMostHeight + floatHeightDiff;
			
			int p = 0;
			if(leftX >= 0)
				tmp[p++] = leftX;
			if(rightX >= 0)
				tmp[p++] = rightX;
			newX = tmp[MathUtils.random(p)];
			
			// Heights count upward from y = 800. For example, a height of 200 gives newY = 800 −
			// 200 − 20 = 580.
			newY = boundaryY - height - getHeight();
			
			breakable = false;
			isMovingPlatform = false;
		} else {
			float floatHeightDiff = maxDiffHeight*MathUtils.random(0.2f);
			float deltaHeight = fixedDeltaHeight + floatHeightDiff;
			height = world.currentMostHeight + deltaHeight;
			
			if(lastPlatForm == null){
				newX = MathUtils.random(screen.width - getWidth());
			}else{
				float middleX = lastPlatForm.getX() + lastPlatForm.getWidth() / 2;
	
				// Normal platforms alternate sides: if the last one's centre is left of
				// mid-screen, the new one goes to the right strip, otherwise to the left.
				if (middleX < (screen.width / 2f))
					newX = rightX;
				else
					newX = leftX;
			}
			newY = boundaryY - height - getHeight();
			
			isMovingPlatform = id > allowPlatormMove && MathUtils.randomBoolean(likiness);
			breakable = id > allowBreak && MathUtils.randomBoolean(breakLikiness);
			
		}
		
		/** lesson overwrite the others*/
		boolean showLesson = genInfo.showLesson;
		// Lesson override, for example id 0 gives (360, 640) and height 800 − 20 − 640 = 140. Only
		// the id 2 platform is breakable.
		if (id < Platform.lessonPlatformNum && showLesson) {
			newX = Platform.platFormX[id];
			newY = Platform.platFormY[id];
			height = boundaryY - getHeight() - newY;
			
			breakable = id == 2;//special
			isMovingPlatform = false;
		}
		
		if(isMovingPlatform)
			vel = MathUtils.nextBoolean() ? moveVel : -moveVel;
		else 
			vel = 0;
		// Recorded so the next platform is stacked above this one.
		world.currentMostHeight = height;
		
		setPosition(newX, newY);

		boolean isGenerateCloud = false;
		boolean isGeneratePlat  = false;
		
		// A cloud is tried only after id 70, with at least 6 platforms since the last cloud, and
		// only on a still, unbreakable, non-company platform. It is placed half the fixed gap
		// above the platform.
		if(id > allowBlackCloud && genInfo.sinceLastHasCloud >= 6){
			if(!isGenerateCloud && !company 
					&& !isMovingPlatform && !breakable){
				isGenerateCloud = MathUtils.randomBoolean(blackCloudLikiness) 
						&& world.showBlackCloud(newY - fixedDeltaHeight/2);
			}
		}
		
		// A spring needs at least 5 platforms since the last one, and a still, unbreakable,
		// non-company platform. It is always tried when a cloud was just placed; otherwise it has
		// a 10% chance.
		if(!isGeneratePlat && !isMovingPlatform && genInfo.sinceLastHasString >= 5){
			if(!isGeneratePlat && !company && !breakable
					&& (isGenerateCloud || MathUtils.randomBoolean(hasStringLikiness))){
				isGeneratePlat = world.putAStringOnPlatform(this) != null;
			}
		}
		
		// A broken platform was hidden by stepByPerson, so reuse must show it again.
		setVisible(true);// for break
		genInfo.platFormGenCompleted(this, isGenerateCloud, isGeneratePlat);
	}
	

	
	/**
	 * Generation state shared across successive reInit calls; init must run before a new run's
	 * first platform.
	 */
	public static class PlatformGenInfo{
		private boolean showLesson;
		
		/** now doing generation id */
		private int id;
		
		private Platform lastPlatForm;
		
		/** how many platforms left until the next company platform */
		public int nextCompany;
		
		/** how much time from last show cloud */
		public int sinceLastHasCloud;
		
		/** how much time from last show string */
		public int sinceLastHasString;
		
		public PlatformGenInfo(){
			init(false);
		}
		
		public float getFixedDeltaHeightPer(){ //lessen the distance, between the normal platform
			return id < 70 ? 0.45f : 0.6f;
		}
		
		public void init(boolean showLesson){
			this.showLesson = showLesson;
			
			lastPlatForm = null;
			
			// During a lesson the first company platform waits 7 platforms, otherwise 4.
			nextCompany = showLesson ? 7 : 4;

			id = 0;
			sinceLastHasCloud = 0;
			sinceLastHasString = 0;
		}

		private boolean shouldCompany(){
			return nextCompany <= 0;
		}
		
		private void platFormGenCompleted(Platform platForm, boolean hasCloud, boolean hasString){
			lastPlatForm = platForm;
			
			id++;
			
			// Checked before decrementing. Starting at 4, ids 0 to 3 count down to 0 and id 4
			// becomes a company platform. The countdown then restarts at random(2, 4).
			if(shouldCompany()){
				nextCompany = MathUtils.random(2, 4);
			}else{
				nextCompany--;
			}
			
			if(hasCloud){
				sinceLastHasCloud = 0;
			}else{
				sinceLastHasCloud++ ;
			}
			
			if(hasString){
				sinceLastHasString = 0;
			}else{
				sinceLastHasString++;
			}
		}
		
	}
	
	/**
	 * One half of a broken platform. reInit places it over the platform, tilts it 15° about its
	 * outer top corner within 0.1 s, and drops it 800 px over 1.5 s with pow2In easing. After 1.5
	 * s it is hidden.
	 */
	public static class PlatformPart extends Actor {
		final String actionTag = "PlatformPartDrop";
		final ImageLoaderFun.BitmapHolder left;
		final ImageLoaderFun.BitmapHolder right;

		public PlatformPart(Screen screen) {
			super(screen);

			setTransform(true);

			BitMapManager bm = screen.view.bitMapManager;
			final int leftW = 52;
			final int rightW = 54;
			final int height = 18;
			left = new ImageLoaderFun.BitmapHolder(R.drawable.doodlejump_one_l, bm, leftW, height);
			right = new ImageLoaderFun.BitmapHolder(R.drawable.doodlejump_one_r, bm, rightW, height);
		}

		boolean useLeft;

		@Override
		public void draw(Canvas canvas) {
			super.draw(canvas);
			
			if (useLeft)
				left.draw(canvas);
			else
				right.draw(canvas);
		}

		public void reset() {
			setRotation(0);
			setVisible(false);
		}

		public void reInit(int partIndex /* 0->left */, Platform platForm) {
			setRotation(0);
			setVisible(true);
			
			float angle = 0;
			// Even indices take the left half at the platform's x; odd indices take the right half
			// at the 46 px offset.
			if (partIndex % 2 == 0) {
				setPosition(platForm.getX(), platForm.getY());
				setSize(52, 18);

				useLeft = true;
				angle = 15;
				setOrigin(0, 0);
			} else {
				setPosition(platForm.getX() + Platform.rightPartOffset, platForm.getY());
				setSize(54, 18);
				
				useLeft = false;
				angle = -15;
				setOrigin(54, 0);
			}
			
			float duration = 1.5f;
			float fullY = 800;
			addAction(Actions.moveTo(getX(), getY() + fullY, duration, Interpolation.pow2In), actionTag);
			addAction(Actions.rotateTo(angle, 0.1f), actionTag);
			addAction(Actions.delay(duration, Actions.visible(false)), actionTag);
		}
	}
}
