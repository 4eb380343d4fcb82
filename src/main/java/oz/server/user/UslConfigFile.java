/*
 * Holds the USL settings as one shared ConfigFile. getInstance builds it from the first file name
 * it receives and returns that same object until reset clears it. Failures while loading are
 * caught and logged, and handleLoadError is empty, so the manager still starts with whatever
 * properties exist. validateProperties swaps in a new property set. saveFile rewrites the file
 * with the known flags and defaults in fixed sections, followed by every other key.
 */
package oz.server.user;

import com.ralreto.log4oz.OZLog;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

import oz.framework.log.OZLogManager;
import oz.helper.OZProperties;
import oz.server.ResourceManagerException;
import oz.server.ConfigFile;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * USL Manager configuration file.
 */
public class UslConfigFile extends ConfigFile
{	
	private static final OZLog logger = OZLogManager.getLogger(
			OZSERVERFRAMEWORKVER.getLogVer() + ".server.USL-Manager-Configuration");
	
	private static UslConfigFile instance = null;
	private USLManager manager;

	/**
	 * @throws ResourceManagerException
	 */
	private UslConfigFile(String path, USLManager ref) throws ResourceManagerException
	{
		super("USL Manager Configuration", logger);
		
		this.manager = ref;
		try
		{
			// Any exception, not only a missing file, is caught here and reported as not found,
			// leaving the properties as the superclass set them.
			loadFile(path);
		}
		catch (Exception e)
		{
			logger.info("\n USL configuration file '" + path + "' not found");
		}
	}
	
	/**
	 * The arguments are used only on the first call after startup or reset; later calls return the
	 * existing object even when given a different file name.
	 */
	public static UslConfigFile getInstance(String fileName, USLManager userSecurity) throws ResourceManagerException
	{
		if (instance == null)
		{
			instance = new UslConfigFile(fileName, userSecurity);
		}
		return instance;
	}
	
	/**
	 * The next getInstance call reloads from the file name it is given; USLManager.release calls
	 * this as well as dropping its own instance.
	 */
	public static void reset()
	{
		instance = null;
	}


	protected void handleLoadError(Exception e) throws ResourceManagerException 
	{
		// not abort
	}

	
	protected String[] validateProperties(Properties prop, boolean throwException)
			throws ResourceManagerException
	{
		String[] modified = null;
		
		if (logger.isDebugEnabled())
		{
			logger.debug("checkNset(Properties[" + prop.size() + "], " + throwException + ")");
		}

		// Clearing the old object before replacing it empties it for any code still holding that
		// reference, such as a caller of USLManager.getConfiguration. The method always returns
		// null.
		super.properties.clear();
		super.properties = new OZProperties(prop);
		
		return modified;
	}


	protected void saveFile() throws ResourceManagerException
	{
		PrintWriter pw = null;
		
		try
		{
			logger.info("Start save properties...");
			// Opening with append set to false truncates the existing file. PrintWriter does not
			// throw IOException on writes, so the catch below is reached by failures while opening
			// the stream.
			pw = new PrintWriter(new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(super.filePath, false))));
			
			pw.println("###");
			pw.println("###    Last Modified : " + new Date());
			pw.println("###");

			pw.println("## use user security logic apply ");
			pw.println();
			
			if (super.properties.getProperty("UseUserSecurityLogicVer30") != null)
			{
				pw.println("UseUserSecurityLogicVer30=" + super.properties.getProperty("UseUserSecurityLogicVer30"));
			}
			pw.println("##################################################################");
			pw.println("# oz2.5 old version configuration.");
			if (super.properties.getProperty("UseUserSecurityLogic") != null)
			{
				pw.println("UseUserSecurityLogic=" + super.properties.getProperty("UseUserSecurityLogic"));
			}
			pw.println();
			pw.println("#");
			pw.println("# default USL(Server&Client) class name (with package name)");
			pw.println("#");
			pw.println();
			// Missing defaults are written as commented placeholders, so the file still shows the
			// key names.
			if (super.properties.getProperty("OZDefault_SERVER") != null)
			{
				pw.println("OZDefault_SERVER=" + super.properties.getProperty("OZDefault_SERVER"));
			}
			else
			{
				pw.println("#OZDefault_SERVER=USLTestServer");
			}
			
			if (super.properties.getProperty("OZDefault_CLIENT") != null)
			{
				pw.println("OZDefault_CLIENT=" + super.properties.getProperty("OZDefault_CLIENT"));
			}
			else
			{
				pw.println("#OZDefault_CLIENT=USLTestClient");
			}
			pw.println();
			pw.println("#");
			pw.println("# group level USL setting");
			pw.println("#");
			pw.println("#    %GROUP_NAME%_SERVER=%USLServer class name with package%");
			pw.println("#    %GROUP_NAME%_CLIENT=%USLClient class name with package%");
			pw.println("#");
			pw.println("# ex)");
			pw.println("# ");
			pw.println("#    Excutives_SERVER=MyPackage.MyUSLServerClass");
			pw.println("#    Excutives_CLIENT=MyPackage.MyUSLClientClass");
			pw.println("#");
			pw.println();
			
			// Keys come out in whatever order propertyNames yields, so the rewritten file need not
			// keep the earlier order of these entries.
			Enumeration names = super.properties.propertyNames();
			String skipName = "";
			while (names.hasMoreElements())
			{
				skipName = (String)names.nextElement();
				logger.debug(skipName);
				// Keys already written in the fixed sections above are skipped; all other keys,
				// including ver30 category mappings, are written back.
				if (skipName.equals("UseUserSecurityLogicVer30") ||
					skipName.equals("UseUserSecurityLogic") ||
					skipName.equals("OZDefault_SERVER") ||
					skipName.equals("OZDefault_CLIENT"))
				{
					logger.debug("USLManger:: properties: " + skipName);
				}
				else
				{
					pw.println(skipName + "=" + super.properties.getProperty(skipName));
					pw.println();
				}
			}
			pw.println("###    End.");
			pw.flush();
			logger.info("End save properties.");
		}
		catch (IOException e)
		{
			String msg = "[File name : " + super.filePath + "] Can't save configuration file. I/O error occured. But input values were reflected. ";
			logger.error(msg, e);
			throw new ResourceManagerException( 
					40031, "USL Manager", msg, e);
		}
		finally
		{
			try
			{
				// Close errors are ignored so they cannot replace the ResourceManagerException
				// thrown above.
				if (pw != null) pw.close();
			}
			catch (Exception e){}
		}
	}
}
