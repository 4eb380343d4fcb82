package oz.util;

import java.util.HashMap;

/**
 * Mail addresses by recipient type (1 to, 2 cc, 3 bcc), each type's addresses joined with commas.
 */
public class RecipientList {

	/** the number of addresses added */
	public int count = 0;

	/**
	 * Maps each type to its addresses joined with ","; any int type is accepted.
	 */
	private final HashMap lists = new HashMap();

	public void add(int type, String address) {
		Integer key = new Integer(type);
		String list = (String) lists.get(key);
		// Adding "a" then "b" as one type gives "a,b"; a repeated address is added again.
		lists.put(key, list == null ? address : list + "," + address);
		// Counts every add across all types, repeats included.
		count++;
	}

	/**
	 * The addresses of one type, or null when none was added.
	 */
	public Object get(int type) {
		return lists.get(new Integer(type));
	}
}
