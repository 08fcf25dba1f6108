/*
 * Builds a rating prompt. A panel holds two text lines in a font loaded from assets, a row of five
 * star images, a rate button and a close button. The rate button calls the activity's rateGame and
 * hides the dialog, while the close button only hides it. Vertical positions follow the form 800 −
 * height − offset; for example, the panel gets 800 − 547 − 148 = 105.
 */
package com.belvizo.avatar.ui.mainMenu;

import android.graphics.Color;
import android.graphics.Typeface;

import com.belvizo.avatar.R;
import com.belvizo.avatar.screen.Screen;
import com.belvizo.avatar.ui.Button;
import com.belvizo.avatar.ui.Dialog;
import com.belvizo.avatar.ui.Image;
import com.belvizo.avatar.ui.Text;

public class RateDialog extends Dialog {
	Image bg;
	Image[] stars;
	Button rateButton;
	Button closeButton;
	Text tips1;
	Text tips2;

	public RateDialog(Screen screen) {
		super(screen, null);
		bg = new Image(screen, R.drawable.game_setting_bg, 376f, 547f);
		bg.setSize(376f, 547f);
		bg.setPosition(52f, 800f - bg.getHeight() - 148f);
		addActor(bg);
		// The font is loaded from assets each time a dialog is constructed.
		Typeface typeFace = Typeface.createFromAsset(screen.view.doodleActivity
				.getAssets(), "fonts/Birdy Game.ttf");

		tips1 = new Text(screen, "WOULD YOU LIKE TO");
		tips1.setTypeFace(typeFace);
		tips1.setSize(480f, 38f);
		tips1.setFontSize(35);
		// y = 800 − 38 − 500 − 38 = 224. The next line gets 800 − 38 − 500 = 262, one 38-unit line
		// lower.
		tips1.setPosition(0f, 800f - tips1.getHeight() - 500 - 38f);
		tips1.getPaint().setColor(Color.parseColor("#324355"));
		tips1.setEnableShadow(false);

		tips2 = new Text(screen, "RATE US 5 STARS?");
		tips2.setTypeFace(typeFace);
		tips2.setSize(480f, 38f);
		tips2.setFontSize(35);
		tips2.setPosition(0f, 800f - tips1.getHeight() - 500);
		tips2.getPaint().setColor(Color.parseColor("#324355"));
		tips2.setEnableShadow(false);

		addActor(tips1);
		addActor(tips2);
		stars = new Image[5];
		for (int i = 0; i < stars.length; i++) {
			Image star = new Image(screen, R.drawable.rate_star_on, 58f, 58f);
			star.setSize(58, 58);
			// x = 93 + i·59 gives 93, 152, 211, 270 and 329. With 58-wide stars that leaves a
			// 1-unit gap, and every star gets y = 800 − 58 − 387 = 355.
			star.setPosition(93 + i * 59, 800f - star.getHeight() - 387f);
			stars[i] = star;
			addActor(star);
		}
		rateButton = new Button(screen, R.drawable.rate_rate,
				R.drawable.rate_rate_on, 300f, 92f) {
			@Override
			public void onClicked() {
				super.onClicked();
				this.screen.view.doodleActivity.rateGame();
				RateDialog.this.hide();
			}

		};
		// y = 800 − 92 − 252 = 456.
		rateButton.setPosition(89f, 800f - rateButton.getHeight() - 252f);
		addActor(rateButton);
		closeButton = new Button(screen, R.drawable.dialog_close,
				R.drawable.dialog_close_on, 77f, 77f) {
			@Override
			public void onClicked() {
				super.onClicked();
				RateDialog.this.hide();
			}

		};
		// y = 800 − 77 − 640 = 83, with x at the panel's right edge (52 + 376 = 428 minus the
		// button's overhang).
		closeButton.setPosition(376f, 800f - closeButton.getHeight() - 640f);
		addActor(closeButton);
	}
}
