/*
 * Saves the shell's connection settings to ozashell.properties in the working directory. execute
 * has CommandArgs load the settings, copies them into fields, and then calls saveProperties.
 * saveProperties writes either a url key or ip and port keys, plus id and pwd. Any failure,
 * including a null value rejected by Properties.put, is caught and only its stack trace printed.
 */
package oz.admin.shell.server;

import java.io.FileOutputStream;
import java.util.Properties;

public class ShellPropertiesWriter implements CommandHandler
{
	private boolean useUrl;
	private String  ip;
	private String  url;
	private String  id;
	private String  password;
	private int     port;
	
	public void execute(CommandArgs args) 
	{
		args.loadConnectionSettings();
		
		useUrl = args.isUrlSpecified();
		ip     = args.getIp();
		url    = args.getUrl();
		port   = args.getPort();
		id     = args.getId();
		password   = args.getPassword();
		
		saveProperties();
	}
	
	private final static String ZCA_PROPERTIES_FILE = "ozashell.properties";
	
	private void saveProperties()
    {
        try
        {
			Properties properties = new Properties();
			
			if (useUrl)
			{
				properties.put("url", url);
			}
			else
			{
				properties.put("ip", ip);
				// The port is stored as decimal text, so 8003 becomes "8003".
				properties.put("port", port+"");
			}
			
			properties.put("id",  id);
			properties.put("pwd", password);
			
			String systemPropertiesFile = ZCA_PROPERTIES_FILE;
			
			properties.save(new FileOutputStream(systemPropertiesFile), "");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
