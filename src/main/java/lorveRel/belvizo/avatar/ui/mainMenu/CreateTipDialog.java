/*
 * Dialog asking the user to create a portrait. Create hides the dialog and then opens
 * GenderChooseScene; close only hides it. Item positions are top-based offsets converted as 800
 * minus height minus offset, so the background sits at y 223.
 */
package lorveRel.belvizo.avatar.ui.mainMenu;

import com.belvizo.avatar.R;

import lorveRel.belvizo.avatar.screen.Screen;
import lorveRel.belvizo.avatar.ui.Button;
import lorveRel.belvizo.avatar.ui.Dialog;
import lorveRel.belvizo.avatar.ui.Image;
import lorveRel.belvizo.avatar.ui.Scene;

public class CreateTipDialog extends Dialog {
  Image dialogBg;
  Button createButton;
  Button closeButton;

  public CreateTipDialog(final Screen screen, Scene inScene) {
    super(screen, inScene);
    dialogBg = new Image(screen, R.drawable.create_tip_bg, 376, 336);
    dialogBg.setSize(376, 336);
    dialogBg.setPosition(52f, 800 - dialogBg.getHeight() - 241f);

    createButton = new Button(screen, R.drawable.create_tip_create, R.drawable.create_tip_create_on, 230,
        85) {
      @Override
      public void onClicked() {
        super.onClicked();
        CreateTipDialog.this.hide();
        // The scene switch is handed to screen.view.postRunnable after hide, instead of happening
        // inside the button's click handler.
        screen.view.postRunnable(new Runnable() {
          @Override
          public void run() {
            ((SceneManager) screen).gotoScene(GenderChooseScene.class, 0);
          }
        });
      }
    };
    createButton.setPosition(125, 800 - createButton.getHeight() - 314);

    closeButton = new Button(screen, R.drawable.dialog_close, R.drawable.dialog_close_on, 77, 77) {
      @Override
      public void onClicked() {
        super.onClicked();
        CreateTipDialog.this.hide();
      }
    };
    closeButton.setPosition(377, 800 - closeButton.getHeight() - 529);

    addActor(dialogBg);
    addActor(createButton);
    addActor(closeButton);
  }
}
