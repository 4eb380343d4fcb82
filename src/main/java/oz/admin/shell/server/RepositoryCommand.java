/*
 * Works with the server's repository for two commands: "repository.getcfg" lists the repository
 * configuration and can save it to a file, and "repository.dn" downloads one item to a local file.
 * execute connects once and stores the API in a field that both actions then use, so they must run
 * only after that connect succeeds. All prompts go through readInput, which shares one console
 * reader and can end the process. This connection also passes the saved-login flag from the
 * arguments.
 */
package oz.admin.shell.server;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;

import oz.framework.cp.OZCPException;
import oz.framework.cp.client.OZFrameworkRepositoryAPI;
import oz.util.SortProperties;

public class RepositoryCommand implements CommandHandler
{
	
	private String        command;
	
	public RepositoryCommand(String command)
	{
		this.command = command;
	};
	
	private PrintStream out = System.out;
	private CommandArgs      args;
	private BufferedReader reader;
	
	private OZFrameworkRepositoryAPI api;
	
	
	public void execute(CommandArgs args) 
	{
		this.args = args;
		
		try
		{
			// A failed connection reports the error and ends the command.
			this.api = createRepositoryApi(args, false);
		}
		catch(OZCPException e)
		{
			out.println("<ERROR> Can't get Repository manager configuration. :");
			out.println("<ERROR>  "+e.getMessage());
			return;
		}
		
		if(command.equalsIgnoreCase("repository.getcfg"))
		{
			printRepositoryConfig();
		}
		else if(command.equalsIgnoreCase("repository.dn"))
		{
			downloadItem();
		}
	}
	
	
	/**
	 * A fetch failure and a save failure print different messages. Only a trimmed "y" or "Y" leads
	 * on to the file-name prompt.
	 */
	private void printRepositoryConfig()
	{
		try
		{
			SortProperties conf = this.api.getRepositoryConfig();
			
			out.println("-- OZ-Server Repository Manager Configuration --");
			conf.list(out);
			
			String input = readInput("Do you want to save configuration to file?  [Y]es or [N]o : ");
			
			if(input.equalsIgnoreCase("y"))
			{
				String filename = readInput("Enter file name : ");
				
				OutputStream outputStream = new FileOutputStream(filename);
				conf.save(outputStream, "");
				outputStream.flush();
			}
		}
		catch (OZCPException e)
		{
			out.println("<ERROR> Can't get Repository manager configuration. :");
			out.println("<ERROR>  "+e.getMessage());
		}
		catch (IOException e)
		{
			out.println("<ERROR> Can't save Repository manager configuration. :");
			out.println("<ERROR>  "+e.getMessage());
		}
	}
	
	
	/**
	 * Asks in turn for the category, the type letter, the item name and the target file name. It
	 * then fetches the item as a stream and copies it into the local file in 1024-byte chunks.
	 */
	private void downloadItem()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("TYPE : OZ[R], OD[I], SD[M], OZ[D], OZ[C], OZ[A], OZ[F], OZ[S],\n");
		buffer.append("       PR[J], IM[G], BM[P], [E]tc\n");
		buffer.append("Enter Item Type : ");
		
		String category = readInput("Enter Category name : ");
		String type = readInput(buffer.toString());
		
		// repository item type code for the entered type letter
		int itemType = 0;
		
		// Letters are compared ignoring case. A letter not in this list leaves itemType at 0, and
		// that value is still sent with the request.
		if(type.equalsIgnoreCase("r")) itemType = 20001;
		else if(type.equalsIgnoreCase("i")) itemType = 10000;
		else if(type.equalsIgnoreCase("m")) itemType = 20002;
		else if(type.equalsIgnoreCase("d")) itemType = 20004;
		else if(type.equalsIgnoreCase("c")) itemType = 20002;
		else if(type.equalsIgnoreCase("a")) itemType = 20000;
		else if(type.equalsIgnoreCase("f")) itemType = 20003;
		else if(type.equalsIgnoreCase("s")) itemType = 20004;
		else if(type.equalsIgnoreCase("j")) itemType = 20000;
		else if(type.equalsIgnoreCase("g")) itemType = 30001;
		else if(type.equalsIgnoreCase("p")) itemType = 30002;
		else if(type.equalsIgnoreCase("e")) itemType = 40000;
		
		FileOutputStream fileOut = null;
		InputStream in = null;
		String itemName = readInput("Enter Item name : ");
		String fileName = readInput("Enter file name to save as : (Enter:Working folder/item name)");
		
		try
		{
			in = api.getDirectItem(itemName, itemType, category);
			
			// readInput trims its result, so a blank answer arrives as "" and the item is saved
			// under its own name in the working directory.
			if(fileName == null || fileName.equals(""))
			{
				fileOut = new FileOutputStream(itemName);
			}
			else
			{
				fileOut = new FileOutputStream(fileName);
			}
			
			byte[] b = new byte[1024];
			int len = 0;
			
			
			// read returns -1 only at end of stream, which ends the loop; a zero-length read
			// writes nothing. Example: a 2500-byte item is written as 1024, 1024 and 452 bytes.
			while( (len = in.read(b)) >=0 )
			{
				fileOut.write(b, 0, len);
			}
			
			fileOut.flush();
			fileOut.close();
		}
		catch(IOException e)
		{
			out.println("<ERROR> Can't down load a file");
			out.println("<ERROR>  "+e.getMessage());
		} 
		catch (OZCPException e)
		{
			out.println("<ERROR> Can't get file from repository ");
			out.println("<ERROR>  "+e.getMessage());
		}finally {
			// Runs on every path, so the stream from the server is closed even when fetching or
			// writing failed; errors while closing are ignored.
			try {
				if(fileOut != null) fileOut.close();
				if(in != null) in.close();
			} catch (IOException e) { }
		}
	}
	
	/**
	 * Prints the prompt and returns the trimmed line, creating the shared reader on first use. It
	 * exits with status 0 on "/q", and with status 1 on a read error or end of input.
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
	 * Passes isSavedLoginUsed as an extra constructor argument in both the URL form and the IP and
	 * port form.
	 */
	private OZFrameworkRepositoryAPI createRepositoryApi(CommandArgs args, boolean reconnectEnable) throws OZCPException
	{
		if(args.isUrlSpecified())
		{
			return new OZFrameworkRepositoryAPI(args.getUrl(), args.getId(), args.getPassword(), reconnectEnable, args.isSavedLoginUsed());
		}
		else
		{
			return new OZFrameworkRepositoryAPI(args.getIp(), args.getPort(), args.getId(), args.getPassword(), reconnectEnable, args.isSavedLoginUsed());
		}
	}
}
