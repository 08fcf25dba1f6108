package lorveRel.belvizo.avatar.gameSpaceJump;

import android.graphics.Bitmap;

import com.belvizo.avatar.R;

import lorveRel.belvizo.avatar.screen.Screen;
import lorveRel.belvizo.util.ImageLoaderFun;

/**
 * The end-point planet: a 480 by 332 image placed through the scene at space position (0, 10125).
 */
public class EndPlanet extends Planet {

	public static final int width = 480, height = 332;
	
	public EndPlanet(Screen screen, SpaceJumpScene spaceJump) {
		super(screen, ImageLoaderFun.specifyConfig(R.drawable.space_end, Bitmap.Config.ARGB_4444), width, height, 50, spaceJump);
		setSize(width, height);
		spaceJump.setSpacePosition(this, 0, 10125);
	}

}
