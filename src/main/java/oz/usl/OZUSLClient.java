/*
 * Declares a client-side base that stores a server IP and URL and leaves subclasses to turn a
 * given OZDataInputStream or OZDataOutputStream plus an OZAttributeList of parameters into another
 * stream of the same type.
 */
package oz.usl;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.util.OZAttributeList;

public abstract class OZUSLClient{
  /**
   * Both fields are package-private and stored exactly as passed to the setters, with no check, so
   * null is accepted.
   */
  String serverIP;
  String serverURL;

  public OZUSLClient(){}

  public void setServerIP(String server_ip){
    serverIP = server_ip;
  }

  public void setServerURL(String server_url){
    serverURL = server_url;
  }

  public abstract OZDataInputStream createSecureInputStream(
                            OZDataInputStream in,
                            OZAttributeList params)
                         throws Exception;

  public abstract OZDataOutputStream createSecureOutputStream(
                            OZDataOutputStream out,
                            OZAttributeList params)
                         throws Exception;


  public abstract void destory();

}
