package oz.framework.cache;

/**
 * Holds a payload with its service config, where lookup found it (0 nowhere, 1 memory, 2 disk)
 * and a validity flag.
 */
public class CacheSlot {
	public boolean valid = false;
	public CacheServiceConfig info = null;
	public int location = 0;
	public byte[] payload = null;
}
