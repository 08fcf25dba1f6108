/*
 * Runs executeTask over and over on whatever thread calls run, leaving timeSpan milliseconds
 * between the end of one execution and the start of the next. executeTimeStamp holds the absolute
 * due time; it starts at 0, so the first execution happens at once. delayTo and delayByFromNow
 * move the due time while the task is waiting and notify the monitor so the loop recomputes its
 * wait, and stop sets a flag and wakes it. Subclasses supply the work by overriding executeTask.
 */
package chat.utils;

public class FixRateTask implements Runnable {
	
	volatile TaskState state = TaskState.WAITING;
	private final Object o = new Object();
	/**
	 * Absolute time in milliseconds at which the next execution is due.
	 */
	private volatile long executeTimeStamp = 0L;
	private volatile boolean shouldStop = false;
	private final String taskName;
	private final long timeSpan;

	public FixRateTask(String taskName, long timeSpan) {
		super();
		this.taskName = taskName;
		this.timeSpan = timeSpan;
	}

	@Override
	public void run() {
		while (shouldStop == false) {
			if (getTimeLeft() > 0) {
				try {
					// The time left is checked again under the lock because delayTo may have
					// changed it; an early wake-up just goes round the loop again.
					synchronized (o) {
						long left = getTimeLeft();
						if (left > 0) {
							o.wait(left);
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (getTimeLeft() <= 0) {
				state = TaskState.EXECUTING;
				try {
					executeTask();
				} catch (Exception e) {
					e.printStackTrace();
				}
				state = TaskState.EXECUTED;
				// The next due time is counted from the end of the run: with timeSpan 1000 and a
				// task started at 0 that takes 200 ms, the next run is due at 1200.
				executeTimeStamp = System.currentTimeMillis() + timeSpan;
				state = TaskState.WAITING;
			}
		}
	}

	private long getTimeLeft() {
		return executeTimeStamp - System.currentTimeMillis();
	}

	public String getTaskName() {
		return taskName;
	}

	protected void executeTask() {
	
	}

	/**
	 * The notify cuts a pending wait short so the loop sees the flag; if the task is executing,
	 * the loop ends after it returns.
	 */
	public void stop() {
		this.shouldStop = true;
		synchronized (o) {
			o.notify();
		}
	}

	public boolean delayByFromNow(long duration) {
		executeTimeStamp = System.currentTimeMillis();
		// e.g. duration 500 at time 10000 asks for 10500 and returns delayTo's result.
		return delayTo(executeTimeStamp + duration);
	}
	
	public long getNextTimeStamp() {
		return executeTimeStamp;
	}

	/**
	 * Accepted only while WAITING; while executing it returns false, because the loop sets a new
	 * due time when the execution ends. A time already past makes the task run at once.
	 */
	public boolean delayTo(long timeStamp) {
		if (state == TaskState.WAITING) {
			executeTimeStamp = timeStamp;
			synchronized (o) {
				o.notify();
			}
			return true;
		}
		return false;
	}

	public static enum TaskState {
		WAITING, EXECUTING, EXECUTED;
	}
}
