/*
 * Handles the server lifecycle commands. "start" and "local.version" call the server's main method
 * inside this same JVM, while "stop" and "kill" connect to a running server and ask it to stop.
 * Any Throwable, including errors thrown by the in-process start, is caught and only its message
 * is printed.
 */
package oz.admin.shell.server;

import java.io.PrintStream;

import oz.framework.cp.OZCPException;
import oz.framework.cp.client.OZFrameworkMainServiceAPI;
import oz.server.OZServer;

public class ServiceCommand implements CommandHandler
{	
	private String        command;
	
	public ServiceCommand(String command)
	{ 
		this.command = command;
	};
	
	private PrintStream out = System.out;
	
	
	public void execute(CommandArgs args) 
	{			
		try
		{
			if("start".equalsIgnoreCase(command))
			{
				

				System.out.println("Loading OZ Server.....");
				
				// Only the second token is forwarded to the server's main method. For example,
				// "start conf" passes {"conf"}, and any later tokens are dropped.
				String[] tokens = args.args;
				if(tokens.length >= 2)
				{
					OZServer.main(new String[]{tokens[1]});
				}
				else
				{
					OZServer.main(new String[]{});
				}
			}
			else if("local.version".equalsIgnoreCase(command))
			{
				OZServer.main(new String[]{"-version"});
			}
			else if("stop".equalsIgnoreCase(command) || "kill".equalsIgnoreCase(command))
			{
				OZFrameworkMainServiceAPI service = createServiceApi(args, false);
				// "stop" and "kill" send the same request; only the "-force" option changes it.
				// The message is printed after the stop call returns.
				service.stop(args.hasOption("-force"));
				out.println("Trying to stop OZ Server...");
			}
		}
		catch(OZCPException e)
		{
			System.out.println(e.getMessage());
		}
		catch(Throwable e)
		{
			System.out.println(e.getMessage());
		}
	}
	
	private OZFrameworkMainServiceAPI createServiceApi(CommandArgs args, boolean reconnectEnable) throws OZCPException
	{
		if(args.isUrlSpecified())
		{
			return new OZFrameworkMainServiceAPI(args.getUrl(), args.getId(), args.getPassword(), reconnectEnable);
		}
		else
		{
			return new OZFrameworkMainServiceAPI(args.getIp(), args.getPort(), args.getId(), args.getPassword(), reconnectEnable);
		}
	}
}
