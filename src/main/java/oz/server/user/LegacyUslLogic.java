/*
 * Resolves a USL class name by starting at the report itself and climbing its folder path, looking
 * up the plain path plus _CLIENT or _SERVER, then falling back to OZDefault_CLIENT or
 * OZDefault_SERVER. Both public methods repeat the same walk with a different suffix. This class's
 * parentPath stops before the root, so unlike the category variant no "/" key is ever tried.
 */
package oz.server.user;

import com.ralreto.log4oz.OZLog;

import oz.framework.log.OZLogManager;
import oz.server.ConfigFile;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * Version 2.5 USL logic
 */
public class LegacyUslLogic
	implements UslLogic
{	
	protected static final OZLog logger = OZLogManager.getLogger(
			OZSERVERFRAMEWORKVER.getLogVer() + ".server.USL-Manager");
	
	private ConfigFile config;

	public LegacyUslLogic(ConfigFile config)
	{
		this.config = config;
	}
	
	
	public String getClientUSL2(String reportName, String path)
	{
		String uslName = null;
		
		if (logger.isDebugEnabled())
		{
			logger.debug("getClientUSL(" + path + ", " + reportName + ")");
		}
		
		StringBuffer buf = new StringBuffer();
		// Example: path "/rpt", report "Excutives" gives "/rpt/Excutives/".
		buf.append(path.endsWith("/") ? path : path + "/");
		buf.append(reportName);
		String parentFullFileName = buf.toString();
		
		// The extra slash makes the first parentPath call yield the report path itself, so the
		// report key is tried before its folders. Continuing the example, the keys are
		// /rpt/Excutives_CLIENT and then /rpt_CLIENT; parentPath("/rpt") is null, so the default
		// lookup follows.
		parentFullFileName += "/";
		while (parentFullFileName != null)
		{
			parentFullFileName = parentPath(parentFullFileName);
			
			if (parentFullFileName == null)
			{
				break;
			}
			String aa = parentFullFileName + "_CLIENT";
			String bb = config.getProperty(aa);
			
			if (bb != null)
			{
				uslName = bb;
				return uslName;
			}
			
			continue;
		} // end while

		uslName = config.getProperty("OZDefault_CLIENT");
		
		if (uslName != null)
		{
			logger.info("use OZDefault_CLIENT USL logic: " + uslName);
		}
		return uslName;
	}

	
	public String getServerUSL2(String reportName, String path)
	{
		String uslName = null;
		
		if (logger.isDebugEnabled())
		{
			logger.debug("getServerUSL(" + path + ", " + reportName + ")");
		}
		
		StringBuffer buf = new StringBuffer();
		buf.append(path.endsWith("/") ? path : path + "/");
		buf.append(reportName);
		String parentFullFileName = buf.toString();
		
		parentFullFileName += "/";
		while (parentFullFileName != null)
		{
			parentFullFileName = parentPath(parentFullFileName);
			
			if (parentFullFileName == null)
			{
				break;
			}
			String aa = parentFullFileName + "_SERVER";
			String bb = config.getProperty(aa);
			
			if (bb != null)
			{
				uslName = bb;
				return uslName;
			}
			
			continue;
		} // end while

		uslName = config.getProperty("OZDefault_SERVER");
		
		if (uslName != null)
		{
			logger.info("use OZDefault_SERVER USL logic: " + uslName);
		}
		return uslName;
	}
	
	/**
	 * Returns null once the last slash is at index 0 or absent, so a top-level segment such as
	 * /rpt is the last key tried. A path without a leading slash ends with its first segment, e.g.
	 * rpt.
	 */
	private final String parentPath(String path)
	{
		int first = path.lastIndexOf('/');
		
		if (first > 0)
		{
			return path.substring(0, first);
		}
		else
			return null;
	}
}
