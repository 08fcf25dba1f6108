/*
 * Vertical inertial scrolling with an elastic return, built on PhysicAction. It switches between
 * no state (idle), moving (coasting after a flick) and feedBack (springing back into range).
 * Position is curY, the actor's y minus start.y, and the valid range runs from 0 to lengthY.
 * touchDown stops all motion. touchUp picks feedBack when out of range, or moving with the tracked
 * velocity after a drag.
 */
package lorveRel.belvizo.avatar.ui.gesture;

import lorveRel.belvizo.avatar.math.MathUtils;
import lorveRel.belvizo.avatar.math.Vector2;
import lorveRel.belvizo.avatar.scence.actions.PhysicAction;

/**
 * 惯性运动xy 
 * 需要设置属性：frickAccel
 * 方法：
 * 	~touchDown （必须
 *	~dragStart（自由运动开始
 *	~dragEnd
 *	~touchUp（自由运动结束
 */
public class InertialMoveAction extends PhysicAction {

	public InertialMoveAction(Vector2 start, float lengthY){
		this.start=new Vector2(start);
		this.lengthY=lengthY;
		setFrickAccel(3000);
	};
	
	@Override
	public boolean act(float delta){

		if(state!=null){
			state.act(delta);
		}
		return super.act(delta); 
	}
	
	public void dragStart(){
		isDragging=true;
	}
	
	public void dragEnd(SimpleDragListener.VelocityTracker vt){
	}

	public void touchUp(SimpleDragListener.VelocityTracker vt){		
		float overBound=getCurY();
		if(overBound<0||overBound>lengthY){
			toState(feedBack);
		}else{
			if(isDragging){
				this.movingStartVel=MathUtils.clamp(vt.getVelocityY(), -2500, 2500);
				toState(moving);
			}
		}
		isDragging=false;
	}
	
	public void touchDown(){
		clearMovingData();
		toState(null);
	}
	
	protected MovingState state=null;
	protected Vector2 start;
	protected final float lengthY;
	
	boolean isDragging=false;
	private float movingStartVel=0;
	
	private MovingState moving=new MovingState("moving") {
		@Override
		public void start(){
			clearMovingData();
			setVel(0.0f, movingStartVel);
		}

		@Override
		public void act(float delta){
			float curY=getCurY();
			
			if(curY<0||curY>lengthY){
				toState(feedBack);
			}
			
			if(MathUtils.fEqual(getVel().y, 0)){
				clearMovingData();
				toState(null);
			}
		}
	};
	
	private  MovingState feedBack=new MovingState("feedBack"){
		float initOverDrag;
		float frickSaved;
		
		@Override
		public void start() {
			// Friction is switched off during the return so only the force set in act applies. end
			// puts the saved friction back.
			initOverDrag=getOverDrag(1);
			frickSaved=getFrick();
			setFrickAccel(0);
		}
		
		@Override
		public void end() {
			setFrickAccel(frickSaved);
			initOverDrag=0;
		}
		
		@Override
		public void act(float delta){
			float curY=getCurY();
			float accel=0;
			if(curY<0){
				if(getVel().y<0){
					// Below the range the push is upward, at least 2000. While still moving away
					// it is 20 times the speed: a velocity of -300 gives 6000.
					accel=-getVel().y*20;
				}
				if(accel<2000){accel=2000;};
				setForceAccel(0, accel);
			}else if(curY>lengthY){
				if(getVel().y>0){

					accel=-getVel().y*20;
				}
				if(accel>-2000){accel=-2000;};
				setForceAccel(0, accel);
			}else if(curY>=0 && curY<=lengthY){
				// Back inside the range, it snaps to the edge it came from. An upward force means
				// it was below 0, so it lands at start.
				if(getForceAccel().y>0){
					actor.setPosition(start.x, start.y);
				}else{
					actor.setPosition(start.x, start.y+lengthY);
				}
				
				clearMovingData();
				toState(null);
			}
			
			// When lengthY is zero the range is a single point. Arrival is detected when the
			// overshoot's sign differs from its sign at the start of the return.
			if(MathUtils.fEqual(lengthY, 0)){
				if(initOverDrag*getOverDrag(1)<0){
					actor.setPosition(start.x, start.y);
					clearMovingData();
					toState(null);
				}
			}
		}
	};
	
	private void toState(MovingState newState){
		if(state!=null){state.end();}
		if(newState!=null){newState.start();}
		state=newState;
	}
	
	
	private abstract class MovingState{
		final String name;
		public MovingState(String name){
			this.name=name;
		}
		public void start(){};
		public abstract void act(float delta);
		public void end(){};
	}
	
	
	private float getCurY(){
		return actor.getY()-start.y;
	}
	
	/**
	 * Returns the distance past the range divided by rule: negative below, positive above, 0
	 * inside. A rule of 0 uses lengthY. Example: curY -30 with rule 1 gives -30.
	 */
	public float getOverDrag(float rule){
		if(MathUtils.fEqual(rule, 0)){
			rule=lengthY;
		}
		float ret=0;
		float curY=getCurY();
		if(curY<0){
			ret=curY/rule;
		}else if(curY>lengthY){
			ret=(curY-lengthY)/rule;
		}
		return ret;
	}
	
}
