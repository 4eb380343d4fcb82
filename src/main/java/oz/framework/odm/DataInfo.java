package oz.framework.odm;

import oz.util.OZAttributeList;

/**
 * Describes one data set (or field) of a report's data module: its name and type, two flags, its
 * attributes and a number, as the data module request's data info (389) carries them.
 */
public class DataInfo {

	public String name;
	public String type;
	public boolean array;
	public boolean output;
	public OZAttributeList attributes;
	public int direction;

	/**
	 * Stores every argument as given; attributes is kept by reference, so later changes to that
	 * list show here.
	 */
	public DataInfo(String name, String type, boolean array, boolean output, OZAttributeList attributes,
			int direction) {
		this.name = name;
		this.type = type;
		this.array = array;
		this.output = output;
		this.attributes = attributes;
		this.direction = direction;
	}
}
