/*
 * Handles the cache configuration command of the admin shell. execute connects to the server's
 * cache manager through createCacheApi and then dispatches on the command string; only
 * "cache.getcfg" does anything. showCacheConfig fetches the configuration as sorted properties and
 * prints it. On a "y" answer it asks for a file name and saves the properties there. readInput
 * shares one console reader across prompts and ends the whole process on "/q" or on an input
 * error.
 */
package oz.admin.shell.server;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;

import oz.framework.cp.OZCPException;
import oz.framework.cp.client.OZFrameworkCacheAPI;
import oz.util.SortProperties;

public class CacheConfigCommand implements CommandHandler
{
	
	private String        command;

	private CommandArgs      args;
	
	private OZFrameworkCacheAPI api;
	
	public CacheConfigCommand(String command)
	{
		this.command = command;
	};
	
	private PrintStream out = System.out;
	private BufferedReader reader;
	
	
	public void execute(CommandArgs args)
	{
		this.args = args;
		try
		{
			// If connecting fails, the error is reported and the command stops.
			api = createCacheApi(args, false);
		}
		catch(OZCPException e)
		{
			out.println("<ERROR> Can't get Cache manager configuration. :");
			out.println("<ERROR>  "+e.getMessage());
			return;
		}
		
		if(command.equalsIgnoreCase("cache.getcfg"))
		{
			showCacheConfig();
		}
		
	}
	
	/**
	 * Reads the api field set by execute, so it must run only after a successful connect. Fetch
	 * failures and save failures print different messages. Any answer other than y or Y, after
	 * trimming, skips saving.
	 */
	private void showCacheConfig()
	{
		try
		{
			SortProperties configProp = api.getCacheConfiguration();
			
			out.println("-- OZ-Server Cache Manager Configuration --");
			configProp.list(System.out);
			
			String input = readInput("Do you want to save configuration to file?  [Y]es or [N]o : ");
			
			if(input.equalsIgnoreCase("y"))
			{
				String filename = readInput("Enter file name : ");
				
				OutputStream outputStream = new FileOutputStream(filename);
				configProp.save(outputStream, "");
				outputStream.flush();
			}
		}
		catch (OZCPException e)
		{
			out.println("<ERROR> Can't get Cache manager configuration. :");
			out.println("<ERROR>  "+e.getMessage());
		}
		catch (IOException e)
		{
			out.println("<ERROR> Can't save Cache manager configuration. :");
			out.println("<ERROR>  "+e.getMessage());
		}
	}
	
	/**
	 * Prints the prompt, reads one line and returns it trimmed; the reader over System.in is
	 * created on first use and then reused. At end of input readLine returns null, trim throws,
	 * and the catch prints an error and exits with status 1, so callers never get null back.
	 */
	private String readInput(String prompt)
	{
		if (reader == null)
		{
			reader = new BufferedReader(new InputStreamReader(System.in));
		}
		
		String strInput = null;
		try
		{
			out.println(prompt);
			strInput = reader.readLine();
			strInput = strInput.trim();
			
			if (strInput.equalsIgnoreCase("/q"))
			{
				System.exit(0);
			}
		}
		catch (Exception ex)
		{
			out.println("<ERROR> I/O Error occured in inputting.");
			System.exit(1);
		}

		return strInput;
	}
	
	/**
	 * Uses the URL form when a URL was given, otherwise IP and port; the id and password are
	 * passed either way.
	 */
	private OZFrameworkCacheAPI createCacheApi(CommandArgs args, boolean reconnectEnable) throws OZCPException
	{
		if(args.isUrlSpecified())
		{
			return new OZFrameworkCacheAPI(args.getUrl(), args.getId(), args.getPassword(), reconnectEnable);
		}
		else
		{
			return new OZFrameworkCacheAPI(args.getIp(), args.getPort(), args.getId(), args.getPassword(), reconnectEnable);
		}
	}
}
