/*
 * Fetches one repository item as a download. Besides the HTTP read there is a stream form of the
 * same message, which carries the environment, the type and the item id. fetchMessage copies the
 * item's bytes to the output under an attachment header and maps each kind of failure to an
 * OZCPException.
 */
package oz.framework.cp.message.repositoryex;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oz.framework.cp.OZCPException;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.message.OZCPRequestAbstract;
import oz.framework.log.OZLogManager;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.server.ResourceManagerException;
import oz.util.PathUtils;
import oz.util.StreamUtils;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * A repository item fetched by an HTTP GET request (type=access_repository_item): the user and
 * password come in the parameters oz_id and oz_pass, the item id in oz_item. The servlet logs the
 * user in as for any request, then the item's bytes are the response body.
 */
public class OZRepositoryRequestGetItem extends OZCPRequestAbstract {

	protected static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".OZRepositoryRequestGetItem");

	private String itemID;

	public OZRepositoryRequestGetItem() {
		super();
		setClassName("oz.framework.cp.message.repositoryex.OZRepositoryRequestGetItem");
		// The type is fixed at 1 here; reading from a stream replaces it with whatever type was
		// sent.
		setType(1);
	}

	public String getItemID() {
		return itemID;
	}

	public void read(HttpServletRequest req, HttpServletResponse res) throws OZCPException {
		env.setUser(req.getParameter("oz_id"));
		env.setPasswd(req.getParameter("oz_pass"));
		itemID = req.getParameter("oz_item");
		// A missing or empty oz_item fails with code 10606004, after the user and password have
		// already been put into the environment.
		if (itemID == null || itemID.length() == 0) {
			throw new OZCPException(10606004, "No item is given (oz_item).");
		}
		serviceParameter.append("item id;").append(itemID);
	}

	/**
	 * Unlike the other messages, stream errors here propagate without being logged.
	 */
	public void read(OZDataInputStream in) throws IOException {
		env.read(in);
		setType(in.readInt());
		itemID = in.readString();
	}

	public void write(OZDataOutputStream out) throws IOException {
		out.writeString(getClassName());
		env.write(out);
		out.writeInt(getType());
		out.writeString(itemID);
		out.flush();
	}

	public void fetchMessage(OZDataOutputStream out, HttpServlet servlet, HttpServletRequest req, HttpServletResponse res)
			throws OZCPException {
		InputStream in = null;
		try {
			in = OZRepositoryAdapterFactory.getInstance().getItem(sID, itemID);
			// Both headers are set before the first byte is copied, because a servlet response
			// ignores header changes once its body has been committed.
			res.setContentType("application/octet-stream");
			// The suggested file name is whatever PathUtils.getFileName returns for the item id.
			res.setHeader("Content-Disposition", "attachment; filename=\"" + PathUtils.getFileName(itemID) + "\"");
			StreamUtils.copy(in, out);
		} catch (OZRepositoryException e) {
			cat.error("Exception occured during fetching", e);
			throw new OZCPException(e.getErrorCode(), e.getMessage());
		} catch (ResourceManagerException e) {
			cat.error("Exception occured during fetching", e);
			throw new OZCPException(e.getErrorCode(), e.getMessage());
		} catch (IOException e) {
			cat.error("Exception occured during fetching", e);
			throw new OZCPException(10901000, e.getMessage());
		} finally {
			// Runs on every path, so the item stream is closed whether the copy succeeded or
			// failed.
			StreamUtils.closeQuietly(in);
		}
	}
}
