/*
 * An actor that holds an ordered list of child actors, updates every child each frame and draws
 * the visible ones, shifting the canvas to each child's position. When clipChildren is on, a child
 * lying wholly outside the clip area is not drawn and isCliping is called for it instead. A
 * touch-down is offered to the children from last to first, and only then to the group itself. A
 * clip rectangle whose left equals right and top equals bottom counts as no clipping.
 */
package lorveRel.belvizo.avatar.scence;

import android.graphics.Canvas;
import android.graphics.RectF;

import lorveRel.belvizo.avatar.math.Vector2;
import lorveRel.belvizo.avatar.screen.Screen;

import java.util.ArrayList;

public class Group extends Actor {

	/**
	 * 用于裁减子元素,默认裁减
	 */
	private boolean clipChildren = true;
	/**
	 * 裁减区域,有两种状态,如果(-1,-1,-1,-1)则关闭,不关闭裁减区域,否则裁减指定区域(left,top,right,bottom)
	 */
	private RectF clipArea = new RectF();
	/**
	 * 用于点击事件重复使用
	 */
	private Vector2 touchPoint = new Vector2();
	/**
	 * 包含的子元素
	 */
	final ArrayList<Actor> children = new ArrayList<>();

	public Group( Screen screen ){
		super(screen);
		// All four sides are equal here, so overClipArea and markDirty treat clipping as off until
		// setClipArea gives a real rectangle.
		clipArea.set(-1, -1, -1, -1);
	}

	@Override
	public void update( float dealta ) {
		super.update(dealta);
		// 更新子元素的事件
		for(Actor actor:children){
			actor.update(dealta);
		}
	}

	@Override
	public void draw( Canvas canvas ) {
		super.draw(canvas);
		// 绘制子元素
		for(Actor actor:children){
			if(actor.isVisible() == true){
				// 判断子元素是否完全在裁减区域
				if(this.clipChildren == true && this.overClipArea(actor) == false){
					// A skipped child gets no translate and no drawBegin, draw or drawEnd calls in
					// this frame.
					this.isCliping(actor);
					continue;
				}
				// 平移画布到子元素身上
				float x = actor.getX();
				float y = actor.getY();
				// The child draws in its own coordinates; the matching negative translate below
				// must run after drawEnd, or every later sibling would be offset.
				canvas.translate(x, y);

				actor.drawBegin(canvas);
				actor.draw(canvas);
				actor.drawEnd(canvas);
				// 绘制完成,回到原先位置
				canvas.translate(-x, -y);
			}
		}

	}

	public boolean isClipChildren() {
		return clipChildren;
	}

	public void setClipChildren( boolean clipChildren ) {
		this.clipChildren = clipChildren;
	}

	protected void isCliping( Actor actor ) {
		// 子类可以重写,在不能绘制的时候回调
	}

	/**
	 * 判断子元素是否在裁减区域内
	 * 
	 * @param actor
	 * @return
	 */
	private boolean overClipArea( Actor actor ) {
		float l = actor.getX();
		float r = actor.getX() + actor.getWidth();
		float t = actor.getY();
		float b = actor.getY() + actor.getHeight();

		float left = this.clipArea.left;
		float right = this.clipArea.right;
		float top = this.clipArea.top;
		float bottom = this.clipArea.bottom;
		// 如果改区域完全不需要裁减
		if(this.clipArea.left == this.clipArea.right && this.clipArea.top == this.clipArea.bottom){
		}else{
			// Child bounds are in the group's coordinates and the test needs strict overlap. With
			// a clip of 0..100, a child at x=90 and width 20 has l=90 and r=110, so it overlaps
			// and is drawn; a child at x=100 has l=100, which is not below 100, so it is skipped.
			if(!(left < r && l < right && top < b && t < bottom)){
				return false;
			}
		}
		return true;
	}

	/**
	 * 在指定index位置添加一个Actor
	 * 
	 * @param index
	 * @param actor
	 */
	public void addActorAt( int index, Actor actor ) {
		if(actor == null){
			return;
		}
		// A duplicate is ignored, so addActorAt cannot be used to move an actor that is already a
		// child.
		if(children.contains(actor)){
			return;
		}
		// The actor is first detached from any previous parent, so it is in at most one child
		// list.
		if(actor.getParent() != null){
			actor.getParent().removeActor(actor);
			actor.setParent(null);
		}
		actor.setParent(this);
		// Any index at or past the end appends, so the list never gets gaps.
		if(index >= children.size()){
			children.add(actor);
		}else{
			children.add(index, actor);
		}
	}

	/**
	 * 添加一个Actor
	 * 
	 * @param actor
	 */
	public void addActor( Actor actor ) {
		if(actor == null){
			return;
		}
		if(children.contains(actor)){
			return;
		}
		if(actor.getParent() != null){
			actor.getParent().removeActor(actor);
			actor.setParent(null);
		}
		actor.setParent(this);
		children.add(actor);
	}

	/**
	 * 删除包含的元素
	 * 
	 * @param actor
	 */
	public void removeActor( Actor actor ) {
		if(actor == null){
			return;
		}
		if(children.contains(actor) == false){
			return;
		}
		if(actor.getParent() != null){
			actor.setParent(null);
		}
		children.remove(actor);
	}

	/**
	 * 获得所有包含的元素,注意不能随便操作
	 * 
	 * @return
	 */
	public ArrayList<Actor> getChildren() {
		// The live list is returned; editing it directly bypasses the parent bookkeeping in
		// addActor and removeActor.
		return children;
	}

	public void setClipArea( float left, float top, float right, float bottom ) {
		this.clipArea.set(left, top, right, bottom);
		this.markDirty();
	}

	@Override
	public void markDirty() {
		// The dirty region is the clip area, or the actor's bounds when clipping is off.
		if(this.clipArea.left == this.clipArea.right && this.clipArea.top == this.clipArea.bottom){
			super.markDirty();
			return;
		}
		// The dirty region is the clip rectangle exactly as stored.
		addDirtyArea(this.clipArea.left, this.clipArea.top, this.clipArea.right, this.clipArea.bottom);
	}

	/**
	 * 返回裁减区域
	 * 
	 * @param clipArea
	 */
	public void getClipArea( RectF clipArea ) {
		if(clipArea != null){
			clipArea.set(this.clipArea);
		}
	}

	@Override
	public Actor onDown( float mx, float my ) {
		Actor actor = null;
		// A hidden group, or touchable -1, stops the touch for the group and all of its children.
		if(!isVisible() || getTouchable() == -1){
			return actor;
		}
		// The last child is drawn last, so it sits on top and is asked first. The shared
		// touchPoint is reset to the group's coordinates for each child and then converted into
		// that child's coordinates.
		for(int i = getChildren().size() - 1;i >= 0;i--){
			Actor child = getChildren().get(i);
			touchPoint.set(mx, my);
			child.parentToLocal(touchPoint);
			actor = child.onDown(touchPoint.x, touchPoint.y);
			if(actor != null){
				return actor;
			}
		}
		return super.onDown(mx, my);
	}

	/**
	 * 清楚group的所有元素
	 */
	@Override
	public void clear() {
		// Children are cleared before the group's own state, and the list is emptied last.
		for(int i = 0;i < children.size();i++){
			Actor actor = children.get(i);
			actor.clear();
		}
		super.clear();
		children.clear();
	}

}
