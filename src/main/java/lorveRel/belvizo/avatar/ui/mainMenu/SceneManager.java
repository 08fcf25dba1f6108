/*
 * Keeps the screen's scenes as a stack inside one group, with the last child as the top, and moves
 * between them by pushing, switching or popping with timed show and hide animations. Each move
 * blocks input and extends a countdown. While that countdown runs, update marks the whole view
 * dirty every frame, so the transition is redrawn in full. Scenes can also be built by reflection
 * from a class, and pause and ad-close events go only to the top scene.
 */
package lorveRel.belvizo.avatar.ui.mainMenu;

import lorveRel.belvizo.avatar.MySurfaceView;
import lorveRel.belvizo.avatar.gameSpaceJump.GameScene;
import lorveRel.belvizo.avatar.scence.Actor;
import lorveRel.belvizo.avatar.scence.Group;
import lorveRel.belvizo.avatar.scence.actions.Action;
import lorveRel.belvizo.avatar.scence.actions.Actions;
import lorveRel.belvizo.avatar.screen.Screen;
import lorveRel.belvizo.avatar.ui.Scene;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

public class SceneManager extends Screen {
	
	
	public static final int SHOW_PUSH = 0;

	public static final int SHOW_SWITCH = 1;
	
	
	/**
	 * Seconds left in which every frame forces a full redraw; update counts it down, and only
	 * ensureFullUpdate raises it.
	 */
	private float fullUpdate = 0;
	
	private Group sceneGroup;
	
	private RateDialog rateDialog;
	
	public SceneManager(MySurfaceView view) {
		super(view);
		
		sceneGroup = new Group(this);
		sceneGroup.setName("sceneGroup");
		sceneGroup.setSize(width, height);
		
		rootGroup.addActor(sceneGroup);
		
		pushScene(new MainMenuScene(this));
		
		rateDialog = new RateDialog(this);
		rateDialog.setVisible(false);
		// The rate dialog goes into rootGroup, not sceneGroup, so getScene, pushScene and popScene
		// never see or remove it.
		rootGroup.addActor(rateDialog);
		
		
		
		view.setCatchBackKey(true);
	}

	@Override
	public void update(float deltaTime) {
		super.update(deltaTime);
		
		// Uses >= so one more full redraw happens on the frame where the countdown reaches exactly
		// zero.
		if(fullUpdate >= 0){
			view.markFullViewDirty();
			fullUpdate -= deltaTime;
		}
	}

	public float ensureFullUpdate(float duration){
		// Adds a 0.2 s margin, treats a negative duration as zero and never shortens a longer
		// pending countdown; e.g. duration 0.3 with 0.1 left gives 0.5, and duration -1 with 0
		// left gives 0.2.
		fullUpdate = Math.max(0.2f + (duration < 0 ? 0 : duration), fullUpdate);
		
		return fullUpdate;
	}
	
	public void switchScene(Scene scene){
		if(scene == null){
			return;
		}
		ArrayList<Actor> children = sceneGroup.getChildren();
		float time = 0;
		Scene otherScene = null;
		if(children.size() != 0){
			otherScene = (Scene) children.get(children.size() - 1);
			// The outgoing top scene starts hiding now, and its hide time delays both its removal
			// and the new scene's show.
			time = otherScene.hide();
		}
		sceneGroup.addActor(scene);
		removeScene(time, otherScene);
		
		// show(time) returns when the entrance ends, and that bounds the input block and the
		// redraw window.
		time = scene.show(time);
		ignoreInput(time);
		ensureFullUpdate(time);
	}
	
	public void pushScene(Scene scene){
		if(scene == null){
			return;
		}
		sceneGroup.addActor(scene);
		float time = scene.show();
		Scene otherScene = getScene(1);
		if(otherScene != null){
			// The scene below stays visible until the new one has finished showing, then is hidden
			// but kept in the stack for popScene.
			otherScene.addAction(Actions.sequence(Actions.delay(time), Actions.visible(false)));
		}
		
		ignoreInput(time);
		ensureFullUpdate(time);
	}
	
	/**
	 * Returns the removed scene. With fewer than two scenes stacked it does nothing and returns
	 * null, so the bottom scene is never popped.
	 */
	public Scene popScene(){
		Scene otherScene = getScene(1);
		Scene curScene = null;
		if(otherScene != null){
			curScene = getScene(0);
			float time = curScene.hide();
			
			// The extra 0.05 s lets the hide animation end before the scene is disposed and
			// detached.
			removeScene(time + 0.05f, curScene);
			
			ignoreInput(0.2f + time);
			ensureFullUpdate(0.2f + time);
			
			// The scene below is made visible at once, so it is uncovered while the top one hides.
			otherScene.setVisible(true);
			otherScene.preHeat();
			otherScene.unCover();
		}
		return curScene;
	}
	
	/**
	 * topCount 0 is the top scene and 1 the one beneath; returns null when the stack is not that
	 * deep.
	 */
	public Scene getScene(int topCount){
		ArrayList<Actor> children = sceneGroup.getChildren();
		if(children.size() <= topCount){
			return null;
		}
		Scene otherScene = (Scene) children.get(children.size() - 1 - topCount);
		return otherScene;
	}
	
	public void showRate(){
		rateDialog.show();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Scene scene = getScene(0);
		if(scene != null){
			scene.onPause();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		ensureFullUpdate(0.5f);
		ignoreInput(0.5f);
	}

	
	private void removeScene(float time, final Scene scene){
		if(scene != null){
			// After the delay this action disposes and detaches the scene, then returns true so it
			// runs once.
			sceneGroup.addAction(Actions.sequence(Actions.delay(time), new Action() {	
				@Override
				public boolean act(float delta) {
					scene.dispose();
					sceneGroup.removeActor(scene);
					return true;
				}
			}));
		}
	}

	public void gotoScene(Class<? extends Scene> cls, int showWay) {
		try {
			// Needs a public constructor taking exactly a Screen; on any reflection failure the
			// stack trace is printed and no scene is shown.
			Constructor<? extends Scene> c = cls.getConstructor(Screen.class);
			Scene scene = c.newInstance(this);
			gotoScene(scene, showWay);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	public void gotoScene(Scene scene, int showWay) {
		switch (showWay) {
		case SHOW_PUSH:
			pushScene(scene);
			break;
		case SHOW_SWITCH:
			switchScene(scene);
			break;
		default:
			// Any value other than SHOW_PUSH or SHOW_SWITCH throws.
			throw new RuntimeException("unkown show way in gotoScene.");
		}
	}
	
	public void gotoGame(Class<? extends GameScene> cls, String path, int showWay){
		try {
			// Like gotoScene by class, but the constructor must take a Screen and a String path.
			Constructor<? extends Scene> c = cls.getConstructor(Screen.class, String.class);
			Scene scene = c.newInstance(this, path);
			gotoScene(scene, showWay);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}
	
	public void gotoGendeChoose(){
		gotoScene(GenderChooseScene.class, SHOW_PUSH);
	}
	
	
	@Override
	public void handleFullScreenAdClose() {
		super.handleFullScreenAdClose();
		Scene scene = getScene(0);
		if(scene != null) {
			scene.handleFullScreenAdClose();
		}
	}
		
}
