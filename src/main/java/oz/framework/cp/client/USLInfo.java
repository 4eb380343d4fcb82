package oz.framework.cp.client;

import oz.usl.OZUSLClient;

/**
 * The USL setting that a server answered, cached per server in OZAPIChannel.global_OZCPCache:
 * useUSL is 0 (none), 25 (usl) or 30 (usl2).
 */
class USLInfo
{
	public int useUSL = 0;

	public String serverUSLName;

	/**
	 * usl and usl2 are different classes with the same simple name: usl comes from oz.cp, usl2 is
	 * the imported one.
	 */
	public oz.cp.OZUSLClient usl;

	public OZUSLClient usl2;
}
