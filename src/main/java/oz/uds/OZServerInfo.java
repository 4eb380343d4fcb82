/*
 * Gives a component named server info values, listed by getInfoNames and fetched by key. It also
 * offers logging at five levels, fatal, error, warn, info and debug, each with an optional
 * Throwable.
 */
package oz.uds;

import java.util.Vector;

public interface OZServerInfo 
{
	public Vector getInfoNames();
	public Object getInfo(String key);
	
	public void fatal(Object message);
	public void fatal(Object message, Throwable t);
	public void error(Object message);
	public void error(Object message, Throwable t);
	public void warn(Object message);
	public void warn(Object message, Throwable t);
	public void info(Object message);
	public void info(Object message, Throwable t);
	public void debug(Object message);
	public void debug(Object message, Throwable t);

}
