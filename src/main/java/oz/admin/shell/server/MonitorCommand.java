/*
 * Serves the "version" and "mntr.dn" commands against the server's monitor API. printVersions
 * fetches a Versions record and prints its system and server fields in two labelled blocks.
 * downloadMonitorLog2 saves the monitor log to the file named in the arguments. Connection errors
 * reach execute as OZCPException, which prints only their message. File I/O errors are handled
 * inside the download method.
 */
package oz.admin.shell.server;

import java.io.IOException;
import java.io.PrintStream;

import oz.framework.cp.OZCPException;
import oz.framework.cp.client.OZFrameworkMonitorAPI;
import oz.server.monitor.Versions;

public class MonitorCommand implements CommandHandler
{
	private String        command;
	private PrintStream out = System.out;

	public MonitorCommand(String command)
	{
		this.command = command;
	};
	
	public void execute(CommandArgs args) 
	{
		try
		{
			// The constant comes first in the comparison, so a null command matches neither branch
			// instead of throwing.
			if("version".equalsIgnoreCase(command))
			{
				printVersions(args);
			}
			else if ("mntr.dn".equalsIgnoreCase(command))
			{
				downloadMonitorLog2(args);
			}
		}
		catch(OZCPException e)
		{
			System.out.println(e.getMessage());
		}
	}
	
	/**
	 * Uses the URL form when a URL was given, otherwise IP and port, with the same id and
	 * password.
	 */
	private OZFrameworkMonitorAPI createMonitorApi(CommandArgs args, boolean reconnectEnable) throws OZCPException
	{
		if(args.isUrlSpecified())
		{
			return new OZFrameworkMonitorAPI(args.getUrl(), args.getId(), args.getPassword(), reconnectEnable);
		}
		else
		{
			return new OZFrameworkMonitorAPI(args.getIp(), args.getPort(), args.getId(), args.getPassword(), reconnectEnable);
		}
	}
	
	private void printVersions(CommandArgs args) throws OZCPException
	{
		OZFrameworkMonitorAPI service = createMonitorApi(args, false);
		Versions versions = service.getVersions();
		
		out.println("--  SYSTEM  -----------------------------------------");
		out.println(" OS Name                         : " + versions.osName);
		out.println(" OS Version                      : " + versions.osVersion);
		out.println(" JAVA Vendor                     : " + versions.javaVendor);
		out.println(" JAVA Version                    : " + versions.javaVersion);
		out.println(" Hostname                        : " + versions.hostname);
		// The CPU line is printed only when the count is 1 or more, so a value of 0 or below
		// leaves it out.
		int cpu = versions.cpuCount;
		if(cpu >= 1)
		{
			out.println(" CPU Count                         : " + cpu);
		}
		
		out.println("--  OZ  ---------------------------------------------");
		out.println(" Main Version                    : " + versions.OZServerVersion);
		out.println(" Data Module Streaming Protocol  : " + versions.DMStreaming);
		out.println(" Data Module Release             : " + versions.DMRelease);
		out.println(" OZ Common Protocol              : " + versions.CPProtocol);
		out.println(" OZ Common Protocol Release      : " + versions.CPRelease);
		
		out.println("-----------------------------------------------------");
	}

	private void downloadMonitorLog2(CommandArgs args) throws OZCPException
	{
		try
		{
			// downloadMonitorLog writes the file itself; only its IOException is caught here, and
			// connection errors go up to execute.
			OZFrameworkMonitorAPI monitorApi = createMonitorApi(args, false);
			monitorApi.downloadMonitorLog(args.getFileName());
		}
		catch (IOException e)
		{
			System.out.println("Fail to write downloaded log to file");
			e.printStackTrace();
		}
	}

}
