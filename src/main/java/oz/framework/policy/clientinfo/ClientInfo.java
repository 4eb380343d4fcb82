package oz.framework.policy.clientinfo;

/**
 * One Client entry of clientlist.xml: how many MAC, IP and HDD items it lists, its position in the
 * list, and which groups must match whole.
 */
class ClientInfo {

	int macCount;
	int ipCount;
	int hddCount;
	int index;

	boolean checkAll;
	boolean macCheckAll;
	boolean ipCheckAll;
	boolean hddCheckAll;

	/**
	 * The four check-all flags start false; only the counts and index are set here.
	 */
	ClientInfo(int macCount, int ipCount, int hddCount, int index) {
		this.macCount = macCount;
		this.ipCount = ipCount;
		this.hddCount = hddCount;
		this.index = index;
	}
}
