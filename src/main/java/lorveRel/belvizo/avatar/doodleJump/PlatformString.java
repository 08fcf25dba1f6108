/*
 * A spring sprite that the world places on a platform: reInit shows it centred on a given point.
 * It hides itself once it scrolls below the screen, and stepByPerson only plays the spring sound,
 * leaving the boost to the caller. reset parks it hidden at the origin.
 */
package lorveRel.belvizo.avatar.doodleJump;

import android.graphics.Canvas;

import com.belvizo.avatar.R;

import lorveRel.belvizo.avatar.screen.Screen;
import lorveRel.belvizo.avatar.ui.Scene;
import lorveRel.belvizo.util.BitMapManager;
import lorveRel.belvizo.util.ImageLoaderFun;

public class PlatformString extends WorldObject implements Scene.UseResource{
	public ImageLoaderFun.BitmapHolder bitmapHolder;
	public PlatformString(Screen screen, World world) {
		super(screen, world);
		
		BitMapManager bm = screen.view.bitMapManager;
		int w = 22;
		int h = 36;
		bitmapHolder = new ImageLoaderFun.BitmapHolder(R.drawable.doodlejump_spring, bm, w, h);
		setSize(w, h);
		setVisible(false);
	}
	
	@Override
	public void update(float delta) {
		super.update(delta);
		
		// Treated as out of view once its view y passes the screen height plus half its own
		// height.
		if(getViewY() > screen.height + getHeight()/2 && isVisible()){//out of View
			setVisible(false);
		}
	}
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		
		bitmapHolder.draw(canvas);
	}

	public void stepByPerson(Person person) {
		DoodleJumpScene s = world.scene;
		s.playSound(s.stringSound);
	}
	
	public void reInit(float x , float y){//center point;
		// Converts the centre point to the top-left position; for example, a centre of (100, 50)
		// gives (89, 32).
		setPosition(x-getWidth()/2, y- getHeight()/2);
		setVisible(true);
	}
	
	public void reset(){
		setPosition(0, 0);
		setVisible(false);
	}

	@Override
	public void registeResource(Scene scene) {
		scene.addResource(bitmapHolder);
	}
}
