/*
 * Jump-target planet for one row, which picks its column on construction and again on each reStart
 * before placing itself through the scene.
 */
package lorveRel.belvizo.avatar.gameSpaceJump;

import com.belvizo.avatar.R;

import lorveRel.belvizo.avatar.math.MathUtils;

public class TransPlanet extends Planet{


	private int columnIndex;
	private final SpaceJumpScene.MoveObjects moveObjects;
	
	public int getColumnIndex(){
		return columnIndex;
	}
	
	public TransPlanet(SpaceJumpScene.MoveObjects moveObjects, int rowIndex) {
		super(moveObjects.screen, R.drawable.space_moon, 186, 186, rowIndex, moveObjects.spaceJump);

		super.setName(getName()+"_"+rowIndex);
		renderOffsetX = -33f;
		renderOffsetY = 30f;
		// 设置碰撞盒大小
		this.moveObjects = moveObjects;
		// The collision box is 120x200 while the image is 186x186; the render offsets set above
		// position the image relative to that box.
		setSize(120, 200);
		reStart();
	}
	
	@Override
	public void reStart(){
		columnIndex = MathUtils.random(3);
		// Row 0 is always column 2. Later rows read the previous planet from
		// moveObjects.transPlanets, and on a clash with its column they move to column 3; the
		// check is skipped when that slot is null.
		if(rowIndex == 0){
			columnIndex = 2;
		}else{
			TransPlanet lastPlanet = moveObjects.transPlanets[rowIndex - 1];
			if(null != lastPlanet){
				int lastColIndex = lastPlanet.getColumnIndex();
				if(columnIndex == lastColIndex){
					columnIndex = 3;
				}
			}
		}
		// Row 2 in column 1, for example, sits at x 120 and y 125 + 400 = 525.
		float x = 120f * columnIndex;
		spaceJump.setSpacePosition(this, x , StartPlanet.height + 200f * rowIndex);
	}
	
}
