/*
 * A Drawable that also reports a layer id through getLayerId.
 */
package lorveRel.belvizo.avatar.render;

public interface LayedDrawable extends Drawable{
	
	int getLayerId();
	
}
