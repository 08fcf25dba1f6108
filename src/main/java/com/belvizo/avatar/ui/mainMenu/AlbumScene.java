/*
 * Builds the album screen, which shows up to six saved portraits for each gender in two switchable
 * tabs. The constructor first reads each gender's saved count and removes leftover files beyond
 * it. It then builds a tab of six photo cells per gender, plus gender buttons, a back button and a
 * hidden ChooseDialog. Clicking a filled cell passes it to the click callback; by default this
 * fills the dialog with that portrait and shows it. From there the user can edit the portrait or
 * play with it. setChooseIndex holds the shared current-tab state that the tabs and gender buttons
 * read.
 */
package com.belvizo.avatar.ui.mainMenu;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.belvizo.avatar.MainActivity;
import com.belvizo.avatar.R;
import com.belvizo.avatar.math.MathUtils;
import com.belvizo.avatar.scence.Actor;
import com.belvizo.avatar.scence.Group;
import com.belvizo.avatar.screen.PortraitScreen;
import com.belvizo.avatar.screen.Screen;
import com.belvizo.avatar.ui.Button;
import com.belvizo.avatar.ui.Dialog;
import com.belvizo.avatar.ui.Image;
import com.belvizo.avatar.ui.Scene;
import com.belvizo.avatar.ui.portrait.Portrait;
import com.belvizo.util.ImageLoaderFun;
import com.belvizo.util.SoundPlayer;

import java.io.File;

public class AlbumScene extends Scene{
    
    /**
     * Offsets between grid columns (X) and grid rows (Y) of photo cells.
     */
    public static final int albumNum = 6;
    public static final int albumDeltaX = 211;
    public static final int albumDeltaY = 203;
    private static final int MANINDEX=0;
    private static final int WOMANINDEX=1;
    /**
     * Set once in the constructor, before the tabs are built, because each AlbumGroup copies it
     * during Tab construction.
     */
    final AlbumClickCallBack clickCallBack;
    final boolean runOnUiThread;
    int boyCount = 0;
    int girlCount = 0;
    Image bg;
    Tab [] tabs;
    int currentTabIndex = 0;
    Group genderButtonGroup;
    GenderButton boyButton;
    GenderButton girlButton;
    Button backButton;
    ChooseDialog chooseDialog;
    
    public AlbumScene(Screen screen)
    {
        this(screen, null, true);
    }
    
    
    public AlbumScene(Screen screen, AlbumClickCallBack clickCallBack, boolean runOnUiThread) {
        super(screen);
        if(clickCallBack != null)
        {
            this.clickCallBack = clickCallBack;
            this.runOnUiThread = runOnUiThread;
        }
        else
        {
            // The default callback reads chooseDialog only when a click arrives. By then the field
            // is set, even though the dialog is created later in this constructor.
            this.clickCallBack = new AlbumClickCallBack() {
                
                @Override
                public void albumOnClick(AlbumGroup albumButton) {
                    
                    chooseDialog.setPortrait(albumButton.tab.gender, albumButton.photoRoundCount);
                    chooseDialog.show();
                    SoundPlayer.Sound sound = screen.view.doodleActivity.buttonSound;
                    if(sound != null)
                        sound.play();
                }
            };
            // The default callback is always posted through the handler, not called in place.
            this.runOnUiThread = true;
        }
        
        
        SharedPreferences preference=screen.view.doodleActivity.getSharedPreferences("PortraitActivity", Activity.MODE_PRIVATE);
        boyCount = preference.getInt("totalCountBoy", 0);
        girlCount = preference.getInt("totalCountGirl", 0);
        //删除超出已保存数量后残留的照片文件
        for (int i = boyCount; i < 6; i++) {
            String path = Portrait.getFullSavePath(0, i);
            File file = new File(path);
            if(!file.exists()){
                break;
            }
            file.delete();
            // The game-use copy of the same slot is removed with it, but only when its main file
            // existed.
            file = new File(Portrait.getFullSavePathForGame(0, i));
            if(file.exists()){
                file.delete();
            }
        }
        for (int i = girlCount; i < 6; i++) {
            String path = Portrait.getFullSavePath(1, i);
            File file = new File(path);
            if(!file.exists()){
                break;
            }
            file.delete();
            file = new File(Portrait.getFullSavePathForGame(1, i));
            if(file.exists()){
                file.delete();
            }
        }
        
        
        // RGB_565 stores 2 bytes per pixel and has no alpha channel, which is enough for the
        // opaque full-screen background.
        Bitmap.Config config = Bitmap.Config.RGB_565;
        
        bg = new Image(screen, ImageLoaderFun.specifyConfig(R.drawable.album_bg, config), screen.width, screen.height);
        
        
        // Tab index doubles as gender (0 = MANINDEX, 1 = WOMANINDEX), which GenderButton relies
        // on.
        tabs = new Tab[2];
        tabs[MANINDEX] = new Tab(screen, MANINDEX, MANINDEX);
        tabs[WOMANINDEX] = new Tab(screen, WOMANINDEX, WOMANINDEX);
        genderButtonGroup = new Group(screen);
        boyButton = new GenderButton(screen, 0);
        // Y values are written as 800 minus the height minus an offset. The girl button spans x
        // 125–285 and the boy button 275–435, so they overlap by 10.
        boyButton.setPosition(275, 800 - boyButton.getHeight() - 673);
        girlButton = new GenderButton(screen, 1);
        girlButton.setPosition(125, 800 - boyButton.getHeight() - 673);
        
        backButton = new Button(screen, R.drawable.album_back, 0, 0, 64, 65) {
            
            @Override
            public void onClicked() {
                super.onClicked();
                AlbumScene.this.sceneManager.popScene();
            }
        };
        backButton.setPosition(26, 800 - backButton.getHeight() - 710);
        
        chooseDialog = new ChooseDialog(screen, this);
        chooseDialog.setVisible(false);
        addActor(bg);
        addActor(tabs[0]);
        addActor(tabs[1]);
        genderButtonGroup.addActor(boyButton);
        genderButtonGroup.addActor(girlButton);
        addActor(genderButtonGroup);
        addActor(backButton);
        addActor(chooseDialog);
        
        // Called after all actors are in place; the flag's meaning is defined in Scene.
        allActorAdded(false);
        
        int defaultGender = PortraitScreen.getGameDefaultGender(screen.view.doodleActivity);
        // Opens on the tab matching the stored game default gender; any value other than 0 picks
        // the women's tab.
        setChooseIndex(defaultGender == 0 ? MANINDEX : WOMANINDEX);
    }
    
    /**
     * Clamps to a valid tab, so 5 becomes 1 and -1 becomes 0. It then refreshes every tab and both
     * gender buttons, which all read currentTabIndex, and marks the whole view for redraw.
     */
    public void setChooseIndex(int index)
    {
        this.currentTabIndex = MathUtils.clamp(index, 0, tabs.length - 1);
        
        for (Tab tab : tabs) {
            tab.tabChanged();
        }
        boyButton.tabChanged();
        girlButton.tabChanged();
        
        screen.view.markFullViewDirty();
    }
    
    @Override
    public void dispose() {
        super.dispose();
        chooseDialog.dispose();
    }
    
    
    /**
     * One gender's page of six photo cells. Only the current tab is visible and takes touches.
     */
    public class Tab extends Group
    {
        final int index;
        final int gender;
        

        public Tab(Screen screen,int index, int gender) {
            super(screen);
            this.index = index;
            this.gender = gender;
            // Lays cells out in 2 columns and 3 rows: i=3 gives column 1, row 1. The base position
            // is (34, 309 - 172 + 22 = 159), then shifted by (211, 203) to (245, 362).
            for(int i = 0; i < 6; ++ i){
                int y = i / 2;
                int x = i % 2;
                AlbumGroup album = new AlbumGroup(screen, i, this);
                
                album.setClickTask(clickCallBack, runOnUiThread);
                addActor(album);
                float top = 800 - 491;
                album.setSize(172, 172);
                album.setPosition(34, top -album.getHeight() + 22);
                album.translate(x * albumDeltaX, y * albumDeltaY);
            }
            
            // Runs while currentTabIndex is still 0, giving both tabs a starting state before the
            // constructor calls setChooseIndex.
            tabChanged();
        }
        
        public void tabChanged()
        {
            setVisible(index == currentTabIndex);
            setTouchable(index == currentTabIndex ? 1 : -1);
        }
        
    }
    
    /**
     * One photo cell. Its slot comes from getRoundCountById. It shows the saved portrait inside a
     * frame, or a dimmed, untouchable background when that slot has no file.
     */
    public class AlbumGroup extends Group
    {
        public final Tab tab;
        AlbumClickCallBack clickCallBack;
        boolean runOnUiThread;
        Paint debugPaint = new Paint();
        public final int id;
        public final int photoRoundCount;
        public AlbumGroup(Screen screen, int id, Tab tab) {
            super(screen);
            
            debugPaint.setTextSize(35);
            debugPaint.setColor(Color.BLACK);
            debugPaint.setAntiAlias(true);
            
            this.tab = tab;
            this.id = id;
            photoRoundCount = getRoundCountById(id, tab.gender, screen.view.doodleActivity);
            photoBg = new Image(screen, R.drawable.album_photo_bg, 172, 172);
            photoBg.setSize(172, 172);
            portraitBound = new RectF();
            portraitBound.left = 15;
            // Works out to 147 - (309 - 172) = 10. The portrait fills a 146 by 146 box at (15, 10)
            // inside the 172 cell.
            portraitBound.top = 147 - (309 - photoBg.getHeight());
            portraitBound.right = portraitBound.left + 146;
            portraitBound.bottom = portraitBound.top + 146;
            String path=Portrait.getFullSavePath(this.tab.gender, photoRoundCount);
            File file = new File(path);
            boolean isShowFrame = file.exists();
            if(isShowFrame)
            {
                portrait = new Image(screen, path, portraitBound.width(), portraitBound.height());
                portrait.setPosition(portraitBound.left, portraitBound.top);
            }
            else
            {
                Paint paint = photoBg.getPaint();
                // 114 of 255 opacity dims the empty slot, and setTouchable(-1) keeps it from
                // receiving touches.
                paint.setAlpha(114);
                paint.setFilterBitmap(false);
                photoBg.setImagePaint(paint);
                setTouchable(-1);
            }
            photoFrame = new Image(screen, R.drawable.album_frame, 175, 175);
            photoFrame.setSize(175, 175);
            // y = 307 - 175 - 137 = -5, so the 175 frame sits slightly outside the 172 background.
            photoFrame.setPosition(-2, 307 - photoFrame.getHeight() - (309 - photoBg.getHeight()));
            photoFrame.setVisible(isShowFrame);
            
            addActor(photoBg);
            if(portrait != null)
            {
                addActor(portrait);
            }
            addActor(photoFrame);
        }
        
        
        /**
         * Returns the group itself whenever any child was hit, so the whole cell receives the
         * touch rather than a child image.
         */
        @Override
        public Actor onDown(float x, float y) {
            Actor act = super.onDown(x, y);
            return act == null ? null : this;
        }
            
        @Override
        public boolean onUp(float x, float y) {
            // The callback fires on every up that reaches this cell, whatever super.onUp returned.
            boolean result = super.onUp(x, y);
            if(clickCallBack != null){
                
                
                if(runOnUiThread)
                {
                    // When runOnUiThread is set, the callback is queued on screen.handler instead
                    // of running during touch handling.
                    screen.handler.post(new Runnable() {
                        
                        @Override
                        public void run() {
                            clickCallBack.albumOnClick(AlbumGroup.this);
                        }
                    });
                }
                else
                {
                    clickCallBack.albumOnClick(AlbumGroup.this);
                }
            }
            return result;
        }
        
        Image photoBg;
        RectF portraitBound ;
        Image portrait;
        Image photoFrame;
        public void setClickTask(AlbumClickCallBack clickCallBack, boolean runOnUiThread)
        {
            this.clickCallBack = clickCallBack;
            this.runOnUiThread = runOnUiThread;
        }
        
        
        
    }
    
    
    /**
     * Tab switcher for one gender. Its gender value matches the tab index it selects.
     */
    private class GenderButton extends Button{

        public GenderButton(Screen screen, int gender) {
            super(screen, gender == 0 ? R.drawable.album_boys : R.drawable.album_girls
                    , 0, gender == 0 ? R.drawable.album_boys_on : R.drawable.album_girls_on, 160, 48);
            this.gender = gender;
            setIsPressScale(false);
        }

        final int gender;

        @Override
        public void draw(Canvas canvas) {
            super.draw(canvas);
        }
        
        /**
         * The button for the tab being shown is disabled. It is also moved to the end of its
         * group's child list, which matters because the two buttons overlap.
         */
        public void tabChanged()
        {
            boolean disable = tabs[currentTabIndex].gender == gender;
            setDisable(disable);
            
            if(disable)
            {
                Group group = getParent();
                if(group != null){
                    group.removeActor(this);
                    group.addActor(this);
                }
            }
                
        }

        @Override
        public boolean onUp(float x, float y) {
            boolean result = super.onUp(x, y);
            // Any up on the button selects its gender's tab, since MANINDEX and WOMANINDEX equal
            // the gender codes.
            if(gender == MANINDEX)
                setChooseIndex(MANINDEX);
            if(gender == WOMANINDEX)
                setChooseIndex(WOMANINDEX);
                
            return result;
        }
    }
    
    /**
     * Full-screen dialog with edit, play and close buttons. setPortrait must run before show,
     * because edit and play read gender and roundCount only when clicked.
     */
    private static class ChooseDialog extends Dialog implements UseResource{

        
        public ChooseDialog(final Screen screen, AlbumScene owner) {
            super(screen, owner, 0, 0, screen.width, screen.height);
            editButton = new Button(screen, R.drawable.album_edit, R.drawable.album_edit_on, 142, 91) {
                
                @Override
                public void onClicked() {
                    super.onClicked();
                    
                    // Assumes the activity is a MainActivity. The portrait screen reopens the
                    // chosen gender and slot.
                    MainActivity activity = (MainActivity)screen.view.doodleActivity;
                    activity.gotoPortraitScreen(gender, roundCount);
                }
            };
            editButton.setPosition(82, 542 - editButton.getHeight());
            
            playButton = new Button(screen, R.drawable.album_play, R.drawable.album_play_on, 143, 91) {
                @Override
                public void onClicked() {
                    super.onClicked();
                    
                    MainActivity activity = (MainActivity)screen.view.doodleActivity;
                    // Stores the chosen portrait as the game default, then switches scenes. This
                    // assumes the screen is also a SceneManager.
                    PortraitScreen.updateGameDefault(activity, gender, roundCount);
                    SceneManager sceneManager = (SceneManager)screen;
                    sceneManager.gotoScene(GameChooseScene.class, 0);
                }
            };
            playButton.setPosition(249, 542 - playButton.getHeight());
            
            closeButton = new Button(screen, R.drawable.dialog_close, R.drawable.dialog_close_on, 77, 77) {
                @Override
                public void onClicked() {
                    super.onClicked();
                    hide();
                }
            };
            closeButton.setPosition(315, 223 - closeButton.getHeight());
            
            addActor(editButton);
            addActor(playButton);
            addActor(closeButton);
        }
        
        Button editButton;
        Button playButton;
        Button closeButton;
        Image portraitImage;
        
        private int gender = 0;
        private int roundCount = 0;
        
        /**
         * The image is created on the first call and only has its bitmap swapped on later calls.
         */
        public void setPortrait(int gender, int roundCount)
        {
            this.gender = gender;
            this.roundCount = roundCount;
            float imageWidth = 201;
            float imageHeight = 203;
            float portraitSize = 237;
            String path=Portrait.getFullSavePath(gender, roundCount);
            if(portraitImage == null){
                portraitImage = new Image(screen, path, imageWidth, imageHeight){
                    {
                        paint.setColor(Color.WHITE);
                        paint.setStyle(Paint.Style.FILL);
                    }
                    
                    @Override
                    public void draw(Canvas canvas) {
                        // Paints a white 237 by 239 backing first. That is the 201 by 203 bitmap
                        // plus an 18-unit render offset on each side: 201 + 36 = 237 and 203 + 36
                        // = 239.
                        canvas.drawRect(0, 0, 237, 239, paint);
                        super.draw(canvas);
                    }
                };
                portraitImage.setPosition(121, 182);
                portraitImage.setSize(portraitSize, portraitSize + 2);
                portraitImage.setRenderOffset(18, 18);
                // Inserted at index 0, so it comes before the three buttons in the child list.
                addActorAt(0, portraitImage);
            }
            else
            {
                portraitImage.setBitmap(path, imageWidth, imageHeight);
            }
            
        }

        @Override
        public void registeResource(Scene scene) {
        }
    }
    
    /**
     * Maps a grid position to a saved slot. Below 6 total saves, the position is the slot. At 6 or
     * more, the order rotates: with a total of 8, id 0 maps to (0 + 8) % 6 = 2 and id 4 maps to 0.
     */
    public static int getRoundCountById(int id, int gender, Activity activity)
    {
        int photoTotalCount = PortraitScreen.getTotalCount(gender, activity);
        return photoTotalCount >= 6 ? (id + photoTotalCount) % 6 : id; 
    }
    
    public static interface AlbumClickCallBack
    {
        public void albumOnClick(AlbumGroup albumButton);
    }
    
    
}
