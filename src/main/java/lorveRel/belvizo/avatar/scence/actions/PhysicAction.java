/*
 * Moves the actor each frame by a velocity changed by an external force acceleration and a
 * friction acceleration of fixed size. Friction points against the velocity, or against the force
 * while the actor is at rest. act never reports completion, so motion stops only when
 * clearMovingData zeroes the velocity and force.
 */
package lorveRel.belvizo.avatar.scence.actions;

import lorveRel.belvizo.avatar.math.MathUtils;
import lorveRel.belvizo.avatar.math.Vector2;

public class PhysicAction extends Action {

	/**
	 * 阻力
	 */
	protected float frick = 300;
	/**
	 * 阻力产生的加速度
	 */
	protected Vector2 frickAccel = new Vector2();
	/**
	 * 外力产生的加速度
	 */
	protected Vector2 forceAccel = new Vector2();
	/**
	 * 当前速度
	 */
	protected Vector2 vel = new Vector2();

	public float getFrick() {
		return frick;
	}

	public Vector2 getVel() {
		return vel;
	}

	public Vector2 getForceAccel() {
		return forceAccel;
	}

	public void setVel( float x, float y ) {
		vel.set(x, y);
	}

	public void setForceAccel( float x, float y ) {
		this.forceAccel.set(x, y);
	}
	public void setFrickAccel( float a ) {
		this.frick = Math.abs(a);
	}
	// ////////////////////////////////////////////////////////////////////////////////
	/**
	 * 用于更新阻力加速度
	 */
	private void computeFrickAccel() {
		// 如果速度为0
		if(MathUtils.fEqual(vel.len2(), 0) == true){
			// 如果外力产生的加速度为0
			if(MathUtils.fEqual(forceAccel.len2(), 0) == true){
				// 外力产生的加速度为0,而当前速度为0,那么阻力产生的加速度也为0
				frickAccel.set(0, 0);
			}else{
				// 外力产生的加速度不为0,且当前速度为0,那么阻力产生的加速度为外力产生的加速度的反方向
				frickAccel.set(forceAccel).nor().scl(frick);
				// 如果阻力产生的加速度和外力产生加速度在同一方向,那么阻力产生的加速度反向
				if(frickAccel.dot(forceAccel) > 0){
					frickAccel.scl(-1);
				}
			}
		}else{
			// 阻力产生的加速度大小为frick,方向与当前速度相反
			frickAccel.set(vel).nor().scl(frick);
			// 如果阻力产生的加速度和当前速度方向相同,则反向
			if(frickAccel.dot(vel) > 0){
				// frickAccel was built along vel, so for any non-zero velocity this flip makes it
				// point against the motion.
				frickAccel.scl(-1);
			}
		}
	}

	public boolean act( float delta ) {
		callBackActor();
		if(actor != null){
			// 更新阻力加速方向
			computeFrickAccel();
			// 计算阻力产生的速度变化量
			float frictAccelX = frickAccel.x;
			float frictAccelY = frickAccel.y;
			float frictVelX = frictAccelX * delta;
			float frictVelY = frictAccelY * delta;

			// v=at 计算出外力产生的速度变化量
			float forceVelX = forceAccel.x * delta;
			float forceVelY = forceAccel.y * delta;

			// x、y轴方向阻力产生的速度是否消耗掉部分外力的速度
			float frictAccelXAbs = Math.abs(frictVelX);
			float frictAccelYAbs = Math.abs(frictVelY);
			// 如果阻力产生的速度绝对值大于外力产生的速度绝对值,说明阻力消耗了部分外力的速度
			boolean xNeedChangeFrick = frictAccelXAbs > Math.abs(forceVelX);
			boolean yNeedChangeFrick = frictAccelYAbs > Math.abs(forceVelY);

			// 总的产生的速度变化量m
			float deltaVX = frictVelX + forceVelX;
			float deltaVY = frictVelY + forceVelY;

			// 如果阻力产生的变化量超过当前速度,只把速度减到0
			if(xNeedChangeFrick && Math.abs(deltaVX) > Math.abs(vel.x)){
				// For example, with vel.x=10, friction -300, force 0 and delta 0.1, deltaVX is
				// -30; it is cut to -10, so the velocity stops at 0 instead of reversing to -20.
				deltaVX = -vel.x;
			}
			if(yNeedChangeFrick && Math.abs(deltaVY) > Math.abs(vel.y)){
				deltaVY = -vel.y;
			}
			// 累积速度v=deltaTotalVel+v0
			vel.add(deltaVX, deltaVY);
			// deltaX=deltaT*v
			float deltaX = vel.x * delta;
			float deltaY = vel.y * delta;
			// The position uses the already-updated velocity.
			actor.translate(deltaX, deltaY);
		}
		return false;
	}

	protected void clearMovingData() {
		vel.set(0, 0);
		forceAccel.set(0, 0);
	}
}
