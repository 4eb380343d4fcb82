package oz.framework.cp.message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

import oz.framework.cp.OZCPException;
import oz.system2.LicenseBindException;

/**
 * OZOLAP provides service classes which can be used via service framework.
 * A configuration file provides class names of service classes suitable for the
 * requested server type. The server types are:
 * <ol>
 * <li><code>0</code> : cmd/allproducts.cmd</li>
 * <li><code>1</code> : cmd/report.cmd</li>
 * <li><code>2</code> : cmd/application.cmd</li>
 * </ol>
 */
public class OZFrameworkFactory {
  /**
   * Maps fully qualified class names to classes; it is filled by init and read by getClass.
   */
  private static Hashtable serviceClasses = new Hashtable();

  /**
   * Initialize service classes, using a configuration file.
   *
   * @param  serverType defines which configuration file to initialize service classes.
   * @throws LicenseBindException if a configuration file is invalid or prohibits
   *                         loading some service classes.
   */
  public static int init(int serverType) throws LicenseBindException {
    String cmdFile = null;

    if ( serverType == 0 ) {
      cmdFile = "cmd/allproducts.cmd";
    } else if ( serverType == 1) {
      cmdFile = "cmd/report.cmd";
    } else if ( serverType == 2) {
      cmdFile = "cmd/application.cmd";
    } else {
      throw new LicenseBindException(13001001, "Unknown Product [ "+serverType+" ]");
    }

    BufferedReader reader  = null;
    String serviceClassName = null;
    Class cls = null;

    try {
      cls = Class.forName("oz.framework.cp.message.OZFrameworkFactory");
    } catch(ClassNotFoundException cne) {
      throw new LicenseBindException(13001002, "Fail to load cmd resource location.");
    }
    try {
      // The map is cleared before reading, so a failed init leaves only the classes loaded before
      // the failure, not the earlier set.
      serviceClasses.clear();
      // The path is relative to this class's package; a missing file gives a null stream, and the
      // reader then fails with NullPointerException, which is not turned into a LicenseBindException.
      InputStream is = cls.getResourceAsStream(cmdFile);
      reader = new BufferedReader(new InputStreamReader(is));
      while ((serviceClassName = reader.readLine()) != null) {
        serviceClassName = serviceClassName.trim();
        if ( serviceClassName.length() == 0 ) continue;

        // Each line must be a fully qualified class name; the first line that cannot be loaded
        // stops init.
        Class clazz = Class.forName( serviceClassName );
        serviceClasses.put( serviceClassName, clazz );
      }
      return serviceClasses.size();
    } catch(IOException i) {
      throw new LicenseBindException(13001003, "Fail to load cmd resource.");
    } catch(ClassNotFoundException c) {
      throw new LicenseBindException(13001003, "fail to loading [ "+serviceClassName+" ]" );
    } catch(java.lang.NoClassDefFoundError e) {
      throw new LicenseBindException(13001003, "java.lang.NoClassDefFoundError : fail to loading [ "+serviceClassName+" ]"+e.getMessage() );
    } finally {
      if ( reader != null )
        try {reader.close();} catch( IOException ex){}
    }
  }

  /**
   * The lookup key is the full class name as it appears in the cmd file; each call returns a new
   * instance.
   */
  public synchronized static OZCPRequestAbstract getClass(String serviceName) throws OZCPException {

    Class cls = (Class) serviceClasses.get(serviceName);
    if ( cls == null ) {
      throw new OZCPException( 13001004, "Not supported service name." );
    }
    try {
      // A class that is not a request subclass, or has no public no-argument constructor, is
      // reported as 13001005.
      return (OZCPRequestAbstract) cls.newInstance();
    } catch(Exception e) {
      throw new OZCPException( 13001005, "Fail to create service." );
    }
  }

}
