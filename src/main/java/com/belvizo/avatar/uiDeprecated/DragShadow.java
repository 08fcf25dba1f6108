/*
 * Tracks a signed over-drag distance. overDrag grows it at half rate below full/2 and at quarter
 * rate below full, and a move in the opposite direction resets it. getDis lets it fall linearly to
 * zero while no drag is active.
 */
package com.belvizo.avatar.uiDeprecated;

/**
 * 当向左或者向右已经移动到端点时，继续向一方拖动时候的过度滚动效果
 */
@Deprecated
public class DragShadow {
	private int dis = 0;
	private long timeStamp;
	private final int full;
	private final float fadeOutSpeed; // 变回原状所用速度

	public DragShadow(int full, long fadeOutTime) {
		this.full = Math.abs(full);
		// Full distance per millisecond: full 200 over 500 ms gives 0.4, so 100 ms removes 40.
		this.fadeOutSpeed = this.full / (float) fadeOutTime;
		timeStamp = curTime();
	}

	public void clear() {
		dis = 0;
		timeStamp = curTime();
	}

	public void clash(int deltaDis) {
		dis = (full / 2) * (int) Math.signum(deltaDis);
		timeStamp = curTime();
	}

	public void overDrag(int deltaDis) {
		if ((this.dis != 0) && (this.dis * deltaDis) <= 0) {
			this.dis = 0;
		} else {
			int disAbs = Math.abs(this.dis);
			if (disAbs < (full / 2)) {
				// With full 200, dis 0 and delta 30, dis becomes 15; at dis 120 the same delta
				// adds only 7 through integer division.
				this.dis += (deltaDis / 2);
			} else if (disAbs < full) {
				this.dis += (deltaDis / 4);
			}
		}
		timeStamp = curTime();
	}

	/**
	 * 不在拖动时按上次调用后经过的时间衰减dis，可以反复调用，也可以非定时调用
	 */
	public int getDis(boolean isDragging) {
		long curTime = curTime();
		if (!isDragging) {
			long elapse = curTime - timeStamp;
			int deltaDis = (int) (elapse * fadeOutSpeed);
			if (deltaDis > Math.abs(dis)) {
				this.dis = 0;
			} else {
				deltaDis = (int) (deltaDis * Math.signum(this.dis));
				dis -= deltaDis;
			}
		}
		timeStamp = curTime;
		return this.dis;
	}
	
	public long curTime(){
		return System.currentTimeMillis();
	}
}
