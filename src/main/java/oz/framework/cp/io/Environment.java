/*
 * Carries who is calling and from which client, and copies these details to and from the wire with
 * read and write. Both methods handle the same twenty fields in the same order, so the two must
 * always change together. Strings use readString and writeString, and numbers and flags use their
 * typed calls. Some fields can only be set, and rViewerType and the four device fields from
 * deviceNo onward can only be filled by read.
 */
package oz.framework.cp.io;

import java.io.IOException;

/**
 * The client environment that every request and response carries: who is calling (user, password,
 * session, user ID), with which client (viewer type and kind, protocol version, device and machine
 * details), and the session time-out the server set.
 */
public class Environment {

	/**
	 * The viewer type that this process's clients send to the USL service.
	 */
	public static int s_viewer_type = 0;

	/**
	 * Strings start empty rather than null, so write has a value for each one before any setter
	 * runs.
	 */
	private String user = "";
	private String passwd = "";
	/**
	 * sessionID starts at -1905 and userID at -1, until read or a setter replaces them.
	 */
	private int sessionID = -1905;
	private int userID = -1;
	private int cpYourVersion = 0;
	private String bornTime = "";
	private boolean encrypted = false;
	private String encUser = "";
	private String encPassword = "";
	private int viewerType = 0;
	/**
	 * rViewerType has a getter but no setter; only read gives it a value other than 0.
	 */
	private int rViewerType = 0;
	/**
	 * Starts at 0; read takes it from the stream, or setServerSessionTimeOut sets it.
	 */
	private int serverSessionTimeOut = 0;
	private String clientIP = "";
	private String clientOS = "";
	private String timeZone = "";
	private String jvmVersion = "";
	private String deviceNo = "";
	private String ipAddress = "";
	private String macAddress = "";
	private String hddSerialNo = "";

	/**
	 * Reads the fields in exactly the order write sends them. An inserted, dropped or reordered
	 * field shifts every later value, so a string could be read where an int was written. A read
	 * that stops early leaves the remaining fields at their earlier values, since each is assigned
	 * only after its value is read.
	 */
	public void read(OZDataInputStream in) throws IOException {
		user = in.readString();
		passwd = in.readString();
		sessionID = in.readInt();
		userID = in.readInt();
		cpYourVersion = in.readInt();
		bornTime = in.readString();
		encrypted = in.readBoolean();
		encUser = in.readString();
		encPassword = in.readString();
		viewerType = in.readInt();
		rViewerType = in.readInt();
		serverSessionTimeOut = in.readInt();
		clientIP = in.readString();
		clientOS = in.readString();
		timeZone = in.readString();
		jvmVersion = in.readString();
		deviceNo = in.readString();
		ipAddress = in.readString();
		macAddress = in.readString();
		hddSerialNo = in.readString();
	}

	/**
	 * The order here is the wire format read expects. Setters do not check for null, so a null
	 * string reaches writeString as is.
	 */
	public void write(OZDataOutputStream out) throws IOException {
		out.writeString(user);
		out.writeString(passwd);
		out.writeInt(sessionID);
		out.writeInt(userID);
		out.writeInt(cpYourVersion);
		out.writeString(bornTime);
		out.writeBoolean(encrypted);
		out.writeString(encUser);
		out.writeString(encPassword);
		out.writeInt(viewerType);
		out.writeInt(rViewerType);
		out.writeInt(serverSessionTimeOut);
		out.writeString(clientIP);
		out.writeString(clientOS);
		out.writeString(timeZone);
		out.writeString(jvmVersion);
		out.writeString(deviceNo);
		out.writeString(ipAddress);
		out.writeString(macAddress);
		out.writeString(hddSerialNo);
	}

	public String getUser() { return user; }
	public void setUser(String user) { this.user = user; }
	public String getPasswd() { return passwd; }
	public void setPasswd(String passwd) { this.passwd = passwd; }
	public int getSessionID() { return sessionID; }
	public void setSessionID(int sessionID) { this.sessionID = sessionID; }
	public int getUserID() { return userID; }
	public void setUserID(int userID) { this.userID = userID; }
	public int getCPYourVersion() { return cpYourVersion; }
	public void setCPYourVersion(int cpYourVersion) { this.cpYourVersion = cpYourVersion; }
	/**
	 * bornTime has a setter but no getter; it leaves this class only through write.
	 */
	public void setBornTime(String bornTime) { this.bornTime = bornTime; }
	public boolean isEncrypted() { return encrypted; }
	public void setEncrypted(boolean encrypted) { this.encrypted = encrypted; }
	public String getEncUser() { return encUser; }
	public void setEncUser(String encUser) { this.encUser = encUser; }
	public String getEncPassword() { return encPassword; }
	public void setEncPassword(String encPassword) { this.encPassword = encPassword; }
	public int getViewerType() { return viewerType; }
	public void setViewerType(int viewerType) { this.viewerType = viewerType; }
	public int getRViewerType() { return rViewerType; }
	public int getServerSessionTimeOut() { return serverSessionTimeOut; }
	public void setServerSessionTimeOut(int serverSessionTimeOut) { this.serverSessionTimeOut = serverSessionTimeOut; }
	public String getClientIP() { return clientIP; }
	public void setClientIP(String clientIP) { this.clientIP = clientIP; }
	/**
	 * clientOS, timeZone and jvmVersion are likewise settable but not readable from outside.
	 */
	public void setClientOS(String clientOS) { this.clientOS = clientOS; }
	public void setTimeZone(String timeZone) { this.timeZone = timeZone; }
	public void setJVMVersion(String jvmVersion) { this.jvmVersion = jvmVersion; }
	/**
	 * deviceNo, ipAddress, macAddress and hddSerialNo have getters only; their values come from
	 * read.
	 */
	public String getDeviceNo() { return deviceNo; }
	public String getIPAddress() { return ipAddress; }
	public String getMACAddress() { return macAddress; }
	public String getHDDSerialNo() { return hddSerialNo; }
}
