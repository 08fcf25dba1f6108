/*
 * Marked deprecated; a plain View subclass that has only the inflation constructor and does no
 * drawing of its own.
 */
package com.belvizo.customeViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

@Deprecated
public class ChatRoomBg extends View {
	public ChatRoomBg(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

}
