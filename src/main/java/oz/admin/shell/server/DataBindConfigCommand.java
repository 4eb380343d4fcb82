/*
 * Shows the data-bind manager's configuration for "databind.getcfg". printDataBindConfig connects,
 * fetches the configuration as sorted properties and lists it between blank lines. It then offers
 * to save the configuration to a file named at the prompt. A fetch failure is reported and then
 * rethrown, so execute prints its own two lines as well; a save failure is reported once. The
 * output file is closed in the finally block whether or not saving succeeded.
 */
package oz.admin.shell.server;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import oz.framework.cp.OZCPException;
import oz.framework.cp.client.OZFrameworkDataBindAPI;
import oz.util.SortProperties;

public class DataBindConfigCommand implements CommandHandler
{
	
	private String command;

	
	public DataBindConfigCommand(String command)
	{
		this.command = command;
	};

	public void execute(CommandArgs args) 
	{
		
		try
		{
			if(command.equalsIgnoreCase("databind.getcfg"))
			{
				printDataBindConfig(args);
			}
		}
		catch(OZCPException e)
		{
			System.out.println("Fail to stop oz server. ");
			System.out.println(e.getMessage());
		}
	}
	
	/**
	 * The connect happens inside the try, so a failed connect also prints the "Can't get" lines
	 * before being rethrown to execute.
	 */
	private void printDataBindConfig(CommandArgs args) throws OZCPException
	{
		FileOutputStream fos = null;
		try
		{
			OZFrameworkDataBindAPI api = createDataBindApi(args, false);
			
			SortProperties dataBindConfig = api.getDataBindConfigration();
			System.out.println();
			System.out.println("-- OZ-Server DataBind Manager Configuration --");
			dataBindConfig.list(System.out);
			System.out.println();
			
			String input = readInput("Do you want to save configuration to file?  [Y]es or [N]o : ");
			
			if(input.equalsIgnoreCase("y"))
			{
				String filename = readInput("Enter file name : ");
				
				fos = new FileOutputStream(filename);
				dataBindConfig.save(fos, "");
				fos.flush();
			}
		}
		catch (OZCPException e)
		{
			System.out.println("<ERROR> Can't get DataBind manager configuration. :");
			System.out.println("<ERROR>  "+e.getMessage());
			throw e;
		}
		catch (IOException e)
		{
			System.out.println("<ERROR> Can't save DataBind manager configuration. :");
			System.out.println("<ERROR>  "+e.getMessage());
		}
		finally
		{
			// fos stays null unless the user answered y and the file was opened, so in every other
			// case there is nothing to close. A failure while closing only prints a stack trace.
			if(fos != null)
			{
				try
				{
					fos.close();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	private OZFrameworkDataBindAPI createDataBindApi(CommandArgs args, boolean reconnectEnable) throws OZCPException
	{
		if(args.isUrlSpecified())
		{
			return new OZFrameworkDataBindAPI(args.getUrl(), args.getId(), args.getPassword(), reconnectEnable);
		}
		else
		{
			return new OZFrameworkDataBindAPI(args.getIp(), args.getPort(), args.getId(), args.getPassword(), reconnectEnable);
		}
	}
	
	/**
	 * Builds a new reader over System.in on every call and returns the trimmed line. It exits with
	 * status 0 on "/q", and with status 1 when reading fails or input has ended, because a null
	 * line makes trim throw.
	 */
	private String readInput(String prompt)
	{
		BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
		
		
		String strInput = null;
		try
		{
			System.out.println(prompt);
			strInput = reader.readLine();
			strInput = strInput.trim();
			
			if (strInput.equalsIgnoreCase("/q"))
			{
				System.exit(0);
			}
		}
		catch (Exception ex)
		{
			System.out.println("<ERROR> I/O Error occured in inputting.");
			System.exit(1);
		}

		return strInput;
	}
}
