/*
 * Builds the avatar face-editing screen: the constructor lays out the portrait, item list, type
 * list, slide bar, menu and two dialogs in rootGroup, adds the tutorial overlays that have not
 * been seen yet, and restores an existing slot when one is given. Saved portraits live in numbered
 * slots per gender; SharedPreferences hold the next slot, a running total, the per-part keys and
 * the most recent "gender_slot" pair. save picks a slot for a new portrait, asks the portrait to
 * write itself, then stores the item list, records the recent save and advances the counter. The
 * back key goes either to the back dialog or to popOut, while onKey queues an auto-save of unsaved
 * edits. A native text field for the bubble is attached in show and detached in hide via handler
 * posts. The nested LoadingScreen builds this screen after a delay and swaps it in from draw.
 */
package lorveRel.belvizo.avatar.screen;

import android.annotation.SuppressLint;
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
import com.belvizo.avatar.R;

import lorveRel.belvizo.avatar.DoodleMobileActivity;
import lorveRel.belvizo.avatar.MySurfaceView;
import lorveRel.belvizo.avatar.scence.Actor;
import lorveRel.belvizo.avatar.ui.Image;
import lorveRel.belvizo.avatar.ui.ItemList;
import lorveRel.belvizo.avatar.ui.PortraitBackDialog;
import lorveRel.belvizo.avatar.ui.PortraitMenu;
import lorveRel.belvizo.avatar.ui.PortraitShareDialog;
import lorveRel.belvizo.avatar.ui.SlideBar;
import lorveRel.belvizo.avatar.ui.TypeList;
import lorveRel.belvizo.avatar.ui.mainMenu.SceneManager;
import lorveRel.belvizo.avatar.ui.portrait.Bubble;
import lorveRel.belvizo.avatar.ui.portrait.Portrait;
import lorveRel.belvizo.avatar.ui.portrait.PortraitPart;
import lorveRel.belvizo.avatar.ui.portrait.data.DataInterface;
import lorveRel.belvizo.avatar.ui.portrait.data.ManData;
import lorveRel.belvizo.avatar.ui.portrait.data.WomanData;
import lorveRel.belvizo.util.ColorUtils;
import lorveRel.belvizo.util.ImageLoaderFun;
import lorveRel.belvizo.util.Log;

import java.io.File;
import java.util.HashMap;

/**
 * 人物捏脸主Screen
 * 
 */
public class PortraitScreen extends Screen implements View.OnKeyListener {
	/**
	 * Preferences file holding the slot counters, the totals and the per-part keys that photoExist
	 * probes.
	 */
	public static final String defaultPrefName = "PortraitActivity";
	// 上次存储的头像
	public final static String RecentSavePreName = "RecentSavePref";
	/**
	 * The value stored under this key is a string such as "1_3", meaning gender 1 and slot 3.
	 */
	public final static String keyRecentSave = "RecentSave";
	/**
	 * Counts how many times popOut has left this screen; it is cached in popCount and written
	 * through on every increment.
	 */
	private static final String POPCOUNTKEY = "POPCOUNTKEY";

	// 捏脸演示教程
	Image lesson1Image;

	// 抖脸演示教程 ,只显示一次
	Image lesson2Image;

	// 气泡输入框
	private boolean bubbleViewIsVisible = false;
	/**
	 * Inflated lazily on the handler thread in addBubbleInputView and set back to null in
	 * removeBubbleInputView, so any code that reads it must check for null.
	 */
	public View bubbleInputView;
	public TextView bubbleTextView;

	// 面板,itemList,和typeList包含的是道具需要切换
	Portrait portrait;
	ItemList itemList;
	TypeList typeList;
	SlideBar slideBar;
	PortraitMenu portraitMenu;
	PortraitBackDialog pBackDialog;
	PortraitShareDialog pShareDialog;

	// 数据接口
	public final DataInterface comData;

	// 标记是否修改过数据
	private boolean hasUnsaveChange = false;
	// 捏过脸吗？
	private boolean hasOperate = false;
	private boolean shareHappened = false;

	// 出口场景
	private final Screen exitScreen;

	/**
	 * A negative roundCount_ marks a new portrait; zero or more restores that saved slot. Gender 0
	 * selects ManData and any other value selects WomanData.
	 */
	public PortraitScreen(MySurfaceView gameView, Screen exitScreen,
			int gender, int roundCount_) {
		super(gameView);
		this.exitScreen = exitScreen;
		this.roundCount = roundCount_;
		if (gender == 0) {
			// 男生
			this.comData = new ManData(gameView.doodleActivity);
		} else {
			// 女生
			this.comData = new WomanData(gameView.doodleActivity);
		}
		final float h = height;
		final float w = width;

		// The portrait takes the top 59.25% of the height; with h = 800 it is 474 tall, and the
		// item list below it gets the remaining 326.
		portrait = new Portrait(this, w, h * 0.5925f);
		portrait.setPosition(0, 0);

		itemList = new ItemList(this, w, h - portrait.getHeight());
		itemList.setPosition(0, portrait.getHeight());

		// 0.20416667 + 0.79583335 is about 1, so the type list sits flush against the right edge;
		// with w = 480 it is 98 wide at x = 382, on top of the item list's area.
		typeList = new TypeList(this, w * 0.20416667f,
				h - portrait.getHeight());
		typeList.setPosition(w * 0.79583335f,
				portrait.getHeight());

		rootGroup.addActor(itemList);
		rootGroup.addActor(typeList);
		rootGroup.addActor(portrait);

		slideBar = new SlideBar(this);
		rootGroup.addActor(slideBar);

		portraitMenu = new PortraitMenu(this);
		rootGroup.addActor(portraitMenu);

		pBackDialog = new PortraitBackDialog(this);
		// The back dialog starts hidden and is shown from screenHandleBack.
		pBackDialog.setVisible(false);
		rootGroup.addActor(pBackDialog);

		pShareDialog = new PortraitShareDialog(this);
		rootGroup.addActor(pShareDialog);

		DoodleMobileActivity activity = gameView.doodleActivity;
		// The first tutorial is created only while its preference flag is unset. The first touch
		// that hits it hides it and stores the flag, so later constructions skip it.
		if (!activity.getPrefValue("portraitLesson1", false)) {
			lesson1Image = new Image(this,
					R.drawable.portrait_lesson1, 480.0f,
					800.0f) {

				@Override
				public Actor onDown(float x, float y) {
					Actor a = super.onDown(x, y);
					if (a != null) {
						a.setVisible(false);
						screen.view.doodleActivity.setPrefValue(
								"portraitLesson1", true);
						screen.view.markFullViewDirty();
					}
					return a;
				}

				@Override
				public void setVisible(boolean visible) {
					// Focus is pushed or popped only when the visibility really changes, which
					// keeps the key-focus stack balanced across repeated calls.
					boolean b = isVisible();
					super.setVisible(visible);

					if (b != isVisible()) {
						// changed.
						if (visible)
							screen.pushKeyDownFocus(lesson1Image);
						else {
							// hidden
							if (screen.getKeyDownFocus() == lesson1Image)
								screen.popKeyDownFocus();
						}
					}
				}

				@Override
				public boolean keyDown(int keyCode) {
					// Consuming every key while the overlay holds focus stops the back key from
					// leaving the screen during the tutorial.
					return true;// stop back-key event
				}
			};
			lesson1Image.setSize(480.0f,
					800.0f);
			rootGroup.addActor(lesson1Image);
		}

		// The second tutorial is built hidden and appears only when showPortraitLesson2 is called.
		if (!lesson2Completed(activity)) {
			lesson2Image = new Image(this,
					R.drawable.portrait_lesson2, 480.0f,
					800.0f) {

				@Override
				public Actor onDown(float x, float y) {
					Actor a = super.onDown(x, y);
					// Only a hit on the image itself dismisses it. Afterwards null is returned
					// instead of the image, so the caller sees no actor hit for that touch.
					if (a == lesson2Image) {
						a.setVisible(false);
						screen.view.doodleActivity.setPrefValue(
								portraitLesson2Key, true);
						screen.view.markFullViewDirty();
						a = null;
					}
					return a;
				}

				@Override
				public void setVisible(boolean visible) {
					boolean b = isVisible();
					super.setVisible(visible);

					if (b != isVisible()) {
						// changed.
						if (visible)
							screen.pushKeyDownFocus(lesson2Image);
						else {
							// hidden
							if (screen.getKeyDownFocus() == lesson2Image)
								screen.popKeyDownFocus();
						}
					}
				}

				@Override
				public boolean keyDown(int keyCode) {
					return true;// stop back-key event
				}
			};
			lesson2Image.setSize(480.0f,
					800.0f);
			lesson2Image.setVisible(false);
			rootGroup.addActor(lesson2Image);
		}

		// Both the item list and the portrait reload the chosen slot for this gender.
		if (roundCount_ >= 0) {
			// 不是新建的要还原数据
			itemList.restore(gender, roundCount_);
			portrait.restore(gender, roundCount_);
		}

	}

	private static final String portraitLesson2Key = "portraitLesson2";
	private boolean needReadLesson2FromPref = true;

	/**
	 * The preference is read on every call until it returns true; after that the flag stops
	 * further reads and the initial true of r is returned.
	 */
	public Boolean lesson2Completed(DoodleMobileActivity activity) {
		Boolean r = true;
		if (needReadLesson2FromPref) {
			r = activity.getPrefValue(portraitLesson2Key, false);
			if (r) {
				needReadLesson2FromPref = false;
			}
		}
		return r;
	}

	public void showPortraitLesson2() {
		if (lesson2Image != null) {
			lesson2Image.setVisible(true);
		}
	}

	/**
	 * When an edit has been made and no share has happened, the back dialog is shown and the key
	 * is consumed; otherwise popOut decides.
	 */
	@Override
	protected boolean screenHandleBack() {
		boolean r = false;
		if (shouldTipToShare()) {
			pBackDialog.show();
			r = true;
		} else {
			// 不用弹出面板
			r = popOut();
		}
		return r;
	}

	private int popCount = -1;

	/**
	 * A value of -1 means the count has not been loaded yet; the first call reads it from
	 * preferences, defaulting to 0.
	 */
	private int getPopCount() {
		if (popCount < 0) {
			popCount = view.doodleActivity.getInt(POPCOUNTKEY, 0);
		}
		return popCount;
	}

	private void increasePopCount() {
		popCount = getPopCount() + 1;
		view.doodleActivity.putIntAndFlush(POPCOUNTKEY, popCount);
	}

	/**
	 * Returns false without doing anything when there is no exit screen. The count is raised
	 * before it is checked, so the second exit ever (count 2) asks a SceneManager exit screen to
	 * show the rate prompt, as long as rating has not happened. Otherwise message 9 is sent to the
	 * platform handler when Platform reports it is ready.
	 */
	public boolean popOut() {
		boolean r = false;
		if (exitScreen != null) {
			view.addSwitchScreenTask(exitScreen);
			r = true;

			increasePopCount();
			if (!view.doodleActivity.isRateHappened() && getPopCount() == 2) {
				if (exitScreen instanceof SceneManager) {
					((SceneManager) exitScreen).showRate();
				}
			} else if (getPopCount() % 1 == 0) {
				if (Platform.isFullScreenSmallIsReady()) {
					view.doodleActivity.getPlatformHandler().sendEmptyMessage(9);
				}
			}
		}
		return r;
	}

	public void setHasUnsaveChange() {
		this.hasUnsaveChange = true;
	}

	public boolean hasUnsaveChange() {
		return hasUnsaveChange;
	}

	/**
	 * True only after at least one edit and before any share.
	 */
	public boolean shouldTipToShare() {
		return hasOperate && !shareHappened;
	}

	/**
	 * The slide bar is refreshed so it can reflect that an edit has now been made.
	 */
	public void setHasOperate() {
		this.hasOperate = true;
		slideBar.refresh();
	}

	public void setShareHappened() {
		this.shareHappened = true;
	}

	public void uiTypeChanged(int uiType) {
		slideBar.uiTypeChanged(uiType);
		portrait.uiTypeChanged(uiType);
	}

	public PortraitBackDialog getBackDialog() {
		return pBackDialog;
	}

	public ItemList getItemList() {
		return itemList;
	}

	public TypeList getTypeList() {
		return typeList;
	}

	public SlideBar getSlideBar() {
		return slideBar;
	}

	public PortraitShareDialog getShareDialog() {
		return pShareDialog;
	}

	@Deprecated
	public void savePortrait(boolean tip, Portrait.SaveCallBack call, String PhotoPath) {
		save(tip, call);
	}

	/**
	 * Does nothing unless the SD card check passes. A new portrait takes the current slot from
	 * getRoundCount. Once roundCount is assigned it stays non-negative, so later saves overwrite
	 * the same slot and do not advance the counter. The follow-up work runs only when
	 * portrait.save returns true and there is something to save, meaning either unsaved changes or
	 * a new slot.
	 */
	public void save(boolean tip, Portrait.SaveCallBack call) {
		if (ColorUtils.checkSDCard(view.doodleActivity)) {
			boolean createNew = false;
			if (roundCount < 0) {
				createNew = true;
			}
			// 获取性别
			final int gender = portrait.getGender();

			if (createNew) {
				roundCount = getRoundCount(gender, view.doodleActivity);
			}
			boolean doSave = hasUnsaveChange || createNew;

			if (portrait.save(tip, call, roundCount, doSave)) {
				if (doSave) {
					HashMap<String, String> paras = new HashMap<String, String>();
					itemList.save(gender, roundCount, paras);
					Log.fd((gender == 0) ? "AvatarSave(M)"
							: "AvatarSave(F)", paras);
					
					// 把当前保存的头像路径 保存到 默认列表中
					updateGameDefault(view.doodleActivity, gender, roundCount);
					if (createNew) {
						// The slot counter is advanced only for new portraits, and only after
						// their data has been written.
						increaseCount(gender);
					}
					hasUnsaveChange = false;
					
					// 保存成功回调
					view.doodleActivity.portraitSaved(Portrait.getFullSavePath(
							gender, roundCount), gender);
				}
			}
		}
	}

	/**
	 * Stores "gender_slot" with a synchronous commit and returns the game-upload path for that
	 * slot, for example "0_4" for gender 0, slot 4.
	 */
	public static String updateGameDefault(Activity activity, int gender, int roundCount) {
		// 把当前保存的头像路径 保存到 默认列表中

		String save = gender + "_" + roundCount;

		SharedPreferences prefer = activity.getSharedPreferences(
				RecentSavePreName, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = prefer.edit();
		editor.putString(keyRecentSave, save);

		editor.commit();

		return Portrait.getFullSavePathForGame(gender, roundCount);
	}
	
	/**
	 * Returns 0 when nothing has been saved or when the stored gender does not parse.
	 */
	public static int getGameDefaultGender(Activity activity) {
		SharedPreferences prefer = activity.getSharedPreferences(
				RecentSavePreName, Context.MODE_PRIVATE);
		String value = prefer.getString(keyRecentSave, null);
		if (value != null) {
			String[] values = value.split("_");
			
			int gender = 0;
			try {
				gender = Integer.parseInt(values[0]);
			} catch (Exception e) {

			}
			return gender;
		}
		
		return 0;
	}

	// 默认头像，用于图片名称，
	// forGame ,true,游戏中上传的名称，false,系统名称，用来引用图片
	public static String getGameDefault(Activity activity, boolean forGame) {

		// Returns null when nothing has been saved. A part that fails to parse falls back to 0;
		// gender is parsed first, so a bad slot value keeps the parsed gender and uses slot 0.
		SharedPreferences prefer = activity.getSharedPreferences(
				RecentSavePreName, Context.MODE_PRIVATE);
		String value = prefer.getString(keyRecentSave, null);
		if (value != null) {
			String[] values = value.split("_");

			int gender = 0;
			int roundCount = 0;
			try {
				gender = Integer.parseInt(values[0]);
				roundCount = Integer.parseInt(values[1]);
			} catch (Exception e) {

			}

			return forGame ? Portrait.getFullSavePathForGame(gender,
					roundCount) : Portrait.getFullSavePath(gender, roundCount);
		}
		return null;
	}
	
	/**
	 * Checks both genders against slots 0 to 5 (twelve checks) and deletes the image files of any
	 * slot that has no saved part key.
	 */
	public static void checkNousePhoto(Activity act) {
		int[] genders = {0, 1};
		for (int i = 0; i < genders.length; ++i) {
			for (int j = 0; j < 6; ++j) {
				int gender = genders[i];
				int roundCount = j;
				if (!photoExist(act, roundCount, gender)) {
					deletePhoto(act, roundCount, gender);
				}
			}
		}
	}
	
	/**
	 * A slot counts as saved when the integer key for part value 0 exists; -1000 serves only as
	 * the "absent" default.
	 */
	public static boolean photoExist(Activity act, int roundCount, int gender) {
		SharedPreferences prefSet = act.getSharedPreferences(defaultPrefName,
				Context.MODE_PRIVATE);
		
		String key = getKey(gender,  roundCount, 0);
		
		return prefSet.getInt(key, -1000) != -1000;
	}
	
	/**
	 * Removes both the regular image and the game-upload image for the slot, if they exist.
	 */
	public static void deletePhoto(Activity act, int roundCount, int gender) {
		
		String saveName = Portrait.getSaveName(gender, roundCount);
		String saveNameForGame = Portrait.getSaveNameForGame(gender, roundCount);

		File f = new File(Portrait.getSavePath(), saveName);
		File fg = new File(Portrait.getSavePath(), saveNameForGame);

		if (f.exists()) {
			f.delete();
		}
		if (fg.exists()) {
			fg.delete();
		}
	}

	private static final String keyBoy = "roundCountBoy";
	private static final String keyBoyTotal = "totalCountBoy";
	private static final String keyGirl = "roundCountGirl";
	private static final String keyGirlTotal = "totalCountGirl";

	// 获取当前圈次
	public static int getRoundCount(int gender, Activity act) {
		// Returns the slot the next new portrait of this gender will use, or 0 before any save.
		int result = 0;
		String key = (gender == 0) ? keyBoy : keyGirl;
		SharedPreferences prefSet = act.getSharedPreferences(defaultPrefName,
				Context.MODE_PRIVATE);
		result = prefSet.getInt(key, 0);
		return result;
	}

	/**
	 * Total number of new portraits saved for this gender; unlike the slot, it never wraps.
	 */
	public static int getTotalCount(int gender, Activity act) {
		int result = 0;
		String key = (gender == 0) ? keyBoyTotal : keyGirlTotal;
		SharedPreferences prefSet = act.getSharedPreferences(defaultPrefName,
				Context.MODE_PRIVATE);
		result = prefSet.getInt(key, 0);
		return result;
	}

	// 递增
	private void increaseCount(int gender) {
		// The slot wraps modulo 6: from 5 it goes back to 0, so the seventh new portrait
		// overwrites slot 0. The total keeps growing.
		DoodleMobileActivity activity = view.doodleActivity;
		String key = (gender == 0) ? keyBoy : keyGirl;
		String keyTotal = (gender == 0) ? keyBoyTotal : keyGirlTotal;

		SharedPreferences prefSet = activity.getSharedPreferences(
				defaultPrefName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefSet.edit();

		int roundCount = prefSet.getInt(key, 0);
		int totalCount = prefSet.getInt(keyTotal, 0);
		++totalCount;
		roundCount = (roundCount + 1) % 6;
		editor.putInt(key, roundCount);
		editor.putInt(keyTotal, totalCount);
		editor.commit();
	}

	public Portrait getPortrait() {
		return portrait;
	}

	/**
	 * Builds keys such as "version_1_1_2_Bubble" for gender 1, slot 2 and a part whose class is
	 * Bubble.
	 */
	public static String getKey(int gender, int roundCount, PortraitPart value) {
		return "version_1_" + gender + "_" + roundCount + "_"
				+ value.getClass().getSimpleName();
	}

	/**
	 * Numeric variant; gender 0, slot 3 and value 0 give "version_1_0_3_0".
	 */
	public static String getKey(int gender, int roundCount, int value) {
		return "version_1_" + gender + "_" + roundCount + "_" + value;
	}

	static final String versionId = "version_1_";
	/* 当前圈次 */
	private int roundCount;

	@Override
	public void show() {
		// The key listener and the bubble field are attached only while the screen is shown; hide
		// undoes both.
		super.show();
		view.setOnKeyListener(this);

		addBubbleInputView();
	}

	@Override
	public void hide() {
		super.hide();
		view.setOnKeyListener(null);
		removeBubbleInputView();

		// Clears the image loader's cache when leaving the screen.
		ImageLoaderFun.clear();
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Acts only on a back press while this screen is current and has unsaved changes. The save
		// is posted rather than run inline, and its tip is suppressed when a share prompt is
		// pending. Returning false lets the key continue to normal back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (view.getScreen() == this) {
				if (hasUnsaveChange) {
					view.postRunnable(new Runnable() {

						@Override
						public void run() {
							save(!shouldTipToShare(), null);
						}
					});
				}
			}
		}

		return false;
	}

	private void removeBubbleInputView() {
		// Runs on the handler, so it is queued after any pending addBubbleInputView post; the
		// fields are nulled even when the view was never created.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (bubbleInputView != null) {
					bubbleInputView.setVisibility(View.GONE);
					bubbleViewIsVisible = false;
					ViewParent parent = bubbleInputView.getParent();
					if (parent instanceof ViewGroup) {
						((ViewGroup) parent).removeView(bubbleInputView);
					}
				}
				bubbleInputView = null;
				bubbleTextView = null;
			}
		});
	}

	/**
	 * The bubble part is looked up on the calling thread, but the view is built on the handler,
	 * and only once while bubbleInputView is null. It fills the display, centred and hidden, and
	 * the bubble acts as both text watcher and editor-action listener.
	 */
	@SuppressLint("InflateParams")
	private void addBubbleInputView() {

		final Bubble bubble = (Bubble) portrait
				.getPart(R.id.PorBubble);

		handler.post(new Runnable() {
			@Override
			public void run() {
				if (bubbleInputView == null) {

					DoodleMobileActivity activity = view.doodleActivity;
					LayoutInflater inflater = activity.getLayoutInflater();
					bubbleInputView = inflater
							.inflate(R.layout.text_input, null);
					int width = view.doodleActivity.getDisplayMetrics().widthPixels;
					int height = view.doodleActivity.getDisplayMetrics().heightPixels;
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
							width, height, Gravity.CENTER);

					view.doodleActivity.addContentView(bubbleInputView, params);
					bubbleInputView.setVisibility(View.GONE);
					bubbleViewIsVisible = false;
					bubbleTextView = (TextView) bubbleInputView
							.findViewById(R.id.editText1);
					bubbleTextView.addTextChangedListener(bubble);
					bubbleTextView.setOnEditorActionListener(bubble);
					bubbleTextView
							.setOnFocusChangeListener(new View.OnFocusChangeListener() {
								public void onFocusChange(View v,
										boolean hasFocus) {
									if (!hasFocus) {
										view.doodleActivity
												.hideSoftKeyBoard(bubbleTextView
														.getWindowToken());
									}
									// On every focus change the background becomes white with
									// alpha 1 of 255, so it is almost fully transparent.
									bubbleInputView
											.setBackgroundColor(Color.argb(1,
													255, 255, 255));
								}
							});

					Log.d(Bubble.class, "create:     textViewHeight:"
							+ bubbleTextView.getHeight());
				}
			}
		});
	}

	/**
	 * The flag changes immediately while the view change is posted, so isBubbleViewVisible can run
	 * ahead of the real view. The view is touched only when its visibility actually differs, and
	 * the text is set only when showing with a non-null string.
	 */
	public void setBubbleViewVisible(final boolean visible, final String bubble) {
		bubbleViewIsVisible = visible;

		final PortraitScreen screen = this;

		handler.post(new Runnable() {
			@Override
			public void run() {
				if (bubbleInputView != null) {
					boolean isVisible = bubbleInputView.getVisibility() == View.VISIBLE;
					if (isVisible != visible) {
						int viVisible = visible ? View.VISIBLE : View.GONE;
						screen.bubbleInputView.setVisibility(viVisible);

						if (visible && screen.bubbleTextView != null && bubble != null) {
							screen.bubbleTextView.setText(bubble);
						}

						// 显示后再调整输入框位置
						if (visible) {
							// Layout params are changed after the view becomes visible.
							layoutBubbleView();
						}
					}
				}
			}

			private void layoutBubbleView() {
				View btv = screen.bubbleTextView;
				if (btv != null) {
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) btv
							.getLayoutParams();
					// The bottom margin equals the height below the portrait converted to view
					// units, so the field's bottom lines up with the portrait's bottom edge; with
					// a height of 800 that is 326 screen units.
					lp.bottomMargin = (int) MySurfaceView
							.screenYToView(screen.height - portrait.getHeight());
					btv.setLayoutParams(lp);
				}
			}
		});
	}

	public boolean isBubbleViewVisible() {
		return bubbleViewIsVisible;
	}

	public static void gotoPortraitScreen(final Screen exitScreen,
			final MySurfaceView view, final int gender, final int roundCount_) {
		// The loading screen is created and queued on the UI thread.
		view.doodleActivity.runOnUiThread(new Runnable() {
			public void run() {
				LoadingScreen loadingScreen = getLoadingScreen(exitScreen, view,
						gender, roundCount_);
				view.addSwitchScreenTask(loadingScreen);
			}
		});

	}

	public static LoadingScreen getLoadingScreen(Screen exitScreen_,
			MySurfaceView gameView, int gender, int roundCount_) {
		LoadingScreen loadingScreen = new LoadingScreen(exitScreen_, gameView,
				gender, roundCount_);
		return loadingScreen;
	}

	/**
	 * Shows a loading animation while the PortraitScreen is built on the activity handler 1000 ms
	 * later. The volatile pScreen hands the finished screen across threads, and draw switches to
	 * it and clears the field, so the switch happens only once.
	 */
	private static class LoadingScreen extends Screen {
		float loadingTime;
		volatile PortraitScreen pScreen = null;

		public LoadingScreen(final Screen exitScreen,
				final MySurfaceView gameView, final int gender,
				final int roundCount_) {
			super(gameView);
			// 一个延时任务， 参数时ms
			DoodleMobileActivity activity = gameView.doodleActivity;
			final Runnable switchTask = new Runnable() {

				@Override
				public void run() {
					pScreen = new PortraitScreen(gameView, exitScreen, gender,
							roundCount_);
					Log.d(PortraitScreen.class, "constructed completed.");
				}
			};
			activity.getHandler().postDelayed(switchTask, 1000);
			loadingTime = 0;
		}

		@Override
		public void update(float deltaTime) {
			super.update(deltaTime);

			loadingTime += deltaTime;
		}

		@Override
		protected void draw(Canvas canvas) {
			super.draw(canvas);

			// Cycles four frames at five steps per second: at 0.5 s the index is 2, at 0.9 s it is
			// 4 % 4 = 0.
			drawLoading(canvas, (int) (loadingTime * 5) % 4);

			if (pScreen != null) {
				view.setScreen(pScreen);
				pScreen = null;
			}
		}

		@Override
		public void hide() {
			super.hide();

			disposeLoadingRes();
		}

		@Override
		protected boolean screenHandleBack() {
			return true;
		}

	}

}
