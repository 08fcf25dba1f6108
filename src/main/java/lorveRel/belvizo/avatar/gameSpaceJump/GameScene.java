/*
 * Abstract game scene that runs a state machine of ready, running, paused, failed and success, and
 * adds up play time only while running. Pausing and resuming go through askPaused and askResume,
 * which can either resume at once or run a tagged 3-2-1-GO countdown on a text actor. Each game
 * end bumps a counter shared by every instance and, on every third end, sends a message to the
 * platform handler. Keep-screen-on follows the state. The leading-role bitmap is built by masking
 * the portrait with a mask drawable and then drawing a resource image over it.
 */
package lorveRel.belvizo.avatar.gameSpaceJump;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Handler;
import android.widget.Toast;

import com.belvizo.avatar.R;

import lorveRel.belvizo.avatar.MySurfaceView;
import lorveRel.belvizo.avatar.scence.Group;
import lorveRel.belvizo.avatar.scence.actions.Action;
import lorveRel.belvizo.avatar.scence.actions.Actions;
import lorveRel.belvizo.avatar.screen.Screen;
import lorveRel.belvizo.avatar.ui.Scene;
import lorveRel.belvizo.avatar.ui.Text;
import lorveRel.belvizo.avatar.ui.mainMenu.SceneManager;
import lorveRel.belvizo.avatar.ui.portrait.Portrait;
import lorveRel.belvizo.util.BitMapManager;
import lorveRel.belvizo.util.ImageLoaderFun;
import lorveRel.belvizo.util.Log;
import lorveRel.belvizo.util.MyCanvas;

import java.io.File;

/**
 * 这个类抽象游戏的基本功能。
 */
public abstract class GameScene extends Scene {

	/** 游戏开始运行前的状态 */
	public static final int GAMEREADY = 0;
	/** 游戏运行中的状态 */
	public static final int GAMERUNNING = 1;
	/** 游戏失败的状态。 */
	public static final int GAMEFAILED = 2;
	/** 游戏成功的状态。 */
	public static final int GAMESUCCESS = 3;

	/** 游戏暂停的状态 */
	public static final int GAMEPAUSED = 4;

	/** 保存主角头像的文件名。 */
	public static final String LeadingRoleFileName = "leadingRole";

	/** 游戏结束的次数，每次结束加1。用于控制全屏广告出现的次数 */
	private static long deadCount = 0;

	/**
	 * deadCount is raised in gameEnd before this check, so the ad message goes out on the 3rd,
	 * 6th, 9th… end (for example, 3 % 3 == 0). The counter is static, so every GameScene shares it
	 * for the life of the process.
	 */
	private boolean needShowFullScreenAd() {
		return deadCount % 3 == 0;
	}

	/**
	 * Absolute path of the leadingRole file under Portrait.getSavePath(), worked out once in the
	 * constructor.
	 */
	public final String leadingRoleFullPath;
	public ShareDialog shareDialog;

	protected Text delayToResumeTip;
	/**
	 * When false, entering the running state does not turn keep-screen-on on, but leaving it still
	 * turns it off (see setScreenOn).
	 */
	protected boolean keepOnWhenRunning;

	protected final String portaitPath;
	/** 暂停后是否先倒计时再恢复游戏。 */
	private boolean delayToResume;
	private float gameDuration;
	private int gameState = 0;
	private final String delayToResumeTAG = "delayToResumeTAG";

	/**
	 * Milliseconds to wait before the ad message is sent; zero or less sends it at once.
	 */
	protected long adDelayShowTime = 0;

	/**
	 * refreshLeadingRoleFile is abstract and is called from this constructor, so a subclass
	 * override runs before that subclass's own field initializers and constructor body.
	 */
	public GameScene(Screen screen, String portraitPath) {
		super(screen);
		portaitPath = portraitPath;
		File myleadingRole = new File(Portrait.getSavePath(), LeadingRoleFileName);
		leadingRoleFullPath = myleadingRole.getAbsolutePath();
		refreshLeadingRoleFile(myleadingRole);
	}

	/**
	 * Turns on the countdown resume and builds its tip text, hidden until a countdown starts. With
	 * a null parent the tip is not attached to any group, so the caller must add the returned Text
	 * itself or it will never be drawn.
	 */
	protected Text setDelayToResume(Typeface typeFace, Group parent) {
		delayToResume = true;
		delayToResumeTip = new Text(this.screen, "3");
		delayToResumeTip.setSize(480, 80);
		delayToResumeTip.setFontSize(95);
		delayToResumeTip.setTypeFace(typeFace);
		delayToResumeTip.setPosition(0, 250);
		delayToResumeTip.setVisible(false);
		if (parent != null) {
			parent.addActor(delayToResumeTip);
		}

		return delayToResumeTip;
	}

	/**
	 * Only starts a countdown from the paused state. The state stays GAMEPAUSED until the GO step
	 * calls toResumeNow, so update does not count the three seconds of countdown in gameDuration.
	 */
	private boolean delayToResume() {
		boolean result = false;
		if (gameState == GAMEPAUSED) {
			// Input is ignored while the countdown runs, so a tap cannot pause or resume again in
			// the middle of it.
			screen.ignoreInput(3);
			delayToResumeTip.setVisible(true);
			delayToResumeTip.addAction(Actions.sequence(//
					new Action() {
						@Override
						public boolean act(float delta) {
							delayToResumeTip.setText("3");
							return true;
						}
					}, //
					Actions.delay(1),//
					new Action() {
						@Override
						public boolean act(float delta) {
							delayToResumeTip.setText("2");
							return true;
						}
					}, //
					Actions.delay(1),//
					new Action() {
						@Override
						public boolean act(float delta) {
							delayToResumeTip.setText("1");
							return true;
						}
					}, //
					Actions.delay(1),//
					new Action() {
						@Override
						public boolean act(float delta) {
							delayToResumeTip.setText("GO");
							// The game resumes here, one second before the tip is hidden. If
							// askPaused runs in that last second, the action is removed by its tag
							// and the tip is hidden at once.
							toResumeNow();
							return true;
						}
					}, //
					Actions.delay(1),//
					new Action() {
						@Override
						public boolean act(float delta) {
							delayToResumeTip.setVisible(false);
							return true;
						}
					}//
					), //
					delayToResumeTAG);
			// True means a countdown was started, not that the game is already running.
			result = true;
		}
		return result;
	}

	/** 返回游戏的当前状态。 */
	public int getGameState() {
		return gameState;
	}

	/** 返回游戏到目前为止已经运行的时间。 */
	public float getGameDuration() {
		return gameDuration;
	}

	/**
	 * Resets the duration to zero, so each run is timed from its start. reset() on its own does
	 * not clear it.
	 */
	protected void gameStart() {
		gameDuration = 0;
		gameState = GAMERUNNING;
		setScreenOn(true);

	}

	/**
	 * The parameter picks success or failure. Either way the screen is released and the feature
	 * view is shown. With a null platform handler the ad message is dropped silently.
	 */
	protected void gameEnd(boolean vectory) {
		deadCount++;

		if (vectory) {
			gameState = GAMESUCCESS;
		} else {
			gameState = GAMEFAILED;
		}
		setScreenOn(false);
		setFeatureViewVisible(true);
		if (needShowFullScreenAd()) {
			final Handler hander = screen.view.doodleActivity.getPlatformHandler();
			if (hander != null) {
				if (adDelayShowTime > 0) {
					hander.sendEmptyMessageDelayed(9, adDelayShowTime);
				} else {
					hander.sendEmptyMessage(9);
				}

			}
		}
	}

	@Override
	public void update(float deltaTime) {
		super.update(deltaTime);
		// Time passed while ready, paused, failed or succeeded is not added.
		if (getGameState() == GAMERUNNING) {
			gameDuration += deltaTime;
		}
	}

	/**
	 * 请求恢复游戏。
	 * 
	 * @return
	 */
	public boolean askResume() {
		// The feature view is hidden even when the game is not paused and nothing resumes.
		setFeatureViewVisible(false);
		boolean result = false;
		if (delayToResume && delayToResumeTip != null) {
			result = delayToResume();
		} else {
			result = toResumeNow();
		}
		return result;
	}

	/**
	 * Returns false and changes nothing unless the state is GAMEPAUSED.
	 */
	private boolean toResumeNow() {
		boolean result = true;
		if (gameState == GAMEPAUSED) {
			gameState = GAMERUNNING;
			setScreenOn(true);
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * 尝试暂停游戏。 如果游戏当前状态不执行暂停操作。
	 * 
	 * @return 如果游戏从运行状态切换到暂停状态返回true 否则，当前游戏状态不支持暂停，返回false。
	 */
	public boolean askPaused() {
		boolean result = true;
		if (gameState == GAMERUNNING) {
			setFeatureViewVisible(true);
			gameState = GAMEPAUSED;
			setScreenOn(false);
			// Cancels any countdown in progress by its tag, so a stale GO cannot resume the game
			// later.
			if (delayToResumeTip != null) {
				delayToResumeTip.removeAction(delayToResumeTAG);
				delayToResumeTip.setVisible(false);
			}
		} else {
			result = false;
		}
		return result;
	}

	@Override
	public void onPause() {
		super.onPause();
		askPaused();
	}

	/**
	 * Turning keep-screen-on off is always applied. Turning it on only happens when
	 * keepOnWhenRunning is set.
	 */
	private void setScreenOn(boolean isOn) {
		if (keepOnWhenRunning || !isOn) {
			screen.view.doodleActivity.setKeepScreenOn(isOn);
		}
	}

	protected abstract void refreshLeadingRoleFile(final File leadingRoleFile);

	/**
	 * Layout for getLeadingRole: the size of the output bitmap, the size and offset of the
	 * mask/portrait square, and the size and offset of the resource drawn on top. A bgColor of 0
	 * means no background fill.
	 */
	public static class LeadRoleInfo {
		public int resId;
		public int bgColor = 0;

		public int maskWidth, maskHeight, maskOffsetX, maskOffsetY;
		public int resWidth, resHeight, resOffsetX, resOffsetY;
		public int leadRoleWidth, leadRoleHeight;
	}

	protected Bitmap getLeadingRole(LeadRoleInfo info) {
		// varyingSize is a static flag on ImageLoaderFun. It is saved here and put back just
		// before the return, so the switch only affects bitmaps built in this method.
		boolean temp = ImageLoaderFun.varyingSize;
		ImageLoaderFun.varyingSize = ImageLoaderFun.getLimitRatio() > 1;
		BitMapManager manager = this.screen.view.doodleActivity.getBitMapManager();
		Bitmap leadingRole = ImageLoaderFun.createBitmap(info.leadRoleWidth, info.leadRoleHeight, getOOMHandler());
		Canvas cacheCanvas = new Canvas(leadingRole);
		if (ImageLoaderFun.varyingSize) {
			MyCanvas realCanvas = new MyCanvas(cacheCanvas, MySurfaceView.getScreenXScale(), MySurfaceView.getScreenYScale());
			cacheCanvas = realCanvas;
		}
		// SRC with TRANSPARENT replaces every pixel, so the new bitmap starts fully clear.
		cacheCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);
		Bitmap maskBmp = manager.getBitmap(R.drawable.space_mask, info.maskWidth, info.maskHeight);
		Bitmap portaitBmp = manager.getBitmap(portaitPath, info.maskWidth, info.maskHeight);

		BitmapShader shader1 = new BitmapShader(maskBmp, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		BitmapShader shader2 = new BitmapShader(portaitBmp, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

		// With SRC_IN, the portrait (shader2) is kept only where the mask (shader1) has alpha, so
		// the portrait takes the mask's shape.
		ComposeShader shader = new ComposeShader(shader1, shader2, PorterDuff.Mode.SRC_IN);

		Paint maskPaint = new Paint();
		maskPaint.setShader(shader);
		maskPaint.setFilterBitmap(true);
		maskPaint.setAntiAlias(true);

		// Moves the origin so the mask square is drawn at (maskOffsetX, maskOffsetY). For example,
		// an offset of 10 and a maskWidth of 100 cover x from 10 to 110. The translate is undone
		// right after, so the resource rectangle uses bitmap coordinates.
		cacheCanvas.translate(info.maskOffsetX, info.maskOffsetY);
		// With a background colour, the mask is drawn first and then tinted with SRC_IN. This
		// gives a solid-coloured mask shape that shows through any transparent parts of the
		// portrait.
		if (info.bgColor != 0) {
			cacheCanvas.drawBitmap(maskBmp, null, new RectF(0, 0, info.maskWidth, info.maskHeight), null);
			cacheCanvas.drawColor(info.bgColor, PorterDuff.Mode.SRC_IN);
		}
		cacheCanvas.drawRect(0, 0, info.maskWidth, info.maskHeight, maskPaint);
		cacheCanvas.translate(-info.maskOffsetX, -info.maskOffsetY);

		// Drawn last, so the resource image sits on top of the masked portrait.
		Bitmap temBmp = manager.getBitmap(info.resId, info.resWidth, info.resHeight);

		RectF bound = new RectF();
		bound.left = info.resOffsetX;
		bound.top = info.resOffsetY;
		bound.right = bound.left + info.resWidth;
		bound.bottom = bound.top + info.resHeight;

		Paint temPaint = new Paint();
		temPaint.setFilterBitmap(true);
		cacheCanvas.drawBitmap(temBmp, null, bound, temPaint);

		// The three source bitmaps are recycled here. Only the composed leadingRole is returned,
		// and the caller owns it.
		maskBmp.recycle();
		portaitBmp.recycle();
		temBmp.recycle();
		ImageLoaderFun.varyingSize = temp;
		return leadingRole;
	}

	/**
	 * Waits 0.3 seconds through a scene action before queuing the screenshot. The save callback
	 * posts to screen.handler, so the email intent and toasts run on that handler's thread. A null
	 * path shows "share failed".
	 */
	protected void shareScreenShot() {
		Action shareImageTask = new Action() {
			@Override
			public boolean act(float delta) {
				screen.view.addScreenShotTask(new Portrait.SaveCallBack() {
					@Override
					public void saveCallBack(String res, Bitmap screenShotBitmap) {
						final String finalRes = res;
						screen.handler.post(new Runnable() {
							@Override
							public void run() {
								if (finalRes != null) {
									ShareDialog.emailImage(screen.view.doodleActivity, finalRes);
									Toast.makeText(screen.view.getContext(), finalRes, Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(screen.view.getContext(), "share failed", Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
				});
				return true;
			}
		};
		addAction(Actions.delay(0.3f, shareImageTask));
	}

	/**
	 * Sets the state back to ready and hides the feature view. It does not touch gameDuration or
	 * the keep-screen-on flag.
	 */
	public void reset() {
		gameState = GAMEREADY;
		setFeatureViewVisible(false);
	}

	/**
	 * The cast needs the owning screen to be a SceneManager; any other Screen throws
	 * ClassCastException here.
	 */
	public void exitGame() {
		((SceneManager) screen).popScene();
	}

	@Override
	public boolean backPressed() {
		int gameState = getGameState();
		boolean result = true;
		// Back toggles between running and paused and consumes the press. In any other state the
		// press goes to the default Scene handling.
		if (gameState == GAMERUNNING) {
			askPaused();
		} else if (gameState == GAMEPAUSED) {
			askResume();
		} else {
			result = super.backPressed();
		}
		return result;
	}

	@Override
	public void dispose() {
		super.dispose();
		Log.d(SpaceJumpScene.class, "spaceJump disposed..");
	}
}
