/*
 * Base for a properties-backed configuration file. A subclass constructor calls loadFile, which
 * reads the file into properties and then hands the outcome to handleLoadError. Later,
 * applyProperties validates new values through the subclass and writes properties back to the same
 * path.
 */
package oz.server;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;
import java.util.Properties;

import oz.Helper;
import oz.helper.OZProperties;

public abstract class ConfigFile {

	/**
	 * Static, so each new instance overwrites it for every ConfigFile subclass; save error reports
	 * use it.
	 */
	private static String moduleName;
	protected static OZLog logger;

	protected String filePath;
	
	public OZProperties properties;

	protected ConfigFile(String moduleName, OZLog moduleLogger) {

		ConfigFile.moduleName = moduleName;
		this.properties = new OZProperties();
		logger = moduleLogger;
	}

	/**
	 * Calls handleLoadError with null after a successful load, or with the IOException, so the
	 * subclass decides whether a failure is fatal.
	 */
	protected final void loadFile(String filePath) throws ResourceManagerException {

		this.filePath = filePath;
		IOException ioException = null;
		try {
			this.properties.load(filePath);
		} catch (IOException ioEx) {
			ioException = ioEx;
		}
		this.handleLoadError(ioException);
	}

	public String getProperty(String propertyKey) {
		return this.properties.getProperty(propertyKey);
	}

	public String[] applyProperties(Properties newProperties)
			throws ResourceManagerException {

		if (newProperties == null) {
			String errMsg = "Properties object is null.";
			logger.error(errMsg);
			throw new ResourceManagerException(errMsg);
		}

		// Called with throwException false; the returned array goes back to the caller after
		// saving.
		String[] err = validateProperties(newProperties, false);

		// Writes this.properties, not newProperties itself.
		saveFile();

		return err;
	}
	
	//이정보를 physical file에 반영한다.
	protected void saveFile() throws ResourceManagerException{
		
		try {
			this.properties.store(this.filePath);
		} catch (IOException e) {
			int err_code = 10160001;
			String msg = "[File name : " + this.filePath + "] Can't save configuration file. I/O error occured. But input values were reflected. ";
			logger.error(Helper.msg(err_code, msg), e);
			throw new ResourceManagerException(err_code, moduleName, msg, e);
		}		
	}
	
	
    protected abstract void handleLoadError(Exception ex) throws ResourceManagerException;
    
    protected abstract String[] validateProperties(Properties newProperties, boolean throwException) throws ResourceManagerException;
}
