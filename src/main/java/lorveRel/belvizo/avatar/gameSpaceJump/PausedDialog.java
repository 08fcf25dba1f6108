/*
 * Full-screen pause overlay for the space-jump scene, with a sound toggle, an exit button and a
 * resume button. Showing it hides the scene UI's pause button and syncs the sound image with the
 * player. Hiding it brings the pause button back. Back press and the resume button both go through
 * the scene's askResume, and exit leaves through the scene's exitGame.
 */
package lorveRel.belvizo.avatar.gameSpaceJump;

import com.belvizo.avatar.R;

import lorveRel.belvizo.avatar.screen.Screen;
import lorveRel.belvizo.avatar.ui.Button;
import lorveRel.belvizo.avatar.ui.Dialog;
import lorveRel.belvizo.util.SoundPlayer;

public class PausedDialog extends Dialog {
    final SpaceJumpUI spaceJumpUI;
    Button.CheckButton soundButton;
    Button resumeButton;
    Button exitButton;

    public PausedDialog(Screen screen, final SpaceJumpUI spaceJumpUI) {
        // The dialog covers the whole screen from (0, 0), and drawing is clipped to that same
        // area.
        super(screen, spaceJumpUI.spaceJump, 0, 0, screen.width, screen.height);
        setSize(screen.width, screen.height);
        setClipArea(0, 0, getWidth(), getHeight());

        this.spaceJumpUI = spaceJumpUI;
        final SpaceJumpScene spaceJump = spaceJumpUI.spaceJump;

        final SoundPlayer soundPlayer = screen.view.doodleActivity.getSoundPlayer();
        soundButton = new Button.CheckButton(screen, R.drawable.game_setting_sound_on, R.drawable.game_setting_sound_off, 300, 91) {
            {
                // y = 800 − 91 − 469 = 240. The other two buttons use the same 800-based formula:
                // exit lands at 354 and resume at 468.
                setPosition(90, 800 - getHeight() - 469);
                setIsPressScale(false);
                setName("pause_soundButton");
            }

            @Override
            public void checkedChanged() {
                // The image is set from what changeSoundOn returns, so the button shows the
                // player's state rather than its own toggled flag.
                setCheckedIm(soundPlayer.changeSoundOn());
            }
        };

        exitButton = new Button(screen, R.drawable.game_exit, R.drawable.game_exit_on, 300, 92) {
            {
                setPosition(90, 800 - getHeight() - 354);
                setName("pause_exitButton");
            }

            @Override
            public void onClicked() {
                // Calls Dialog.hide directly and skips the override below, so the pause button is
                // not made visible again while the scene is being left.
                super_hide();
                spaceJump.exitGame();
            }
        };

        resumeButton = new Button(screen, R.drawable.game_resume, R.drawable.game_resum_on, 300, 92) {
            {
                setPosition(90, 800 - getHeight() - 240);
                setName("pause_resumeButton");
            }

            @Override
            public void onClicked() {
                // Only asks the scene to resume. Whether it resumes at once or counts down is
                // decided by GameScene.askResume.
                spaceJump.askResume();
            }
        };


        addActor(soundButton);
        addActor(exitButton);
        addActor(resumeButton);
    }

    private void super_hide() {
        super.hide();
    }

    @Override
    public boolean backPressed() {
        // Back is always consumed and treated like the resume button.
        spaceJumpUI.spaceJump.askResume();
        return true;
    }

    @Override
    public void hide() {
        super.hide();
        spaceJumpUI.pauseButton.setVisible(true);

    }


    @Override
    public void show() {
        super.show();
        spaceJumpUI.pauseButton.setVisible(false);

        SoundPlayer soundPlayer = screen.view.doodleActivity.getSoundPlayer();
        // Re-reads the sound state on each show, so a change made elsewhere while the dialog was
        // hidden is reflected.
        soundButton.setCheckedIm(soundPlayer.isSoundOn());
    }
}
