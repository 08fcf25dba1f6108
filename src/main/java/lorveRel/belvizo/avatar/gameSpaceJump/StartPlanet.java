/*
 * Fixed starting platform: a Planet with row -1 drawn from a 329x125 image, which the scene places
 * at (70, 0); its onDown always returns null, so it never takes a touch.
 */
package lorveRel.belvizo.avatar.gameSpaceJump;

import com.belvizo.avatar.R;

import lorveRel.belvizo.avatar.scence.Actor;
import lorveRel.belvizo.avatar.screen.Screen;

public class StartPlanet extends Planet {


	public static final int width = 329;
	public static final int height = 125;
	
	public StartPlanet(Screen screen, SpaceJumpScene spaceJump) {
		super(screen, R.drawable.space_start, width, height , -1, spaceJump);
		setSize(width,height);
		spaceJump.setSpacePosition(this, 70, 0);
	}
	
	@Override
	public Actor onDown(float screenX,float screenY){
		return null;
	}

}
