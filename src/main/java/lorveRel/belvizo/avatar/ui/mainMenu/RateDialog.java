/*
 * Builds a rating prompt: a 376x547 panel, two lines of text in an asset font, a row of five
 * stars, a rate button that calls rateGame and then hides, and a close button that only hides.
 * Vertical positions use the form 800 minus height minus an offset; for example, the panel's y is
 * 800 - 547 - 148 = 105.
 */
package lorveRel.belvizo.avatar.ui.mainMenu;

import android.graphics.Color;
import android.graphics.Typeface;

import com.belvizo.avatar.R;

import lorveRel.belvizo.avatar.screen.Screen;
import lorveRel.belvizo.avatar.ui.Button;
import lorveRel.belvizo.avatar.ui.Dialog;
import lorveRel.belvizo.avatar.ui.Image;
import lorveRel.belvizo.avatar.ui.Text;

public class RateDialog extends Dialog {

	Image bg;
	Button rateButton;
	Button closeButton;
	Image[] stars;
	Text tips1;
	Text tips2;

	public RateDialog(Screen screen) {
		super(screen, null);

		bg = new Image(screen, R.drawable.game_setting_bg, 376f, 547f);
		bg.setSize(376f, 547f);
		bg.setPosition(52f, 800f - bg.getHeight() - 148f);
		addActor(bg);
		// The font is loaded from assets each time a dialog is built.
		Typeface typeFace = Typeface.createFromAsset(screen.view.doodleActivity
				.getAssets(), "fonts/Birdy Game.ttf");
		tips1 = new Text(screen, "WOULD YOU LIKE TO");
		tips1.setTypeFace(typeFace);
		tips1.setSize(480, 38);
		tips1.setFontSize(35f);
		// With a height of 38, this gives 800 - 38 - 500 - 38 = 224.
		tips1.setPosition(0f, 800f - tips1.getHeight()
				- 500f - 38f);
		tips1.getPaint().setColor(Color.parseColor("#324355"));
		tips1.setEnableShadow(false);
		tips2 = new Text(screen, "RATE US 5 STARS?");
		tips2.setTypeFace(typeFace);
		tips2.setSize(480, 38);
		tips2.setFontSize(35f);
		// Uses tips1's height (also 38), giving y 262, so the second line sits exactly one line
		// height below the first.
		tips2.setPosition(0f, 800f - tips1.getHeight()
				- 500f);
		tips2.getPaint().setColor(Color.parseColor("#324355"));
		tips2.setEnableShadow(false);
		addActor(tips1);
		addActor(tips2);
		stars = new Image[5];
		for (int i = 0; i < stars.length; i++) {
			Image image = new Image(screen, R.drawable.rate_star_on, 58f, 58f);
			image.setSize(58f, 58f);
			// x runs 93, 152, 211, 270, 329; each star is 58 wide, so neighbours are 1 unit apart.
			image.setPosition(93 + i * 59, 800f
					- image.getHeight() - 387f);
			stars[i] = image;
			addActor(image);
		}

		rateButton = new Button(screen, R.drawable.rate_rate,
				R.drawable.rate_rate_on, 300f, 92f) {
			@Override
			public void onClicked() {
				super.onClicked();
				screen.view.doodleActivity.rateGame();
				RateDialog.this.hide();
			}
		};
		rateButton.setPosition(89, 800f
				- rateButton.getHeight() - 252f);
		addActor(rateButton);

		closeButton = new Button(screen, R.drawable.dialog_close,
				R.drawable.dialog_close_on, 77f, 77f) {
			@Override
			public void onClicked() {
				super.onClicked();
				RateDialog.this.hide();

			}
		};
		closeButton.setPosition(376, 800f
				- closeButton.getHeight() - 640f);
		addActor(closeButton);
	}

}
