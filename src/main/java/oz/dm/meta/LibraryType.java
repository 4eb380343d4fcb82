/*
 * Integer library kind constants: -1 undefined, 1 SAPDelegate, 2 RDBDelegate.
 */
package oz.dm.meta;

public interface LibraryType {
	public final int Undefined = -1;
	public final int SAPDelegate = 1;
	public final int RDBDelegate = 2;
}
