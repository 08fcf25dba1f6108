/*
 * Full-screen 480 by 800 space backdrop, loaded as RGB_565, which has no alpha and uses two bytes
 * per pixel.
 */
package lorveRel.belvizo.avatar.gameSpaceJump;

import android.graphics.Bitmap;

import com.belvizo.avatar.R;

import lorveRel.belvizo.avatar.screen.Screen;
import lorveRel.belvizo.avatar.ui.Image;
import lorveRel.belvizo.util.ImageLoaderFun;

public class SpaceBg extends Image {
	final private static int width=480, height=800;
	public SpaceBg(Screen screen) {
		super(screen, ImageLoaderFun.specifyConfig(R.drawable.space_bg, Bitmap.Config.RGB_565), width, height);
		setSize(width, height);
	}
}
