/*
 * Holds one service's cache settings, read from properties prefixed by the service name, and
 * decides whether caching is enabled for it.
 */
package oz.framework.cache;

import oz.util.StringUtil;
import oz.util.SortProperties;

public class CacheServiceConfig {
	private String serviceName = "";

	private boolean active = false;

	public int memoryCacheValidTime = 0;

	public int diskCacheValidTime = 0;

	public int freeMemoryPercentage = 100;

	public boolean enabled = false;

	/**
	 * freeMemoryPercentage defaults to 100 when missing. A service is enabled only when it is
	 * active and either its disk valid time is positive or its memory valid time is positive with
	 * a percentage below 100. So, with the default 100, a memory-only service stays disabled.
	 */
	public void load(String serviceName, SortProperties properties) {
		this.serviceName = serviceName;
		active = StringUtil.parseBoolean(properties.getProperty(this.serviceName
				+ ".active"));
		memoryCacheValidTime = StringUtil.parseInt(properties
				.getProperty(this.serviceName + ".memoryCacheValidTime"));
		diskCacheValidTime = StringUtil.parseInt(properties.getProperty(this.serviceName
				+ ".diskCacheValidTime"));
		freeMemoryPercentage = StringUtil.parseIntOrDefault(properties.getProperty(
				this.serviceName + ".freeMemoryPercentage"), 100);
		if (active) {
			if (memoryCacheValidTime > 0 && freeMemoryPercentage < 100)
				enabled = true;
			if (diskCacheValidTime > 0)
				enabled = true;
		}
	}
}
