/*
 * Defines a network request message that asks the repository to turn a user's login on, turn it
 * off, or report whether that user may log in. The int type selects the function, and types 1, 2
 * and 4 carry a user ID. The client side fills uID, sets the type and calls write. The server side
 * calls read and then fetchMessage, which gets the multi-login repository from
 * OZRepositoryAdapterFactory, dispatches on the type and writes an
 * OZRepositoryResponseMultiLoginUser back. Repository and I/O failures leave fetchMessage as
 * OZCPException.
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
import oz.framework.repositoryex.IOZRepositoryMultiLoginUser;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.rdb.RdbMultiLoginUser;
import oz.version.OZSERVERFRAMEWORKVER;

public class OZRepositoryRequestMultiLoginUser extends OZCPRequestAbstract {

	protected static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".OZRepositoryRequestMultiLoginUser");
	
	/**
	 * Target user for types 1, 2 and 4; other types leave it untouched and send no payload.
	 */
	private String  uID;

	public OZRepositoryRequestMultiLoginUser() {
		// The stored class name is the first string write emits, ahead of the environment.
		setClassName(OZRepositoryRequestMultiLoginUser.class.getName());
	}
	
	public void setuID(String s) {
		uID = s;
	}

	public String getuID() {
		return uID;
	}
	
	/**
	 * Field order must mirror write after the class name: environment, int type, then uID for
	 * types 1, 2 and 4; an unlisted type reads nothing more and is not rejected here.
	 */
	public void read(OZDataInputStream dis) throws IOException {
		try {
			env.read(dis);
			setType(dis.readInt());

			switch (type) {		
				case 1:  
				case 2:
				case 4:
    				uID = dis.readString();
    				// Only the user ID is recorded in serviceParameter for this request.
    				serviceParameter.append("uID=" + uID);
    				break;
			}
		} 	
		catch (IOException e) {
			cat.error("Error occured during reading Message via network", e);
			throw e;
		}
	}
	
	public void write(OZDataOutputStream dos) throws IOException {
		try {
			dos.writeString(getClassName());
			env.write(dos);
			dos.writeInt(getType());

			switch (type) {
				case 1:
				case 2:
				case 4:
                    // Types with no case here put no payload after the type.
                    dos.writeString(uID);
                    break;
		    }
			// Flushed so the whole message reaches the stream before the method returns.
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

			// The repository comes from the adapter factory on each call, so whichever backend it
			// is configured with handles the request.
			IOZRepositoryMultiLoginUser repository = OZRepositoryAdapterFactory.getInstance().getOZRepository().getRepositoryMultiLoginUser();
			OZRepositoryResponseMultiLoginUser response = new OZRepositoryResponseMultiLoginUser();

			if (cat.isDebugEnabled())
				cat.debug("Function Type [" + SecurityPolicy.requireInstance().findIntConstantName(IOZRepositoryMultiLoginUser.class, getType()) + "]");

			// The response echoes the request type so the reader knows which payload follows, and
			// carries this request's environment.
			response.setType(getType());
			translateEnv(response.getEnvironment());
			switch (getType()) {
				case 1:
					// For the RDB backend, disabling needs isUserGroupAdmin(sID, uID) to hold for
					// the session; otherwise error 10702002 is raised, and the catch below passes
					// it on as an OZCPException with that same code and message. Other backends
					// disable without this check.
					if (repository instanceof RdbMultiLoginUser) {
						if (((RdbMultiLoginUser)repository).isUserGroupAdmin(sID,uID)) {
							repository.disableUserLogin(uID);
						} else	{
							throw new OZRepositoryException(10702002, "To change the user group GROUPADMIN or ADMIN privileges must");
						}
					} else {
						repository.disableUserLogin(uID);
					}
					break;
				case 2:
					// The same group-admin check guards re-enabling a login on the RDB backend.
					if (repository instanceof RdbMultiLoginUser) {
						if (((RdbMultiLoginUser)repository).isUserGroupAdmin(sID,uID)) {
							repository.enableUserLogin(uID);
						} else	{
							throw new OZRepositoryException(10702002, "To change the user group GROUPADMIN or ADMIN privileges must");
						}
					} else {
						repository.enableUserLogin(uID);
					}
                    break;
				case 4:
					// A read-only query, so no admin check; the flag is returned in the response.
					response.setLoginable(repository.isLoginEnabled(uID));
                    break;
			}
			// Written for every type, including unlisted ones, which then carry only the type and
			// environment.
			response.write(dos);
		} 
		catch (IOException e) {
			cat.error("IOException occured during fetching", e);
			// All I/O failures collapse into error code 10901000, keeping only the message text.
			throw new OZCPException(10901000, e.getMessage());
		} 
		catch (OZRepositoryException e) {
			cat.error("OZRepositoryException occured during fetching", e);
			throw new OZCPException(e.getErrorCode(), e.getMessage());
		} 
	}
}
