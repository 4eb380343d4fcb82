package oz.framework.log;

/**
 * Makes the agent for a web application server, by its name and version.
 */
public class WasAgentFactory {

	public static WasAgent create(String wasName, String wasVersion) {
		// A new agent on every call; name and version are only stored.
		return new WasAgent(wasName, wasVersion);
	}
}
