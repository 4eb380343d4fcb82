/*
 * Chooses the set-list subclass by type code: 16 gives HCRTSetList, any other code gives
 * HCBatchSetList.
 */
package oz.dm.hc;

public class HCSetListFactory {
	public static HCSetList GetInstance(int type, String dsname) {
		switch (type) {
			case 16:
				return new HCRTSetList(dsname);
			case 17:
				return new HCBatchSetList(dsname);
			default:
				return new HCBatchSetList(dsname);
		}
	}
}
