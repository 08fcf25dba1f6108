/*
 * Base node of the scene graph. It holds position, size, scale, rotation and origin, a list of
 * actions advanced in update, and a bounds rectangle kept in step with every effective geometry
 * change. Drawing is bracketed by drawBegin and drawEnd, which apply an optional canvas transform.
 * Dirty areas are converted from local to screen to view coordinates and passed to the surface
 * view. onDown hit-tests in local coordinates, and move, up and cancel events are handed on to the
 * parent.
 */
package lorveRel.belvizo.avatar.scence;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import lorveRel.belvizo.avatar.MySurfaceView;
import lorveRel.belvizo.avatar.math.MathUtils;
import lorveRel.belvizo.avatar.math.Vector2;
import lorveRel.belvizo.avatar.scence.actions.Action;
import lorveRel.belvizo.avatar.screen.Screen;
import lorveRel.belvizo.util.ColorUtils;
import lorveRel.belvizo.util.CommonUtils;
import lorveRel.belvizo.util.ImageLoaderFun;
import lorveRel.belvizo.util.Log;
import lorveRel.belvizo.util.pools.Pools;

import java.util.ArrayList;

public class Actor {
	
    /**
     * Only TOUCHABLE lets onDown return this actor; CHILDRENONLY and DISABLE both make it return
     * null here.
     */
    public static final int CHILDRENONLY = 0;
    public static final int TOUCHABLE = 1;
    public static final int DISABLE = -1;

	String name = "actor";
	
	private Group parent;
	public final Screen screen;
	
	/**
	 * True between drawBegin and drawEnd; setTransform throws while it is set.
	 */
	private boolean isDrawing = false;
	
	/**
	 * When set, position and size changes report dirty areas through updateBounds, and the scale
	 * setters mark the whole actor.
	 */
	private boolean markDirtyAuto = false;
	
	protected boolean hasTransform = false;
	
	private float x, y, width, height;
	protected float originX, originY;
	private float rotation = 0;
	private float scaleX = 1, scaleY = 1;
	private boolean visible = true;
    private int touchable = TOUCHABLE;
	
    private ArrayList<Action> actions = new ArrayList<Action>();
	protected final Paint paint = new Paint();
	protected int color = 0xffffffff;
	/**
	 * Parent-space rectangle (x, y, x+width, y+height), refreshed by updateBounds.
	 */
	protected RectF bounds;
	private BoundChangeListener boundChangeListener = null;
	
	
	
	public Paint getPaint() {
		return paint;
	}
	
	public ArrayList<Action> getActions() {
		return actions;
	}
	
	public void addAction(Action action, String actionMark){
		if(action != null){
			action.setMark(actionMark);
			addAction(action);
		}
	}
	
	public void addAction(Action action){
		// A null action or one already present is refused and only logged; otherwise the action is
		// bound to this actor.
		if(action != null && !actions.contains(action)){
			action.setActor(this);
			actions.add(action);
		}else{
			Log.e(Actor.class, "action: ["+action+"] can not be added to actor.");
		}
	}
	
	/**
	 * Removes every action whose mark equals any given non-null mark and returns how many were
	 * removed; a null array removes nothing. The scan runs backwards so that removals don't shift
	 * entries still to be checked.
	 */
	public int removeAction(String... marks){
		if(marks == null) return 0;
		int oldCount = actions.size();
		for(int i = actions.size() -1; i >= 0; i--){
			Action action = actions.get(i);
			boolean pass = false;
			for(String mark : marks){
				if(mark!=null && mark.equals(action.getMark())){
					pass = true;
					break;
				}
			}
			if(!pass){continue;}
			action.removed(null);
			action.setActor(null);
			actions.remove(i);
		}
		
		return oldCount - actions.size();
	}
	
	public void setName(String name){
		this.name = name;
	}
	
	public String getName(){
		return name;
	}
		
	public Actor(Screen screen) {
		this.screen = screen;
		x = 0;
		y = 0;
		width = 1;
		height = 1;
		bounds = new RectF();
		setName(getClass().getSimpleName());
	}
	
	public void update(float deltaTime) {
		for(int i=0; i<actions.size(); i++){
			Action action = actions.get(i); 
			// An action whose act returns true is finished: it is dropped and unbound, and i steps
			// back so the next action isn't skipped. The size check guards against the list
			// shrinking during act.
			if(action.act(deltaTime) && i<actions.size()){
				actions.remove(i);
				action.setActor(null);
				i--;
			}
		}
	}
	
	public void drawBegin(Canvas canvas) {
		isDrawing = true;
		// save happens only when hasTransform is set and is matched by restore in drawEnd, so the
		// flag must stay fixed between the two calls.
		if (hasTransform) {
			canvas.save();
			applyTransform(canvas);
		}
	}

	public void draw(Canvas canvas) {};
	
	public void drawEnd(Canvas canvas) {
		if (hasTransform) canvas.restore();
		isDrawing = false;
	}
	
	protected final boolean checkOutOfScreen(){
		Vector2 pos = CommonUtils.temp2;
		localToScreen(pos.set(0,0));//如何画面带角度的话，这里是要算投影的
		float al = pos.x, ar = pos.x + getWidth();
		float at = pos.y, ab = pos.y + getHeight();
		// Only the offset top-left corner and the unscaled size are used. For example, at screen x
		// -60 with width 50, the right edge is -10, so the actor counts as off screen.
		return (al > screen.width || ar < 0 || ab < 0 || at > screen.height );
	}
	
	public final boolean pointIsOnActor(float localX, float localY) {
		// The left, right and top edges count as inside; the bottom edge does not.
		return localX >= 0 && localX <= getWidth() && localY >= 0 && localY < getHeight();
	}
	
	public boolean isVisible() {
		return visible;
	}
	
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	public int getTouchable() {
		return touchable;
	}
	
	/**
	 * @param touchable One of {@link #TOUCHABLE}, {@link #DISABLE} or {@link #CHILDRENONLY}.
	 */
	public void setTouchable (int touchable) {
		this.touchable = touchable;
	}
	
	
	
	public void translate (float x, float y) {
		setX(getX() + x);
		setY(getY() + y);
	}
	
	public void setPosition (float x, float y) {
		setX(x);
		setY(y);
	}
	
	public float getX () {
		return x;
	}
	
	public void setX (float x) {
		// Values that MathUtils.fEqual finds equal to the current one are ignored, so no bounds
		// update or listener call happens.
		if(!MathUtils.fEqual(x, this.x)){
			this.x = x;
			updateBounds();
		}
	}
	
	public float getY () {
		return y;
	}
	
	public void setY (float y) {
		if(!MathUtils.fEqual(y, this.y)){
			this.y = y;
			updateBounds();
		}
	}

	public void setSize (float width, float height) {
		setWidth(width);
		setHeight(height);
	}
	
	public void setOriginToCenter(){
		setOrigin(getWidth()/2,getHeight()/2);
	}
	
	public static interface BoundChangeListener{
		public void boundChanged(Actor actor);
	}
	
	public void setBoundChangeListener(BoundChangeListener l){
		boundChangeListener = l;
	}
	
	protected RectF getBounds(){
		return bounds;
	}
	
	protected void updateBounds() {
		// The union of the old and new rectangles is shifted into local space and marked dirty,
		// covering both the vacated and the newly covered area. For example, old (0,0,10,10) moved
		// to x=5 gives the union (0,0,15,10), which becomes (-5,0,10,10) locally.
		if(markDirtyAuto && isVisible()){
			RectF bound = Pools.obtain(RectF.class);
			bound.set(bounds);
			bound.union(x, y, x + width, y + height);
			bound.offset(-getX(), -getY());
			addDirtyArea(bound.left, bound.top, bound.right, bound.bottom);
			Pools.free(bound);
		}
		bounds.set(x, y, x + width, y + height);
		if(boundChangeListener != null)
			boundChangeListener.boundChanged(this);
	}
	
	public void markDirty() {
		addDirtyArea(0, 0, getWidth(), getHeight());
	}
	
	/**将本地坐标系的脏区映射到屏幕坐标系，然后通知脏区重绘*/
	protected void addDirtyArea(float localLeft, float localTop, float localRight, float localBottom) {
		// Pooled objects are freed at the end and must not be kept past this call.
		Vector2 leftTop = Pools.obtain(Vector2.class), rightBot = Pools.obtain(Vector2.class);
		RectF rect = Pools.obtain(RectF.class);
		leftTop.set(localLeft, localTop);
		rightBot.set(localRight, localBottom);
		// 转到屏幕坐标系
		localToScreen(leftTop);
		localToScreen(rightBot);
		
		// Min/max keep the rectangle ordered even if the local corners were passed reversed.
		float left = Math.min(leftTop.x, rightBot.x); 
		float right = Math.max(leftTop.x, rightBot.x);
		float top = Math.min(leftTop.y, rightBot.y);
		float bottom = Math.max(leftTop.y, rightBot.y);
		rect.set(left, top, right, bottom);
		MySurfaceView.screenRectToView(rect);
		
		screen.view.addDirtyArea(rect.left, rect.top, rect.right, rect.bottom);
		Pools.free(rect);
		Pools.free(leftTop);
		Pools.free(rightBot);
	}

	public float getWidth () {
		return width;
	}
	
	public void setWidth (float width) {
		if(!MathUtils.fEqual(width, this.width)){
			this.width = width;
			updateBounds();
		}
	}
	
	public float getHeight () {
		return height;
	}
	
	public void setHeight (float height) {
		if(!MathUtils.fEqual(height, this.height)){
			this.height = height;
			updateBounds();
		}
	}

	public Group getParent() {
		return parent;
	}

	/** Sets the parent of this actor, which may be null. */
	public void setParent(Group parent) {
		this.parent = parent;
	}
		
	/**
	 * Conversions only add or subtract x and y; rotation, scale and origin are ignored.
	 */
	public void parentToLocal(Vector2 parentPoint){
		parentPoint.sub(getX(), getY());
	}
	
	public void localToParent(Vector2 localPoint){
		localPoint.add(getX(), getY());
	}
	
	public void screenToLocal(Vector2 screenPoint){
		Actor parent = getParent();
		if(parent != null){
			// Ancestors convert first, so the point moves down the chain toward this actor. A root
			// leaves the point unchanged, while localToScreen adds the offsets of this actor and
			// every ancestor, root included.
			parent.screenToLocal(screenPoint);
			parentToLocal(screenPoint);
		}
	}
	
	public void localToScreen(Vector2 localPoint){
		Actor actor = this;
		while(actor != null){
			actor.localToParent(localPoint);
			actor = actor.getParent();
		}
	}
	
	/**只考虑本身，不考虑向小孩传递*/
	public Actor onDown(float screenX, float screenY){
		// The point goes to pointIsOnActor, so it must already be in this actor's local space.
		if( touchable != TOUCHABLE ) return null;
		if( !isVisible() ) return null;
		if( !pointIsOnActor(screenX, screenY) ) return null;
		return this;
	}
	
	public boolean onMove(float x, float y){
		// Moves reach the parent unchanged, while onUp and onCancel first convert the point to
		// parent space.
		return getParent()!= null ? getParent().onMove(x, y) : false;
	}
	
	Vector2 touchPoint = new Vector2();
	public boolean onUp(float x, float y){
		if(getParent() != null){
			touchPoint.set(x,y);
			localToParent(touchPoint);
			return getParent().onUp(touchPoint.x, touchPoint.y);
		}
		return false;
	}
	
	
	public boolean onCancel(float x, float y){
		if(getParent() != null){
			touchPoint.set(x,y);
			localToParent(touchPoint);
			return getParent().onCancel(touchPoint.x, touchPoint.y);
		}
		return false;
	}
	
	public boolean keyDown(int keycode){
		return false;
	}
	
	
	public void clear(){
		actions.clear();
		boundChangeListener = null;
	}
	
	public void debug(String preInfo){
		// Builds a chain from this actor up to the root, such as
		// "Text:[x:331.0y:0.0]<-SpaceJumpUI:[x:0.0y:0.0]", which only the root logs.
		String info = (preInfo == null ? "" : (preInfo + "<-")) + getName() + ":[x:" + getX() + "y:" + getY() + "]";
		if(getParent()!=null){
			getParent().debug(info);
		}else{
			Log.d(Actor.class, info);
		}
	}
	/**角度*/
	public float getRotation () {
		return rotation;
	}

	/**旋转角度**/
	public void setRotation (float degrees) {
		rotation = degrees;
		
	}

	/**获取x的缩放比例*/
	public float getScaleX () {
		return scaleX;
	}
	
	/**设置x的缩放比例*/
	public void setScaleX (float scaleX) {
		this.scaleX = scaleX;
		// Scale changes mark the whole actor box while auto-marking is on; rotation and origin
		// changes never mark dirty.
		if(markDirtyAuto){
			markDirty();
		}
	}

	/**获取y的缩放比例*/
	public float getScaleY () {
		return scaleY;
	}

	/**设置y的缩放比例*/
	public void setScaleY (float scaleY) {
		this.scaleY = scaleY;
		if(markDirtyAuto){
			markDirty();
		}
	}

	public void setScale (float x, float y) {
		setScaleX(x);
		setScaleY(y);
	}

	public int getPaintColor() {
		return color;
	}


	public void setPaintColor(int color) {
		this.color = color;
		paint.setColor(color);
	}

	public void setPaintAlpha(int alpha){
		// Only the alpha of the stored colour changes; its RGB stays.
		color = ColorUtils.setAlpha(color, alpha);
		paint.setColor(color);
	}

	
	public void setOrigin (float originX, float originY) {
		this.originX = originX;
		this.originY = originY;
	}

	protected void applyTransform (Canvas canvas) {
		// Rotation and scale are applied about (originX, originY) by translating there, rotating,
		// scaling and translating back, with each step skipped at its identity value; for example,
		// origin (35,35) turns a 70x70 button about its centre.
		boolean moveXY = !MathUtils.fEqual(originX, 0) || !MathUtils.fEqual(originY, 0);//如果设置了原点，才去调用translate
		boolean hasRotate = !MathUtils.fEqual(rotation, 0);//如果设置了旋转，才调用rotate
		boolean hasScale = !MathUtils.fEqual(scaleX, 1) || !MathUtils.fEqual(scaleY, 1);//如果设置了缩放，才调用scale
		if (moveXY) canvas.translate(originX, originY);
		if (hasRotate) canvas.rotate(rotation);
		if (hasScale) canvas.scale(scaleX, scaleY);
		if (moveXY) canvas.translate(-originX, -originY);
	}
	
	
	public void setTransform (boolean hasTransform) {
		if(this.isDrawing){
			throw new RuntimeException("don't setTransform between draw begin and draw end.");
		}
		this.hasTransform = hasTransform;
	}
	
	protected boolean hasTransform () {
		return hasTransform;
	}

	public boolean isMarkDirtyAuto() {
		return markDirtyAuto;
	}

	public void setMarkDirtyAuto(boolean markDirtyAuto) {
		this.markDirtyAuto = markDirtyAuto;
	}

	private ImageLoaderFun.OOMHandler oomHandler;
	
	public ImageLoaderFun.OOMHandler getOOMHandler() {
		// Created once and cached; on out-of-memory it disposes every bitmap in the activity's
		// bitmap manager and returns true.
		if(oomHandler==null){
			oomHandler = new ImageLoaderFun.OOMHandler() {
				
				@Override
				public boolean handleOOM() {
					disposeAllBitmapInManager();
					return true;
				}
			};
		}
		return oomHandler;
	}
	
	private void disposeAllBitmapInManager() {
		
		screen.view.doodleActivity.getBitMapManager().disposeAllBitmap();
	}
	
	@Override
	public String toString() {
		return "["+name+"]" + super.toString();
	}

}
