package oz.framework.cache;

/**
 * Holds a payload with its service config, a count and a validity flag.
 */
public class CacheSlot {
	public boolean valid = false;
	public CacheServiceConfig info = null;
	public int count = 0;
	public byte[] payload = null;
}
