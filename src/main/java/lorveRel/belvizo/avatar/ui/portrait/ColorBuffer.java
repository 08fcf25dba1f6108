/*
 * Pools int arrays during a begin and end session so they can be reused. Inside a session,
 * getColorsArray hands out a free pooled array at least as long as the request. Otherwise it
 * allocates a new one, which joins the pool only while the total pooled length stays within
 * maxSize. end marks every pooled array free again, and recycleAllBuffer empties the pool when no
 * session is open. Outside a session the getter returns null, and a reused array may be longer
 * than asked for and still hold old values.
 */
package lorveRel.belvizo.avatar.ui.portrait;

import lorveRel.belvizo.util.Log;

import java.util.ArrayList;

@Deprecated
public class ColorBuffer {
	 ArrayList<int[]> colorsBuffer = new ArrayList<int[]>();
	 ArrayList<Boolean> bufferUsed = new ArrayList<Boolean>();
	boolean isUsing = false;
	final int maxSize;
	int currentSize;
	public ColorBuffer(int maxSize) {
		super();
		this.maxSize = maxSize;
		currentSize = 0;
	}
	public void begin() {
		// Misuse is only logged, and the session still starts.
		if(isUsing)
			Log.e(getClass(), "begin error! TempColor is using.");
		isUsing = true;
	}
	
	public int[] getColorsArray(int requireSize) {
		if(isUsing) {
			for(int i=0;i<colorsBuffer.size();i++) {
				boolean used = bufferUsed.get(i);
				int[] colors = colorsBuffer.get(i);
				// The first free array that is long enough wins, even if it is much longer than
				// needed.
				if(used == false && colors.length >= requireSize) {
					Log.d(getClass(), "recycle buffer is happening.");
					bufferUsed.set(i, true);
					debug();
					return colors;
				}
			}
			final int[] colors = new int[requireSize];
			// With maxSize 1000, currentSize 800 and a request of 300, the array is returned but
			// not pooled, so it is never handed out again.
			if(currentSize + requireSize <= maxSize) {
				colorsBuffer.add(colors);
				bufferUsed.add(true);
				currentSize += requireSize;
				Log.v(getClass(), "new buffer is gening.");
				debug();
			}
			else {
				Log.e(getClass(), "beyong size, new buffer");
				debug();
			}
			return colors;
		}
		
		return null;
	}
	private void debug() {
		for(int i=0;i<colorsBuffer.size();i++) {
			final int[] buffer = colorsBuffer.get(i);
			final boolean used = bufferUsed.get(i);
			Log.d(getClass(), "index:" + i + " length:" + buffer.length+ " used:" + used);
		}
		Log.d(getClass(), "curSize:" + currentSize +" maxSize:" + maxSize);
	}
	public void end() {
		if(!isUsing)
			Log.e(getClass(), "end error! TempColor is not using.");
		// Rebuilds the flags as all free, one per pooled array.
		bufferUsed.clear();
		for(int i=0;i<colorsBuffer.size();i++) {
			bufferUsed.add(false);
		}
		isUsing = false;
	}
	
	public void recycleAllBuffer() {
		if(isUsing)
			Log.e(getClass(), "colorBuffer is using.");
		else {
			// currentSize resets too, so the size limit counts only arrays pooled after this call.
			colorsBuffer.clear();
			bufferUsed.clear();
			currentSize = 0;
		}
	}
}
