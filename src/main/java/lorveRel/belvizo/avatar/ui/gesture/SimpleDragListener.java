/*
 * Turns raw down, move and up events on one actor into drag gestures, reporting them to a
 * DragCallBack. onDown records the touch point in parent coordinates. Each onMove then maps the
 * screen point into the parent and compares it with that point until it has moved more than the
 * drag distance. After that, each move feeds the VelocityTracker and reports the step since the
 * previous move. onUp or onCancel ends the drag, and the tracker keeps its samples so velocity can
 * still be read afterwards.
 */
package lorveRel.belvizo.avatar.ui.gesture;

import lorveRel.belvizo.avatar.math.Vector2;
import lorveRel.belvizo.avatar.scence.Actor;
import lorveRel.belvizo.avatar.scence.Group;
import lorveRel.belvizo.util.Watch;

public class SimpleDragListener {
  private boolean isDrag = false;
  private boolean isTouchDown = false;
  protected Vector2 touchDown = new Vector2();
  Vector2 lastPoint = new Vector2();
  Vector2 tmpPoint = new Vector2();
  float startX;
  float startY;

  protected final VelocityTracker tracker = new VelocityTracker();

  protected final Actor listenerActor;
  final DragCallBack callBack;

  /**
   * Stored squared so onMove can compare against len2() without a square root, e.g. dragDis 10
   * gives 100.
   */
  private final float dragDis2;

  public SimpleDragListener(final Actor listenerActor, DragCallBack callBack, float dragDis) {
    this.listenerActor = listenerActor;
    this.callBack = callBack;
    this.dragDis2 = dragDis * dragDis;
  }

  public boolean isTouchDown() {
    return isTouchDown;
  }

  public boolean isDrag() {
    return isDrag;
  }

  public VelocityTracker getTracker() {
    return tracker;
  }

  /**
   * x and y are in the actor's own coordinates and are moved into parent space, matching the space
   * onMove compares against.
   */
  public void onDown(float x, float y) {
    touchDown.set(x, y);
    listenerActor.localToParent(touchDown);
    isDrag = false;
    isTouchDown = true;
  }

  public void onMove(float screenX, float screenY) {
    Group parent = listenerActor.getParent();
    // px/py is the point in parent coordinates; x/y below is the same point mapped on into the
    // actor's local space.
    parent.screenToLocal(tmpPoint.set(screenX, screenY));
    float px = tmpPoint.x;
    float py = tmpPoint.y;
    listenerActor.parentToLocal(tmpPoint);
    float x = tmpPoint.x;
    float y = tmpPoint.y;
    if (isDrag) {
      // The deltas and the tracker use parent coordinates, so they stay steady while the actor
      // itself is being moved by the drag.
      tracker.update(px, py, Watch.currentNanoTime());
      float deltaX = px - lastPoint.x;
      float deltaY = py - lastPoint.y;
      callBack.dragging(px, py, deltaX, deltaY);
      lastPoint.set(px, py);
    } else {
      // squared distance from the touch-down point, in parent coordinates
      final float dist2 = tmpPoint.set(touchDown).sub(px, py).len2();
      // The move must be strictly greater than the drag distance: with dragDis 10, a move of (6,
      // 8) gives exactly 100 and does not start a drag.
      if (dist2 > dragDis2) {
        isDrag = true;
        startX = px;
        startY = py;
        lastPoint.set(px, py);
        tracker.start(startX, startY, Watch.currentNanoTime());
        // dragStart receives actor-local coordinates, while dragging receives parent coordinates.
        callBack.dragStart(x, y);
      }
    }

  }

  /**
   * isTouchDown is cleared even when no drag started; dragEnd gets the x and y passed in, not the
   * converted lastPoint.
   */
  public void onUp(float x, float y) {
    if (isDrag) {
      isDrag = false;
      lastPoint.set(x, y);
      listenerActor.localToParent(lastPoint);
      callBack.dragEnd(x, y);
    }
    isTouchDown = false;
  }

  public void onCancel(float x, float y) {
    onUp(x, y);
  }

  public static interface DragCallBack {
    public void dragStart(float x, float y);

    public void dragEnd(float x, float y);

    public void dragging(float screenX, float screenY, float deltaX, float deltaY);
  }
  /**
   * Keeps the last sampleSize movement deltas and their time gaps in a ring, and averages them
   * into a velocity in units per second.
   */
  public static class VelocityTracker {
    final int sampleSize = 10;
    float lastX, lastY;
    float deltaX, deltaY;
    long lastTime;
    int numSamples;
    float[] meanX = new float[sampleSize];
    float[] meanY = new float[sampleSize];
    long[] meanTime = new long[sampleSize];

    public void start(float x, float y, long timeStamp) {
      lastX = x;
      lastY = y;
      deltaX = 0;
      deltaY = 0;
      numSamples = 0;
      for (int i = 0; i < sampleSize; i++) {
        meanX[i] = 0;
        meanY[i] = 0;
        meanTime[i] = 0;
      }
      lastTime = timeStamp;
    }

    /**
     * Writes slot numSamples % 10, so the eleventh update overwrites slot 0 and only the latest
     * ten remain.
     */
    public void update(float x, float y, long timeStamp) {
      long currTime = timeStamp;
      deltaX = x - lastX;
      deltaY = y - lastY;
      lastX = x;
      lastY = y;
      long deltaTime = currTime - lastTime;
      lastTime = currTime;
      int index = numSamples % sampleSize;
      meanX[index] = deltaX;
      meanY[index] = deltaY;
      meanTime[index] = deltaTime;
      numSamples++;
    }

    /**
     * Time stamps are in nanoseconds and are divided by 1e9 to get seconds. Ten samples of dx 5
     * over 16,000,000 ns give 5 / 0.016 = 312.5 per second.
     */
    public float getVelocityX() {
      float meanX = getAverage(this.meanX, numSamples);
      float meanTime = getAverage(this.meanTime, numSamples) / 1000000000.0f;
      if (meanTime == 0) return 0;
      return meanX / meanTime;
    }

    public float getVelocityY() {
      float meanY = getAverage(this.meanY, numSamples);
      float meanTime = getAverage(this.meanTime, numSamples) / 1000000000.0f;
      if (meanTime == 0) return 0;
      return meanY / meanTime;
    }

    private float getAverage(float[] values, int numSamples) {
      numSamples = Math.min(sampleSize, numSamples);
      float sum = 0;
      for (int i = 0; i < numSamples; i++) {
        sum += values[i];
      }
      return sum / numSamples;
    }

    /**
     * Integer division, so the mean time gap is truncated to whole nanoseconds before it is
     * converted to seconds.
     */
    private long getAverage(long[] values, int numSamples) {
      numSamples = Math.min(sampleSize, numSamples);
      long sum = 0;
      for (int i = 0; i < numSamples; i++) {
        sum += values[i];
      }
      if (numSamples == 0)
        return 0;
      return sum / numSamples;
    }
  }
}
