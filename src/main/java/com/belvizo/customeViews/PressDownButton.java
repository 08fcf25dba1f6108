/*
 * Makes a clickable frame that shifts a designated child layer down while pressed. Two styled
 * attributes give the shift distance and the child's id. On every press or drawable-state change,
 * the child's top and bottom margins are swapped. The child is found by id on the first update and
 * cached once found.
 */
package com.belvizo.customeViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belvizo.avatar.R;

public class PressDownButton extends FrameLayout {
	
	public static final String TAG = "PressDownButton";
	
	public PressDownButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		TypedArray typeArray = context.getTheme().obtainStyledAttributes(attrs,R.styleable.PressDownButton, 0, 0);
		
		try {
			// Attributes are read by index; a missing offset defaults to 20 pixels, and a missing
			// layer id stays -1, which finds no child.
			pressOffset = typeArray.getDimension(0, 20);
			floatLayerResId = typeArray.getResourceId(1, -1);
		} finally {
			typeArray.recycle();
		}
		
		this.setClickable(true);
		
	}
	

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		updateFloatLayer();
		
	}
	
	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		updateFloatLayer();
	}
	
	private void updateFloatLayer (){
		boolean pressed = this.isPressed();
		
		if (floatLayer ==null) {
			// The lookup is retried on every update until a child is found, so a layer added after
			// construction is still picked up.
			floatLayer = this.findViewById(floatLayerResId);
		}
		if (floatLayer!=null) {
			ViewGroup.MarginLayoutParams lp =  (ViewGroup.MarginLayoutParams) floatLayer.getLayoutParams();
			if (pressed) {
				// The offset moves between the top and bottom margins, so the total stays the same
				// and only the position changes; for example, 20.4 rounds to a 20-pixel top margin
				// while pressed and a 20-pixel bottom margin while released.
				lp.topMargin = Math.round(pressOffset);
				lp.bottomMargin = 0;
			}else{
				lp.topMargin = 0;
				lp.bottomMargin = Math.round(pressOffset);
			}
			
			floatLayer.setLayoutParams(lp);
			Drawable bg = floatLayer.getBackground();
			 if ( bg != null) {
				bg.setLevel(5000);
			}
		}
	}

	private float pressOffset;
	private int floatLayerResId = -1;
	private View floatLayer;
}
