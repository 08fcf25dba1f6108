/*
 * Deprecated button placed at (12, 0) that finishes the hosting activity when clicked.
 */
package com.belvizo.avatar.uiDeprecated;

import lorveRel.belvizo.avatar.screen.PortraitScreen;
import lorveRel.belvizo.avatar.ui.Button;

@Deprecated
public class BackButton extends Button {
	public BackButton(PortraitScreen screen) {
		super(screen, 0, 65, 65);
		setPosition(12,0);
	}
	protected void onClicked() {
		screen.view.doodleActivity.finish();
	}

}
