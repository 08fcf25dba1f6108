/*
 * After a drag ends, keeps the listener actor moving with the release velocity. Each update slows
 * it by a constant friction of 3000 per second squared until the speed reaches zero, and update
 * returns whether it is still coasting.
 */
package com.belvizo.avatar.uiDeprecated;

import lorveRel.belvizo.avatar.math.Vector2;
import lorveRel.belvizo.avatar.scence.Actor;
import lorveRel.belvizo.avatar.ui.gesture.SimpleDragListener;
import lorveRel.belvizo.util.Log;

/**
 * Only consider the translation.
 */
@Deprecated
public class InertiaDrag extends SimpleDragListener {
	
	private boolean isFreeMoving = false;
	final float frictionAccel ;
	private Vector2 vel;
	public Vector2 direction;
	
	public InertiaDrag(Actor listener,DragCallBack l,float dragDistance) {
		super(listener,l,dragDistance);
		this.frictionAccel = 3000;
		vel = new Vector2();
		direction = new Vector2();
		vel = new Vector2();
		direction.set(1,0);
	}
	
	public boolean update(float delta) {
		if(isFreeMoving){
			float dx = vel.x *delta;
			float dy = vel.y *delta;
			float oldX=listenerActor.getX();
			float oldY =listenerActor.getY();
			listenerActor.translate(dx, dy);
			float deltaX = listenerActor.getX() - oldX;
			float deltaY = listenerActor.getY() - oldY;
			// Limited means the actor moved less than half of either planned step, for example 4
			// of a planned 10; the velocity is then scaled by -1/3.
			if(Math.abs(deltaX) < Math.abs((dx/2))
			||Math.abs(deltaY) < Math.abs((dy/2))){
				// 移动受到限制时反向减速弹回
				vel.scl(-1/3f);
			}
			float deltaVel = frictionAccel * delta;
			float velLen = vel.len();
			// For example, speed 1500 with delta 0.1 loses 300, so ratio 0.8 leaves 1200.
			float ratio = (velLen - deltaVel)/velLen;
			if(ratio<0){
				ratio = 0;
				isFreeMoving = false;
				Log.d(InertiaDrag.class,"isFreeMoving is set to false.");
			}
			vel.scl(ratio);
		}
		return isFreeMoving;
	}
	
	@Override
	public void onDown(float x, float y) {
		// A new touch stops coasting unless a drag is still in progress.
		if(!isDrag()){
			isFreeMoving = false;
		}
		super.onDown(x, y);
	}
	
	@Override
	public void onUp(float x, float y) {
		if(isDrag() && ! isFreeMoving){
			isFreeMoving = true;
			 vel.x = tracker.getVelocityX();
			 vel.y = tracker.getVelocityY();
			 vel.project(direction);
		}
		super.onUp(x, y);
	}
}
