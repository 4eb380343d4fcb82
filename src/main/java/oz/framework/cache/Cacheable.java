/*
 * Contract for objects the cache stores: a string key and the bytes to cache.
 */
package oz.framework.cache;

public interface Cacheable {
    public String getCacheKey();

    public byte[] getCacheObject();
}
