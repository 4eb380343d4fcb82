/*
 * Holds a ConfigFile in a public field; its constructor does nothing.
 */
package oz.server;

public class ConfigHolder implements ConfigProvider {
	
	public ConfigFile config;
	
	protected
	ConfigHolder() throws ResourceManagerException{
		
	}
}
