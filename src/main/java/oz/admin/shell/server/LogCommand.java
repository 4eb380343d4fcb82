/*
 * Runs the log commands. "log.getcfg" prints the server's log configuration text, "log.dn"
 * downloads the log to the file named in the arguments, and "log.realtime" hands off to the log
 * API's realtime stream. Each path builds its own connection through createLogApi. Connection
 * failures reach execute as OZCPException. I/O failures during download or streaming are reported
 * inside the method that hit them.
 */
package oz.admin.shell.server;

import java.io.IOException;
import java.io.PrintStream;

import oz.framework.cp.OZCPException;
import oz.framework.cp.client.OZFrameworkLogAPI;

public class LogCommand implements CommandHandler
{
	
	private String        command;
	
	public LogCommand(String command)
	{
		this.command = command;
	};
	
	private PrintStream out = System.out;
	
	
	public void execute(CommandArgs args) 
	{		
		try
		{
			if(command.equalsIgnoreCase("log.getcfg"))
			{
				printConfigure(args);
			}
			else if(command.equalsIgnoreCase("log.dn"))
			{
				downloadLog2(args);
			}
			else if(command.equalsIgnoreCase("log.realtime"))
			{
				streamRealtimeLog(args);
			}
		}
		catch(OZCPException e)
		{
			System.out.println("Fail to stop oz server. ");
			System.out.println(e.getMessage());
		}
	}
	
	/**
	 * Uses the URL form when a URL was given, otherwise IP and port; the id and password are
	 * passed in both cases.
	 */
	private OZFrameworkLogAPI createLogApi(CommandArgs args, boolean reconnectEnable) throws OZCPException
	{
		if(args.isUrlSpecified())
		{
			return new OZFrameworkLogAPI(args.getUrl(), args.getId(), args.getPassword(), reconnectEnable);
		}
		else
		{
			return new OZFrameworkLogAPI(args.getIp(), args.getPort(), args.getId(), args.getPassword(), reconnectEnable);
		}
	}
	
	private void printConfigure(CommandArgs args) throws OZCPException
	{
		OZFrameworkLogAPI logApi = createLogApi(args, false);
		
		String configure = logApi.getConfigure();
		out.println(configure);
	}
	
	/**
	 * Writing the local file is done by downloadLog itself; only its IOException is handled here,
	 * and OZCPException goes up to execute.
	 */
	private void downloadLog2(CommandArgs args) throws OZCPException
	{
		try
		{
			OZFrameworkLogAPI logApi = createLogApi(args, false);
			logApi.downloadLog(args.getFileName());
		}
		catch (IOException e)
		{
			System.out.println("Fail to write downloaded log to file");
			e.printStackTrace();
		}
	}
	
	private void streamRealtimeLog(CommandArgs args) throws OZCPException
	{
		try
		{
			OZFrameworkLogAPI logApi = createLogApi(args, false);
			logApi.realtimeLog();
		}
		catch (IOException e)
		{
			System.out.println("Fail to write realtime log data");
			e.printStackTrace();
		}
	}
}
