/*
 * Stopwatch with stopped, running and paused states that reports elapsed milliseconds, whole
 * seconds or per-frame deltas. Elapsed time is time plus, while running, now minus mark; pause
 * folds the running part into time and resume resets mark.
 */
package lorveRel.belvizo.util;

/**
 * 简单的计时类
 * 
 */
public class Watch {

    private static final int STOPPED = 0;
    private static final int RUNNING = 1;
    private static final int PAUSED = 2;

    //已累计的计时毫秒数，当计时模式为RUNNING时，其值为期初值。
    private long time;
    //计时开始或上次累计时的时间点。
    private long mark;
    //当前计时器计时模式。
    private int state = STOPPED;

    /**
     * Returns the seconds since the previous call or resume and adds them to time; for example, 40
     * ms gives 0.04. Outside RUNNING it returns 0.
     */
    public synchronized float getDelta() {
        float delta = 0;
        if (state == RUNNING) {
            long deltaTime = currentTimeMillis() - mark;
            mark = currentTimeMillis();
            time += deltaTime;
            delta = deltaTime / 1000f;
        }
        return delta;
    }

    /**
     * Always restarts from zero, even when paused.
     */
    public synchronized void start() {
        state = RUNNING;
        setMillis(0);
    }

    public synchronized void pause() {
        if (state == RUNNING) {
            time += (currentTimeMillis() - mark);
            state = PAUSED;
        }
    }

    public synchronized void resume() {
        if (state == PAUSED) {
            mark = currentTimeMillis();
            state = RUNNING;
        }
    }
    
    /**
     * Keeps the accumulated time; only start, reset or setMillis change it.
     */
    public synchronized void stop() {
        pause();
        state = STOPPED;
    }
    
    public synchronized void reset() {
        setMillis(0);
    }
    
    public synchronized void setMillis(long millis) {
        this.time = millis;
        if (state == RUNNING) {
            mark = currentTimeMillis();
        }
    }

    public boolean isStarted() {
        return state != STOPPED;
    }

    public boolean isRunning() {
        return state == RUNNING;
    }

    public boolean isPaused() {
        return state == PAUSED;
    }

    public boolean isStopped() {
        return state == STOPPED;
    }
    
    /**
     * 获取当前计时器已计时的时间。
     * 计时值的单位为秒
     * @return 当前计时器已计时的时间
     */
    public int time() {
    	// Truncates, so 2999 ms gives 2.
    	return (int)(timeMillis() / 1000);
    }
    
    public long timeMillis() {
    	return (state != RUNNING ? this.time : this.time
    			+ (currentTimeMillis() - mark));
    }

    public static long currentTimeMillis()
    {
		return System.currentTimeMillis();
    }
    
    public static long currentNanoTime()
    {
		return System.nanoTime();
    }
}
