/*
 * Shows saved portraits as an album of two tabs, one per gender, each holding six photo slots in a
 * two-column grid. The constructor fixes the click callback before it builds the tabs, because
 * each Tab copies clickCallBack and runOnUiThread into its AlbumGroups. setChooseIndex is the only
 * place that switches tabs: it updates the visibility and touchability of every Tab and the
 * disabled state of both gender buttons. Tapping a filled slot, with the default callback, loads
 * that portrait into ChooseDialog, which offers editing or playing with it.
 */
package lorveRel.belvizo.avatar.ui.mainMenu;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.belvizo.avatar.MainActivity;
import com.belvizo.avatar.R;

import lorveRel.belvizo.avatar.math.MathUtils;
import lorveRel.belvizo.avatar.scence.Actor;
import lorveRel.belvizo.avatar.scence.Group;
import lorveRel.belvizo.avatar.screen.PortraitScreen;
import lorveRel.belvizo.avatar.screen.Screen;
import lorveRel.belvizo.avatar.ui.Button;
import lorveRel.belvizo.avatar.ui.Dialog;
import lorveRel.belvizo.avatar.ui.Image;
import lorveRel.belvizo.avatar.ui.Scene;
import lorveRel.belvizo.avatar.ui.portrait.Portrait;
import lorveRel.belvizo.util.ImageLoaderFun;
import lorveRel.belvizo.util.SoundPlayer;

import java.io.File;

public class AlbumScene extends Scene {
  public static interface AlbumClickCallBack {
    public void albumOnClick(AlbumGroup albumGroup);
  }

  public static final int albumNum = 6;
  public static final int albumDeltaX = 211;
  /**
   * Row step is 172 photo height plus a 31 gap, giving 203.
   */
  public static final int albumDeltaY = (int) (172 + 31f);
  private static final int WOMANINDEX = 1;
  private static final int MANINDEX = 0;

  /**
   * One album slot: a background, the saved portrait if its file exists, and a frame. Empty slots
   * are dimmed and made untouchable.
   */
  public class AlbumGroup extends Group {
    AlbumClickCallBack clickCallBack;
    boolean runOnUiThread;
    Paint debugPaint = new Paint();
    public final Tab tab;
    public final int id;
    public final int photoRoundCount;

    Image photoBg;
    RectF portraitBound;
    Image portrait;
    Image photoFrame;

    public AlbumGroup(Screen screen, int id, Tab tab) {
      super(screen);
      debugPaint.setTextSize(35);
      debugPaint.setColor(Color.BLACK);
      debugPaint.setAntiAlias(true);
      this.tab = tab;
      this.id = id;
      // Maps the slot index to a saved round, so the slots rotate once more portraits exist than
      // there are slots.
      photoRoundCount = getRoundCountById(id, tab.gender, screen.view.doodleActivity);


      photoBg = new Image(screen, R.drawable.album_photo_bg, 172, 172);
      photoBg.setSize(172, 172);

      portraitBound = new RectF();
      portraitBound.left = 15f;
      // With a height of 172 this gives a top of 147 - 137 = 10, so the portrait fills 15..161 by
      // 10..156 inside the 172 background.
      portraitBound.top = 147f - (309f - photoBg.getHeight());
      portraitBound.right = portraitBound.left + 146f;
      portraitBound.bottom = portraitBound.top + 146f;

      String path = Portrait.getFullSavePath(this.tab.gender, photoRoundCount);
      boolean hasPhoto = new File(path).exists();
      if (hasPhoto) {
        portrait = new Image(screen, path, portraitBound.width(), portraitBound.height());
        portrait.setPosition(portraitBound.left, portraitBound.top);
      } else {
        // empty slot: dim the background and ignore touches
        Paint p = photoBg.getPaint();
        p.setAlpha((int) (255 * 0.45f));
        p.setFilterBitmap(false);
        photoBg.setImagePaint(p);
        // -1 is the value tabChanged also uses for hidden tabs, so taps on an empty slot never
        // reach the click callback.
        setTouchable(-1);
      }

      photoFrame = new Image(screen, R.drawable.album_frame, 172 + 3, 172 + 3);
      photoFrame.setSize(172 + 3, 172 + 3);
      // y = 307 - 175 - 137 = -5, so the 175-pixel frame overhangs the background by a few pixels
      // on each side.
      photoFrame.setPosition(-2f, 307f - photoFrame.getHeight() - (309f - photoBg.getHeight()));
      photoFrame.setVisible(hasPhoto);

      addActor(photoBg);
      if (portrait != null)
        addActor(portrait);
      addActor(photoFrame);
    }

    @Override
    public Actor onDown(float x, float y) {
      // Returns the group itself instead of the child that was hit, so onUp and the click callback
      // act on the whole slot.
      if (super.onDown(x, y) == null) {
        return null;
      }
      return this;
    }

    @Override
    public boolean onUp(float x, float y) {
      // The callback fires on every up that reaches this group, whatever the super call returned.
      boolean res = super.onUp(x, y);
      if (clickCallBack != null) {
        if (runOnUiThread) {
          // With runOnUiThread set, the callback is posted through screen.handler rather than run
          // inside the touch handler.
          screen.handler.post(new Runnable() {
            @Override
            public void run() {
              clickCallBack.albumOnClick(AlbumGroup.this);
            }
          });
        } else {
          clickCallBack.albumOnClick(this);
        }
      }
      return res;
    }

    public void setClickTask(AlbumClickCallBack clickCallBack, boolean runOnUiThread) {
      this.clickCallBack = clickCallBack;
      this.runOnUiThread = runOnUiThread;
    }
  }

  public class Tab extends Group {
    final int index;
    final int gender;

    public Tab(Screen screen, int index, int gender) {
      super(screen);
      this.index = index;
      this.gender = gender;
      // Slot i goes in row i / 2 and column i % 2. Slot 3 lands at (34 + 211, 159 + 203) = (245,
      // 362), from the base point 800 - 172 - 491 + 22 = 159.
      for (int i = 0; i < albumNum; i++) {
        AlbumGroup album = new AlbumGroup(screen, i, this);
        album.setClickTask(clickCallBack, runOnUiThread);
        addActor(album);
        int rowIndex = i / 2;
        int columnIndex = i % 2;
        album.setSize(172, 172);
        album.setPosition(34f, 800 - album.getHeight() - 491 + 22f);
        album.translate(columnIndex * albumDeltaX, rowIndex * albumDeltaY);
      }
      // Sets this tab's initial visibility from currentTabIndex, which is still 0 while the
      // constructor runs; setChooseIndex later corrects it.
      tabChanged();
    }

    public void tabChanged() {
      boolean visiable = index == currentTabIndex;
      setVisible(visiable);
      // A hidden tab also gets touchable -1, so its slots cannot be tapped through the visible
      // tab.
      setTouchable(visiable ? 1 : -1);
    }
  }

  Image bg;
  Tab[] tabs;
  int currentTabIndex = 0;
  Group genderButtonGroup;
  GenderButton boyButton, girlButton;
  Button backButton;
  ChooseDialog chooseDialog;
  final AlbumClickCallBack clickCallBack;
  final boolean runOnUiThread;

  public AlbumScene(final Screen screen) {
    this(screen, null, true);
  }

  /**
   * A null callback selects the built-in one, which opens chooseDialog; it always runs on the UI
   * thread, whatever flag was passed.
   */
  public AlbumScene(final Screen screen, AlbumClickCallBack callBack, boolean runOnUiThread) {
    super(screen);
    if (callBack != null) {
      this.clickCallBack = callBack;
      this.runOnUiThread = runOnUiThread;
    } else {
      this.clickCallBack = new AlbumClickCallBack() {

        @Override
        public void albumOnClick(AlbumGroup albumGroup) {
          // chooseDialog is assigned later in this constructor, which is safe because it is read
          // only when a slot is clicked.
          chooseDialog.setPortrait(albumGroup.tab.gender, albumGroup.photoRoundCount);
          chooseDialog.show();
          SoundPlayer.Sound buttonSound = screen.view.doodleActivity.buttonSound;
          if (buttonSound != null) {
            buttonSound.play();
          }
        }
      };
      this.runOnUiThread = true;
    }

    bg = new Image(screen, ImageLoaderFun.specifyConfig(R.drawable.album_bg, Bitmap.Config.RGB_565), screen.width, screen.height);

    tabs = new Tab[2];
    // The tab index and the gender are the same value, which lets GenderButton.onUp pass its
    // gender straight to setChooseIndex.
    tabs[MANINDEX] = new Tab(screen, MANINDEX, MANINDEX);
    tabs[WOMANINDEX] = new Tab(screen, WOMANINDEX, WOMANINDEX);

    genderButtonGroup = new Group(screen);
    boyButton = new GenderButton(screen, MANINDEX);
    // Positions are written as 800 minus height minus a top offset, placing items measured from
    // the top of an 800-high layout.
    boyButton.setPosition(275, 800 - boyButton.getHeight() - 673f);
    girlButton = new GenderButton(screen, WOMANINDEX);
    girlButton.setPosition(125f, 800 - boyButton.getHeight() - 673);

    backButton = new Button(screen, R.drawable.album_back, 0, 0, 64, 65) {
      public void onClicked() {
        super.onClicked();
        sceneManager.popScene();
      }
    };
    backButton.setPosition(26f, 800 - backButton.getHeight() - 710f);

    chooseDialog = new ChooseDialog(screen, this);
    chooseDialog.setVisible(false);

    addActor(bg);
    addActor(tabs[MANINDEX]);
    addActor(tabs[WOMANINDEX]);
    genderButtonGroup.addActor(boyButton);
    genderButtonGroup.addActor(girlButton);
    addActor(genderButtonGroup);
    addActor(backButton);
    addActor(chooseDialog);
    // Runs after every actor is in place, so chooseDialog is already a child when allActorAdded is
    // called.
    allActorAdded(false);

    int gameDefaultGender = PortraitScreen.getGameDefaultGender(screen.view.doodleActivity);
    // Any nonzero default gender opens the woman tab.
    setChooseIndex(gameDefaultGender != 0 ? WOMANINDEX : MANINDEX);
  }

  public void setChooseIndex(int index) {
    // Out-of-range indices are clamped, e.g. 5 becomes 1 and -2 becomes 0.
    currentTabIndex = MathUtils.clamp(index, 0, tabs.length - 1);
    for (Tab tab : tabs) {
      tab.tabChanged();
    }
    boyButton.tabChanged();
    girlButton.tabChanged();
    screen.view.markFullViewDirty();
  }

  private static class ChooseDialog extends Dialog implements UseResource {
    private int gender = MANINDEX;
    private int roundCount = 0;
    Image portraitImage;
    Button editButton, playButton;
    Button closeButton;

    public ChooseDialog(final Screen screen, AlbumScene albumScene) {
      super(screen, albumScene, 0, 0, screen.width, screen.height);
      editButton = new Button(screen, R.drawable.album_edit, R.drawable.album_edit_on, 142, 91) {
        public void onClicked() {
          super.onClicked();
          MainActivity activity = (MainActivity) screen.view.doodleActivity;
          // gender and roundCount are the values set by the most recent setPortrait call.
          activity.gotoPortraitScreen(gender, roundCount);
        }
      };
      editButton.setPosition(82, 542 - editButton.getHeight());
      playButton = new Button(screen, R.drawable.album_play, R.drawable.album_play_on, 143, 91) {
        @Override
        public void onClicked() {
          super.onClicked();
          MainActivity activity = (MainActivity) screen.view.doodleActivity;
          // Saves this portrait as the game default before moving to GameChooseScene.
          PortraitScreen.updateGameDefault(activity, gender, roundCount);
          SceneManager sceneManager2 = (SceneManager) screen;
          sceneManager2.gotoScene(GameChooseScene.class, 0);
        }
      };
      playButton.setPosition(249f, 542 - playButton.getHeight());
      closeButton = new Button(screen, R.drawable.dialog_close, R.drawable.dialog_close_on, 77, 77) {
        public void onClicked() {
          super.onClicked();
          ChooseDialog.this.hide();
        }
      };
      closeButton.setPosition(315, 223 - closeButton.getHeight());

      addActor(editButton);
      addActor(playButton);
      addActor(closeButton);
    }

    /**
     * Builds the portrait image on the first call and only swaps its bitmap on later calls,
     * keeping its position and its place in the child list.
     */
    public void setPortrait(int gender, int roundCount) {
      this.gender = gender;
      this.roundCount = roundCount;
      String path = Portrait.getFullSavePath(gender, roundCount);
      float portraitW = 201;
      float portraitH = 203;
      if (portraitImage == null) {
        portraitImage = new Image(screen, path, portraitW, portraitH) {
          {
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
          }

          @Override
          public void draw(Canvas canvas) {
            float x = 0;
            float y = 0;
            // The white rectangle is 237 x 239 and the portrait is 201 x 203, so an 18-pixel
            // render offset centres it with an 18-pixel border on every side.
            float right = x + 237f;
            float bottom = y + 239f;
            canvas.drawRect(x, y, right, bottom, paint);
            super.draw(canvas);
          }
        };
        portraitImage.setPosition(121, 182);
        portraitImage.setSize(237, 239);
        portraitImage.setRenderOffset(18, 18);
        // Inserted at index 0 so the buttons, added earlier, stay after the portrait in the child
        // order.
        addActorAt(0, portraitImage);
      } else {
        portraitImage.setBitmap(path, portraitW, portraitH);
      }
    }

    @Override
    public void registeResource(Scene scene) {
    }
  }

  private class GenderButton extends Button {
    final int gender;

    public GenderButton(Screen screen, int gender) {
      super(screen, gender == MANINDEX ? R.drawable.album_boys : R.drawable.album_girls, 0, gender == MANINDEX ? R.drawable.album_boys_on
          : R.drawable.album_girls_on, 160, 48);
      this.gender = gender;
      setIsPressScale(false);
    }

    @Override
    public void draw(Canvas canvas) {
      super.draw(canvas);
    }

    public void tabChanged() {
      // The button for the tab already shown is disabled, because choosing it again would change
      // nothing.
      boolean disable = tabs[currentTabIndex].gender == gender;
      setDisable(disable);
      if (disable) {
        Group parent = getParent();
        if (parent != null) {
          // Removing and re-adding moves the disabled button to the end of its parent's child
          // list.
          parent.removeActor(this);
          parent.addActor(this);
        }
      }
    }

    @Override
    public boolean onUp(float x, float y) {
      boolean res = super.onUp(x, y);
      // Switches tabs on every up, whatever super.onUp returned.
      if (gender == 0)
        setChooseIndex(0);
      if (gender == 1)
        setChooseIndex(1);
      return res;
    }
  }

  @Override
  public void dispose() {
    super.dispose();
    this.chooseDialog.dispose();
  }

  /**
   * With fewer than six saved portraits, slot id shows round id. With total 8, slot 3 shows (3 +
   * 8) % 6 = 5, and slot 4 shows round 0.
   */
  public static int getRoundCountById(int id, int gender, Activity activity) {
    int total = PortraitScreen.getTotalCount(gender, activity);
    if (total < albumNum) {
      return id;
    }
    return (id + total) % albumNum;
  }
}
