/*
 * Anything that paints itself onto an Android Canvas through draw.
 */
package lorveRel.belvizo.avatar.render;

import android.graphics.Canvas;

public interface Drawable{
	void draw(Canvas canvas);
}
