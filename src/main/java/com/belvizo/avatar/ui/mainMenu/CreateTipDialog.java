/*
 * Pop-up with a background, a create button and a close button. The create button hides the dialog
 * and then moves to the gender-choice scene; the close button only hides it.
 */
package com.belvizo.avatar.ui.mainMenu;

import com.belvizo.avatar.R;
import com.belvizo.avatar.screen.Screen;
import com.belvizo.avatar.ui.Button;
import com.belvizo.avatar.ui.Dialog;
import com.belvizo.avatar.ui.Image;
import com.belvizo.avatar.ui.Scene;

public class CreateTipDialog extends Dialog{
    
    public CreateTipDialog(final Screen screen, Scene owner) {
        super(screen, owner);
        dialogBg = new Image(screen, R.drawable.create_tip_bg, 376, 336);
        dialogBg.setSize(376, 336);
        // y = 800 - 336 - 241 = 223, the same offset pattern used for the buttons below.
        dialogBg.setPosition(52, 800 - dialogBg.getHeight() - 241);
        createButton = new Button(screen, R.drawable.create_tip_create, R.drawable.create_tip_create_on, 230, 85) {
            
            @Override
            public void onClicked() {
                super.onClicked();
                hide();
                // The scene change is queued through postRunnable instead of running inside the
                // click handler. It assumes the screen is a SceneManager.
                screen.view.postRunnable(new Runnable() {

                    @Override
                    public void run() {
                        SceneManager sceneManager = (SceneManager)screen;
                        sceneManager.gotoScene(GenderChooseScene.class, 0);
                    }
                    
                });
                
            }
        };
        createButton.setPosition(125, 800 - createButton.getHeight() - 314);
        closeButton = new Button(screen, R.drawable.dialog_close, R.drawable.dialog_close_on, 77, 77) {
            @Override
            public void onClicked() {
                super.onClicked();
                hide();
            }
        };
        closeButton.setPosition(377, 800 - closeButton.getHeight() - 529);
        addActor(dialogBg);
        addActor(createButton);
        addActor(closeButton);
    }
    
    Image dialogBg;
    Button createButton;
    Button closeButton;

}
