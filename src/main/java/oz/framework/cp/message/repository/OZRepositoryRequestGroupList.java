/*
 * Handles a group-list request on the server side. Using the type and ids parsed by the CM base
 * class, fetchMessage looks up groups through the repository adapter and writes an
 * OZRepositoryResponseGroupList to the output stream. The response copies the request type and
 * environment, then receives either a group list or a single group record, depending on the type.
 * Repository, resource and I/O failures are logged and rethrown as OZCPException.
 */
package oz.framework.cp.message.repository;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import oz.framework.cp.OZCPException;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterManager;
import oz.framework.repositoryex.adapter.impl.OZGroupInfoImpl;
import oz.server.ResourceManagerException;

/**
 * <p>Detailed Description: Fetch service function of the group list </p>
 */
public class OZRepositoryRequestGroupList extends OZRepositoryRequestGroupListCM
{
	/** Fetches the requested group list or group information and writes the response to the stream. */
	@Override
	public void fetchMessage(OZDataOutputStream out, HttpServlet servlet, HttpServletRequest request) throws OZCPException
	{
		try {
			cat.debug("Reading Message is successfully completed");

			OZRepositoryResponseGroupList response = new OZRepositoryResponseGroupList();

			cat.debug("Function Type [" + OZRepositoryRequestUser.getRepositoryTypeName(this.getType()) + "]");

			OZRepositoryAdapterManager repositoryAdapterManger = OZRepositoryAdapterFactory.getInstance();

			response.setType(getType());
			// The environment is copied before the switch, so the response carries it even when
			// the type matches no case and only the header is written.
			this.translateEnv(response.getEnvironment());

			switch (getType()) {
				case 119 :
				case 409 :
					// Types 119 and 409 list the sub-groups of the requested group, after the int
					// id is translated into the String id the adapter takes.
					response.setGroupInfoList(OZCompatiblizer.convert(repositoryAdapterManger.getOZRepositoryGroup().getSubGroupInfoList(sID,OZCompatiblizer.getGroupID(this.getGroupId()))));
					break;

				case 155 :
					response.setGroupInfoList(OZCompatiblizer.convert(repositoryAdapterManger.getOZRepositoryAuthGroupCategory().getGroupListAuthToCategory(sID, OZCompatiblizer.getCategoryID(getCategoryId()), this.getPermission())));
					break;

				case 140 :
					response.setGroupInfoList(OZCompatiblizer.convert(repositoryAdapterManger.getOZRepositoryAuthGroupItem().getGroupListAuthToItem(sID, OZCompatiblizer.getItemID(getItemId()), this.getPermission())));
					break;

				case 311 :
					// Type 311 does not use the ids read with the request; it lists the sub-groups
					// of the root path "/".
					response.setGroupInfoList(OZCompatiblizer.convert(repositoryAdapterManger.getOZRepositoryGroup().getSubGroupInfoList(sID,"/")));
					break;

				case 184 :
					String groupID = OZCompatiblizer.getGroupID(this.getGroupId());
					try 
					{
						response.setGroupInfo(OZCompatiblizer.convert(repositoryAdapterManger.getOZRepositoryGroup().getGroupInfo(sID,groupID)));
					}
					catch(OZRepositoryException e)
					{
						// Only code 10611001 on the root id "/" is recovered, by returning a root
						// record with empty names and update time 0; any other failure is passed
						// to the outer handler.
						if (e.getErrorCode() == 10611001 && "/".equals(groupID))
						{
							// Unique processing for the top of the list layer
							OZGroupInfoImpl rgi = new OZGroupInfoImpl();
							rgi.setGroupID("/");
							rgi.setGroupName("");
							rgi.setParentGroupID("");
							rgi.setParentGroupName("");
							rgi.setUpdateTime(0L);
							response.setGroupInfo(OZCompatiblizer.convert(rgi));
						}
						else
						{
							throw e;
						}
					}
					break;


				default:
					break;
			}
			response.write(out);
		}
		catch (OZRepositoryException ex)
		{
			cat.error("Exception occured during fetching",ex);
			throw new OZCPException(ex.getErrorCode(), ex.getMessage());
		}
		catch (ResourceManagerException ex)
		{
			cat.error("Exception occured during fetching",ex);
			throw new OZCPException(ex.getMessage());
		}
		catch (IOException ex) 
		{
			cat.error("Exception occured during fetching",ex);
			// I/O failures while writing the response are reported with code 10901000, while
			// resource failures keep only their message.
			throw new OZCPException(
				10901000,
				ex.getMessage());
		}
	}
}
