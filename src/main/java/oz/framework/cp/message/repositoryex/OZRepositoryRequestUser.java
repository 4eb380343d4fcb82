/*
 * Defines a request message for user account management, where an int type such as 1, 2, 4 … 512
 * picks one operation (create, rename, change password or description, delete, fetch info, check
 * password, list, admin check, list a group's users). The read and write methods serialize exactly
 * the fields that the chosen type needs, in the same order. On the server, fetchMessage calls the
 * matching IOZRepositoryUser method with the session sID and this request's fields, stores the
 * result in an OZRepositoryResponseUser, and writes that response to the stream. Repository and
 * I/O errors are turned into OZCPException.
 */
package oz.framework.cp.message.repositoryex;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import oz.framework.cp.OZCPException;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.message.OZCPRequestAbstract;
import oz.framework.log.OZLogManager;
import oz.framework.policy.SecurityPolicy;
import oz.framework.repositoryex.IOZRepositoryUser;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.UserAdapter;
import oz.framework.repositoryex.adapter.impl.OZUserInfoImpl;
import oz.framework.repositoryex.adapter.impl.OZUserInfoListImpl;
import oz.version.OZSERVERFRAMEWORKVER;

public class OZRepositoryRequestUser extends OZCPRequestAbstract {
	
	protected static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".OZRepositoryRequestUser");
	
	private String  uID;
	private String  uName;
	private String  pwd;
	private String  desc;
	private String  oldPwd;
	private String  newPwd;
	private String  gID;
	/**
	 * Used only by type 512, where it is passed to getUserList along with gID.
	 */
	private boolean recursive;


	public OZRepositoryRequestUser() {
		setClassName(OZRepositoryRequestUser.class.getName());
	}
	
	public void setuID(String s) {
		uID = s;
	}

	public String getuID() {
		return uID;
	}

    public void setuName(String s) {
		uName = s;
	}

	public String getuName() {
		return uName;
	}

	public void setPwd(String s) {
		pwd = s;
	}

	public String getPwd() {
		return pwd;
	}

    public void setDesc(String s) {
		desc = s;
	}

	public String getDesc() {
		return desc;
	}

    public void setOldPwd(String s) {
		oldPwd = s;
	}

	public String getsetOldPwd() {
		return oldPwd;
	}

    public void setNewPwd(String s) {
		newPwd = s;
	}

	public String getNewPwd() {
		return newPwd;
	}

    public void setgID(String s) {
		gID = s;
	}

	public String getgID() {
		return gID;
	}

	public void setRecursive (boolean isRecursive) {
		recursive = isRecursive;
	}

	/**
	 * Per-type payloads: 1 name/password/description; 2 ID/name; 4 ID/old/new password; 8
	 * ID/description; 16 and 32 ID; 64 ID/password; 256 ID; 512 group ID plus boolean. Type 128
	 * and unknown types read nothing after the type.
	 */
	public void read(OZDataInputStream dis) throws IOException {
		try {
			env.read(dis);
			setType(dis.readInt());

			switch (type) {		
				case 1:  
					uName = dis.readString();
					// Passwords are read into fields but are not added to serviceParameter in any
					// case.
					pwd   = dis.readString();
					desc  = dis.readString();
					serviceParameter.append("uName=" + uName + ", desc=" + desc);
					break;
				case 2:  	
					uID  = dis.readString();
                    uName = dis.readString();
					serviceParameter.append("uID=" + uID + ", uName=" + uName);
					break;
				case 4:  
					uID     = dis.readString();
					this.oldPwd = dis.readString();
                    newPwd    = dis.readString();
					serviceParameter.append("uID=" + uID);
					break;
				case 8:
					uID  = dis.readString();
					desc = dis.readString();
					serviceParameter.append("uName=" + uName + ", desc=" + desc);
					break;
				case 16:
				case 32:
					uID = dis.readString();
					serviceParameter.append("uID=" + uID);
					break;
				case 64:  
					uID = dis.readString();
                    pwd = dis.readString();
					serviceParameter.append("uID=" + uID);
					break;
				case 256:
					uID = dis.readString();
					serviceParameter.append("uID=" + uID);
					break;
				case 512:
					gID = dis.readString();
					recursive = dis.readBoolean();
					serviceParameter.append("gID=" + gID + ", isRecursive" + recursive);
					break;
			}
		} 	
		catch (IOException e) {
			cat.error("Error occured during reading Message via network", e);
			throw e;
		}
	}
	
	/**
	 * Must write the same fields in the same order as read consumes them, or the receiver will
	 * misparse everything that follows.
	 */
	public void write(OZDataOutputStream dos) throws IOException {
		try {
			dos.writeString(getClassName());
			env.write(dos);
			dos.writeInt(getType());

			switch (type) {
				case 1:
					dos.writeString(uName);
					dos.writeString(pwd);
					dos.writeString(desc);
					break;
				case 2:
					dos.writeString(uID);
                    dos.writeString(uName);
					break;
				case 4:
					dos.writeString(uID);
					dos.writeString(this.oldPwd);
                    dos.writeString(newPwd);
					break;
				case 8:
					dos.writeString(uID);
                    dos.writeString(desc);
                    break;
				case 16:
				case 32:
					dos.writeString(uID);
                    break;
				case 64:
					dos.writeString(uID);
                    dos.writeString(pwd);
                    break;
				case 256:
					dos.writeString(uID);
                    break;
				case 512:
					dos.writeString(gID);
					dos.writeBoolean(recursive);
                    break;
			}
			dos.flush();
		} 	
		catch (IOException e) {
			cat.error("Error occured in writing Message on network", e);
			throw e;
		}
	}
	
	public void fetchMessage(OZDataOutputStream dos, HttpServlet httpServlet, HttpServletRequest httpRequest)
		throws OZCPException {
		try {
			cat.debug("Reading Message is successfully completed");

			IOZRepositoryUser repository = OZRepositoryAdapterFactory.getInstance().getOZRepository().getRepositoryUser();
			OZRepositoryResponseUser response = new OZRepositoryResponseUser();

			if (cat.isDebugEnabled())
				cat.debug("Function Type [" + SecurityPolicy.requireInstance().findIntConstantName(IOZRepositoryUser.class, getType()) + "]");

			response.setType(getType());
			translateEnv(response.getEnvironment());
			switch (getType()) {
				case 1:
					// Creation returns the new user's ID, which goes back in the response; rename
					// also returns an ID.
					response.setUserID(repository.createUser(sID, uName, pwd, desc));
					break;
				case 2:
					response.setUserID(repository.modifyUserName(sID, uID, uName));
                    break;
				case 4:
					response.setSuccessable(repository.modifyUserPwd(sID, uID,this.oldPwd, newPwd));
					// When the session user changed their own password, the response environment
					// gets the new password, so the client's stored credentials match the
					// repository.
					if (response.isSuccessable() && env.getUser().equals(uID)) response.getEnvironment().setPasswd(newPwd);
                    break;
				case 8:
					response.setSuccessable(repository.modifyUserDesc(sID, uID, desc));
                    break;
				case 16:
					response.setSuccessable(repository.deleteUser(sID, uID));
                    break;
				case 32:
					response.setUserInfo(new OZUserInfoImpl(repository.getUserInfo(sID, uID)));
                    break;
				case 64:
					response.setSuccessable(repository.checkUserPwd(sID, uID, pwd));
                    break;
				case 128:
					// Type 128 has no request payload, so the list depends only on the session
					// sID.
					response.setUserInfoList(new OZUserInfoListImpl(repository.getUserInfoList(sID)));
                    break;
				case 256:
					response.setSuccessable(repository.isCheckAdmin(sID, uID));
                    break;
				case 512:
					// only repositories that declare this access type can list a group's users
					if ((repository.getAccessTypeUser() & 0x200) == 512) {
						// The bit test proves the repository can be treated as a UserAdapter here.
						// For example, access type 0x201 gives 0x201 & 0x200 = 0x200 = 512, so
						// this branch runs; 0x001 gives 0, so it throws.
						response.setUserInfoList(new OZUserInfoListImpl(((UserAdapter)repository).getUserList(sID, gID, recursive)));
					} else {
						// This OZCPException is not one of the types caught below, so it leaves
						// the method unchanged with code 10611001.
						throw new OZCPException(10611001, "MNGR_REPOSITORY_NOT_SUPPORT");
					}
					break;
			}
			// Types with no case above still get a response holding just the type and environment.
			response.write(dos);
		} 
		catch (IOException e) {
			cat.error("IOException occured during fetching", e);
			throw new OZCPException(10901000, e.getMessage());
		} 
		catch (OZRepositoryException e) {
			cat.error("OZRepositoryException occured during fetching", e);
			throw new OZCPException(e.getErrorCode(), e.getMessage());
		} 
	}
}
