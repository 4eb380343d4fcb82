/*
 * Mutable pair of a category and an odiName string. The no-argument constructor leaves both null
 * until the setters are called.
 */
package oz.framework.cp.client;

public class ODIPath {
	private String category;
	private String odiName;

	public ODIPath() {

	}

	public ODIPath(String category_, String odiName_) {
		category = category_;
		odiName = odiName_;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}


	public String getODIName() {
		return odiName;
	}

	public void setODIName(String odiName) {
		this.odiName = odiName;
	}
}
