/*
 * Drag listener that, after a release, glides the actor horizontally to one of several evenly
 * spaced stop positions. onUp picks the stop and a starting speed, and update must then be called
 * each frame until it returns false.
 */
package com.belvizo.avatar.uiDeprecated;

import lorveRel.belvizo.avatar.math.MathUtils;
import lorveRel.belvizo.avatar.scence.Actor;
import lorveRel.belvizo.avatar.ui.gesture.SimpleDragListener;

@Deprecated
public class PhaseStopDrag extends SimpleDragListener {
	private final float[] positions;
	private int goalPosIndex = -1;
	private float velX = 0;
	private int touchDownPosIndex = 0;
	
	public PhaseStopDrag(Actor listenerActor,DragCallBack l,float dragDis,float right,float delta,int num) {
		super(listenerActor, l,dragDis);
		positions = new float[num];
		for(int i=num-1;i>=0;i--){
			// Positions rise by delta and end at right; num 3, right 0 and delta 100 give -200,
			// -100, 0.
			positions[i] = right - (num-1-i)*delta;
		}
	}
	
	public boolean update(float delta){
		if(goalPosIndex!=-1){
			if(Math.abs(velX)<1000){
				velX = velX>0?1000:-1000;
			}
			listenerActor.translate(velX*delta, 0);
			float disFromGoal = listenerActor.getX()-positions[goalPosIndex];
			// Stops on arrival, or once the actor has passed the goal in its direction of travel.
			if(Math.abs(disFromGoal) < .01f || velX*disFromGoal>0){
				listenerActor.setX(positions[goalPosIndex]);
				goalPosIndex = -1;
			}
		}
		return goalPosIndex!=-1;
	}
	

	@Override
	public void onDown(float x, float y) {
		if(!isDrag() )
			goalPosIndex= -1;
		touchDownPosIndex = findGoalIndex();
		super.onDown(x, y);
	}
	@Override
	public void onUp(float x, float y) {
		if(isDrag()&&goalPosIndex==-1 ){
			velX = tracker.getVelocityX();
			if(Math.abs(velX)<700){
				goalPosIndex=findGoalIndex();
			}
			else{
				// A fast fling moves exactly one stop away from the touch-down stop; negative
				// velocity goes to the lower index.
				goalPosIndex=touchDownPosIndex+(velX<0?-1:1);
			}
			goalPosIndex = MathUtils.clamp(goalPosIndex, 0, positions.length-1);
			float disFromGoal = listenerActor.getX()-positions[goalPosIndex];
			if(Math.abs(disFromGoal) < .01f ){
				goalPosIndex = -1;
			}
			else if(velX*disFromGoal>0){
				velX = disFromGoal<0?1500:-1500;
			}
		}
		super.onUp(x, y);
	}
	public int getTouchDownIndex(){
		return touchDownPosIndex;
	}
	public int getGoalIndex(){
		return goalPosIndex;
	}
	private int findGoalIndex(){
		return (int) (getFloatIndex()+.5f);
	}
	public float getFloatIndex(){
		float disFromLeft = listenerActor.getX()-positions[0];
		disFromLeft=MathUtils.clamp(disFromLeft, 0, positions[positions.length-1]-positions[0]);
		// With the positions above, x -130 gives 70/100 = 0.7, which findGoalIndex rounds to 1.
		// This needs at least two positions.
		return disFromLeft/(positions[1]-positions[0]);
	}

}
