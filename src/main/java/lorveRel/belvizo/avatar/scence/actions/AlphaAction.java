/*
 * Fades the actor's paint alpha from its value at begin to the target given by setAlpha, which
 * takes 0..1 and stores 0..255.
 */
package lorveRel.belvizo.avatar.scence.actions;

import android.graphics.Color;

import lorveRel.belvizo.util.ColorUtils;

public class AlphaAction extends TemporalAction {
	private float start;
	private float end;
	private int color;

	@Override
	protected void begin() {
		this.color = actor.getPaintColor();
		this.start = Color.alpha(color);
	}

	@Override
	protected void update( float percent ) {
		// For example, with start 255, setAlpha(0.5) giving end 127.5, and percent 0.5, a is
		// 191.25 and is cast to 191.
		float a = start + (end - start) * percent;
		actor.setPaintColor(ColorUtils.setAlpha(color, (int) a));
	}

	public void reset() {
		super.reset();
		this.color = -1;
	}

	public int getColor() {
		return color;
	}

	public void setColor( int color ) {
		this.color = color;
	}

	public float getAlpha() {
		return end / 255;
	}

	public void setAlpha( float a ) {
		this.end = 255 * a;
	}
}
