/*
 * Reads a properties file of user-defined resource services, groups keys of the form
 * name.attribute into one UdrResourceService per name, and serializes the resulting table to a
 * data stream. The constructor stores the path, fills the map through loadServices, which reads
 * the file via loadProperties, and then publishes itself as the static instance. loadServices
 * first gathers every attribute, then in a second pass deactivates any active service whose class
 * is empty or cannot be instantiated. getService and writeServices read the map afterwards.
 */
package oz.framework.udr;

import com.ralreto.log4oz.OZLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.log.OZLogManager;
import oz.server.OZServer;
import oz.server.ResourceManagerException;
import oz.util.SortProperties;
import oz.version.OZSERVERFRAMEWORKVER;

/*
 * 사용자에 의해 주입된 Resouce 관리 Manager
 */
public class UdrResourceManager {
	protected static OZLog logger = OZLogManager.getLogger( OZSERVERFRAMEWORKVER.getLogVer() + ".udr");
	
	String configPath;

	private static UdrResourceManager instance = null;
	public void clearInstance() {
		instance = null;
	}
	/**
	 * Maps service name to its UdrResourceService. Only the first dot splits a key, so "a.b.class"
	 * yields service "a" with attribute "b.class", which matches nothing and is ignored.
	 */
	private HashMap services = null;

	public UdrResourceManager( String filename ) throws ResourceManagerException {
		this.configPath = filename;
		
		services = new HashMap();
		
		loadServices();
		
		// Set only after loading succeeds, so a load that throws leaves the previous static
		// instance in place.
		instance = this;
	}
	
	public void loadServices() throws ResourceManagerException {
		SortProperties p = loadProperties();
		
		Vector propertyNames = p.propertyNames();
		
		for( int i=0;i<propertyNames.size(); i++) {
			String key = (String) propertyNames.get(i);
		
			int index;
			
			// keys have the form <serviceName>.<attribute>
			if( (index=key.indexOf(".")) > 0 ) {
				// A key with no dot (index -1) or a leading dot (index 0) fails the test above and
				// creates no service.
				String serviceName = key.substring(0,index);
				
				UdrResourceService s = null;
				Object o = services.get(serviceName);
				
				if( o==null ) {
					s = new UdrResourceService(serviceName);
					services.put(serviceName,s);
				} else {
					s = (UdrResourceService) o;
				}
				
				String value = p.getProperty(key);
				
				if( value != null ) {
					String keyName = key.substring(index+1);
					// Attribute names match in any case. Only the value "true", in any case,
					// enables a service; "yes" or "1" disables it.
					if( keyName.equalsIgnoreCase("active") ) {
						s.active = value.equalsIgnoreCase("true");
						
						if( s.active==false ) {
							logger.debug("Disable "+serviceName+" oz user defined resources service.");
						}
					} else if( keyName.equalsIgnoreCase("class") ) {
						s.className = value;
					} else if( keyName.equalsIgnoreCase("dbaliasname") ) {
						s.dbAliasName = value;
					} else if( keyName.equalsIgnoreCase("props") ) {
						s.properties = value;
					} 
				}
			}
		}

		// This pass runs only after all keys are read, because the class key may come after the
		// active key in property order.
		Iterator it = services.keySet().iterator();
		while( it.hasNext() ) {
			String key = (String) it.next();
			UdrResourceService s = (UdrResourceService) services.get(key);
			
			if( s.active ) {
				if( s.className==null || "".equals(s.className) ) {
					s.active = false;
					logger.debug("oz user defined resources ["+key+"] classname is empty.");
					continue;
				}
				
				boolean b = false;
				
				// an active service is disabled when its class cannot be instantiated
				try {
					Class clz = Class.forName(s.className);
					Object o = clz.newInstance();
					b = true;
				} catch(Exception e) {
					b = false;
					logger.error("oz user defined resources service class loading error : "+e.getMessage(),e);
				}
				
				if( b ) {
					logger.debug("oz user defined resources service class loading : "+s.className);
				} else {
					s.active = false;
				}
			}
		}
	}
	
	public void writeServices( OZDataOutputStream ods ) throws IOException {
		// Writes the count, then for each service its name, active flag, class, alias and props.
		// Order follows HashMap iteration, not file order. An empty map writes just 0.
		if(services.size()>0) {
			ods.writeInt( services.size() );
			
			Iterator it = services.keySet().iterator();
			while( it.hasNext() ) {
				String key = (String) it.next();
				UdrResourceService s = (UdrResourceService) services.get(key);
				
				ods.writeString(key);
				ods.writeBoolean(s.active);
				ods.writeString(s.className);
				ods.writeString(s.dbAliasName);
				ods.writeString(s.properties);
			}
			
		} else {
			ods.writeInt( services.size() );
		}
	}
	
	public UdrResourceService getService( String udrResourceName ) {
		return (UdrResourceService) services.get(udrResourceName);
	}
	public OZLog getLogger() { return logger; }
	
	/**
	 * In bare standalone mode with no file, or when the file is missing, this returns an empty
	 * set, so no services exist. Other read errors are logged and rethrown as
	 * ResourceManagerException with the working directory.
	 */
	private SortProperties loadProperties() throws ResourceManagerException {
		FileInputStream fis = null;	
		SortProperties props = null;

		try {
			props = new SortProperties();
			
			if( OZServer.isBareStandAlone==false || (new java.io.File(configPath)).exists() ) {
				System.out.println(" use '"+configPath+"' as ozudr.properites");
                fis = new FileInputStream(configPath);
                props.load(fis);
            }
			return props;
		} catch (FileNotFoundException e) {
			return props;
		} catch(IOException ioException) {
			File f = new File(".");
			String path = f.getAbsolutePath();
			String msg = "oz currnet path: "+path+" [File Name : "+configPath+"] I/O Error. Fail to read this configuration file.";
			logger.error(msg, ioException);
			throw new ResourceManagerException(10401004, "User Defined Resources Manager", msg, ioException);
		} finally {
			// Close failures are only logged, so they never replace the returned properties or the
			// exception already thrown.
			try {
                if (fis != null) {
                    fis.close();
                }
			} catch(IOException ioException) {
				logger.error("Can't close OZUDRManager configure file");
			}
		}
	}
}
