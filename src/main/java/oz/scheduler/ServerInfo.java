/*
 * Holds connection settings for a scheduler server. The server is either a daemon addressed by IP
 * and port or a server reached by URL, with a login ID, password, user type and directory. The
 * isDaemon flag decides which address fields count in equals and toString. Read and write move all
 * eight fields in one fixed order.
 */
package oz.scheduler;

import java.io.IOException;
import java.io.Serializable;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;

public class ServerInfo implements Serializable {
	static final long serialVersionUID = 4353921262927783200L;

	private boolean isDaemon;
	private String ip = "";
	private int portNo;
	/**
	 * The url field has no initializer, so it is null until setURL or read assigns it.
	 */
	private String url;
	private String id = "";
	private String pwd = "";
	private char userType = ' ';
	private String dirName = "";
	
	public final void setIsDaemon (boolean b) {
		this.isDaemon = b;
	}
	/**
	 * The string setters trim their input, except setDirName; a null argument throws
	 * NullPointerException.
	 */
	public final void setIP (String s) {
		this.ip = s.trim();
	}
	public final void setPortNo (int i) {
		this.portNo = i;
	}
	public final void setURL (String s) throws IllegalArgumentException {
		String trimmed = s.trim();
		if (!(trimmed.startsWith("http://") || trimmed.startsWith("https://")))
			throw new IllegalArgumentException("[URL : " + trimmed + "] URL doesn't start with 'http://' or 'https://'.");
		this.url = trimmed;
	}
	public final void setID (String s) {
		this.id = s.trim();
	}
	public final void setPWD (String s) {
		this.pwd  = s.trim();
	}
	public final void setUserType (char c) {
		this.userType = c;
	}
	public final void setDirName (String s) {
		this.dirName = s;
	}

	public final boolean getIsDaemon () {
		return this.isDaemon;
	}
	public final String getIP () {
		return this.ip;
	}
	public final int getPortNo () {
		return this.portNo;
	}
	public final String getURL () {
		return this.url;
	}
	public final String getID () {
		return this.id;
	}
	public final String getPWD () {
		return this.pwd;
	}
	public final char getUserType () {
		return this.userType;
	}
	public final String getDirName () {
		return this.dirName;
	}

	/**
	 * Two daemons match on IP and port, two non-daemons on URL alone, and a daemon never equals a
	 * non-daemon. ID, password and directory are ignored, and o must be a ServerInfo for the cast.
	 */
	public boolean equals(Object o) {
		ServerInfo si = (ServerInfo) o;
		if (this.isDaemon && si.isDaemon) {
			if (this.ip.equals(si.ip) && this.portNo == si.portNo)
				return true;
			else
				return false;	
		}
		else if (!this.isDaemon && !si.isDaemon) {
			if (this.url.equals(si.url))
				return true;
			else
				return false;
		}
		else
			return false;
	}

	/**
	 * The password appears in neither form.
	 */
	public String toString () {
		if (this.isDaemon)
			return "[IP : " + this.ip + ", Port : " + this.portNo + ", ID : " + this.id + "] ";
		else
			return "[URL : " + this.url + ", ID : " + this.id + "] ";
	}

	public void read (OZDataInputStream in) throws IOException {
		this.isDaemon = in.readBoolean();
		this.ip = in.readString();
		this.portNo = in.readInt();
		this.url = in.readString();
		this.id = in.readString();
		this.pwd = in.readString();
		this.userType = in.readChar();
		this.dirName = in.readString();
	}

	public void write (OZDataOutputStream out) throws IOException {
		out.writeBoolean(this.isDaemon);
		out.writeString(this.ip);
		out.writeInt(this.portNo);
		// A null url is written as "", so a copy that is read back holds "" rather than null.
		out.writeString(this.url == null ? "" : this.url);
		out.writeString(this.id);
		out.writeString(this.pwd);
		out.writeChar(this.userType);
		out.writeString(this.dirName);
	}
}
