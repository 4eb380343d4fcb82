package oz.util;

import java.util.HashMap;

/**
 * A one-to-one map between int keys and strings, searchable both ways.
 */
public class IntBiMap {

	/**
	 * values maps Integer key to value and keys the reverse; put keeps each the inverse of the
	 * other.
	 */
	private final HashMap values = new HashMap();

	private final HashMap keys = new HashMap();

	/**
	 * Maps key to value, dropping what either was mapped to before.
	 */
	public void put(int key, String value) {
		// The old value's reverse entry is dropped first, so no string stays mapped to a key that
		// now has another value.
		Object oldValue = values.put(new Integer(key), value);
		if (oldValue != null) {
			keys.remove(oldValue);
		}
		Object oldKey = keys.put(value, new Integer(key));
		// The key check stops the entry just put from being removed when the value already
		// belonged to this key.
		if (oldKey != null && ((Integer) oldKey).intValue() != key) {
			values.remove(oldKey);
		}
	}

	public String get(int key) {
		return (String) values.get(new Integer(key));
	}

	public boolean containsKey(int key) {
		return values.containsKey(new Integer(key));
	}

	/**
	 * The key mapped to value, or Integer.MIN_VALUE when there is none.
	 */
	public int getKey(String value) {
		Integer key = (Integer) keys.get(value);
		// A real key of Integer.MIN_VALUE looks the same as no key; containsKey tells them apart.
		return key == null ? Integer.MIN_VALUE : key.intValue();
	}
}
