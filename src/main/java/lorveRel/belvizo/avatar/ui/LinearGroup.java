/*
 * Group that places each added child right after the previous one, downward by default or
 * sideways, and grows its own size to enclose them.
 */
package lorveRel.belvizo.avatar.ui;

import lorveRel.belvizo.avatar.scence.Actor;
import lorveRel.belvizo.avatar.scence.Group;
import lorveRel.belvizo.avatar.screen.Screen;

import java.util.ArrayList;

public class LinearGroup extends Group {

	final boolean isVetical;
	
	public LinearGroup(Screen screen) {
		this(screen,true);
	}

	public LinearGroup(Screen screen,boolean isVetical) {
		super(screen);
		this.isVetical=isVetical;
	}

	@Override
	public void addActor(Actor actor) {
		ArrayList<Actor> children=getChildren();
		
		// Only the last child is consulted; for a vertical stack where it sits at y 0 with height
		// 40, the new child goes to y 40 and the group's height becomes 40 plus the new height.
		if(children.size()>=1){
			Actor lastActor = children.get(children.size() - 1);
			float x = (this.isVetical?0:lastActor.getX()+lastActor.getWidth());
			float y=(this.isVetical?lastActor.getY()+lastActor.getHeight():0);
			actor.setPosition(x, y);
		}else{
			actor.setPosition(0, 0);
		}
		
		super.addActor(actor);
		
		if(isVetical){
			setWidth(Math.max(getWidth(), actor.getWidth()));
			setHeight(actor.getY()+actor.getHeight());
		}else{
			setWidth(actor.getX()+actor.getWidth());
			setHeight(Math.max(getHeight(), actor.getHeight()));
		}	
	}
	
}
