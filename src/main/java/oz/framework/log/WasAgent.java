package oz.framework.log;

/**
 * Plain stand-in for the agents that ask a web application server (the host program) for the name
 * of the server instance the framework runs in. No such agent ships here, so every agent reports
 * that it does not know the server: the monitor log then uses no instance folder.
 */
public class WasAgent {

	private final String wasName;

	private final String wasVersion;

	WasAgent(String wasName, String wasVersion) {
		this.wasName = wasName;
		this.wasVersion = wasVersion;
	}

	/**
	 * The agent's name, or null when there is no agent for this server.
	 */
	public String getAgentName() {
		// Always null, whatever name and version the agent was made with.
		return null;
	}

	/**
	 * The instance name, or "" when the agent can't tell it.
	 */
	public String getServerName() {
		// Always "", so no server name is ever reported.
		return "";
	}
}
