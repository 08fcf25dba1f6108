/*
 * Hosts the game's screens on a SurfaceView and drives them from a background render thread.
 * UI-thread callbacks such as touch, keys, lifecycle and surface events mostly record state: input
 * is pooled into a queue, and runnables and screen switches are queued too. The inner RefreshTask
 * loop drains these each frame after drawing and sleeping. Screens work in a fixed 480x800 design
 * space, and static scale factors computed in init convert between it and view pixels. When
 * partial rendering is on, drawing locks only the accumulated dirty rectangle, and a back-screen
 * stack and a one-shot screenshot request are also served on the render thread.
 */
package lorveRel.belvizo.avatar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.doodlemobile.gamecenter.Platform;

import lorveRel.belvizo.avatar.input.AccelListener;
import lorveRel.belvizo.avatar.math.Vector2;
import com.badlogic.gdx.math.WindowedMean;
import lorveRel.belvizo.avatar.screen.Screen;
import lorveRel.belvizo.avatar.ui.portrait.Portrait;
import lorveRel.belvizo.util.BitMapManager;
import lorveRel.belvizo.util.ColorUtils;
import lorveRel.belvizo.util.ImageLoaderFun;
import lorveRel.belvizo.util.Log;
import lorveRel.belvizo.util.MyCanvas;
import lorveRel.belvizo.util.pools.Pool;
import lorveRel.belvizo.util.pools.Pools;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class MySurfaceView extends SurfaceView implements SurfaceHolder.Callback{

		public static final boolean debugDirtyArea = false;
		public static final boolean debugMemory = false;
	
	    private SurfaceHolder holder;
	    private Stack<Screen> backScreens = new Stack<Screen>();
	    
	    private Screen screen;
	    private Screen nextScreen;
	    private RefreshTask refeshTask;
	    public DoodleMobileActivity doodleActivity;
	    public BitMapManager bitMapManager;
	    private int displayWidth; 
	    private int displayHeight;
	    
	    /**
	     * Design-space size that screens are laid out in; init derives the scale factors as
	     * display pixels divided by these, e.g. a 1080x1920 display gives 2.25 and 2.4.
	     */
	    public static final float screenWidth = 480;
	    public static final float screenHeight = 800;
	    /**
	     * Static, so shared by every instance; the last view to run init sets them for all.
	     */
	    private static float screenXScale = 1;
	    private static float screenYScale = 1;
	    /**
	     * Scales each edge into view pixels and leaves an empty rect as it is; with scales 2.25
	     * and 2.4, (0,0,480,800) becomes (0,0,1080,1920).
	     */
	    public static void screenRectToView(RectF rect){
	    	if(!rect.isEmpty()){
		    	rect.left *= screenXScale;
		    	rect.right *= screenXScale;
		    	rect.top *= screenYScale;
		    	rect.bottom *= screenYScale;
	    	}
	    }
	    public static void screenCorToView(Vector2 cor){
	    	cor.scl(screenXScale, screenYScale);
	    }
	    
	    /**
	     * Inverse of screenCorToView: with a 2.25 x scale a view x of 540 becomes 240 in design
	     * space.
	     */
	    public static void viewCorToScreen(Vector2 cor){
	    	cor.div(screenXScale,screenYScale);
	    }
	    

	    public static float screenYToView(float height){
	    	return screenYScale * height;
	    }
	    public static float screenXToView(float width){
	    	return screenXScale * width;
	    }
	    
	    public static float getScreenXScale(){
	    	return screenXScale;
	    }
	    
	    public static float getScreenYScale(){
	    	return screenYScale;
	    }
	    
	    private MyCanvas myCanvas = new MyCanvas();
	    
	    private AccelListener accelListener;
	   
	    /**
	     * Handed to RefreshTask as its exit task by onPaused, so the screen's onPause runs on the
	     * render thread after its loop stops, and the next frame repaints the whole view.
	     */
	    private Runnable pauseScreen = new Runnable() {
			@Override
			public void run() {
				if(screen != null){
					screen.onPause();
					 markFullViewDirty();
				}
			}
		};
		
		Paint dirtyAreaPaint = new Paint();
		Paint fpsPaint;
		
	    private Rect dirtyArea; 
	    private RectF dirtyAreaF;
	    
		public static final int KEYDOWNACTION = -1;
		public static final String threadName = "MySurfaceViewRenderThread";
	    
	    /**
	     * Fixed at construction; the debug flags are false, so the first three constructors enable
	     * it and the others take the argument as given.
	     */
	    public final boolean partRender; //是否启用部分刷新
	    
	    // constructors to instantiate the view from XML
	    public MySurfaceView(Context context, AttributeSet attrs, int defStyle) {
	        super(context, attrs, defStyle);
	        this.partRender = debugDirtyArea ? false : true;
	        init();
	    }

	    public MySurfaceView(Context context, AttributeSet attrs) {
	        super(context, attrs);
	        this.partRender = debugDirtyArea ? false : true;
	        init();
	    }

	    public MySurfaceView(Context context) {
	        super(context);
	        this.partRender = debugDirtyArea ? false : true;
	        init();
	    }
	    
	    public MySurfaceView(Context context, boolean partRender) {
	        super(context);
	        this.partRender = partRender&&(!debugDirtyArea)&&(!debugMemory);
	        init();
	    }
	    
	    public MySurfaceView(Context context, AttributeSet attrs, boolean partRender) {
	        super(context, attrs);
	        this.partRender = partRender&&(!debugDirtyArea)&&(!debugMemory);
	        init();
	    }
	    
	    public MySurfaceView(Context context, AttributeSet attrs, int defStyle, boolean partRender) {
	        super(context, attrs, defStyle);
	        this.partRender = partRender&&(!debugDirtyArea)&&(!debugMemory);
	        init();
	    }

	    {
	    	dirtyAreaPaint.setStyle(Paint.Style.FILL);
	    	dirtyAreaPaint.setColor(Color.RED);
	    	dirtyAreaPaint.setAlpha(128);
	    	
	    	fpsPaint = new Paint();
	    	fpsPaint.setTextSize(20);
	    	fpsPaint.setColor(Color.GREEN);
	    	fpsPaint.setAntiAlias(true);
	    	fpsPaint.setDither(false);
	    	
	    	dirtyArea = new Rect();
	    	dirtyAreaF = new RectF();
	    	
	    	eventPoint = new Vector2();
	    }
	    
	    /** 用于缓存输入事件 */
	    public static class InputEvent implements Pool.Poolable{
	    	/**
	    	 * Comes from a static counter bumped per construction, not per obtain, so a pooled
	    	 * event keeps its id across reuse.
	    	 */
	    	public final int id;
	    	int keyCode;
	    	int type;
	    	float x;
	    	float y;
	    	KeyEvent keyEvent;
	    	public InputEvent(){
	    		id = eventCount++;
	    	}

			@Override
			public void reset() {
				// A reset event has no key event, so dispatchInputEvent treats it as touch input
				// until keyEvent is set again.
				keyCode = -1;
				keyEvent = null;
				type = -1;
				x = -1;
				y = -1;
			}
	    }
	    
	    /** 事件累计 **/
	    static private int eventCount = 0;

	   
	    /**
	     * Render loop plus the queues that let UI-thread callbacks hand work to it; the thread
	     * runs only while both running (resume and pause) and surfacePreapred (surface created and
	     * destroyed) are true, and exits once thread no longer points to it.
	     */
	    class RefreshTask implements Runnable {
	    	private volatile boolean rotating;
	        private volatile int rotateDelay; //屏幕旋转后，需要重新刷新数次才能保证内容正确
	        private volatile boolean running;
	        private volatile boolean surfacePreapred;
	        public static final int FPS = 65;
	        /**
	         * Integer division gives a 15 ms frame budget.
	         */
	        public static final int DELAY = 1000 / FPS;
	        
	        /**
	         * Set by onPaused before it calls onPause, so the ending loop can pick it up.
	         */
	        Runnable exitTask;
	        
	        /** 存放待渲染线程处理的输入事件与Runnable **/
	        private volatile ArrayList<InputEvent> inputEvents = new ArrayList<InputEvent>();
	        private volatile ArrayList<Runnable> postTasks = new ArrayList<Runnable>();
	        private volatile Thread thread;
	        
	        /**
	         * Holds the last 10 frame durations in milliseconds for getFps.
	         */
	        private WindowedMean fpsMean = new WindowedMean(10);
	        
	        /**
	         * Called from the UI thread; the event is queued and reaches the screen only on the
	         * render thread's next pass.
	         */
	        public void postKeyDownEvent(int keyCode, KeyEvent event){
	    		synchronized (inputEvents) {
	    			InputEvent e = Pools.obtain(InputEvent.class);
		    		e.type = KEYDOWNACTION;
		    		e.keyCode = keyCode;
		    		e.keyEvent = event;
	    			inputEvents.add(e);
				}
	    	}
	        
	    	public void postTouchEvent(int type, float x, float y) {
	    		synchronized (inputEvents) {
		    		InputEvent e = Pools.obtain(InputEvent.class);
		    		e.type = type;
		    		e.x = x;
		    		e.y = y;
	    			inputEvents.add(e);
				}
	    	}
	        
	        /**
			 * 提交在渲染线程运行的Task
			 * 
			 * @param task
			 */
			private void postTask(Runnable task) {
				synchronized (postTasks) {
					// Deduplicates by equals, so posting the same Runnable instance twice before a
					// frame runs it once.
					if (!postTasks.contains(task)) {
						postTasks.add(task);
					}
				}
			}
	        
			/**
			 * 执行所有的Task
			 */
			private void executeTask() {
				// The lock is reentrant, so a task that posts another task from the render thread
				// appends to the list while it is iterated; the size check on each step runs the
				// new task in this same pass before the clear.
				synchronized (postTasks) {
					if (postTasks.size() != 0) {
						for (int i = 0; i < postTasks.size(); i++) {
							postTasks.get(i).run();
						}
						postTasks.clear();
					}
				}
			}
	        
	        private void dispatchInputEvent(){
	        	// With no screen the queue is left untouched, so events pile up and are delivered
	        	// once a screen is set.
	        	if(MySurfaceView.this.screen != null){
					synchronized (inputEvents) {
						for(InputEvent e : inputEvents){
							// Key events are told apart by a non-null keyEvent, not by the type
							// field; touch types without a case here are dropped but still
							// returned to the pool.
							if(e.keyEvent != null){
								screen.onKeyDown(e.keyCode, e.keyEvent);
							}else{
								switch(e.type){
								case MotionEvent.ACTION_DOWN:
								case MotionEvent.ACTION_POINTER_DOWN:
									screen.onDown(e.x, e.y);
									break;
								case MotionEvent.ACTION_MOVE:
									screen.onMove(e.x, e.y);
									break;
								case MotionEvent.ACTION_POINTER_UP:
								case MotionEvent.ACTION_UP:
									screen.onUp(e.x, e.y);
									break;
								case MotionEvent.ACTION_CANCEL:
									screen.onCancel(e.x, e.y);
									break;
								}
							}
							Pools.free(e);
						}
						inputEvents.clear();
					}
	        	}
	        }
	        
	        private void checkScreenTask(){
	        	Screen next;
	        	// Reads and clears under the view's monitor, which addSwitchScreenTask also holds,
	        	// so each request is taken once; a second request made before this runs replaces
	        	// the first.
	        	synchronized (MySurfaceView.this) {
	        		next = nextScreen;
	        		nextScreen = null;
	        	}
	        	if(next != null){
	        		setScreen(next);
	        	}
	        }
	        
	        public synchronized void onResume () {
	        	Log.d(MySurfaceView.class, "refresh task onResume");
	            running = true;
	            startThread();
	        }
	        
	        public synchronized void onPause () {
	            // Clearing thread makes the loop condition fail at the render thread's next check,
	            // so it ends without being interrupted, and a later startThread makes a fresh
	            // thread.
	            running = false;
	            thread = null; //view might be disposed so there's no guarantee that 
	                                       //we can interrupt the thread later on from surfaceDestroyed()
	        }
	        
	        public synchronized void surfaceCreated () {
	            surfacePreapred = true;
	            startThread();
	        }
	        
	        public synchronized void surfaceDestroyed () {
	            surfacePreapred = false;
	            thread = null;//view might be disposed so there's no guarantee that 
	                          //we can interrupt the thread later on once surfaceDestroyed() has been called.
	        }
	        
	        /**
	         * onRotate and onRotateFinished bracket onSizeChanged so no frame is drawn while the
	         * screen resizes.
	         */
	        public synchronized void onRotate () {
	            rotating = true;
	        }
	        
	        public synchronized void onRotateFinished () {
	            rotating = false;
	            // After a resize the next 5 loop passes skip drawing, about 75 ms at the 15 ms
	            // budget, before frames resume.
	            rotateDelay = 5;
	        }
	        
	        private void startThread () {
	        	Log.d(MySurfaceView.class, "running:" + running + " surfacePreapred:" + surfacePreapred);
	        	
	            // Called from both onResume and surfaceCreated; whichever comes second starts the
	            // thread, and a non-null thread keeps a second one from being made.
	            if (thread == null && running && surfacePreapred) {
	                thread = new Thread(this);
	                thread.setName(threadName);
	                thread.start();
	            }
	        }
	        
			@Override
			public void run() {
				
	            // Checked on each pass; onPause or surfaceDestroyed clearing thread ends this loop
	            // even if a newer thread has already started.
	            while (this.running && this.surfacePreapred && Thread.currentThread() == this.thread) {
	            	
	                long startTime = System.currentTimeMillis();
	                
	                if(!rotating ) {
	                	if(rotateDelay <=0){
	                		SurfaceHolder h = holder;
	                		if(h != null){
			                	// Drawing holds the holder's monitor, taken from a local copy
			                	// because onDestroy can null the field.
			                	synchronized (h) { 
			                		draw();
			                	}
	                		}
	                	}else {
	                		rotateDelay --;
	                	}
	                }
	
	                // Sleeps only the rest of the budget: a 5 ms draw sleeps 10 ms, a 20 ms draw
	                // does not sleep.
	                long deltaTime = System.currentTimeMillis() - startTime;
	                if(deltaTime < DELAY){
						try {
							Thread.sleep(DELAY - deltaTime);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
	                }
					
					// Input, posted tasks and screen switches run after the sleep, so their
					// effects appear in the next frame's draw.
					fpsMean.addValue(System.currentTimeMillis() - startTime);
					dispatchInputEvent();
					executeTask();
					checkScreenTask();
	            }
				
				// Runs once on the render thread after the loop ends, then cleared. A thread that a
				// resume has already replaced leaves it undone, as the screen is running again.
				if(exitTask != null){
					 if(thread == null || thread == Thread.currentThread()){
						 exitTask.run();
					 }
					 exitTask =  null;
				 }
			}

			public float getFps() {
				// Converts the mean frame time in ms to frames per second, e.g. 20 ms gives 50;
				// until 10 samples exist it reports the nominal 65.
				return fpsMean.hasEnoughData() ? 1000.0f / fpsMean.getMean() : FPS;
			}
			
			public long getRenderThreadId(){
				// Gives 0 when no thread is set, which never matches a real thread id, so
				// isRenderThread is then false.
				return thread == null ? 0 : thread.getId();
			}
	    }
	    
	    /**
	     * The context must be a DoodleMobileActivity or the cast fails; the scale factors and the
	     * canvas wrapper's ratio come from its display metrics.
	     */
	    protected void init() {
	    	
	    	accelListener = new AccelListener(getContext());
	    	
	        setFocusable(true);
	        setFocusableInTouchMode(true);
	        holder = getHolder();
	        holder.setFormat(PixelFormat.OPAQUE);
	        holder.addCallback(this);
	        
	        doodleActivity = (DoodleMobileActivity) getContext();
	        
	        bitMapManager = doodleActivity.getBitMapManager();
	        
	        displayWidth = doodleActivity.getDisplayMetrics().widthPixels;
	        displayHeight = doodleActivity.getDisplayMetrics().heightPixels;
	        screenXScale = displayWidth/screenWidth;
	        screenYScale = displayHeight/screenHeight;
	        
	        myCanvas.setScaleRatio(screenXScale, screenYScale);
	        
	        refeshTask = new RefreshTask();
	    }
	    
	    /**
	     * Only records the request; checkScreenTask applies it on the render thread after the
	     * current frame.
	     */
	    public synchronized void addSwitchScreenTask(Screen screen){
	    	this.nextScreen = screen;
	    }
	    
	    public Screen getScreen() {
	    	return screen;
	    }
	    
	    /**
	     * Saves the current screen so finishCurrentScreen can return to it.
	     */
	    protected void pushBackScreen(){
	    	if(screen != null){
		    	backScreens.push(screen);			    		
	    	}
	    }
	    
	    /**
	     * Hides the old screen before showing the new one and forces a full repaint; either may be
	     * null, and it runs on whichever thread calls it.
	     */
	    public void setScreen(Screen screen) {
	    	Screen preScreen = this.screen;
	    	if(preScreen!=null){
	    		preScreen.hide();
	    	}
	    	if(screen!=null){
	    		screen.show();
	    	}
	    	this.screen = screen;
	    	markFullViewDirty();
	    }

	    public void onPaused () {
	    	Log.d(MySurfaceView.class, "onPaused.");
	        // The exit task must be in place before onPause clears thread, so the ending loop sees
	        // it.
	        refeshTask.exitTask = pauseScreen;
	        refeshTask.onPause();
	        
	        unRegisterAccelListener();
	    }
	    
	    
	    private void unRegisterAccelListener(){
	    	 SensorManager sensorMgr = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
	         List<Sensor> acclerometers = sensorMgr.getSensorList(Sensor.TYPE_ACCELEROMETER);
	         // Devices without an accelerometer skip this; only the first sensor of that type is
	         // used.
	         if (acclerometers.size() != 0) {
	                 Sensor s = acclerometers.get(0);
	                 sensorMgr.unregisterListener(accelListener, s);
	         }
	    }
	    
	    public void onResumed () {
	    	Log.d(MySurfaceView.class, "onResumed.");
	    	requestFocus(); //for touch events
	        // Starts the render thread only if the surface already exists; otherwise
	        // surfaceCreated starts it.
	        refeshTask.onResume();
	        if(screen!=null){
	        	screen.onResume();
	        }
	        registerAccelListener();
	    }
	    
	    private void registerAccelListener(){
	    	 SensorManager sensorMgr = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
	         List<Sensor> acclerometers = sensorMgr.getSensorList(Sensor.TYPE_ACCELEROMETER);
	         if (acclerometers.size() != 0) {
	                 Sensor s = acclerometers.get(0);
	                 sensorMgr.registerListener(accelListener,s,
	                     SensorManager.SENSOR_DELAY_GAME);
	         }
	    }
	    
	    public float getAccel(int direction){
	    	return accelListener.getAccel(direction);
	    }
	    
	    public void onSaveInstanceState (Bundle out){

	    }


		@Override
		protected void onDetachedFromWindow() {
			super.onDetachedFromWindow();
			// The view tears itself down when removed from its window.
			onDestroy();
		}
		
	    public void onDestroy() {
	    	Log.d(MySurfaceView.class, "destroyed.");
	    	
	    	// Nulling holder makes draw return early and the render loop skip drawing.
	    	if(holder != null){
	    		holder.removeCallback(this);
	    		holder = null;
	    	}
	    	
	    	if(screen != null){
	    		screen.onDestory();
	    		screen = null;
	    	}
	    	ImageLoaderFun.clear();
	    	backScreens.clear();
	    }

	    @Override
	    public void surfaceChanged (SurfaceHolder surfaceHolder, int formate, int width, int height) {
	    	
	    }

	    @Override
	    public void surfaceCreated (SurfaceHolder surfaceHolder) {
	    	Log.d(MySurfaceView.class, "surface created.");
	        refeshTask.surfaceCreated();
	    }

	    @Override
	    public void surfaceDestroyed (SurfaceHolder surfaceHolder) {
	    	Log.d(MySurfaceView.class, "surface destoryed.");
	        refeshTask.surfaceDestroyed();
	    }
	    
	    @Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	    	refeshTask.onRotate();
			// The finally clears rotating and sets the redraw delay even if the screen's
			// sizeChanged throws.
			try{
				if(screen != null){
					screen.sizeChanged(w, h, oldw, oldh);
				}
			}finally{
				refeshTask.onRotateFinished();
			}
			super.onSizeChanged(w, h, oldw, oldh);
		}
	    /** 按记录的脏区域锁定画布并绘制当前Screen，用于局部刷新 */

	    public void draw(){
	        Canvas canvas = null;
	        SurfaceHolder holder = this.holder;
	        if(holder == null){
	        	return;
	        }
	    	try {
	    			if(dirtyAreaF.isEmpty()){
	    				this.dirtyArea.setEmpty();
	    			}else{
	    				// The float box is truncated to ints and grown by one pixel per side, e.g.
	    				// (10.4, 20.7, 100.2, 200.9) becomes (9, 19, 101, 201); the float box is
	    				// then emptied so the next frame collects fresh areas.
	    				this.dirtyArea.left =(int) dirtyAreaF.left -1;
	    				this.dirtyArea.right = (int) dirtyAreaF.right +1;
	    				this.dirtyArea.top = (int) dirtyAreaF.top -1;
	    				this.dirtyArea.bottom =(int) dirtyAreaF.bottom +1;
	    				dirtyAreaF.setEmpty();
	    			}
	    			
	    			// With partial rendering only the dirty rect is locked, so pixels outside it
	    			// keep the previous frame's content.
	    			if (partRender) 
	    				canvas = holder.lockCanvas(dirtyArea);
		    		else
		    			canvas = holder.lockCanvas();
	    			
	    			
	    			if (canvas != null) {
	    				myCanvas.setCanvas(canvas);
	    				if (screen != null) {
	    					screen.render(myCanvas);
	    					
	    					// A pending screenshot is taken right after a normal render, on the
	    					// render thread.
	    					checkAndExecuteShotTask();
	    				}
	    					else {
	    						myCanvas.drawText("screen is null!", 0, 400 , fpsPaint);
	    					}
	    			}
	    	} catch(Exception e){
	    		e.printStackTrace();
	    		Log.e(MySurfaceView.class, e.getMessage());
	    	}finally{
	    		// Posting in finally keeps the surface unlocked even when render throws.
	    		if(canvas != null && holder!= null){
	    			holder.unlockCanvasAndPost(canvas);
	    		}
	    	}
	        
	    }
	    
	    public void addDirtyArea(float left,float top,float right,float bottom){
	    	// Grows the pending dirty box in view pixels; draw consumes and clears it.
	    	dirtyAreaF.union(left,top,right,bottom);
	    }
	    
	    /**
	     * Marks the screen's whole design-space size, converted to view pixels, as dirty; does
	     * nothing without a screen.
	     */
	    public void markFullViewDirty(){
	    	if(screen != null){
		    	float w = screen.width;
		    	float h = screen.height;
		    	RectF r = Pools.obtain(RectF.class);
		    	r.set(0,0,w,h);
		    	screenRectToView(r);
		    	addDirtyArea(r.left, r.top, r.right, r.bottom);
		    	Pools.free(r);
	    	}
	    }
	    
	    private Vector2 eventPoint;
	    /**
	     * Returns the index of the pointer whose id is 0, or -1 if that finger is not in the
	     * event.
	     */
	    private int findID0(MotionEvent event){
	    	int rs = -1;
	    	for (int i = 0; i < event.getPointerCount(); i++) {
	    		int id=event.getPointerId(i);
	    		if(id == 0){
	    			rs = i;
	    			break;
	    		}
			}	    	
	    	 return rs;
	    }
	    
	    @Override
	    public boolean onTouchEvent(MotionEvent event) {
	    	boolean rs = false;
	    	int action = event.getAction() & MotionEvent.ACTION_MASK;
	    	
	    	if(action == MotionEvent.ACTION_DOWN)
	    		requestFocus();
	    	// Despite the name this is the pointer index from the action bits, and it is 0 for
	    	// plain down, up and move.
	    	int pointerId =  (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
	    	int id0Index = findID0(event);
	    	// Events without pointer id 0 are not consumed.
	    	if(id0Index < 0)
	    		return rs;
			
			if(screen != null){
				eventPoint.set(event.getX(id0Index),event.getY(id0Index));
				viewCorToScreen(eventPoint);
				
				// Only changes of the first finger and all moves are queued, at the first finger's
				// position in design space; while the screen ignores touch they arrive as cancel.
				if(pointerId == id0Index || action == MotionEvent.ACTION_MOVE){
					if(screen.isIgnoreTouch()){
						action = MotionEvent.ACTION_CANCEL;
					}
		    		refeshTask.postTouchEvent(action, eventPoint.x, eventPoint.y);
				}
			}
			rs = true;
			return rs;
		}
	    
	  private boolean catchBackKey = true;  
		@Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
			super.onKeyDown(keyCode, event);
			boolean rs = false;
			Log.d(MySurfaceView.class, "keyCode:" + keyCode);
			switch(keyCode){
			case KeyEvent.KEYCODE_BACK:
			// Back first closes a showing Platform full-screen ad by messaging the platform
			// handler; otherwise, if catching is on, it is queued for the screen. Other keys
			// return false.
			if(Platform.isFullScreenShowing() && backCloseFullScreen){
				screen.view.doodleActivity.getPlatformHandler().sendEmptyMessage(1);
				backCloseFullScreen = true;
				rs = true;
			}else if(Platform.isFullScreenSmallShowing() && backCloseFullScreen){
				screen.view.doodleActivity.getPlatformHandler().sendEmptyMessage(16);
				backCloseFullScreen = true;
				rs = true;
			}else if(catchBackKey){
					refeshTask.postKeyDownEvent(keyCode, event);
				rs = true;
			}
			break;
		}
	  	
		return rs;
	}
		
	/**
	 * The runnable runs on the render thread after the next frame; it is dropped if the task does
	 * not exist yet.
	 */
	public void postRunnable(Runnable runnable){
		if(refeshTask != null){
	    	refeshTask.postTask(runnable);
	    	}
	    }
	   
		/**判断是否是渲染线程 **/
	    public boolean isRenderThread(){
	    	return Thread.currentThread().getId() == refeshTask.getRenderThreadId();
	    }
	    
		public boolean backCloseFullScreen = true;
	    /**
	     * Pops the last saved screen and requests a switch to it; returns false with an empty
	     * stack.
	     */
	    public boolean finishCurrentScreen(){
	    	boolean rs = false;
			if (backScreens.size() != 0) {
					Screen backScreen = backScreens.pop();
					addSwitchScreenTask(backScreen);
					rs = true;
			    }
			return rs;
	    }

	    public void setCatchBackKey(boolean catchBackKey){
	    	this.catchBackKey = catchBackKey;
	    }
	    
	    public boolean isCatchBack(){
	    	return catchBackKey;
	    }
	    
	    private String shotPath;
	    private Portrait.SaveCallBack shotSaveCallBack;
	    private final String shotfileName = "screenShot";
	    private boolean needShotScreen = false;
	    /**
	     * One request at a time: returns false when accepted and true when a shot is already
	     * pending, in which case the new callback is ignored.
	     */
	    public boolean addScreenShotTask(Portrait.SaveCallBack callback){
	    	boolean rs = false;
	    	if(!needShotScreen){
	    		shotSaveCallBack = callback;
		    	shotPath = Portrait.getSavePath();
		    	needShotScreen = true;
		    	rs = false;
	    	}else{
	    		rs = true;
	    	}
	    	return rs;
	    }
	    
	    private void checkAndExecuteShotTask(){
	    	// Cleared after running, so each request yields one shot.
	    	if(needShotScreen){
	    		executeScreenShotTask();
	    		needShotScreen = false;
	    	}
	    }
	    
	    public static boolean isExecutingScreenShot = false;
	    private String saveRes;
	    /**
	     * Renders the screen into a fresh 480x800 RGB_565 bitmap, saves it under the fixed name in
	     * the path captured at request time, recycles the bitmap and hands the save result to the
	     * callback.
	     */
	    private void executeScreenShotTask(){
	    	final int w = 480;
	    	final int h = 800;
	    	
	    	Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
	    	Canvas canvas = new Canvas(bitmap);
	    	// The static flag is true only during this render, so code it calls can tell a
	    	// screenshot pass apart.
	    	isExecutingScreenShot = true;
	    	screen.render(canvas,0);
	    	isExecutingScreenShot = false;
	    	
	    	saveRes = ColorUtils.saveBitmap(bitmap,shotfileName, shotPath);
	    	bitmap.recycle();
	    	
	    	if(shotSaveCallBack != null)
	    		shotSaveCallBack.saveCallBack(saveRes, null);
	    }
	    
	    public String getSaveRes(){
	    	return saveRes;
	    }
	}
