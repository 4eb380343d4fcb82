/*
 * Decodes, re-encodes and serves archive requests: `read` fills the fields from a type code
 * followed by a type-specific layout, and `write` emits the same layout preceded by the class
 * name. `fetchMessage` runs after `read`. It copies the type and environment into an
 * `OZRepositoryResponseArchive`, calls the matching `OZRepositoryAdapterManager` operation and
 * writes the response. The type code chooses both which fields are on the wire and which adapter
 * call is made, so a new type must be added to all three switches.
 */
package oz.framework.cp.message.repositoryex;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import oz.framework.cp.OZCPException;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.message.OZCPRequestAbstract;
import oz.framework.log.OZLogManager;
import oz.framework.policy.SecurityPolicy;
import oz.framework.repositoryex.IOZRepositoryArchive;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterManager;
import oz.util.StreamUtils;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * 아카이브용 메세지 요청 처리를 담당하는 클래스.
 */
public class OZRepositoryRequestArchive extends OZCPRequestAbstract {
  protected static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".OZRepositoryRequestArchive");
  private String categoryID;
  private boolean recursive;
  /**
   * Set by `read` only for type 2, from `StreamUtils.readGzipItem`. `write` sends it through
   * `StreamUtils.writeZipItem`, and `fetchMessage` passes it to `upLoadZipItem`.
   */
  private InputStream itemStream;
  private String[] itemIDs;
  private String groupID;

  public OZRepositoryRequestArchive() {
    // `write` sends this name as the first string, ahead of the environment; `read` does not
    // consume it and starts at the environment.
    setClassName("oz.framework.cp.message.repositoryex.OZRepositoryRequestArchive");
  }
  
  public void setcID(String cID) {
    this.categoryID = cID;
  }	
  
  public String getcID() {
    return this.categoryID;
  }
  
  
  public void setRecursive(boolean recursive) {
    this.recursive = recursive;
  }	
  
  public boolean getRecursive() {
    return this.recursive;
  }

  public void setItemStream(InputStream itemStream) {
    this.itemStream = itemStream;
  }
  
  public InputStream getInputStream() {
    return itemStream;
  }

  public void setItemIDs(String[] ids) {
    this.itemIDs = ids;
  }

  public String[] getItemIDs() {
    return this.itemIDs;
  }

  public void setgID(String gID) {
    this.groupID = gID;
  }	
  
  public String getgID() {
    return this.groupID;
  }

  /**
   * Reads the environment, then the type, then only the fields that type carries. The field order
   * in each case must match `write` exactly, or later fields are misread.
   */
  public void read(OZDataInputStream dis) throws IOException {
    try {
      this.env.read(dis);
      setType(dis.readInt());
      // Any type not listed reads nothing more, and `serviceParameter` gets no entry.
      switch (this.type) {
      case 1: // distribute a category
        this.categoryID = dis.readString();
        this.recursive = dis.readBoolean();
        serviceParameter.append("cID=" + this.categoryID + ", isRecursive=" + this.recursive);
        break;

      case 2: // upload zipped items into a category
        this.categoryID = dis.readString();
        this.itemStream = StreamUtils.readGzipItem(dis);
        serviceParameter.append("cID=" + this.categoryID);
        break;

      case 4: // distribute items by id
      case 32: // distribute items by id and datetime
        int s = dis.readInt();
        // A negative count is rejected before allocating. A count of 0 gives an empty array. A
        // count of 3 reads exactly three strings in order.
        if (s < 0) {
          throw new IOException("Invalid item count: " + s);
        }
        List ids = new ArrayList();
        for (int i = 0; i < s; i++) {
          ids.add(dis.readString());
        }
        this.itemIDs = (String[]) ids.toArray(new String[ids.size()]);
        // Only the number of IDs is logged, not the IDs themselves.
        serviceParameter.append("item ids=" + s);
        break;
        
      case 16: // distribute groups and users
        this.groupID = dis.readString();
        this.recursive = dis.readBoolean();
        serviceParameter.append("gID=" + this.groupID + ", isRecursive=" + this.recursive);
        break;
      }
    } catch (IOException e) {
      cat.error("Error occured during reading Message via network", e);
      throw e;
    }
  }

  /**
   * Field order per type is the same as in `read`, so a message written here decodes correctly on
   * the receiving side.
   */
  public void write(OZDataOutputStream dos) throws IOException {
    try {
      dos.writeString(this.getClassName());
      this.env.write(dos);
      dos.writeInt(this.getType());

      switch (this.type) {
      case 1:
        dos.writeString(this.categoryID);
        dos.writeBoolean(this.recursive);
        break;

      case 2:
        dos.writeString(this.categoryID);
        StreamUtils.writeZipItem(dos, this.itemStream);
        break;

      case 4:
      case 32:
      	// For types 4 and 32, `itemIDs` must have been set, since its length is written without a
      	// check.
      	dos.writeInt(this.itemIDs.length);
      	for (int i = 0; i < this.itemIDs.length; i++) {
          dos.writeString(this.itemIDs[i]);
        }
        break;
        
      case 16:
        dos.writeString(this.groupID);
        dos.writeBoolean(this.recursive);
        break;
      }
      dos.flush();
    } catch (IOException e) {
      cat.error("Error occured in writing Message on network", e);
      throw e;
    }
  }

  /**
   * Requires `read` to have run, because the switch relies on `type` and the fields it filled,
   * plus the inherited `sID`.
   */
  public void fetchMessage(OZDataOutputStream os, HttpServlet servlet, HttpServletRequest req) throws OZCPException {
    try {   
      cat.debug("Reading Message is successfully completed");

      OZRepositoryAdapterManager rm = OZRepositoryAdapterFactory.getInstance();
      OZRepositoryResponseArchive archiveMsg = new OZRepositoryResponseArchive();

      if (cat.isDebugEnabled()) {
        cat.debug("Function Type [" + 
            SecurityPolicy.requireInstance().findIntConstantName(IOZRepositoryArchive.class, this.getType()) +
            "]");
      }

      // Type and environment are copied first so the response is tagged the same way as the
      // request.
      archiveMsg.setType(this.getType());
      this.translateEnv(archiveMsg.getEnvironment());

      switch (this.getType()) {
      case 1:
        archiveMsg.setItemStream(rm.distributeRepository(this.sID, this.categoryID, this.recursive));
        break;
        
      case 2:
        archiveMsg.setSuccessable(rm.upLoadZipItem(this.sID, this.categoryID, this.itemStream));
        break;

      case 4:
        archiveMsg.setItemStream(rm.distributeRepository(this.sID, this.itemIDs));
        break;
        
      case 16:
        archiveMsg.setItemStream(rm.distributeGroupUser(this.sID, this.groupID, this.recursive));
        break;

      // Same wire layout as type 4, but it is served by `distributeRepositoryByDatetime` instead
      // of `distributeRepository`.
      case 32:
        archiveMsg.setItemStream(rm.distributeRepositoryByDatetime(this.sID, this.itemIDs));
        break;

      // Thrown before any response is written. The catches below do not match `OZCPException`, so
      // it reaches the caller unchanged.
      default:
        throw new OZCPException(10903000, "Requested service is not supported in this version");
      }

      archiveMsg.write(os);

    } catch (IOException e) {
      // I/O failures are reported with code 10901000. Repository failures keep their own error
      // code.
      cat.error("IOException occured during fetching", e);
      throw new OZCPException(10901000, e.getMessage());
    } catch (OZRepositoryException e) {
      cat.error("OZRepositoryException occured during fetching", e);
      throw new OZCPException(e.getErrorCode(), e.getMessage());
    }
  }
}
