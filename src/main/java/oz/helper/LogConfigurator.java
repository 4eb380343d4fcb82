package oz.helper;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * Logging for the time before the server's log configuration is read: log4j's root logger prints
 * to the console, each line headed by the given name.
 */
public class LogConfigurator {

	public static void configure(String name) {
		Logger root = Logger.getRootLogger();
		// Clearing the appenders first lets a second call replace the console output instead of
		// printing each line twice.
		root.removeAllAppenders();
		root.addAppender(new ConsoleAppender(new PatternLayout(name + " %d{ISO8601} [%t] %-5p %c - %m%n")));
	}
}
