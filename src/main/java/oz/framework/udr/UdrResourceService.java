package oz.framework.udr;

/**
 * One user defined resource service of ozudr.properties (keys <name>.active, .class, .dbaliasname
 * and .props).
 */
public class UdrResourceService {

	public String name;
	/**
	 * A new service starts active; the other fields stay null until set.
	 */
	public boolean active = true;
	public String className;
	public String dbAliasName;
	public String properties;

	public UdrResourceService(String name) {
		this.name = name;
	}
}
