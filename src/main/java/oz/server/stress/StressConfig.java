/*
 * Reads a stress-test properties file into a StressConfig, chooses between an ip/port and a URL
 * connection, and uses the result to build framework and repository API clients. loadConfig and
 * loadConfigOrThrow parse the same keys in the same order: the first ends the JVM on bad
 * connection or data-module settings, and the second throws instead. splitReportNames and
 * splitOdiNames turn the semicolon lists into arrays. printConfig echoes the loaded values with
 * the password masked.
 */
package oz.server.stress;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.util.StringTokenizer;
import java.util.Vector;

import oz.dm.DMConst;
import oz.framework.cp.OZCPException;
import oz.framework.cp.client.OZFrameworkAPI;
import oz.framework.cp.client.OZFrameworkRepositoryAPI;
import oz.helper.OZProperties;

public class StressConfig {
	/**
	 * Stays 0 until a loader sets it, and both getters return null for any value other than 1 or
	 * 2.
	 */
	public int serverType; // 1=ip/port, 2=url
	public int serverPort;
	public String serverIp;
	public String serverUrl;

	public String repositoryCategory;
	public String resultFileName;
	public String reportNames; // separated by ;
	/**
	 * Left at 0 when thread.count is missing or empty; the repeat fields below follow the same
	 * rule.
	 */
	public int threadCount;

	public String user;
	public String password;

	// ODI
	public String odiNames; //separated by ;
	// repeat
	public int repeatTerm;
	public int repeatCount;

	/**
	 * Defaults kept unless the matching datamodule.* property is present and non-empty; values are
	 * converted to and from text through DMConst.
	 */
	int dmFetchMode = 17;
	int dmClientType = 1;
	int dmServerType = 32;

	/**
	 * Package-private; the two static loaders create instances through it and then fill the fields
	 * from properties.
	 */
	StressConfig() {
	}

	OZFrameworkRepositoryAPI repositoryApi = null;
	/**
	 * Returns repositoryApi when it is set. Otherwise it builds a new client from serverType,
	 * using ip/port for 1 and the URL for 2, and passes keepAlive and the user credentials; any
	 * other type gives null. The field is not assigned here, so while it is null each call yields
	 * a separate client.
	 */
	OZFrameworkRepositoryAPI getRepositoryApi(boolean keepAlive) throws OZCPException {
		if (repositoryApi != null)
			return repositoryApi;

		if (serverType == 1)
			return new OZFrameworkRepositoryAPI(serverIp, serverPort, user, password, keepAlive);
		else if (serverType == 2)
			return new OZFrameworkRepositoryAPI(serverUrl, user, password, keepAlive);
		else
            return null;
	}

	OZFrameworkAPI frameworkApi = null;
	/**
	 * Same selection as getRepositoryApi, for the framework client: the set field wins, else type
	 * 1 or 2 picks the constructor, else null.
	 */
	OZFrameworkAPI getFrameworkApi(boolean keepAlive) throws OZCPException {
		if (frameworkApi != null)
			return frameworkApi;

		if (serverType == 1)
			return new OZFrameworkAPI(serverIp, serverPort, user, password, keepAlive);
		else if (serverType == 2)
			return new OZFrameworkAPI(serverUrl, user, password, keepAlive);
		else
            return null;
	}

	/**
	 * Splits reportNames on ';' with StringTokenizer, which drops empty pieces, so "a;;b;" yields
	 * {"a", "b"} and an empty string yields an empty array. reportNames must be non-null.
	 */
	String[] splitReportNames() {
		Vector vt = new Vector();
		StringTokenizer st = new StringTokenizer(this.reportNames, ";");
		while (st.hasMoreElements()) {
			vt.addElement( st.nextToken());
		}

		String[] reportNames = new String[vt.size()];
		vt.toArray(reportNames);
		return reportNames;
	}

	/**
	 * Same tokenising as splitReportNames, applied to odiNames.
	 */
	String[] splitOdiNames() {
		Vector vt = new Vector();
		StringTokenizer st = new StringTokenizer(this.odiNames, ";");
		while (st.hasMoreElements()) {
			vt.addElement( st.nextToken());
		}

		String[] odiNames = new String[vt.size()];
		vt.toArray(odiNames);
		return odiNames;
	}


	void printConfig(PrintStream ps) {
		ps.println("server.type=" + this.serverType);
		ps.println("server.ip=" + this.serverIp);
		ps.println("server.port=" + this.serverPort);
		ps.println("server.url=" + this.serverUrl);
		ps.println("user=" + this.user);
		// Prints only whether a password is set, never its value.
		ps.println("pass=" + (this.password == null ? "null" : "****"));
		ps.println("repository.category=" + this.repositoryCategory);
		ps.println("report.names=" + this.reportNames);
		ps.println("odi.names=" + this.odiNames);

		// A failing constant conversion prints the stack trace and exits with -1, so the lines
		// after it are not printed.
		try {
			ps.println("datamodule.fetch_mode=" + DMConst.ConstToString(this.dmFetchMode));
			ps.println("datamodule.server_type=" + DMConst.ConstToString(this.dmServerType));
			ps.println("datamodule.client_type=" + DMConst.ConstToString(this.dmClientType));
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(-1);
		}

		ps.println("thread.count=" + this.threadCount);
		ps.println("result.filename=" + this.resultFileName);

		ps.println("repeat_term=" + this.repeatTerm);
		ps.println("repeat_count=" + this.repeatCount);
	}

	/*
        load configuration from property
	 */

	static StressConfig loadConfig(String propPath) throws FileNotFoundException, IOException {
		// A non-numeric port, thread count or repeat value makes Integer.parseInt throw
		// NumberFormatException out of this method.
		StressConfig cfg = new StressConfig();
		OZProperties props = new OZProperties();
		props.load(propPath);

		// server type check
		cfg.serverUrl = props.getProperty("server.url");
		cfg.serverIp = props.getProperty("server.ip");

		String port = props.getProperty("server.port");
		// An empty or missing port leaves serverPort at 0, which then fails the ip/port check
		// below.
		if (port != null && port.length() > 0)
			cfg.serverPort = Integer.parseInt(port);

		// A non-empty URL takes precedence, so with server.url, server.ip and server.port all set,
		// serverType becomes 2. Type 1 needs a non-empty ip and a port above 0; otherwise the
		// process exits with -1 before any later key is read.
		if (cfg.serverUrl != null && cfg.serverUrl.length() > 0)
			cfg.serverType = 2;
		else if (cfg.serverIp != null && cfg.serverIp.length() > 0 && cfg.serverPort > 0)
			cfg.serverType = 1;
		else {
			System.out.println("server connection info is not set!");
			System.exit( -1);
		}

		cfg.repositoryCategory = props.getProperty("repository.category");
		cfg.reportNames = props.getProperty("report.names");
		cfg.odiNames = props.getProperty("odi.names");
		cfg.resultFileName = props.getProperty("result.filename");

		String threadText = props.getProperty("thread.count");
		if (threadText != null && threadText.length() > 0)
			cfg.threadCount = Integer.parseInt(threadText);

		// repeat term
		String term = props.getProperty("repeat_term");
		if (term != null && term.length() > 0)
			cfg.repeatTerm = Integer.parseInt(term);

		// repeat count
		String count = props.getProperty("repeat_count");
		if (count != null && count.length() > 0)
			cfg.repeatCount = Integer.parseInt(count);

		// user info
		cfg.user = props.getProperty("user");
		// Read from the key pass; null when absent, which printConfig reports as null.
		cfg.password = props.getProperty("pass");

		// Any DMConst conversion failure prints the trace and exits with -1, while keys that are
		// absent keep the field defaults.
		try {
			String text = props.getProperty("datamodule.fetch_mode");
			if (text != null && text.length() > 0)
				cfg.dmFetchMode = DMConst.StringToConst(text);

			text = props.getProperty("datamodule.server_type");
			if (text != null && text.length() > 0)
				cfg.dmServerType = DMConst.StringToConst(text);

			text = props.getProperty("datamodule.client_type");
			if (text != null && text.length() > 0)
				cfg.dmClientType = DMConst.StringToConst(text);
		} catch (Exception e) {
			e.printStackTrace();
			System.exit( -1);
		}

		return cfg;
	}
	
	/**
	 * Same parsing and precedence as loadConfig, but it throws instead of exiting: a missing
	 * connection setting prints the message and then throws it as an Exception.
	 */
	static StressConfig loadConfigOrThrow(String propPath) throws FileNotFoundException, IOException, Exception {
		StressConfig cfg = new StressConfig();
		OZProperties props = new OZProperties();
		props.load(propPath);

		// server type check
		cfg.serverUrl = props.getProperty("server.url");
		cfg.serverIp = props.getProperty("server.ip");

		String port = props.getProperty("server.port");
		if (port != null && port.length() > 0)
			cfg.serverPort = Integer.parseInt(port);

		if (cfg.serverUrl != null && cfg.serverUrl.length() > 0)
			cfg.serverType = 2;
		else if (cfg.serverIp != null && cfg.serverIp.length() > 0 && cfg.serverPort > 0)
			cfg.serverType = 1;
		else {
			String msg = "server connection info is not set!";
			System.out.println(msg);
			throw new Exception(msg);
		}

		cfg.repositoryCategory = props.getProperty("repository.category");
		cfg.reportNames = props.getProperty("report.names");
		cfg.odiNames = props.getProperty("odi.names");
		cfg.resultFileName = props.getProperty("result.filename");

		String threadText = props.getProperty("thread.count");
		if (threadText != null && threadText.length() > 0)
			cfg.threadCount = Integer.parseInt(threadText);

		// repeat term
		String term = props.getProperty("repeat_term");
		if (term != null && term.length() > 0)
			cfg.repeatTerm = Integer.parseInt(term);

		// repeat count
		String count = props.getProperty("repeat_count");
		if (count != null && count.length() > 0)
			cfg.repeatCount = Integer.parseInt(count);

		// user info
		cfg.user = props.getProperty("user");
		cfg.password = props.getProperty("pass");

		try {
			String text = props.getProperty("datamodule.fetch_mode");
			if (text != null && text.length() > 0)
				cfg.dmFetchMode = DMConst.StringToConst(text);

			text = props.getProperty("datamodule.server_type");
			if (text != null && text.length() > 0)
				cfg.dmServerType = DMConst.StringToConst(text);

			text = props.getProperty("datamodule.client_type");
			if (text != null && text.length() > 0)
				cfg.dmClientType = DMConst.StringToConst(text);
		} catch (Exception e) {
			e.printStackTrace();
			// The rethrown Exception keeps only the original message text, prefixed with
			// "Exception : ", and does not carry the original exception as its cause.
			throw new Exception("Exception : " + e.getMessage());
		}

		return cfg;
	}

}
