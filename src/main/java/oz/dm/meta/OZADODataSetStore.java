/*
 * OZAbstractDataStore subclass whose init and free methods both do nothing.
 */
package oz.dm.meta;

public class OZADODataSetStore extends OZAbstractDataStore {
	public void init() {
	}
	public void free() {
	}
}
