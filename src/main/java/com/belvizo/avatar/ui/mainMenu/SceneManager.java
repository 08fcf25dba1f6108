/*
 * Keeps a stack of scenes as the children of sceneGroup, with the last child as the current scene,
 * and index 0 in getScene meaning the top. pushScene adds a scene and hides the covered one after
 * the transition. switchScene replaces the top and later disposes the old one. popScene removes
 * the top and reveals the scene beneath it with unCover. Each transition blocks input and forces
 * full-view redraws for its length plus a margin. The rate dialog sits in rootGroup after
 * sceneGroup.
 */
package com.belvizo.avatar.ui.mainMenu;

import com.belvizo.avatar.MySurfaceView;
import com.belvizo.avatar.gameSpaceJump.GameScene;
import com.belvizo.avatar.scence.Actor;
import com.belvizo.avatar.scence.Group;
import com.belvizo.avatar.scence.actions.Action;
import com.belvizo.avatar.scence.actions.Actions;
import com.belvizo.avatar.screen.Screen;
import com.belvizo.avatar.ui.Scene;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

public class SceneManager extends Screen {
	public static final int SHOW_PUSH = 0;
	public static final int SHOW_SWITCH = 1;
	/**
	 * Time left during which each update marks the whole view dirty; it counts down by
	 * composeTime.
	 */
	private float fullUpdate=0f;
	private Group sceneGroup;
	private RateDialog rateDialog;

	public SceneManager(MySurfaceView view) {
		super(view);
		sceneGroup = new Group(this);
		sceneGroup.setName("sceneGroup");
		sceneGroup.setSize(width, height);
		rootGroup.addActor(sceneGroup);
		// The main menu is the first scene and is built before the rate dialog; its constructor
		// casts view to MainActivity.MainView.
		pushScene(new MainMenuScene(this));
		rateDialog = new RateDialog(this);
		rateDialog.setVisible(false);
		rootGroup.addActor(rateDialog);
		view.setCatchBackKey(true);
	}

	@Override
	public void update(float composeTime) {
		super.update(composeTime);
		// The check is >= 0, so the starting value 0 still gives one full redraw. For example,
		// after ensureFullUpdate(0.3) sets 0.5, redraws continue about 32 frames at 0.016 each.
		if(fullUpdate>=0){
			view.markFullViewDirty();
			fullUpdate-=composeTime;
		}
	}
	public float ensureFullUpdate(float fullUpdate){
		// Never shortens a pending window, treats negative input as 0 and adds a 0.2 margin. For
		// example, with 0.1 pending, a request of 0.5 gives max(0.7, 0.1) = 0.7.
		this.fullUpdate=Math.max(0.2f+(fullUpdate<0f ? 0f : fullUpdate), this.fullUpdate);
		return this.fullUpdate;
	}
	/**
	 * The old top's hide time is passed to the new scene's show, and the old scene is disposed
	 * after that time. With an empty stack the time is 0 and no removal is scheduled.
	 */
	public void switchScene(Scene scene) {
		if (scene != null) {
			ArrayList<Actor> sceneList = sceneGroup.getChildren();
			float transformTime = 0f;
			Scene oldScene=null;
			if (sceneList.size() != 0) {
				 oldScene= (Scene) sceneList.get(sceneList.size() - 1);
				transformTime = oldScene.hide();
			}
			sceneGroup.addActor(scene);
			removeScene(transformTime, oldScene);
			float showTime = scene.show(transformTime);
			ignoreInput(showTime);
			ensureFullUpdate(showTime);
		}
	}

	public void pushScene(Scene scene) {
		if (scene != null) {

			sceneGroup.addActor(scene);
			float transformTime = scene.show();
			// Index 1 is the scene just covered. It is made invisible after the transition but
			// kept, so that popScene can reveal it again.
			Scene sceneCovered = getScene(1);
			if (sceneCovered != null) {
				sceneCovered.addAction(Actions.sequence(Actions
						.delay(transformTime), Actions.visible(false)));
			}
			ignoreInput(transformTime);
			ensureFullUpdate(transformTime);
		}
	}

	/**
	 * Needs at least two scenes; with one scene nothing happens and null is returned. The returned
	 * scene is already scheduled for disposal 0.05 s after its hide time, and input is blocked for
	 * 0.2 s beyond that hide time.
	 */
	public Scene popScene() {
		Scene toBeCurScene = getScene(1);
		Scene prevScene=null;
		if (toBeCurScene != null) {
			prevScene = getScene(0);
			float transformTime = prevScene.hide();
			removeScene(transformTime+0.05f, prevScene);
			ignoreInput(transformTime + 0.2f);
			ensureFullUpdate(transformTime + 0.2f);
			// Reveals the scene beneath in this order: visible, then preHeat, then unCover.
			toBeCurScene.setVisible(true);
			toBeCurScene.preHeat();
			toBeCurScene.unCover();
		}

		return prevScene;
	}

	public Scene getScene(int index) {
		ArrayList<Actor> sceneList = sceneGroup.getChildren();
		if (sceneList.size() <= index) {
			return null;
		}
		// Counts from the end of the list. For example, with 3 scenes, index 1 returns child 1 and
		// index 3 returns null.
		return (Scene) sceneList.get(sceneList.size() - 1 - index);
	}

	public void showRate() {
		rateDialog.show();
	}

	@Override
	public void onPause() {
		super.onPause();
		Scene scene = getScene(0);
		if (scene != null) {
			// Only the top scene is told about the pause.
			scene.onPause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// After a resume, input is ignored for 0.5 s, and full redraws run for 0.7 s (0.5 plus the
		// 0.2 margin).
		ensureFullUpdate(0.5f);
		ignoreInput(0.5f);
	}

	private void removeScene(float delay, final Scene scene) {
		if (scene != null) {
			// Runs as an action on sceneGroup, so after the delay the scene is disposed and then
			// detached.
			sceneGroup.addAction(Actions.sequence(Actions.delay(delay),
					new Action() {
						@Override
						public boolean act(float delta) {
							scene.dispose();
							sceneGroup.removeActor(scene);
							return true;
						}
					}));
		}

	}

	public void gotoScene(Class<? extends Scene> clz, int showWay) {
		try {
			// getConstructor finds only public constructors, so the class needs a public (Screen)
			// constructor. Any reflection failure is printed and no scene is shown.
			Constructor<? extends Scene> ctr = clz.getConstructor(Screen.class);
			Scene scene = ctr.newInstance(this);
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

	public void gotoGame(Class<? extends GameScene> clz,
			String fullSavePath, int showWay) {
		try {
			// Game scenes need a public (Screen, String) constructor that receives the save path.
			Constructor<? extends Scene> ctr = clz.getConstructor(Screen.class,
					String.class);
			Scene scene = ctr.newInstance(this, fullSavePath);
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

	public void gotoGendeChoose() {
		gotoScene(GenderChooseScene.class, SceneManager.SHOW_PUSH);
	}

	@Override
	public void handleFullScreenAdClose() {
		super.handleFullScreenAdClose();
		// The ad-close event is passed on only to the top scene.
		Scene scene=getScene(0);
		if(scene!=null){
			scene.handleFullScreenAdClose();
		}
	}

}
