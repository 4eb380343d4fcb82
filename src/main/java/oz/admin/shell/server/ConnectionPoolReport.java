/*
 * Prints a status report of the server's connection pools for the "cp.status" command, matched
 * ignoring case. printPoolInfo connects, fetches the pool info list and the pool status list, and
 * prints one block per pool by pairing the two arrays by index. Connection or fetch failures
 * arrive as OZCPException and are reduced to a fixed error line in execute.
 */
package oz.admin.shell.server;

import java.io.PrintStream;

import oz.framework.cp.OZCPException;
import oz.framework.cp.client.OZFrameworkConnectionPoolAPI;
import oz.framework.db.ConnectionPoolInfo;
import oz.framework.db.ConnectionPoolStatus;

public class ConnectionPoolReport implements CommandHandler
{
	private String command;
	
	public ConnectionPoolReport(String command)
	{
		this.command = command;
	}
	
	private PrintStream out = System.out;
	
	
	public void execute(CommandArgs args) 
	{
		try
		{
			if (command.equalsIgnoreCase("cp.status"))
			{
				printPoolInfo(args);
			}
		}
		catch(OZCPException e)
		{
			
			System.out.println("*** ERROR ***");
		}
	}
	
	private OZFrameworkConnectionPoolAPI createPoolApi(CommandArgs args, boolean reconnectEnable) throws OZCPException
	{
		if(args.isUrlSpecified())
		{
			return new OZFrameworkConnectionPoolAPI(args.getUrl(), args.getId(), args.getPassword(), reconnectEnable);
		}
		else
		{
			return new OZFrameworkConnectionPoolAPI(args.getIp(), args.getPort(), args.getId(), args.getPassword(), reconnectEnable);
		}
	}
	
	private void printPoolInfo(CommandArgs args) throws OZCPException
	{
		OZFrameworkConnectionPoolAPI service = createPoolApi(args, false);
		ConnectionPoolInfo[] poolInfos = service.getPoolInfoList();
		
		ConnectionPoolStatus[] poolStatuses = service.getPoolStatusList();
			
		// The count comes from the info array alone, and the status array is read at the same
		// index, so both lists must be in the same order and the status list at least as long.
		int len = poolInfos.length;
		
		// With zero pools only this notice is printed; the loop below then runs no times.
		if(len == 0)
		{
			out.println("There is no Connection Pool");
		}
		
		for(int i=0; i<len; i++)
		{
			ConnectionPoolInfo info = poolInfos[i];
			ConnectionPoolStatus status = poolStatuses[i];
			
			out.println(" -- " + info.getAlias() + " -----------------------------------");
			out.println(" Key                 : "+ info.getKey());
			out.println(" MAX Connection      : "+ info.getMaxConns());
			out.println(" Current Connection  : "+ status.getFreeConnectionCount());
			out.println(" Checked Out         : "+ status.getCheckedOutConnectionCount());
			out.println(" Status              : "+ status.getStatusString());
			
			// The error message is left out only when the status code is exactly 1; any other
			// value prints it.
			if (status.getStatus() != 1)
			{
				out.println(" Error               : "+ status.getErrorMessage());
			}
			
			out.println();
		}
	}
	
}
