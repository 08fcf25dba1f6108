/*
 * Turns raw touch events on one actor into drag callbacks, and tracks how fast the drag moves.
 * onDown records the press point, and isTouchDown stays true until onUp. onMove starts a drag only
 * after the finger has moved past a distance threshold. After that, each move reports the position
 * and the step since the last move, and also feeds the VelocityTracker. onUp or onCancel ends the
 * drag.
 */
package com.belvizo.avatar.ui.gesture;

import com.belvizo.avatar.math.Vector2;
import com.belvizo.avatar.scence.Actor;
import com.belvizo.util.Watch;

public class SimpleDragListener {

    private boolean isDrag = false;
    private boolean isTouchDown = false;
    final DragCallBack l;
    protected final Actor listenerActor;
    protected Vector2 touchDown = new Vector2();
    Vector2 lastPoint = new Vector2();
    Vector2 tmpPoint = new Vector2();
    float startX;
    float startY;
    /**
     * Squared threshold, so onMove can compare squared distances without a square root; a dragDis
     * of 10 stores 100.
     */
    private final float dragDis2;
    protected final VelocityTracker tracker = new VelocityTracker();

    public SimpleDragListener(Actor actor, DragCallBack l, float dragDis) {
        this.listenerActor = actor;
        this.l = l;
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
     * Takes coordinates in the actor's own space.
     */
    public void onDown(float x, float y) {
        // 记录按下点的位置
        touchDown.set(x, y);
        // Kept in parent space so onMove can measure distance against the parent-space move point.
        listenerActor.localToParent(touchDown);
        // A new press always starts as a plain touch, not a drag.
        isDrag = false;
        isTouchDown = true;
    }

    /**
     * Takes screen coordinates and converts them to parent space (px, py) for drag reporting and
     * distance checks, and to actor-local space (lx, ly) for dragStart.
     */
    public void onMove(float x, float y) {

        listenerActor.getParent().screenToLocal(tmpPoint.set(x, y));
        float px = tmpPoint.x;
        float py = tmpPoint.y;
        // tmpPoint is converted in place, so px and py must be copied out before this call.
        listenerActor.parentToLocal(tmpPoint);
        float lx = tmpPoint.x;
        float ly = tmpPoint.y;
        if (isDrag) {
            tracker.update(px, py, Watch.currentNanoTime());
            float dx = px - lastPoint.x;
            float dy = py - lastPoint.y;
            l.dragging(px, py, dx, dy);
            lastPoint.set(px, py);
        } else {
            // Reuses tmpPoint after lx and ly are saved. The test is strictly greater: with
            // dragDis 10, a move of (6, 8) gives 100 and does not start a drag, while (6, 9) gives
            // 117 and does.
            float dis2 = tmpPoint.set(touchDown).sub(px, py).len2();
            if (dis2 > dragDis2) {
                isDrag = true;
                startX = px;
                startY = py;
                lastPoint.set(px, py);
                // start clears earlier samples, so velocity reflects only this drag; the first
                // update measures from this point.
                tracker.start(startX, startY, Watch.currentNanoTime());
                l.dragStart(lx, ly);
            }
        }

    }

    /**
     * lastPoint receives the up point converted from local to parent space, while dragEnd is
     * passed x and y as given. dragEnd fires only if a drag had started.
     */
    public void onUp(float x, float y) {
        if (isDrag) {
            isDrag = false;
            lastPoint.set(x, y);
            listenerActor.localToParent(lastPoint);
            l.dragEnd(x, y);
        }
        isTouchDown = false;
    }

    public void onCancel(float x, float y) {
        onUp(x, y);
    }



    /**
     * Keeps the last ten per-move steps and their time gaps in ring buffers. Velocity is the mean
     * step divided by the mean gap, in units per second, treating timestamps as nanoseconds.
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

        public void update(float x, float y, long timeStamp) {
            long currTime = timeStamp;
            deltaX = x - lastX;
            deltaY = y - lastY;
            lastX = x;
            lastY = y;
            long deltaTime = currTime - lastTime;
            lastTime = currTime;
            // Ring index: the eleventh update overwrites slot 0, so at most the ten newest samples
            // count.
            int index = numSamples % sampleSize;
            meanX[index] = deltaX;
            meanY[index] = deltaY;
            meanTime[index] = deltaTime;
            numSamples++;
        }

        public float getVelocityX() {
            float meanX = getAverage(this.meanX, numSamples);
            // Converts nanoseconds to seconds. Example: steps 10, 20 and 30 with 16,000,000 ns
            // gaps give 20 / 0.016 = 1250 per second.
            float meanTime = getAverage(this.meanTime, numSamples) / 1000000000.0f;
            // With no samples, the long average returns 0, so velocity is 0. The same happens when
            // every time gap is 0.
            if (meanTime == 0)
                return 0;
            return meanX / meanTime;
        }

        public float getVelocityY() {
            float meanY = getAverage(this.meanY, numSamples);
            float meanTime = getAverage(this.meanTime, numSamples) / 1000000000.0f;
            if (meanTime == 0)
                return 0;
            return meanY / meanTime;
        }

        private float getAverage(float[] values, int numSamples) {
            // Only the filled slots are averaged; once ten or more samples exist, all ten slots
            // are used.
            numSamples = Math.min(sampleSize, numSamples);
            float sum = 0;
            for (int i = 0; i < numSamples; i++) {
                sum += values[i];
            }
            return sum / numSamples;
        }

        private long getAverage(long[] values, int numSamples) {
            numSamples = Math.min(sampleSize, numSamples);
            long sum = 0;
            for (int i = 0; i < numSamples; i++) {
                sum += values[i];
            }
            if (numSamples == 0)
                return 0;
            // Integer division truncates the mean gap toward zero.
            return sum / numSamples;
        }
    }

    public static interface DragCallBack {
        public void dragStart(float x, float y);

        public void dragging(float x, float y, float deltaX, float deltaY);

        public void dragEnd(float x, float y);
    }
}
