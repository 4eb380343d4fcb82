/*
 * Hands out group IDs, each a running counter placed in the top byte.
 */
package oz.dm.intermediate;

public class IDHandler{
	private int groupCounter;

	public IDHandler(){
		groupCounter=0;
	}
	public int GetSetGrpID(){
		return groupCounter++ <<24;
	}
}
