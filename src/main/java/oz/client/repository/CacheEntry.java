/*
 * Holds the byte array cached for one resource URL.
 */
package oz.client.repository;

class CacheEntry{
		public CacheEntry(){}
		public byte[] data;
	}
