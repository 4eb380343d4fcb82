/*
 * Holds a byte payload with its modification time, which defaults to zero.
 */
package oz.framework.cache;

public class CacheItem{
	public CacheItem(){
	}

	public long lastModified = 0;
	public byte[] data = null;
}
