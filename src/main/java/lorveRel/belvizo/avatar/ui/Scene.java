/*
 * A full-screen, clipped group that owns resources registered by its descendants and loads them in
 * one of two ways. With a loading screen, allActorAdded collects the resources and blocks touches.
 * update() then loads one resource per frame once the show animation time has passed, and draw()
 * paints the loading bar until progress reaches 1 and the minimum loading time has elapsed.
 * Without one, show() loads everything at once through preHeat. show and hide push and pop key
 * focus and may be delayed through shared actions. dispose re-collects the resources and frees
 * them together with the sounds registered by path.
 */
package lorveRel.belvizo.avatar.ui;

import android.graphics.Canvas;
import android.os.Handler;
import android.view.KeyEvent;

import lorveRel.belvizo.avatar.scence.Actor;
import lorveRel.belvizo.avatar.scence.Group;
import lorveRel.belvizo.avatar.scence.actions.Action;
import lorveRel.belvizo.avatar.scence.actions.Actions;
import lorveRel.belvizo.avatar.screen.Screen;
import lorveRel.belvizo.avatar.ui.mainMenu.SceneManager;
import lorveRel.belvizo.util.ImageLoaderFun;
import lorveRel.belvizo.util.Log;
import lorveRel.belvizo.util.SoundPlayer;
import lorveRel.belvizo.util.SoundPlayer.Sound;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * <pre>
 * Scene 是 Group 的子类，主要的公有对象为 loadingResource/UseResource， 
 * 其中前者是当加载前要去完成的资源，后者是资源的来源。主要被用来加载图片资源、音效资源。
 * 
 * 使用说明：
 * 实现 {@link UseResource#registeResource(lorveRel.belvizo.avatar.ui.Scene)} 并调用其中的 {@link lorveRel.belvizo.avatar.ui.Scene#addResource(lorveRel.belvizo.avatar.ui.Scene.LoadingResource)} 
 * 来添加资源到 Scene 中。当添加完所有需要的对象后，需要调用 {@link #allActorAdded(boolean)} 方法。
 * 其 boolean 参数是指是否需要加载资源的 Loading 时间，若为真则在 Scene 显示的过程中逐个加载资源。 
 * 可以通过 {@link #setMinLoadingTime(float)} 设置 Loading 的最少时间。 
 * 
 * 在 {@link #dispose()} 中会重新收集资源并调用 {@link LoadingResource#dispose(int, int)} 释放它们。
 * </pre>
 */
public class Scene extends Group {
	public final static String  SHOW_ACTION_TAG = "SHOW_ACTION_TAG";

	
	/**
	 * 实现该接口的 Actor 在收集资源时通过 registeResource 把资源注册到 Scene
	 */
	public interface UseResource {
		public void registeResource(Scene scene);
	}

	/**
	 * Scene 加载资源时调用 load 方法，Scene.dispose() 时调用 dispose 方法
	 */
	public interface LoadingResource {
		public void load(String msg,int current,int total);
		public void dispose(int current,int total);
	}

	/**
	 * Resources loaded so far in the current loading pass; together with the remaining list size
	 * it gives the pass total used in updateLoading.
	 */
	private int completeNum = 0;

	/**
	 * Scene 中的需要进行 preload 的资源集合
	 */
	private ArrayList<LoadingResource> resourceSet = new ArrayList<Scene.LoadingResource>();
	private boolean loadingFinished = false;
	/**
	 * Last progress returned by updateLoading, from 0 to 1, handed to drawLoading while loading is
	 * unfinished.
	 */
	private float loadingPercent = 0;
	/**
	 * 已经过的 loading 时间
	 */
	private float loadingTime = 0;
	/**
	 * Last requested FeatureView visibility; it is re-sent to the platform handler on every
	 * show(), unCover() and setFeatureViewVisible().
	 */
	private boolean isShowingFV = false;
	/**
	 * minLoadingTime 表示多少时间后 Loading 完成，0 表示资源加载完成就结束
	 */
	private float minLoadingTime = 0;
	/**
	 * Set by subclasses; returned by show(), and update() holds back resource loading until
	 * loadingTime exceeds it.
	 */
	protected float showAnimationTime = 0 ;
	protected float hideAnimationTime = 0;
	/**
	 * 在调用 {@link #allActorAdded(boolean)} 之后其值被指定。
	 */
	private boolean  showLoadingScreen = false;

	/**
	 * Single shared instance used by show(float); the code treats a non-null getActor() as a
	 * queued delayed show, both to avoid queueing it twice and to keep repainting in update().
	 * Returning true ends the action after one call.
	 */
	private Action showAction = new Action() {
		@Override
		public boolean act(float delta) {
			show();
			return true;
		}
	};
	
	private Action hideAction = new Action() {
		@Override
		public boolean act(float delta) {
			hide();
			return true;
		}
	};
	
	/**
	 * 播放音效专用
	 * 在 registerSound 中加入，在 Scene.dispose() 中释放。
	 */
	private HashMap<String,Sound> soundTable;
	/**
	 * SceneManager 每个 Scene 都会有
	 */
	protected final SceneManager sceneManager;
	/**
	 * Becomes true in allActorAdded and is never reset, so from then on addActor throws.
	 */
	private boolean actorAddFinished;

	public Scene(Screen screen) {
		super(screen);
		setPosition(0,0);
		setSize(screen.width,screen.height);
		setClipArea(0, 0, getWidth(), getHeight());
		// The constructor requires the screen to also be a SceneManager; any other Screen fails
		// here with a ClassCastException.
		sceneManager = (SceneManager) screen;
		// Starts true so that a scene without a loading screen draws its children at once; only
		// prepareLoadingScreen sets it to false.
		loadingFinished = true;
		actorAddFinished = false;
		soundTable = new HashMap<String, Sound>();
	}
	
	protected void registerSound(String... soundPaths) {
		// Calling registerSound again disposes the sounds loaded earlier (logging an error)
		// instead of adding to them.
		if (soundTable.size() != 0) {
			Log.e(Scene.class, "soundTable is not empty....");
			disposeSound();
		}
		for (String path : soundPaths) {
			SoundPlayer soundPlayer = screen.view.doodleActivity.getSoundPlayer();
			Sound sound = soundPlayer.load(path);
			soundTable.put(path, sound);
		}
	}
	
	/**
	 * 播放在 {@link #registerSound(String...)} 中注册的音效
	 * @param soundName 注册时使用的音效路径
	 */
	public void playSound(String soundName) {
		// Looked up by the exact path passed to registerSound; an unregistered name gives null,
		// and play() then throws a NullPointerException.
		Sound sound = soundTable.get(soundName);
		sound.play();
	}
	
	/**
	 * 释放所有加载的音效，在方法 {@link #dispose()} 中被调用
	 */
	protected void disposeSound() {
		for (Sound soundSource : soundTable.values()) {
			soundSource.dispose();
		}
		soundTable.clear();
	}

	@Override
	public void update(float delta) {
		super.update(delta);
		if (loadingFinished) {// 当使用 MoveTo 等对象是会影响到切换的效果，强制每次变化都重画一遍吧
			if (showAction.getActor() != null || hideAction.getActor() != null) {
				markDirty();
			}
		}else {
			// Loading waits until the show animation time has passed, then loads one resource per
			// update; loadingTime keeps growing for the minimum-time check in draw().
			if (loadingTime > showAnimationTime) {
				loadingPercent = updateLoading();
			}
			loadingTime+=delta;
		}
	}
	
	public float getLoadingTime() {
		return loadingTime;
	}

	@Override
	public void addActor(Actor child) {
		if (actorAddFinished) {
			throw new RuntimeException("can add actor after addActorFinished...");
		}
		super.addActor(child);
	}

	/**
	 * 标记所有 Actor 已添加，之后不能再调用 {@link #addActor(Actor)}。
	 * @param hasLoadingScreen 表示是否显示 Loading，若为真则调用 {@link #prepareLoadingScreen()} 方法，{@link #updateLoading()} 方法会在本 Scene 显示的过程中被调用
	 */
	public void allActorAdded(boolean hasLoadingScreen) {
		actorAddFinished = true;
		showLoadingScreen = hasLoadingScreen;
		if (hasLoadingScreen) {
			prepareLoadingScreen();
		}
	}

	private void prepareLoadingScreen() {
		// Clearing first means a repeated prepare starts from an empty list, and addResource also
		// drops duplicates found during collection.
		resourceSet.clear();

		collectResource(this,this);

		loadingFinished = false;
		loadingTime = 0f;
		completeNum = 0;
		loadingPercent=0;

		// Touch is switched off for the whole loading phase; loadingCompleted switches it back
		// with setTouchable(1).
		setTouchable(-1);
	}

	protected void printResource() {
		for (int i = 0; i < resourceSet.size(); i++) {
			final LoadingResource resource = resourceSet.get(i);
			if (resource instanceof ImageLoaderFun.BitmapHolder) {
				ImageLoaderFun.BitmapHolder tmp = (ImageLoaderFun.BitmapHolder) resource;
				Log.d(Scene.class, tmp.resName+" is collected."+"["+i+"/"+resourceSet.size()+"]");
			}
		}
	}

	/**
	 * 在 loading 已完成时，立即加载所有收集到的资源。
	 */
	public void preHeat() {
		// Runs only when no incremental load is in progress, and loads every resource
		// synchronously on the calling thread. The list is cleared afterwards, so dispose() must
		// collect the resources again.
		if (loadingFinished) {
			resourceSet.clear();
			collectResource(this,this);
			LoadingResource tmp;
			int size = resourceSet.size();
			for (int i = 0; i < size; i++) {
				tmp =resourceSet.get(i);
				tmp.load("preHeat:",i,size);
			}
			Log.d(Scene.class, "preheat is happing....."+getClass().getSimpleName()+" size:"+resourceSet.size()+" threadName:"+Thread.currentThread().getName());
			resourceSet.clear();
		}

	}

	/**
	 * 设置 Loading 的最少时间，子类可以修改这个值
	 */
	protected void setMinLoadingTime(float time) {
		minLoadingTime = time;
	}

	protected boolean isLoadingFinished() {
		return loadingFinished;
	}

	protected void loadingCompleted(){
		// minLoadingTime resets to 0 here, so a later loading pass has no minimum unless
		// setMinLoadingTime is called again.
		minLoadingTime = 0;
		loadingFinished = true;
		setTouchable(1);
		resourceSet.clear();
	}

	@Override
	public void draw(Canvas canvas) {
		if(loadingFinished)	{
			super.draw(canvas);
		} else {
			drawLoading(canvas,loadingPercent);

			// Both conditions are needed. For example, with minLoadingTime 2 and all resources
			// loaded at 0.5, the bar keeps drawing until loadingTime passes 2, and drawLoading
			// caps the shown value, e.g. 0.5 at time 1.
			if (loadingPercent >= 1 && loadingTime > minLoadingTime) {
				loadingCompleted();

				// The whole view is marked dirty because the scene's real content replaces the
				// loading drawing in one frame.
				screen.view.markFullViewDirty();
			}
		}
	}

	@Override
	public boolean keyDown(int keyCode) {
		// Only the back key is handled; any other key returns false so it stays unconsumed.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return backPressed();
	}

	protected boolean backPressed() {
		SceneManager sceneManager = (SceneManager) screen;
		// Returns true only when the manager actually popped a scene, so back is left unhandled
		// when nothing could be popped.
		Scene popScene = sceneManager.popScene();
		return popScene != null;
	}

	/**
	 * 重新回到前台时刷新 FeatureView 的状态
	 */
	public void unCover(){
		refreshFVState();
	}

	/**
	 * @return 显示到显示完成所需要的时间
	 */
	public float show(){
		// Without a loading screen, every call to show() loads all collected resources
		// synchronously through preHeat.
		if (!showLoadingScreen) {
			preHeat();
		}
		screen.pushKeyDownFocus(this);
		markDirty();
		refreshFVState();
		sceneManager.ignoreInput(0.35f);
		return showAnimationTime;
	}
	
	public void onPause() {

	}
	/**
	 * 从显示到隐藏到隐藏完成所需的动画时间
	 */
	public float hide(){
		screen.popKeyDownFocus();
		markDirty();
		return hideAnimationTime;
	}
	
	/**
	 * 这两个操作会调用到 {@link #show()} {@link #hide()} 的操作
	 * @param delay 大于 0 且没有待执行的动作时延迟调用，否则立即调用
	 */
	public float show(float delay) {
		screen.ignoreInput(delay);
		// A positive delay queues delay plus showAction, unless one is already queued, in which
		// case show() runs now. The result adds the delay, e.g. 0.3 + 0.5 = 0.8.
		if (!(delay <= 0) && showAction.getActor() == null) {
			addAction(Actions.sequence(Actions.delay(delay),showAction));
		}else {
			show();
		}
		return showAnimationTime + delay;
	}

	public float hide(float delay) {
		screen.ignoreInput(delay);
		// Same rule as show(float), using hideAction and hideAnimationTime.
		if (!(delay <= 0)  && hideAction.getActor() == null) {
			addAction(Actions.sequence(Actions.delay(delay),hideAction));
		}else {
			hide();
		}
		return hideAnimationTime + delay;
	}


	/**
	 * 默认实现为调用 {@link SceneManager#drawLoading(Canvas, float)} {@link #minLoadingTime} 会影响 loading 的实际画在屏幕上的百分比
	 */
	public void drawLoading(Canvas canvas,float percent) {
		float percentForDraw = percent;
		if (minLoadingTime > 0) {
			// With a minimum time, the shown value is the smaller of real progress and elapsed
			// fraction: minLoadingTime 4, loadingTime 1 and percent 0.9 draw 0.25.
			percentForDraw = Math.min(percent, loadingTime/minLoadingTime);
		}
		sceneManager.drawLoading(canvas, percentForDraw);
	}

	/**
	 * 每次调用加载 resourceSet 里的一个 {@link LoadingResource}
	 * @return 加载进度 0 ~ 1, 等于 1 表示资源已全部加载
	 */
	public float updateLoading() {
		// The total is remaining plus done, so it stays fixed during a pass. With 3 left and 2
		// done, max is 5; one resource loads, completeNum becomes 3 and 0.6 is returned. An empty
		// list returns 1.
		int size = resourceSet.size();
		int max = size + completeNum;
		float p = 1;
		if (size != 0) {
			LoadingResource resource = resourceSet.remove(0);
			resource.load("updateLoading:",completeNum,max);
			completeNum++;
			p = completeNum /(float) max;
		}
		return p;
	}

	/**
	 * 全屏广告关闭时被调用
	 */
	public void handleFullScreenAdClose() {

	}

	/**
	 * 将资源加入待加载集合，忽略 null 和重复的资源
	 */
	public void addResource(LoadingResource res){
		// The duplicate check uses contains, a linear scan using equals, so a resource shared by
		// several actors is loaded and disposed once per pass.
		if (res != null && !resourceSet.contains(res)) {
			resourceSet.add(res);
		}
	}

	public void setFeatureViewVisible(boolean visible) {
		isShowingFV = visible;
		refreshFVState();
	}

	private void refreshFVState() {
		// If the activity has no platform handler, the visibility request is dropped without any
		// message.
		Handler handler = screen.view.doodleActivity.getPlatformHandler();
		if (handler != null) {
			// 5: 显示 FeatureView，6: 隐藏 FeatureView
			if (isShowingFV) {
				handler.sendEmptyMessage(5);
			}else {
				handler.sendEmptyMessage(6);
			}
		}
	}
	
	/**
	 * 释放所有资源
	 */
	public void dispose() {
		// The list is not cleared before collecting, so entries left by an unfinished loading pass
		// are disposed too; addResource skips those already present.
		collectResource(this, this);
		LoadingResource tmp;
		int size = resourceSet.size();
		for (int i = 0; i < size; i++) {
			tmp =resourceSet.get(i);
			tmp.dispose(i, size);
		}
		resourceSet.clear();
		disposeSound();
	}
	
	/*
	 * 将有资源实现 UseResource 接口的对象加入到 resourceSet 中管理
	 */
	private static void collectResource(Group root,Scene scene){
		// An actor that implements UseResource is not descended into, so its child actors are
		// reached only through its own registeResource.
		ArrayList<Actor> children = root.getChildren();
		for (int i = 0; i < children.size(); i++) {
			Actor actor = children.get(i);
			if (actor instanceof UseResource) {
				((UseResource) actor).registeResource(scene);
			}else if (actor instanceof Group) {
				Group childGroup = (Group) actor;
				collectResource(childGroup, scene);
			}
		}
	}
}
