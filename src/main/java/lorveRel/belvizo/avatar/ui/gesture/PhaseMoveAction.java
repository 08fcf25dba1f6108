/*
 * Moves an actor along the line from start to end and, once released, pulls it onto the nearest of
 * phaseNum+1 evenly spaced stops. Every velocity and force set is projected onto directionLimit,
 * and positions are read on the single axis useDime. touchDown freezes motion. touchUp hands over
 * the drag velocity and starts free moving. Each act then pushes toward the attach point. With
 * phaseNum 0 the only stop is start.
 */
package lorveRel.belvizo.avatar.ui.gesture;

import lorveRel.belvizo.avatar.math.MathUtils;
import lorveRel.belvizo.avatar.math.Vector2;
import lorveRel.belvizo.avatar.scence.actions.PhysicAction;

/**
 * 需要设置属性：frickAccel
 * 	方法：
 * 	~touchDown （必须
 *	~dragStart（自由运动开始
 *	~dragEnd
 *	~touchUp（自由运动结束
 */
public class PhaseMoveAction extends PhysicAction {
	private static final int USEX=0;
	private static final int USEY=1;
	
	private Vector2 directionLimit=new Vector2(0,1);
	private Vector2 start=new Vector2();
	private Vector2 end=new Vector2();
	private final int phaseNum;
	private final int useDime;
	private final float phaseLength;
	
	public PhaseMoveAction(Vector2 start,Vector2 end,int phaseNum,int dime,float x){
		this.start.set(start);
		this.end.set(end);
		directionLimit.set(end).sub(start);
		
		this.phaseNum=phaseNum;
		
		// With no phases, the axis and step come from the arguments. Otherwise the larger extent
		// picks the axis and is split into phaseNum signed steps: (0,390) with 6 phases gives USEY
		// and 65.
		if(phaseNum==0){
			useDime=dime;
			phaseLength=x;
			directionLimit.x=(dime==USEX) ?1:0;
			directionLimit.y=(dime==USEY) ?1:0;
		}else{
			if(Math.abs(directionLimit.x)>Math.abs(directionLimit.y)){
				useDime=USEX;
				phaseLength=directionLimit.x/phaseNum;
			}else{
				useDime=USEY;
				phaseLength=directionLimit.y/phaseNum;
			}
		}
		
		setFrickAccel(1200);
	}
	public PhaseMoveAction(Vector2 start,Vector2 end,int phaseNum){
		this(start, end,phaseNum,USEY,100);
	}

	@Override
	public void setVel(float x,float y){
		super.setVel(x, y);
		vel.project(directionLimit);
	}

	@Override
	public void setForceAccel(float x,float y){
		super.setForceAccel(x, y);
		forceAccel.project(directionLimit);
	}
	
	@Override
	public boolean act(float delta){
		super.act(delta);
		
		if(isTouchDown||!isFreeMoving){
			clearMovingData();
		}else{
			float velValue=getValue(getVel());
			
			computeAttachPointDir();
			
			// Two direction flips around the same attach point mean it overshot and came back, so
			// it snaps there and stops free moving.
			if(this.directionChangeCount>=2){
				clearMovingData();
				actor.setPosition(attachPoint.x, attachPoint.y);
				isFreeMoving=false;
			}
			
			if(isFreeMoving){
				boolean velIsReverse=attachDirection*velValue<0;
				
				boolean isDraging=false;
				float overDrag=getOverDrag(phaseLength);
				
				if( MathUtils.fEqual(overDrag, 0)==false){
					isDraging=true;
				}
				// More than half a step past an end while moving away from the stop, the velocity
				// is dropped.
				if(isDraging && velIsReverse){
					if(Math.abs(overDrag)>0.5f){
						setVel(0,0);
					}
				}
				// The pull is twice the friction, so 2400 with the default 1200.
				float attachAccel=2*attachDirection*getFrick();
				setForceAccel((useDime==USEX)?attachAccel:0,(useDime==USEY)?attachAccel:0);	
			}
		}

		return false;
	}

	public void touchDown(){
		setVel(0, 0);
		setForceAccel(0, 0);
		
		isTouchDown=true;
		directionChangeCount=0;
	}

	public void dragStart(){
		isDragging=true;
	}

	public void dragEnd(SimpleDragListener.VelocityTracker vt){
	}

	public void touchUp(SimpleDragListener.VelocityTracker vt){
		float f=getIndexF();
		// Drag velocity is kept only when the release is within the stops. Only the Y velocity is
		// read, and it is capped at 2000 either way.
		if(isDragging&& f>=0&& f<=phaseNum ){
			float velY=MathUtils.clamp(vt.getVelocityY(),-2000,2000);
			setVel(0, velY);
		}
		isTouchDown=false;
		isDragging=false;
		isFreeMoving=true;
	}
	
	private boolean isTouchDown=false;
	private boolean isDragging=false;
	private boolean isFreeMoving=false;

	Vector2 attachPoint=new Vector2();
	float attachDirection=0;
	int directionChangeCount=0;
	
	private void computeAttachPointDir(){
		float oldAttachX=attachPoint.x;
		float oldAttachY=attachPoint.y;
		
		if(phaseNum==0){
			attachPoint.set(start);
		}else{
			float f=getIndexF();
			// Example: 150 pixels in with a 65-pixel step gives 2.31, which rounds to stop 2. That
			// puts the attach point 130/390 of the way from start to end.
			int index=(int)(f+0.5f);
			index=MathUtils.clamp(index, 0, phaseNum);
			float indexLength=index*phaseLength;
			float leftLength=getValue(end)-getValue(start);
			float scale=indexLength/leftLength;
			attachPoint.set(end).sub(start).scl(scale).add(start);
		}
		
		float oldDirection=attachDirection;
		// A sign change since the previous call counts as one flip. A different attach point
		// resets the count to 0.
		attachDirection=Math.signum(getValue(attachPoint)-getActorPos());
		
		if(MathUtils.fEqual(attachDirection, oldDirection)==false){
			directionChangeCount++;
		}
		
		if( ! (MathUtils.fEqual(oldAttachX, attachPoint.x)
			&& MathUtils.fEqual(oldAttachY, attachPoint.y))
			){
			directionChangeCount=0;
		}
	}

	
	public float getIndexF(){
		float f=(getActorPos()-getValue(start));
		f /= phaseLength;
		return f;
	}
	
	public float getOverDrag(float rule){
		float ret=0;
		float fullLengh=getValue(end)-getValue(start);
		float curPos=getActorPos()-getValue(start);
		// Flips signs when end lies before start, so the range is always 0 to fullLengh.
		if(fullLengh<0){
			fullLengh=-fullLengh;
			curPos=-curPos;
		}
		if(curPos<0){
			ret=curPos/rule;
		}else if(curPos>fullLengh){
			ret=(curPos-fullLengh)/rule;
		}
		return ret;
	}
	
	private float getActorPos(){
		return (useDime==USEX)?actor.getX():actor.getY();
	}
	
	/**@return X or Y specified by useDime*/
	private float getValue(Vector2 v){
		return (useDime==USEX)? v.x:v.y;
	}
	
}
