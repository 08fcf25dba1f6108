/*
 * Reports the part type and cell index an object stands for.
 */
package lorveRel.belvizo.avatar.ui;

public interface PortraitCell {
	
	int getTypeIndex();
	int getCellIndex();
	
}
