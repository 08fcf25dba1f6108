/*
 * Runs the avatar portrait editor: the constructor picks man or woman part data by gender, lays
 * out the portrait over the top of the screen with item and type lists below, adds the slide bar,
 * menu, back and share dialogs and up to two lesson overlays, and restores a saved slot when one
 * is given. save() gives a new portrait a slot from a per-gender counter that cycles through 0 to
 * 5, writes the portrait, item XML and a "gender_slot" record of the latest save, and static
 * helpers read that record back or build preference keys. A native text field for the speech
 * bubble is inflated in show() and removed in hide(), always through handler posts. LoadingScreen
 * builds the editor one second after it is created and switches to it on the next draw after that.
 */
package com.belvizo.avatar.screen;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.doodlemobile.gamecenter.Platform;
import com.belvizo.avatar.DoodleMobileActivity;
import com.belvizo.avatar.MySurfaceView;
import com.belvizo.avatar.R;
import com.belvizo.avatar.scence.Actor;
import com.belvizo.avatar.ui.Image;
import com.belvizo.avatar.ui.ItemList;
import com.belvizo.avatar.ui.PortraitBackDialog;
import com.belvizo.avatar.ui.PortraitMenu;
import com.belvizo.avatar.ui.PortraitShareDialog;
import com.belvizo.avatar.ui.SlideBar;
import com.belvizo.avatar.ui.TypeList;
import com.belvizo.avatar.ui.mainMenu.SceneManager;
import com.belvizo.avatar.ui.portrait.Bubble;
import com.belvizo.avatar.ui.portrait.Portrait;
import com.belvizo.avatar.ui.portrait.PortraitPart;
import com.belvizo.avatar.ui.portrait.data.DataInterface;
import com.belvizo.avatar.ui.portrait.data.ManData;
import com.belvizo.avatar.ui.portrait.data.WomanData;
import com.belvizo.util.ColorUtils;
import com.belvizo.util.ImageLoaderFun;
import com.belvizo.util.Log;

import java.io.File;
import java.util.HashMap;

/**
 * Also serves as the surface view's key listener while shown; roundCount is the save slot, and a
 * negative value marks a portrait that has not been saved yet.
 */
public class PortraitScreen extends Screen implements View.OnKeyListener{
	public static final String defaultPrefName = "PortraitActivity";
	public static final String RecentSavePreName = "RecentSavePref";
	public static final String keyRecentSave = "RecentSave";
	private static final String keyBoy = "roundCountBoy";
	private static final String keyBoyTotal = "totalCountBoy";
	private static final String keyGirl = "roundCountGirl";
	private static final String keyGirlTotal = "totalCountGirl";
	private static final String portraitLesson2Key = "portraitLesson2";
	static final String versionId = "version_1_";
	/**
	 * Static, so it counts popOut calls across every instance for the life of the process; popOut
	 * uses it to pick rate prompts and platform messages.
	 */
	private static int popCount = 0; 
	/**
	 * Screen that popOut switches to; when null, popOut does nothing and reports the back press as
	 * unhandled.
	 */
	private final Screen exitScreen;
	private int roundCount;
	public final DataInterface comData;
	Portrait portrait;
	ItemList itemList;
	TypeList typeList;
	SlideBar slideBar;
	PortraitMenu portraitMenu;
	PortraitBackDialog pBackDialog;
	PortraitShareDialog pShareDialog;
	Image lesson1Image;
	Image lesson2Image;
	/**
	 * Once lesson2Completed has seen the stored flag as true, it stops reading preferences and
	 * treats lesson 2 as done.
	 */
	private boolean needReadLesson2FromPref = true;
	private boolean bubbleViewIsVisible = false;
	public View bubbleInputView;
	public TextView bubbleTextView;
	/**
	 * Set through setHasUnsaveChange and cleared only after a save whose portrait write succeeded
	 * and produced XML.
	 */
	private boolean hasUnsaveChange = false;
	private boolean hasOperate = false;
	private boolean shareHappened = false;


	public PortraitScreen(final MySurfaceView view, Screen exitScreen, int gender, final int roundCount) {
		super(view);
 		this.exitScreen = exitScreen;
		this.roundCount = roundCount;
		DoodleMobileActivity activity = view.doodleActivity;
		if(gender == 0){
			comData = new ManData(activity);
		}else{
			comData = new WomanData(activity);
		}
		float sWidth = width;
		float sHeight = height;
		// For a height of 800 the portrait gets 800 * (0.6 - 0.0075) = 474, leaving 326 for the
		// item and type lists below it.
		portrait = new Portrait(this, sWidth, sHeight * (3.0f / 5.0f - 0.0075f));

		portrait.setPosition(0, 0);

		itemList = new ItemList(this, sWidth, sHeight - portrait.getHeight());
		itemList.setPosition(0, portrait.getHeight());

		// Width is 98/480 of the screen and x is 382/480 of it, so the two fractions sum to 1 and
		// the type list always ends at the right edge; with a width of 480 it spans 382 to 480.
		typeList = new TypeList(this, 98 / 480.0f * sWidth, sHeight - portrait.getHeight());
		typeList.setPosition(0.79583335f * sWidth, portrait.getHeight());

		rootGroup.addActor(itemList);
		rootGroup.addActor(typeList);
		rootGroup.addActor(portrait);

		slideBar = new SlideBar(this);
		rootGroup.addActor(slideBar);

		portraitMenu = new PortraitMenu(this);
		rootGroup.addActor(portraitMenu);
		pBackDialog = new PortraitBackDialog(this);
		// Starts hidden; screenHandleBack shows it when shouldTipToShare holds.
		pBackDialog.setVisible(false);
		rootGroup.addActor(pBackDialog);
		pShareDialog = new PortraitShareDialog(this);
		rootGroup.addActor(pShareDialog);

		// Lesson 1 is built only while the "portraitLesson1" preference is false; a tap on it
		// hides it and stores true, so it never returns.
		if(!activity.getPrefValue("portraitLesson1",false)){
			lesson1Image = new Image(this, R.drawable.portrait_lesson1,480,800){

				@Override
				public Actor onDown(float x, float y) {
					Actor actor = super.onDown(x, y);
					if(actor != null){
						actor.setVisible(false);
						screen.view.doodleActivity.setPrefValue("portraitLesson1", true);
						screen.view.markFullViewDirty();
					}
					return actor;
				}

				@Override
				public void setVisible(boolean visible){
					// Key focus is pushed or popped only on a real change of visibility, so
					// repeated setVisible calls don't stack focus, and it is popped only while
					// this overlay still holds it.
					boolean isBefore = isVisible();
					super.setVisible(visible);
					if(isBefore != isVisible()){
						if(visible){
							screen.pushKeyDownFocus(lesson1Image);
						}else if(screen.getKeyDownFocus() == lesson1Image){
							screen.popKeyDownFocus();
						}
					}
				}


				@Override
				public boolean keyDown(int keyCode){
					return true;
				}
			};
			lesson1Image.setSize(480f, 800f);
			rootGroup.addActor(lesson1Image);
		}
		// Lesson 2 is added hidden and appears only when showPortraitLesson2 is called.
		if(!lesson2Completed(activity)){
			lesson2Image = new Image(this, R.drawable.portrait_lesson2,480,800){

				@Override
				public Actor onDown(float x, float y) {
					Actor actor = super.onDown(x, y);
					// Unlike lesson 1, this compares the hit with the overlay itself and returns
					// null after hiding it.
					if(actor == lesson2Image){
						actor.setVisible(false);
						actor = null;
						screen.view.doodleActivity.setPrefValue(portraitLesson2Key, true);
						screen.view.markFullViewDirty();
					}
					return actor;
				}

				@Override
				public void setVisible(boolean visible){
					boolean isBefore = isVisible();
					super.setVisible(visible);
					if(isBefore != isVisible()){
						if(visible){
							screen.pushKeyDownFocus(lesson2Image);
						}else if(screen.getKeyDownFocus() == lesson2Image){
							screen.popKeyDownFocus();
						}
					}
				}


				@Override
				public boolean keyDown(int keyCode){
					return true;
				}
			};
			lesson2Image.setSize(480f, 800f);
			lesson2Image.setVisible(false);
			rootGroup.addActor(lesson2Image);
		}

		// A negative roundCount starts a blank portrait; otherwise the item list and portrait
		// reload that gender's slot.
		if(roundCount >= 0){
			itemList.restore(gender, roundCount);
			portrait.restore(gender, roundCount);
		}

	}
	/**
	 * Reads the preference on every call until it returns true, then caches that; a false result
	 * is read again next time.
	 */
	public Boolean lesson2Completed(DoodleMobileActivity activity){
		Boolean hasRead = true;     //已确认完成后不再读取，直接视为完成
		if(needReadLesson2FromPref){   //未完成前每次都读取，完成后就不再读取了
			hasRead = activity.getPrefValue(portraitLesson2Key, false);
			if(hasRead){
				needReadLesson2FromPref = false;
			}
		}
		return hasRead;
	}
	public void showPortraitLesson2(){
		// Null when lesson 2 was already completed at construction, so the call then does nothing.
		if(lesson2Image != null){
			lesson2Image.setVisible(true);
		}
	}

	@Override
	protected boolean screenHandleBack() {
		boolean handled = false;
		if(this.shouldTipToShare()){  //如果真正点了某个试穿信息，那么back后就提示分享对话框
			pBackDialog.show();
			handled = true;
		}else{
			handled = popOut();
		}
		return handled;
	}

	/**
	 * Schedules the switch and counts the pop. Without a prior rating, pops 2 and 5 show the rate
	 * prompt when the exit screen is a SceneManager; any other pop that is a multiple of three
	 * sends message 9 if the platform reports its full-screen ad ready. Unrated, pops 1 to 6 give:
	 * nothing, rate, message, nothing, rate, message.
	 */
	public boolean popOut(){
		boolean handled = false;
		if(exitScreen != null){
			view.addSwitchScreenTask(exitScreen);
			popCount++;
			if(view.doodleActivity.isRateHappened() || !(popCount==2 || popCount==5)){
				if(popCount%3==0 && Platform.isFullScreenSmallIsReady()){
					view.doodleActivity.getPlatformHandler().sendEmptyMessage(9);
				}
			}else{
				if(exitScreen instanceof SceneManager){
					((SceneManager)exitScreen).showRate();
				}

			}
			handled = true;
		}
		return handled;
	}
	public void setHasUnsaveChange(){
		hasUnsaveChange = true;
	}
	public boolean hasUnsaveChange(){
		return hasUnsaveChange;
	}
	public boolean shouldTipToShare(){
		return hasOperate && !shareHappened;   //当没分享时，才提示分享对话框
	}
	public void setHasOperate(){
		this.hasOperate = true;
		// The slide bar is refreshed right away so it reflects the new operated state.
		slideBar.refresh();
	}
	public void setShareHappened(){
		this.shareHappened = true;
	}
	public void uiTypeChanged(int type){
		slideBar.uiTypeChanged(type);
		portrait.uiTypeChanged(type);
	}
	public PortraitBackDialog getBackDialog(){
		return pBackDialog;
	}

	public ItemList getItemList(){
		return itemList;
	}
	public TypeList getTypeList(){
		return typeList;
	}
	public SlideBar getSlideBar(){
		return slideBar;
	}

	public PortraitShareDialog getShareDialog(){
		return pShareDialog;
	}

	@Deprecated
	public void savePortrait(boolean isCompressPortraitPng, Portrait.SaveCallBack callBack, String point) {
		save(isCompressPortraitPng,callBack);
	}
	/**
	 * Does nothing when the SD card check fails. A new portrait takes its slot before
	 * portrait.save so the image files and XML share it; only when portrait.save returns true are
	 * the item XML, latest-save record and counter updated.
	 */
	public void save(boolean isCompressPortraitPng, Portrait.SaveCallBack callBack){
		if(ColorUtils.checkSDCard(view.doodleActivity)) {
			boolean isNewAdd = this.roundCount < 0;
			int gender = portrait.getGender();
			if(isNewAdd){
				roundCount = getRoundCount(gender, view.doodleActivity);
			}
			// A freshly added portrait has no XML yet, so it needs one even without recorded
			// changes.
			boolean needSaveXml = hasUnsaveChange || isNewAdd;   //刚开始进入时没有unsavechange也需要生成一个xml

			if(portrait.save(isCompressPortraitPng,callBack, roundCount, needSaveXml)){

				if(needSaveXml){   // 如果没有现成的xml则需要生成一个
					HashMap<String, String> map = new HashMap<String, String>();
					itemList.save(gender, roundCount, map);
					if(gender == 0){
						Log.fd("AvatarSave(M)",map);
					}else{
						Log.fd("AvatarSave(F)",map);
					}
					updateGameDefault(view.doodleActivity, gender, roundCount);

					if(isNewAdd){
						// The counter moves only for new slots, so re-saving an existing slot
						// never shifts the next new one.
						increaseCount(gender);
					}
					hasUnsaveChange = false;
				}
			}
		}
	}
	//记录最近保存的gender和roundCount，并返回游戏用的保存路径
	public static String updateGameDefault(Activity activity, int gender, int roundCount) {
		String key = gender + "_" + roundCount;
		SharedPreferences pref = activity.getSharedPreferences(RecentSavePreName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(keyRecentSave, key);
		editor.commit();
		return Portrait.getFullSavePathForGame(gender, roundCount);
	}

	/**
	 * Takes the part before the underscore; a missing or unparseable record gives gender 0.
	 */
	public static int getGameDefaultGender (Activity activity) {
		String recentSavePref = activity.getSharedPreferences(RecentSavePreName, Context.MODE_PRIVATE)
			.getString(keyRecentSave, null);
		int gender = 0;

		if (recentSavePref != null) {
			String [] ss = recentSavePref.split("_");

			try {
				gender = Integer.parseInt(ss[0]);
			} catch (Exception e) {

			}
		}
		return gender;
	}

	/**
	 * Returns null when nothing was recorded; a parse failure leaves later fields at 0, so "1_x"
	 * gives gender 1, slot 0. flag selects the game path over the regular one.
	 */
	public static String getGameDefault(Activity activity, boolean flag) {
		String defalutPath = null;
		String key =
			activity.getSharedPreferences(RecentSavePreName, Context.MODE_PRIVATE)
				.getString(keyRecentSave, null);

		if (key != null) {
			String [] ss = key.split("_");
			int gender = 0;
			int roundCount = 0;
			try {
				gender = Integer.parseInt(ss[0]);
				roundCount = Integer.parseInt(ss[1]);
			} catch (Exception e) {

			}

			defalutPath = flag ?
				Portrait.getFullSavePathForGame(gender, roundCount) :
				Portrait.getFullSavePath(gender, roundCount);
		}

		return defalutPath;
	}

	/**
	 * Walks both genders and slots 0 to 5, twelve pairs, deleting image files for each pair
	 * without a stored pixel-0 entry.
	 */
	public static void checkNousePhoto(Activity activity) {
		int [] genderA = {0, 1};
		for(int i = 0; i < genderA.length; i++){
			for(int ii = 0; ii < 6; ii++){
				int gender = genderA[i];
				int roundCount = ii;
				if(!photoExist(activity, roundCount, gender)) {
					deletePhoto(activity, roundCount, gender);
				}
			}
		}
	}

	/**
	 * -1000 is the sentinel for "no value"; any other stored int under the pixel-0 key counts as
	 * an existing photo.
	 */
	public static boolean photoExist(Activity activity, int roundCount, int gender) {
		SharedPreferences pref = activity.getSharedPreferences(defaultPrefName, Context.MODE_PRIVATE);
		String key = getKey(gender, roundCount, 0);
		return pref.getInt(key, -1000) != -1000;
	}

	// 删除没有被使用的照片
	public static void deletePhoto(Activity activity , int roundCount, int gender) {
		String saveName = Portrait.getSaveName(gender, roundCount);
		String saveNameGame = Portrait.getSaveNameForGame(gender, roundCount);
		File deleteFilePath = new File(Portrait.getSavePath(), saveName);
		File deleteFilePathGame = new File(Portrait.getSavePath(), saveNameGame);
		if(deleteFilePath.exists()){
			deleteFilePath.delete();
		}
		if (deleteFilePathGame.exists()) {
			deleteFilePathGame.delete();
		}
	}

	/**
	 * Slot the next new portrait of this gender will take; 0 when none is stored yet.
	 */
	public static int getRoundCount(int gender, Activity activity){
		String key = null;
		if(gender == 0){
			key = keyBoy;
		}else{
			key = keyGirl;
		}
		SharedPreferences pref = activity.getSharedPreferences(defaultPrefName,Context.MODE_PRIVATE);
		return pref.getInt(key, 0);
	}
	public static int getTotalCount(int gender, Activity activity){
		String key = null;
		if(gender == 0){
			key = keyBoyTotal;
		}else{
			key = keyGirlTotal;
		}
		SharedPreferences pref = activity.getSharedPreferences(defaultPrefName,Context.MODE_PRIVATE);
		return pref.getInt(key, 0);
	}
	/**
	 * The slot wraps modulo 6 while the total grows without limit: slot 5 with total 6 becomes
	 * slot 0 with total 7, so the seventh portrait overwrites slot 0.
	 */
	private void increaseCount(int gender){
		Activity activity = view.doodleActivity;
		String keyRound,keyTotal;
		if(gender == 0){
			keyRound = keyBoy;
		}else{
			keyRound = keyGirl;
		}
		if(gender == 0){
			keyTotal = keyBoyTotal;
		}else{
			keyTotal = keyGirlTotal;
		}
		SharedPreferences pref = activity.getSharedPreferences(defaultPrefName,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		int counter = pref.getInt(keyRound, 0);
		int counterTotal = pref.getInt(keyTotal, 0);
		counterTotal ++;
		counter = (counter + 1) % 6;
		editor.putInt(keyRound, counter);
		editor.putInt(keyTotal, counterTotal);
		editor.commit();
	}
	public Portrait getPortrait(){
		return portrait;
	}
	@Override
	public void show(){
		super.show();
		view.setOnKeyListener(this);
		addBubbleInputView();
	}
	@Override
	public void hide(){
		super.hide();
		view.setOnKeyListener(null);
		removeBubbleInputView();
		ImageLoaderFun.clear();
	}
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// On back key-down while this is the current screen with unsaved changes, a save is posted
		// to the view, compressing the PNG only when no share tip is due; false lets normal back
		// handling go on.
		if((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			if((this.view.getScreen() == this)){
				if(hasUnsaveChange){
					this.view.postRunnable(new Runnable(){
						@Override
						public void run()
						{
							PortraitScreen.this.save(!PortraitScreen.this.shouldTipToShare(),null);
						}
					});
				}
			}
		}
		return false;
	}
	private void removeBubbleInputView() {
		// Runs on the handler; clearing both references lets the next show inflate a new view.
		handler.post(new Runnable() {

			@Override
			public void run() {
				if(bubbleInputView != null) {
					bubbleInputView.setVisibility(View.GONE);
					bubbleViewIsVisible = false;
					ViewParent parent = bubbleInputView.getParent();
					if(parent instanceof ViewGroup) {
						((ViewGroup)parent).removeView(bubbleInputView);
					}
				}
				bubbleInputView = null;
				bubbleTextView = null;
			}
		});
	}

	private void addBubbleInputView() {
		// The bubble part is looked up on the calling thread before the post; it receives text
		// changes and editor actions.
		final Bubble bubble = (Bubble)portrait.getPart(R.id.PorBubble);
		handler.post(new Runnable() {

			@Override
			public void run() {
				// Inflates only when no view exists, sized to the full display, added hidden over
				// the activity content.
				if(bubbleInputView == null) {
					DoodleMobileActivity activity = view.doodleActivity;
					LayoutInflater inflater = activity.getLayoutInflater();
					bubbleInputView = inflater.inflate(R.layout.text_input, null);
					int viewWidth = view.doodleActivity.getDisplayMetrics().widthPixels;
					int viewHeight = view.doodleActivity.getDisplayMetrics().heightPixels;
					FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
							viewWidth, viewHeight, Gravity.CENTER);
					view.doodleActivity.addContentView(bubbleInputView, lp);
					bubbleInputView.setVisibility(View.GONE);
					bubbleViewIsVisible = false;
					bubbleTextView = (TextView)bubbleInputView.findViewById(R.id.editText1);
					bubbleTextView.addTextChangedListener(bubble);
					bubbleTextView.setOnEditorActionListener(bubble);
					bubbleTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							if(!hasFocus) {
								view.doodleActivity.hideSoftKeyBoard(bubbleTextView.getWindowToken());
							}
							// Any focus change sets a white background with alpha 1 of 255, almost
							// fully transparent.
							bubbleInputView.setBackgroundColor(Color.argb(1, 255, 255, 255));
						}
					});
					Log.d(Bubble.class, "create:     textViewHeight:" + bubbleTextView.getHeight());
				}

			}
		});
	}
	public void setBubbleViewVisible(final boolean state, final String text) {
		// The flag changes at once on the caller's thread while the view changes later on the
		// handler, so isBubbleViewVisible can lead the real view state.
		bubbleViewIsVisible = state;
		handler.post(new Runnable() {

			private void layoutBubbleView() {
				TextView textView = bubbleTextView;
				if(textView != null) {
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textView.getLayoutParams();
					// The bottom margin equals the height below the portrait in view units (326
					// screen units for the 800/474 example), keeping the field above the lists.
					layoutParams.bottomMargin = (int)MySurfaceView.screenYToView(height - portrait.getHeight());
					textView.setLayoutParams(layoutParams);
				}
			}

			@Override
			public void run() {
				if(bubbleInputView != null) {
					boolean isVisible = (bubbleInputView.getVisibility() == View.VISIBLE) ? true : false;
					// Acts only when visibility actually changes; text is applied and layout
					// redone only when showing, and null text keeps the current contents.
					if(isVisible != state) {
						int visibility = state? View.VISIBLE : View.GONE;
						bubbleInputView.setVisibility(visibility);
						if(state) {
							if(bubbleTextView != null && text != null) {
								bubbleTextView.setText(text);
							}
						}
						if(state) {
							layoutBubbleView();
						}
					}

				}
			}
		});
	}
	public boolean isBubbleViewVisible() {
		return bubbleViewIsVisible;
	}
	public static void gotoPortraitScreen(final Screen exitScreen,final MySurfaceView view, final int gender, final int roundCount) {
		// Switches to a loading screen from the UI thread; the portrait screen itself is built
		// later by LoadingScreen.
		view.doodleActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LoadingScreen loadingScreen = getLoadingScreen(exitScreen, view, gender, roundCount);
				view.addSwitchScreenTask(loadingScreen);
			}
		});
	}
	public  static com.belvizo.avatar.screen.PortraitScreen.LoadingScreen getLoadingScreen(Screen exitScreen, MySurfaceView view,
																						   int gender, int roundCount) {
		return new LoadingScreen(exitScreen,view,gender,roundCount);
	}

	/**
	 * pScreen is volatile so the draw loop sees the screen written by the delayed runnable; back
	 * is swallowed while loading.
	 */
	public  static class LoadingScreen extends Screen {
		volatile PortraitScreen pScreen = null;
		float loadingTime;
		public LoadingScreen(final Screen exitScreen, final MySurfaceView view, final int gender,
		                     final int roundCount) {
			super(view);
			view.doodleActivity.getHandler().postDelayed(new Runnable() {

				@Override
				public void run() {
					pScreen = new PortraitScreen(view,exitScreen,gender,roundCount);
					Log.d(PortraitScreen.class, "constructed completed.");
				}

			},1000);
			loadingTime = 0;
		}
		@Override
		public void update(float deltaTime) {
			super.update(deltaTime);
			loadingTime += deltaTime;
		}
		@Override
		protected boolean screenHandleBack() {
			return true;
		}
		@Override
		protected void draw(Canvas canvas){
			super.draw(canvas);
			// Frame index cycles 0 to 3 at five steps per second: 0.5 s gives 2, 0.9 s gives 4 % 4
			// = 0.
			drawLoading(canvas, ((int)(loadingTime * 5) % 4));
			if(pScreen != null){
				// Switches once on the first draw after construction, then clears the field so the
				// switch is not repeated.
				view.setScreen(pScreen);
				pScreen = null;
			}
		}
		@Override
		public void hide(){
			super.hide();
			// Releases the loading animation resources once the screen is replaced.
			disposeLoadingRes();
		}
	}
	public static String getKey(int gender,int roundCount, PortraitPart bodyPart){
		// Example: gender 0, slot 3 and a Bubble part give "version_1_0_3_Bubble".
		return versionId + gender + "_" + roundCount + "_" + bodyPart.getClass().getSimpleName();
	}
	public static String getKey(int gender,int roundCount, int pixelPos){
		// Pixel variant; photoExist uses position 0, e.g. "version_1_1_2_0" for gender 1, slot 2.
		return versionId + gender + "_" + roundCount + "_" + pixelPos;
	}

}
