/*
 * Runs one jumping level as a Group that scrolls platforms, a bouncing string, black clouds and
 * the player, tests collisions each frame and reuses actors from fixed pools instead of creating
 * new ones. update runs the collision checks only while the scene reports state 1 and the person
 * is alive, then returns finished falling pieces to their pool. moveWorld is fed each scroll step;
 * it raises the score once per jump height and re-lays platforms that have dropped off the bottom
 * using the shared genInfo. reset, also run at the end of the constructor, puts every pool and
 * counter back to its starting state.
 */
package lorveRel.belvizo.avatar.doodleJump;

import static lorveRel.belvizo.avatar.scence.actions.Actions.delay;
import static lorveRel.belvizo.avatar.scence.actions.Actions.forever;
import static lorveRel.belvizo.avatar.scence.actions.Actions.repeat;
import static lorveRel.belvizo.avatar.scence.actions.Actions.sequence;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.belvizo.avatar.R;

import lorveRel.belvizo.avatar.doodleJump.Platform.PlatformPart;
import lorveRel.belvizo.avatar.math.MathUtils;
import lorveRel.belvizo.avatar.scence.Actor;
import lorveRel.belvizo.avatar.scence.Group;
import lorveRel.belvizo.avatar.scence.actions.Action;
import lorveRel.belvizo.avatar.screen.Screen;
import lorveRel.belvizo.avatar.ui.Image;
import lorveRel.belvizo.util.CommonUtils;
import lorveRel.belvizo.util.ImageLoaderFun;
import lorveRel.belvizo.util.Log;

import java.util.ArrayList;

public class World extends Group {
	ArrayList<Platform> platforms;
	Person person;
    Group animationGroup;
    /**
     * Idle falling pieces; a piece moves into animationGroup while it plays and comes back here
     * once it turns invisible.
     */
    ArrayList<Platform.PlatformPart> platformParts;
    ArrayList<BlackCloud> clouds;
    Group stringGroup;
    /**
     * Total scroll so far, never negative because moveWorld adds absolute values; it is also the
     * world's own y offset.
     */
    float distanceMoved;
    int score = 0;
    /**
     * Distance left before the next point; it counts down from Person.getJumpHeight() and is
     * topped up by that amount each time it passes zero.
     */
    float distanceFromNextScore;
    float currentMostHeight;
	
	final DoodleJumpScene scene;
	Image ice_tree;
	final String lessonShineTag = "lessonShine";
	Group cloudTip;
	Image cloudTip1, cloudTip2;
	/**
	 * Generation state passed to every Platform.reInit call; reset re-initializes it before laying
	 * out all platforms again.
	 */
	Platform.PlatformGenInfo genInfo = new Platform.PlatformGenInfo();
	
    public World(Screen screen, DoodleJumpScene game) {
        super(screen);
        setSize(screen.width, screen.height);
        setTouchable(-1);
        scene = game;
        stringGroup = new Group(screen);
        addActor(stringGroup);
        for (int i = 0; i < 1; i++) {
        	PlatformString string = new PlatformString(screen, this);
        	stringGroup.addActor(string);
        }
        platforms = new ArrayList<Platform>();
        {
        	for (int i = 0; i < 12; i++) {
        		Platform platForm = new Platform(screen, this);
        		platforms.add(platForm);
        		addActor(platForm);
        	}
        }
        person = new Person(screen, this);
        addActor(person);
        animationGroup = new Group(screen);
        addActor(animationGroup);
        {
        	platformParts = new ArrayList<Platform.PlatformPart>();
        	for (int i = 0; i < 6; i++) {
        		Platform.PlatformPart part = new Platform.PlatformPart(screen);
        		platformParts.add(part);
        	}
        }
        {
        	clouds = new ArrayList<BlackCloud>();
        	for (int i = 0; i < 2; i++) {
        		BlackCloud cloud = new BlackCloud(screen, this);
        		clouds.add(cloud);
        		addActor(cloud);
        	}
        }
        int perf = CommonUtils.getPerformanceLevel();
        // The tree image is built only at performance level 1 or above and not on the named device
        // type; otherwise ice_tree stays null.
        if (perf >= 1 && !"espressowifi".equals(CommonUtils.getDeviceType())) {
	        ice_tree = new Image(screen, ImageLoaderFun.specifyConfig(R.drawable.doodlejump_tree, Bitmap.Config.ARGB_4444), 480, 172) {
	        	@Override
	        	public void draw(Canvas canvas) {
	        		// 172 is the image's height, so the tree stops drawing once the world has
	        		// scrolled further than that.
	        		if (Math.abs(World.this.distanceMoved) <= 172) {
	        			super.draw(canvas);
	        		}
	        	}
	        };
	        ice_tree.setPosition(0, 800-172);
	        addActor(ice_tree);
        }
        if (scene.showLesson) {
        	cloudTip = new Group(screen);
        	cloudTip1 = new Image(screen, R.drawable.doodlejump_cloud, 120, 75);
        	cloudTip2 = new Image(screen, R.drawable.doodlejump_cloud2, 120, 75);
        	cloudTip1.setSize(120, 75);
        	cloudTip2.setSize(120, 75);
        	// Both frames sit at the same spot, x 26 and y 440, so toggling their visibility swaps
        	// one picture for the other.
        	cloudTip1.setPosition(30-4, 800-75-120-165);
        	cloudTip2.setPosition(30-4, 800-75-120-165);
        	Action showAction1 = new Action() {
        		public boolean act(float delta) {
        			cloudTip1.setVisible(false);
        			cloudTip2.setVisible(true);
        			return true;
        		}
        	};
        	Action showAction2 = new Action() {
        		@Override
        		public boolean act(float delta) {
        			cloudTip1.setVisible(true);
        			cloudTip2.setVisible(false);
        			return true;
        		}
        	};
        	// Each cycle waits 0.4 s, then flips to the second frame and back twice at 0.1 s per
        	// frame, 0.8 s in all, and repeats forever.
        	cloudTip.addAction(forever(sequence(delay(0.4f),
        			repeat(2, sequence(showAction1, delay(0.1f), showAction2, delay(0.1f))))));
        	cloudTip.addActor(cloudTip1);
        	cloudTip.addActor(cloudTip2);
        	addActor(cloudTip);
        }
        // Must come last, because it touches the person, clouds, strings and platforms built
        // above.
        reset();
    }

    @Override
    public void update(float deltaTime) {
    	super.update(deltaTime);
    	// Collisions count only in state 1 with a living person; the redraw and the recycling
    	// below still run every frame.
    	if (scene.getGameState() == 1 && person.isAlive) {
	    	checkStepOnPlatform();
	    	checkHitBlackCloud();
	    	checkHitString();
    	}
    	screen.view.markFullViewDirty();
    	recycleInvisiblePart();
    }
    private void checkHitString() {
    	ArrayList<Actor> strings = stringGroup.getChildren();
    	for (int i = 0; i < strings.size(); i++) {
    		PlatformString string = (PlatformString) strings.get(i);
    		if (string.isVisible() && person.isStepOn(string)) {
    			// Strings pass true to jumpUp where platforms pass false.
    			person.jumpUp(true);
    			string.stepByPerson(person);
    		}
    	}
    }

	private void checkHitBlackCloud() {
    	{
    		// While the person is in the isSuperMan state, clouds do no harm.
    		if (person.isSuperMan) {
    			return;
    		}
    		for (int i = 0; i < clouds.size(); i++) {
    			BlackCloud blackCloud = clouds.get(i);
    			if (blackCloud.isVisible()) {
    				RectF cloudBound = blackCloud.getHitBound();
    				RectF personBound = person.getHitBound();
    				if (MathUtils.overlap(cloudBound, personBound)) {
    					person.die("dieToBlackCloud");
    					blackCloud.hitPerson(person);
    					// Only the first overlapping cloud reacts, so the person dies at most once
    					// per frame.
    					break;
    				}
    			}
    		}
    	}
    }
    
    private void checkStepOnPlatform() {
    	for (int i = 0; i < platforms.size(); i++) {
    		Platform platForm = platforms.get(i);
    		// Every visible platform under the person is handled, so two platforms stepped on in
    		// the same frame both trigger.
    		if (platForm.isVisible() && person.isStepOn(platForm)) {
    			person.jumpUp(false);
    			platForm.stepByPerson();
    		}
    	}
    }

	private void recycleInvisiblePart() {
		ArrayList<Actor> children = animationGroup.getChildren();
		int size = children.size();
		// Walking from the end keeps the indices still to visit valid if removeActor shrinks this
		// list.
		for (int i = size - 1; i >=0; i--) {
			Actor actor = children.get(i);
			if (actor instanceof Platform.PlatformPart) {
				PlatformPart part = (PlatformPart) actor;
				if (part != null && !part.isVisible()) {
					part.reset();
					animationGroup.removeActor(part);
					platformParts.add(part);
					Log.d(World.class, "recycle is happening......size:"+platformParts.size());
				}

			}
		}
    }
	
	/**
	 * Reuses the first hidden cloud at the given centre height; returns false when both clouds are
	 * already showing.
	 */
	public boolean showBlackCloud(float cloudCenterY) {
        for (int i = 0; i < clouds.size(); i++) {
        	BlackCloud cloud = clouds.get(i);
        	if (!cloud.isVisible()) {
        		cloud.reInit(cloudCenterY);
        		return true;
        	}
        }
        return false;
    }
	
	public PlatformString putAStringOnPlatform(Platform platForm) {
        ArrayList<Actor> children = stringGroup.getChildren();
        for (int i = 0; i < children.size(); i++) {
        	PlatformString string = (PlatformString) children.get(i);
        	if (!string.isVisible()) {
        		// The string is centred horizontally on the platform and placed at the platform's
        		// y; null comes back when the only string is in use.
        		float centerX =  platForm.getX() + platForm.getWidth() / 2f;
        		float centerY = platForm.getY();
        		string.reInit(centerX, centerY);
        		return string;
        	}
        }
        return null;
    }
	
	public void playPartDropAnimation(Platform platform) {
        Log.d(World.class, "play is happening......size:"+platformParts.size());
		// Each drop needs two pieces, so with six pooled at most three drops can play before
		// recycling frees some; with fewer than two left the drop is silently skipped.
		if (platformParts.size() >= 2) {
			PlatformPart part1 = platformParts.remove(0);
			PlatformPart part2 = platformParts.remove(0);
			// The first argument, 0 or 1, tells each piece which of the two halves it is.
			part1.reInit(0, platform);
			part2.reInit(1, platform);
	        animationGroup.addActor(part1);
	        animationGroup.addActor(part2);
		}
    }
    
    public void moveWorld(float deltaDis) {
    	float positiveDis = Math.abs(deltaDis);
    	distanceFromNextScore -= positiveDis;
    	// Only one point is added per call: with 5 left and a step of 8 the counter becomes -3,
    	// then -3 plus the jump height, and the score rises by one.
    	if(distanceFromNextScore < 0){
    		distanceFromNextScore += Person.getJumpHeight();
    		addScore();
    	}
    	distanceMoved += positiveDis;
    	// Moving the whole group down by the total scroll makes its children appear to fall while
    	// the person climbs.
    	setY(distanceMoved);
    	int size = platforms.size();
    	for (int i = 0; i < size; i++) {
    		Platform platForm = platforms.get(i);
    		// With a screen height of 800 and a platform height of 20, a view y of 805 gives 805 -
    		// 10 + 8 = 803 > 800, so that platform is laid out anew, while 795 gives 793 and is
    		// kept.
    		if (platForm.getViewY()-platForm.getHeight()/2f + 8 > screen.height) {
    			platForm.reInit(genInfo);
			}
    	}
    }
    
	@Override
	protected void isCliping(Actor child) {
		Log.d(World.class, child.getClass().getSimpleName()+" is cliping.");
	}

	public void personDie() {
		scene.personDie();
	}
    
    public void reset() {
    	score = 0;
    	distanceMoved = 0;
    	distanceFromNextScore = Person.getJumpHeight();
		setPosition(0, 0);
		person.reset();
		currentMostHeight = 0;
		{
			for (int i = 0; i < clouds.size(); i++) {
				BlackCloud cloud = clouds.get(i);
				cloud.reset();
			}
			for (int i = 0; i < stringGroup.getChildren().size(); i++) {
				PlatformString string = (PlatformString) stringGroup.getChildren().get(i);
				string.reset();
			}
			for (int i = 0; i < animationGroup.getChildren().size(); i++) {
				Actor actor = animationGroup.getChildren().get(i);
				if (actor instanceof PlatformPart) {
					PlatformPart part = (PlatformPart) actor;
					part.reset();
					// The contains check keeps a piece from entering the pool twice.
					if (!platformParts.contains(part)) {
						platformParts.add(part);
					}
				}
			}
			// Clearing after the loop drops every child, including pieces already returned to the
			// pool above.
			animationGroup.clear();
		}
		// The generation state is reset before the loop so every platform is laid out again from
		// the start.
		genInfo.init(scene.showLesson);
		for (int i = 0; i < platforms.size(); i++) {
			Platform platForm = platforms.get(i);
			platForm.reInit(genInfo);
		}
		// the lesson tip only exists when the world was built with the lesson on
		if (cloudTip != null) {
			cloudTip.setVisible(scene.showLesson);
		}
	}

	public int getScore() {
		return score;
	}

	public void addScore() {
		score++;
		// Once past 10 points, each further point calls lessonCompleted while the lesson flag
		// stays on; scoreChanged runs for every point.
		if (score > 10 && scene.showLesson) {
			scene.lessonCompleted();
		}
		scene.scoreChanged(score);
	}
}
