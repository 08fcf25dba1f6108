/*
 * Shows a vertical strip of category tiles inside a padded window and tracks which tile is chosen.
 * The constructor builds one Type tile per category into a LinearGroup and makes that group the
 * window's content. It also attaches a PhaseMoveAction, so the strip comes to rest only at
 * whole-tile offsets. Touch callbacks are forwarded to that action, and dragging moves the strip
 * with growing resistance past its ends. Tapping a tile without dragging calls setChooseIndex.
 */
package lorveRel.belvizo.avatar.ui;

import android.graphics.Canvas;
import android.graphics.Color;

import com.belvizo.avatar.R;

import lorveRel.belvizo.avatar.math.MathUtils;
import lorveRel.belvizo.avatar.math.Vector2;
import lorveRel.belvizo.avatar.scence.Actor;
import lorveRel.belvizo.avatar.scence.actions.Action;
import lorveRel.belvizo.avatar.screen.PortraitScreen;
import lorveRel.belvizo.avatar.ui.gesture.PhaseMoveAction;
import lorveRel.belvizo.util.BitMapManager;
import lorveRel.belvizo.util.ImageLoaderFun;
import lorveRel.belvizo.util.ImageLoaderFun.BitmapHolder;
import lorveRel.belvizo.util.SoundPlayer;

public class TypeList extends WindowedActor<LinearGroup> implements Action.ActionCallBack{
	private static int[] colors={Color.BLACK,Color.BLUE,Color.CYAN,Color.DKGRAY,
		Color.GRAY,Color.GREEN,Color.LTGRAY,Color.MAGENTA,Color.RED,Color.WHITE,Color.YELLOW};
	private static int colorIndex=0;
	/**
	 * Hands out the palette colours in turn. colorIndex is static, so the cycle runs on across the
	 * tiles of every list, and the modulo before indexing keeps it in range.
	 */
	private static int getColor(){
		colorIndex%=colors.length;
		int c=colors[colorIndex];
		colorIndex++;
		return c;
	}

	
	final int typeWidth=83;
	final int typeHeight=65;
	
	private int chooseIndex=0;
	private ImageLoaderFun.BitmapHolder selBg=null;
	public class Type extends Actor{ 
		final int index;
		
		final BitmapHolder sel;
		final BitmapHolder unSel;
		
		public Type(PortraitScreen s,int index){
			super(s);
			this.setName("type:"+index);
			setSize(typeWidth,typeHeight);
			this.index=index;
			paint.setStrokeWidth(10);
			paint.setColor(TypeList.getColor());
			
			int selected=s.comData.getMiddleMenuRes(true)[index];
			int unSelected= s.comData.getMiddleMenuRes(false)[index];
			
			BitMapManager mgr=s.view.bitMapManager;
			sel=new BitmapHolder(selected ,mgr,typeWidth,typeHeight);
			unSel=new BitmapHolder(unSelected ,mgr,typeWidth,typeHeight);
			// All tiles of one list share selBg, and only the first tile built loads it.
			if(selBg==null){
				selBg=new BitmapHolder(R.drawable.bar_s_bg, mgr, typeWidth, typeHeight);
			}
		}
		
		@Override
		public void draw(Canvas c) {
			super.draw(c);
			if(TypeList.this.getChooseIndex()==index){
				selBg.draw(c, 0, 0);
				sel.draw(c, 0, 0);

			}else{
				unSel.draw(c, 0, 0);
			}
		}
		
		@Override
		public boolean onUp(float x,float y){
			// A release that ends a drag is not a tap, so scrolling never changes the selection.
			if(! dragListener.isDrag()){
				TypeList.this.setChooseIndex(index);
				SoundPlayer.Sound s = ((PortraitScreen)screen).getPortrait().cellSelectedSound;
				if(s != null){
					s.play();
				}
			}
			
			return super.onUp(x,y);
		}
	}
	
	
	public TypeList(PortraitScreen s,float width,float height){
		super(s);
		this.setName("typeList-Window");

		setSize(width,height);
		int ContentHeight=(int)(height-24);
		this.setContent(12, 12, typeWidth,ContentHeight );
		
		this.setBg(new BitmapHolder(R.drawable.bar_bg, s.view.bitMapManager,(int)width,(int)height));
		
		int tNum=s.comData.getTypeNum();
		LinearGroup ltList=new LinearGroup(s);
		ltList.setName("typeList-linearGroup");
		
		for(int i=0;i<tNum;i++){
			Type t=new Type(s,i);
			ltList.addActor(t);
		}
		// setContent has already run, so setActor places the strip at the content origin (12, 12).
		// start and end below are read after that placement.
		this.setActor(ltList);

		// phaseNum counts the tiles that do not fit, using integer division. Example: height 300
		// gives content 276, and 276/65 = 4 visible tiles. With 10 types that makes phaseNum 6, so
		// the strip can rise 6*65 = 390 pixels above end.
		int phaseNum=tNum-ContentHeight/typeHeight;
		float moveDistance=phaseNum*typeHeight;
		Vector2 start=new Vector2(ltList.getX(),ltList.getY()-moveDistance);
		Vector2 end=new Vector2(ltList.getX(),ltList.getY());
		
		
		physicInterface=new PhaseMoveAction(start,end,phaseNum);
		ltList.addAction(physicInterface);
		
	}
	
	@Override
	public Actor onDown(float x,float y){
		Actor a=super.onDown(x,y);
		if(a!=null){
			physicInterface.touchDown();
		}
		return a;
	}
	
	@Override
	public void dragStart(float x,float y){
		super.dragStart(x, y);
		physicInterface.dragStart();
		
		SoundPlayer.Sound s = ((PortraitScreen)screen).getPortrait().listRollingSound;
		if(s != null){
			s.play();
		}		
	}
	@Override
	public void dragging(float x,float y,float dx,float dy){
		float bound=21;
		// Overdrag is measured in units of 21 pixels. Inside the range the strip follows the
		// finger one to one. At 10.5 pixels over, it moves half of dy. From 21 pixels over, it
		// stops following.
		float OverDrag = Math.abs(physicInterface.getOverDrag(bound)); 
		if(MathUtils.fEqual(OverDrag, 0)){
			this.getActor().translate(0, dy);
		}else if(OverDrag<1){
			this.getActor().translate(0, (1-OverDrag)*dy);
		}
		
	}
	@Override
	public void dragEnd(float x,float y){
		physicInterface.dragEnd(dragListener.getTracker());
		super.dragEnd(x, y);
	}
	
	
	@Override
	public boolean onUp(float x,float y){
		// The action reads the velocity tracker before super.onUp passes the release to the drag
		// listener.
		physicInterface.touchUp(dragListener.getTracker());
		return super.onUp(x, y);
	}
	
	@Override
	public void actionCallBack(Action action,String info){};
	
	@Override
	public void boundChanged(Actor a) {
		super.boundChanged(a);
	}

	PhaseMoveAction physicInterface;
	
	public void setChooseIndex(int idx){
		this.chooseIndex=idx;
		((PortraitScreen)screen).getItemList().moveTo(idx);
		this.markDirty();
	}
	public int getChooseIndex(){
		return chooseIndex;
	}
	
	
}
