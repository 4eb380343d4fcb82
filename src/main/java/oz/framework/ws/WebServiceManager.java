/*
 * Loads three on/off switches for the web service sub-system from a properties file, or from
 * built-in text, into static fields that the static getters read. One instance is created on the
 * first getInstance call, and its constructor picks the source, parses it and copies the values
 * into the shared statics. In bare stand-alone mode, or when the file is missing, the built-in
 * text is used instead of the file. resetInstance clears the cached instance, so the next
 * getInstance builds a new one and overwrites the statics again.
 */
package oz.framework.ws;

import com.ralreto.log4oz.OZLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;

import oz.Helper;
import oz.framework.log.OZLogManager;
import oz.server.OZServer;
import oz.server.ResourceManagerException;
import oz.util.SortProperties;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * Holds the global switches of the web service sub-system.
 * This class says global configuration matter.
 */
public class WebServiceManager {

  private static final OZLog LOG = OZLogManager
      .getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".WebServiceManager");

  /** configuration file full path */
  private String configPath = null;

  /**
   * Shared by every instance and read by the static getters; they stay true until a configuration
   * is applied.
   */
  private static boolean ozServerEnabled = true;
  private static boolean webServiceEnabled = true;
  private static boolean dataServiceDefaultEnabled = true;

  private static WebServiceManager instance;

  /**
   * WebService sub-system manage configuration files
   * 
   * @param configPath
   *          String - a full path of the web service configuration properties
   *          file
   * @throws ResourceManagerException
   */
  public static synchronized WebServiceManager getInstance(final String configPath) throws ResourceManagerException {
    // Later calls return the cached instance and ignore their configPath argument.
    if (instance == null) {
      instance = new WebServiceManager(configPath);
    }
    return instance;
  }

  private WebServiceManager(final String configPath) throws ResourceManagerException {

    SortProperties cfg = null;

    // In bare stand-alone mode the path is never checked and configPath stays null.
    if (OZServer.isBareStandAlone) {
      cfg = loadDefaultProperties();
    } else {
      final File cfgPath_ = new File(configPath);
      this.configPath = configPath;
      // A missing file is only logged at debug level and is not an error, but a file that exists
      // and cannot be read throws.
      if (!cfgPath_.exists()) {
        LOG.debug("can't find " + configPath);
        cfg = loadDefaultProperties();
      } else {
        cfg = loadPropertiesFile(configPath);
      }
    }

    applyProperties(cfg);
  }

  public void resetInstance() {
    instance = null;
  }

  private void applyProperties(SortProperties props) {

    String data = null;

    // Boolean.valueOf yields true only for "true" in any letter case, so "yes" or "1" switch the
    // feature off; an absent key falls back to "true".
    data = props.getProperty("enable_ozserver", "true");
    try {
      ozServerEnabled = Boolean.valueOf(data);
    } catch (final Exception e) {
      ozServerEnabled = true;
    }

    data = props.getProperty("enable_webservice", "true");
    try {
      webServiceEnabled = Boolean.valueOf(data);
    } catch (final Exception e) {
      webServiceEnabled = true;
    }

    // The built-in text has no dataservice_defaultType key, so this switch stays on unless a file
    // sets it.
    data = props.getProperty("dataservice_defaultType", "true");
    try {
      dataServiceDefaultEnabled = Boolean.valueOf(data);
    } catch (final Exception e) {
      dataServiceDefaultEnabled = true;
    }

    return;
  }

  private SortProperties loadPropertiesFile(final String path_) throws ResourceManagerException {
    SortProperties cfg = null;
    FileInputStream fIn = null;
    String msg = null;

    try {
      System.out.println(" use '" + path_ + "' as log.properites");
      cfg = new SortProperties();
      fIn = new FileInputStream(path_);
      cfg.load(fIn);
    } catch (final IOException ex) {
      final File currPath = new File(".");
      msg = "oz currnet path: " + currPath.getAbsolutePath() + " [File Name : " + path_
          + "] I/O Error. Fail to read this configuration file.";
      // The message carries the absolute working directory, which is where a relative path would
      // be resolved.
      LOG.error(Helper.msg(17001000, msg), ex);
      throw new ResourceManagerException(17001000, "OZSERVICE", msg, ex);
    } finally {
      if (fIn != null) {
        try {
          fIn.close();
        } catch (final IOException e1) {
        }
      }
      fIn = null;
    }
    return cfg;
  }

  private SortProperties loadDefaultProperties() throws ResourceManagerException {
    SortProperties cfg = null;

    try {
      LOG.debug("loading default properties");

      final String defualtProperties = "enable_ozserver=true\n" + "enable_webservice=true";
      cfg = new SortProperties();
      final BufferedReader reader = new BufferedReader(new StringReader(defualtProperties));
      cfg.load(reader);
    } catch (final IOException e) {
      throw new ResourceManagerException(17001000, "OZSERVICE", "fail to read properties");
    }
    return cfg;
  }

  public static boolean isOzServerEnabled() {
    return ozServerEnabled;
  }

  /**
   * WebService can be enabled or disenabled
   * 
   * @return boolean enabled=true, disenabled=false
   */
  public static boolean isWebServiceEnabled() {
    return webServiceEnabled;
  }

  public static boolean isDataServiceDefaultEnabled() {
    return dataServiceDefaultEnabled;
  }

}
