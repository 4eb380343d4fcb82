/*
 * Holds SAP connection settings read from XML attributes and turns them into a live
 * ISAPConnection. setAttr fills the fields, decoding a marked password and defaulting the SID to
 * the alias. init then passes the fields through replaceParameter, gets or loads a session through
 * the SAPClientManager singleton, and hands everything to a connection class loaded by name.
 * prepareDelegateInitialization gives that connection to the delegate, so it must run after init.
 * free releases the session and, in bare standalone alias mode, the client manager as well.
 */
package oz.dm.meta;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.util.Hashtable;

import org.xml.sax.AttributeList;

import oz.Helper;
import oz.dm.OZBindException;
import oz.framework.db.Auth;
import oz.framework.policy.PolicyExceptionFactory;
import oz.framework.sap.ISAPConnection;
import oz.framework.sap.SAPClientManager;
import oz.framework.sap.SAPConnection;
import oz.framework.sap.SAPResultSet;
import oz.server.OZServer;
import oz.server.ResourceManagerException;
import oz.udd.ISAPDelegate;
import oz.util.StringUtil;
import oz.util.StringSplitter;
import oz.util.SortProperties;
import oz.util.StreamUtils;

public class OZSAPDataStore
  extends OZAbstractDataStore
{
  private String clientName;
  private String userName;
  private String password;
  private String language;
  private String hostName;
  private String systemNumber;
  private String[] functionList;

  private boolean useAlias = false;
  private String sapAlias;
  /**
   * Session id given to the connection and later to release in free. In alias mode it is sid after
   * replaceParameter; otherwise it is whatever the client manager's getSID returns.
   */
  private String sapSessionId = null;
  private boolean useParam = false;

  /**
   * Result sets are keyed by name. Registering a second one under the same name replaces the
   * first, and looking up an unknown name returns null.
   */
  private Hashtable resultSets = new Hashtable();
  private ISAPConnection connection;
  private String sapAliasFileName;

  private String resolvedAlias;
  private String sid;

  public void init() throws OZBindException
  {
    try {
      // Stays true in alias mode. In direct mode it turns false when the configured sid differs
      // from the manager's SID, ignoring case, so "abc" and "ABC" still count as the same.
      boolean isSameInit = true;
      SAPClientManager clientManager = SAPClientManager.getInstance();
      
      if (useAlias) {
        resolvedAlias = this.replaceParameter(sapAlias);
        sapSessionId = this.replaceParameter(sid);
        // Only in bare standalone mode is the alias definition loaded, from the properties file
        // named by SAPALIASFILENAME, and registered under the resolved alias. The stream is closed
        // even if loading fails.
        if (OZServer.isBareStandAlone) {
          SortProperties p = new SortProperties();
          BufferedInputStream in = null;

          try {
            in = new BufferedInputStream(new FileInputStream(StringUtil.resolvePath(sapAliasFileName)));
            p.load(in);
            clientManager.loadProperties(p, resolvedAlias);
          } finally {
            StreamUtils.closeQuietly(in);
          }
        }
      } else {
        // Each setting is overwritten in place by its replaceParameter result, so a later init
        // starts from the already replaced values.
        clientName = this.replaceParameter(clientName);
        userName = this.replaceParameter(userName);
        password = this.replaceParameter(password);
        language = this.replaceParameter(language);
        hostName = this.replaceParameter(hostName);
        systemNumber = this.replaceParameter(systemNumber);
        sid = this.replaceParameter(sid);

        sapSessionId = clientManager.getSID(clientName, userName, password, language, hostName, systemNumber, "", "");

        if (!sid.equalsIgnoreCase(sapSessionId)) { isSameInit = false; }
      }

      // The implementation is created reflectively by class name, so it needs a public no-argument
      // constructor on the classpath. A failure here reaches the catch below like any connect
      // error.
      connection = (ISAPConnection)Class.forName("oz.sap.jco.OZSAPConnection").newInstance();
      
      // A matching, non-null session id is passed on as is. Otherwise a SAPConnection gets a null
      // session id plus the configured sid through its wider setValue.
      if (isSameInit && sapSessionId != null) {
        connection.setValue(clientManager, useAlias, sapSessionId, clientName, userName, password, language, hostName, systemNumber);
      } else {
        if (connection instanceof SAPConnection) {
          ((SAPConnection)connection).setValue(clientManager, useAlias, null, clientName, userName, password, language, hostName, systemNumber, sid);
        } else {
        connection.setValue(clientManager, useAlias, sapSessionId, clientName, userName, password, language, hostName, systemNumber);
        }
      }
    } catch (Throwable t) {
      // Any Throwable, including reflection and file errors, is logged and rethrown as bind
      // exception 10105001.
      String msg = "Fail to connect to SAP :" + t.getMessage();
      cat.error(Helper.msg(10105001, getDataModule().getODIFilename(), getName(), msg), t);
      throw PolicyExceptionFactory.createBindException(10105001, getName(), msg, t);
    }
  }

  public SAPResultSet findResultSet(String name)
  {
    return (SAPResultSet)resultSets.get(name);
  }

  public void registResultSet(String name, SAPResultSet sapResultSet) {
    resultSets.put(name, sapResultSet);
  }

  public ISAPConnection getConnection() {
    return connection;
  }

  /**
   * init must run first, since connection is only set there.
   */
  public void free()
  {
    connection.release(sapSessionId);

    // Mirrors the property load in init: only the bare standalone alias case releases the client
    // manager. An error there is logged, not thrown.
    if ( (OZServer.isBareStandAlone) && (useAlias) ) {
      try {
        SAPClientManager.getInstance().release();
      } catch (ResourceManagerException e) {
        cat.error("Error releasing bare server sap client manager. ",e);
      }
    }
  }

  public String getClientName()
  {
    return clientName;
  }
  public void setClientName(String clientName) {
    this.clientName = clientName;
  }

  public String getHostName()
  {
    return hostName;
  }
  public void setHostName(String hostName) {
    this.hostName = hostName;
  }

  public String getUserName()
  {
    return userName;
  }
  public void setUserName(String userName) {
    this.userName = userName;
  }

  public String getPassword()
  {
    return password;
  }
  public void setPassword(String password) {
    this.password = password;
  }

  public String getLanguage()
  {
    return language;
  }
  public void setLanguage(String language) {
    this.language = language;
  }

  public String getSystemNumber()
  {
    return systemNumber;
  }
  public void setSystemNumber(String systemNumber) {
    this.systemNumber = systemNumber;
  }

  public String[] getFunctionList()
  {
    return functionList;
  }
  public void setFunctionList(String[] functionList) {
    this.functionList = functionList;
  }

  public boolean getUseAlias()
  {
    return useAlias;
  }
  public void setUseAlias(boolean b) {
    useAlias = b;
  }

  public String getSAPAlias()
  {
    return sapAlias;
  }
  public void setSAPAlias(String alias) {
    sapAlias = alias;
  }

  public int getJavaScriptEventID()
  {
    return 2005;
  }

  public String getSid()
  {
    return sid;
  }
  public void setSid(String s) {
    sid = s;
  }

  public boolean getUseParam()
  {
    return useParam;
  }
  public void setUseParam(boolean b) {
    useParam = b;
  }

  public void setAttr(AttributeList attr)
  {
    super.setAttr(attr);
    clientName = attr.getValue("CLIENTNAME");
    hostName = attr.getValue("HOSTNAME");
    userName = attr.getValue("USERNAME");
    password = attr.getValue("PASSWORD");
    language = attr.getValue("LANGUAGE");
    systemNumber = attr.getValue("SYSTEMNUMBER");

    functionList = StringSplitter.split(attr.getValue("FLIST"), "#%$oz*&^");

    // USEALIAS changes useAlias only when present and non-empty. "TRUE" in any case enables it,
    // any other text disables it, and a missing value keeps the current setting.
    String useAliasValue = attr.getValue("USEALIAS");
    if (useAliasValue != null) {
      if (useAliasValue.length() != 0) {
        useAlias = "TRUE".equalsIgnoreCase(useAliasValue);
      }
    }

    sapAlias = attr.getValue("SAPALIAS");
    sapAliasFileName = attr.getValue("SAPALIASFILENAME");

    String tempStr = attr.getValue("USEPARAM");
    if (tempStr != null) {
      if (tempStr.length() != 0) {
        useParam = "TRUE".equalsIgnoreCase(tempStr);
      }
    }

    // Unless parameters are used, a password containing the "encripted_" marker is cut to the text
    // after its 10 characters and decoded with Auth.decode. For example, "encripted_XYZ" decodes
    // "XYZ".
    if (!useParam)
      if (password.indexOf("encripted_") >= 0) {
        String temp1 = password.substring(password.indexOf("encripted_") + 10);
        password = Auth.decode(temp1);
      }

    // An empty or missing SID falls back to the SAP alias.
    String tempSid = attr.getValue("SID");
    if (StringUtil.isEmpty(tempSid)) {
      tempSid = sapAlias;
    }
    sid = tempSid;
  }
  public int getODI_ClassID() {
    return OZComponent.OZSAPSTORE;
  }

  /**
   * Hands the connection made in init to the delegate's implementation, which must be an
   * ISAPDelegate.
   */
  public void prepareDelegateInitialization() {
    ((ISAPDelegate) getDelegate().getImplementation()).setConnection(this.connection);
  }
}
