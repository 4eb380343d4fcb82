package oz.framework.cp.client;

import java.net.InetAddress;
import java.util.TimeZone;

/**
 * What an API client tells the server about itself in each request: its address, operating system,
 * time zone and Java version, taken from this machine.
 */
public class OZClientInfo
{
	public String getClientIP()
	{
		try
		{
			return InetAddress.getLocalHost().getHostAddress();
		}
		catch( Exception e )
		{
			// When the local host cannot be resolved, the loopback address is reported.
			return "127.0.0.1";
		}
	}

	public String getClientOS()
	{
		// The OS name and version, joined by a space.
		return System.getProperty( "os.name" ) + " " + System.getProperty( "os.version" );
	}

	public String getTimeZone()
	{
		return TimeZone.getDefault().getID();
	}

	public String getJVMVersion()
	{
		return System.getProperty( "java.version" );
	}
}
