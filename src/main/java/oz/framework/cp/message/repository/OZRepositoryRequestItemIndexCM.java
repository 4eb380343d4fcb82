/*
 * Describes a repository request that holds an item index string and an item id, and registers its
 * class name without the CM suffix. Its read and write bodies move no bytes, so neither field is
 * sent or received by this class. Values set through the setters stay on the object only.
 */
package oz.framework.cp.message.repository;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.message.OZCPRequestAbstract;
import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

public class OZRepositoryRequestItemIndexCM extends OZCPRequestAbstract implements OZRepositoryConst {
  /**
   * The logger category uses the name without the CM suffix, so its output is grouped under the
   * same name as the registered class name.
   */
  protected static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".OZRepositoryRequestItemIndex");

  /* additional class attributes */
  protected String itemIndex;

  /**
   * Starts at -1 and keeps that value until setItemId is called.
   */
  protected int itemId = -1;

  /* constructor */
  public OZRepositoryRequestItemIndexCM() {
    // The registered name is the one without the CM suffix, not this class's own name.
    setClassName("oz.framework.cp.message.repository.OZRepositoryRequestItemIndex");
  }

  public String getItemIndex() {
    return itemIndex;
  }

  public void setItemIndex(final String anItemIndex) {
    this.itemIndex = anItemIndex;
  }

  public int getItemId() {
    return itemId;
  }

  public void setItemId(final int anItemId) {
    this.itemId = anItemId;
  }

  /* body stream reading */
  public void read(final OZDataInputStream aDataInputStream) throws IOException {
    // this message carries no body data
  }

  /* body stream writing */
  public void write(final OZDataOutputStream aDataOutputStream) throws IOException {
    // this message carries no body data
  }
}
