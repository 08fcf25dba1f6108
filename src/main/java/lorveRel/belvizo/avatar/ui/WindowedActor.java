/*
 * Hosts a content actor clipped to a content rectangle, with a background drawn below it and
 * decorator bitmaps drawn above it. Content comes only through setActor, because addActor throws.
 * Whenever the content moves, boundChanged recomputes its clip area in its own coordinates, so the
 * visible window stays fixed. Touch events are also fed to a SimpleDragListener, whose drag
 * callbacks are empty here for subclasses to fill.
 */
package lorveRel.belvizo.avatar.ui;

import android.graphics.Canvas;
import android.graphics.Rect;

import lorveRel.belvizo.avatar.scence.Actor;
import lorveRel.belvizo.avatar.scence.Group;
import lorveRel.belvizo.avatar.screen.Screen;
import lorveRel.belvizo.avatar.ui.gesture.SimpleDragListener;
import lorveRel.belvizo.util.ImageLoaderFun;

import java.util.ArrayList;

public class WindowedActor<T extends Actor> extends Group
	implements Actor.BoundChangeListener ,SimpleDragListener.DragCallBack{

	protected T actor;
	protected ImageLoaderFun.BitmapHolder bg;
	protected ArrayList<ImageLoaderFun.BitmapHolder> decorators=new ArrayList<ImageLoaderFun.BitmapHolder>();;
	protected Rect contentArea=new Rect();
	
	protected SimpleDragListener dragListener;
	
	public WindowedActor(Screen scr) {
		super(scr);
		contentArea.setEmpty();
		dragListener=new SimpleDragListener(this, this, 15);
	}

	protected void setActor(T a){
		this.actor=a;
		// The listener is registered before the actor is added. The actor is moved to the content
		// origin only if it really became this window's child.
		this.actor.setBoundChangeListener(this);
		super.addActor(this.actor);
		
		if(a!=null&&a.getParent()==this){
			a.setPosition(contentArea.left, contentArea.top);
		}
	}
	
	public T getActor(){
		return actor;
	}
	
	@Override
	public void addActor(Actor a){
		throw new RuntimeException("can add actor to a windowedActor.");
	}
	
	@Override
	public void draw(Canvas c){
		drawBg(c);
		// An empty content rectangle means no clipping. Decorators are drawn after restore, so
		// they are never clipped.
		boolean clip=!contentArea.isEmpty();
		if(clip){
			c.save();
			c.clipRect(contentArea);
		}
		
		super.draw(c);
		
		if(clip){
			c.restore();
		}

		this.drawCover(c);
	}
	
	protected void drawBg(Canvas c){
		if(bg!=null){
			bg.draw(c);
		}
	}
	
	protected void drawCover(Canvas c){
		for(ImageLoaderFun.BitmapHolder bm: decorators){
			bm.draw(c);
		}
	}


	

	/**
	 * x,y,width,height relative to origin.
	 */
	public void setContent(int x,int y,int width,int height){
		int left=x;int top=y;
		int right=left+width;
		int bottom=top+height;
		// Example: (12, 12, 83, 276) gives the rectangle from 12,12 to 95,288. A zero or negative
		// size leaves it empty, and then neither the clip nor the actor's position changes.
		this.contentArea.set(left, top, right, bottom);
		
		if(!contentArea.isEmpty()){
			setClipArea(left,top,right,bottom);
			if(actor!=null){
				actor.setPosition(x, y);
			}
		}

	}
	
	/**
	 * Subtracts the actor's position from the content rectangle, or from the whole window when
	 * that rectangle is empty, to get local coordinates. Example: content top 12 with the actor at
	 * y -378 gives a clip starting at 390. The cast requires the content to be a Group.
	 */
	private void refreshActorClipArea(){
		Group a=(Group) actor;
		if(a!=null){
			float left,top,right,bottom;
			if(contentArea.isEmpty()){
				left=0;top=0;
				right=getWidth();bottom=getHeight();
			}else{
				left=contentArea.left;
				top=contentArea.top;
				right=contentArea.right;
				bottom=contentArea.bottom;
			}
			left-=a.getX();
			right-=a.getX();
			
			top-=a.getY();
			bottom-=a.getY();
			a.setClipArea(left, top, right, bottom);

		}
	}

	
	public ImageLoaderFun.BitmapHolder getBg() {
		return bg;
	}

	public void setBg(ImageLoaderFun.BitmapHolder b ) {
		this.bg = b;
	}

	public void addDecorator(ImageLoaderFun.BitmapHolder dec){
		if(dec !=null){
			if(!decorators.contains(dec)){
				decorators.add(dec);
			}
		}
	}

	@Override
	public void clear(){
		super.clear();
		decorators.clear();
	}

	@Override
	public void boundChanged(Actor a) {
		if(a==actor){
			refreshActorClipArea();
			this.markDirty();
		}else if(a!=null){
			// Any other actor that reports a bound change has its listener detached.
			a.setBoundChangeListener(null);
		}
		
	}

	@Override
	public void dragStart(float x, float y) {};
	@Override
	public void dragging(float x, float y, float dx, float dy) {};
	@Override
	public void dragEnd(float x, float y) {};

	
	@Override
	public Actor onDown(float x,float y){
		Actor a=super.onDown(x, y);
		if(a!=null){
			dragListener.onDown(x, y);
		}
		return a;
	}
	
	@Override
	public boolean onMove(float x,float y){
		super.onMove(x, y);
		dragListener.onMove(x, y);
		return false;
	}
	
	
	@Override
	public boolean onUp(float x,float y){
		super.onUp(x, y);
		dragListener.onUp(x, y);
		return false;
	}
	
	@Override
	public boolean onCancel(float x,float y){
		dragListener.onCancel(x, y);
		return super.onCancel(x, y); 
	}


}
