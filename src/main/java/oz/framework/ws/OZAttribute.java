package oz.framework.ws;

/**
 * One NAME/VALUE entry of the OZATTRIBUTE list in a web service request's SOAP header.
 */
public class OZAttribute {

	/**
	 * Plain holder; name and value are null until set, and no value is checked.
	 */
	private String name;
	private String value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
