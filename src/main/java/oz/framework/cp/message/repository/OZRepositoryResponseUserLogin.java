/*
 * Carries a repository login-check reply: a boolean result and, for type 176, the contents of the
 * shared static password map in OZCommonFileHeader. Both directions gate the map on the peer
 * protocol version reported by the envelope. Below the first threshold only the boolean is sent;
 * from it onward, a count follows, then that many strings. From the second threshold each string
 * is hex-encrypted on write and decrypted on read with a key built into the code. Types 177 and
 * 190 carry only the boolean.
 */
package oz.framework.cp.message.repository;

import com.ralreto.file.OZCommonFileHeader;
import com.ralreto.log4oz.OZLog;

import java.io.IOException;
import java.util.Iterator;

import oz.framework.cp.io.DecryptingInputStream;
import oz.framework.cp.io.EncryptingOutputStream;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.message.OZCPResponseAbstract;
import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

public class OZRepositoryResponseUserLogin extends OZCPResponseAbstract implements OZRepositoryConst {

	private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER
			.getLogVer()
			+ ".OZRepositoryResponseUserLogin");

	private int type;
	private boolean checkLogin;

	public OZRepositoryResponseUserLogin() {
		super();
		setClassName("oz.framework.cp.message.repository.OZRepositoryResponseUserLogin");
	}

	public String toString() {

		StringBuffer res = new StringBuffer();
		res.append("[");
		// Keeps the text after the last dot of the class name, e.g. OZRepositoryResponseUserLogin.
		res.append(getClassName().substring(getClassName().lastIndexOf(".") + 1));
		res.append("] ");
		res.append("[Check Login=");
		res.append(checkLogin);
		res.append("]");
		
		return res.toString();
	}
	
	public int getType() {
		
		return type;
	}

	public void setType(int type) {
		
		this.type = type;
	}

	public boolean getCheckLogin() {
		
		return checkLogin;
	}

	public void setCheckLogin(boolean checkLogin) {
		
		this.checkLogin = checkLogin;
	}

	public void read(OZDataInputStream din) throws IOException {
		
		try {
			env.read(din);
			setType(din.readInt());
			switch (type) {
				case 176:
					setCheckLogin(din.readBoolean());
					
					// Each received entry becomes a key with an empty value, so duplicates
					// collapse and entries already in the shared map remain.
					if(env.getCPYourVersion() >= 20070103)
					{
						int count = din.readInt();
						
						for(int i = 0; i < count; i++)
						{
							if(env.getCPYourVersion() >= 20070618)
								OZCommonFileHeader.s_PasswordMap.put(DecryptingInputStream.decrypt(new String("<secret-key>").getBytes(), din.readString()), "");
							else
								OZCommonFileHeader.s_PasswordMap.put(din.readString(), "");
						}
					}
					break;
				case 177:
				case 190:
					setCheckLogin(din.readBoolean());
					break;
			}
		} catch (IOException ex) {
			logger.error("Error occured during reading Message via network", ex);
			throw ex;
		}
	}

	public void write(OZDataOutputStream dos) throws IOException {
		
		try {
			
			dos.writeString(getClassName());
			env.write(dos);
			dos.writeInt(getType());
			switch (type) {
				case 176:
					dos.writeBoolean(getCheckLogin());
					
					if(env.getCPYourVersion() >= 20070103)
					{
						// A viewer type with any bit set in its upper 16 bits gets a count of 0
						// and no entries: 0x00010000 masks to nonzero, while 0x0000FFFF masks to
						// 0. The break leaves the switch, so flush still runs.
						if(((env.getViewerType() & 0xFFFF0000) != 0))
						{
							dos.writeInt(0);
							break;
						}
						
						// The count written is the map size, and the loop then writes one string
						// per key, so the reader's loop consumes exactly that many strings.
						int commonImageSize = OZCommonFileHeader.s_PasswordMap.size();
						dos.writeInt(commonImageSize);
						Iterator iter = OZCommonFileHeader.s_PasswordMap.keySet().iterator();
						String password = "";
						
						while(iter.hasNext())
						{
							password = (String) iter.next();
							
							if(env.getCPYourVersion() >= 20070618){
								dos.writeString(EncryptingOutputStream.encryptToHex(new String("<secret-key>").getBytes(), password)) ;
							}
							else
								dos.writeString(password);
						}
					}
					break;
				case 177:
				case 190:
					dos.writeBoolean(getCheckLogin());
					break;
			}
			dos.flush();
		} catch (IOException ex) {
			logger.error("Error occured in writing Message on network", ex);
			throw ex;
		}
	}
}
