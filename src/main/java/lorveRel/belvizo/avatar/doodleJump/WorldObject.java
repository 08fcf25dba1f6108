/*
 * Base for actors placed in a World: it finds an actor's centre in the coordinates of the world's
 * parent and builds a hit rectangle shrunk by a padding fraction.
 */
package lorveRel.belvizo.avatar.doodleJump;

import android.graphics.Canvas;
import android.graphics.RectF;

import lorveRel.belvizo.avatar.math.Vector2;
import lorveRel.belvizo.avatar.scence.Actor;
import lorveRel.belvizo.avatar.screen.Screen;

public class WorldObject extends Actor {

	protected World world;
	private Vector2 worldPos = new Vector2();
	
	public WorldObject(Screen screen, World world) {
		super(screen);
		this.world = world;
	}
	
	public float getViewY() {
		Actor t = this;
		// Starts at the actor's centre and applies each ancestor's transform up to and including
		// the world; if the world is never reached, every ancestor's transform is applied.
		worldPos.set(getWidth()/2, getHeight()/2);
		do {
			t.localToParent(worldPos);
			t = t.getParent();
		} while (t != world && t != null);
		if (t == world) {
			t.localToParent(worldPos);
		}
		return worldPos.y;
	}
	
	protected RectF hitBound = new RectF();
	private static final boolean debugHitBound = false;
	private float paddingPercentX = 0, paddingPercentY = 0;
	
	protected void drawHitBound(Canvas canvas, RectF hitBound) {
	}
	
	public RectF getHitBound() {
		// Half the padding goes on each side: width 100 with paddingPercentX 0.2 gives 10 to 90,
		// then offset by x and y; the same RectF is overwritten on every call.
		float paddingX = paddingPercentX/2 * getWidth();
		float paddingY = paddingPercentY/2 * getHeight();
		hitBound.set(paddingX, paddingY, getWidth()-paddingX, getHeight() - paddingY);
		hitBound.offset(getX(), getY());
		return hitBound;
	}
	
	protected void setHitPadding(float paddingPercent) {
		setHitPadding(paddingPercent, paddingPercent);
	}

	protected void setHitPadding(float paddingPercentX, float paddingPercentY) {
		this.paddingPercentX = paddingPercentX;
		this.paddingPercentY = paddingPercentY;
	}
}
