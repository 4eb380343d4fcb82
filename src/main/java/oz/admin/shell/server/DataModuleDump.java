/*
 * Prints a data module read from a file. printDataModule reads the file named in the arguments
 * into an intermediate module, converts it into an HC module and starts that module's batch report
 * stream. Without "-xml" it prints the module's info to standard output; with that option it
 * prints a not-supported message instead. Bind failures print an error line and a stack trace; I/O
 * failures print only the stack trace.
 */
package oz.admin.shell.server;

import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import oz.dm.OZBindException;
import oz.dm.convert.ConvertI2HC;
import oz.dm.hc.HCDataModule;
import oz.dm.hc.HCDataModuleFactory;
import oz.dm.intermediate.IDataModule;
import oz.dm.intermediate.IDataModuleFactory;

public class DataModuleDump implements CommandHandler
{
	public DataModuleDump()
	{ }
	
	public void execute(CommandArgs args) 
	{
		try
		{
			printDataModule(args);
		}
		catch (OZBindException e)
		{
			System.out.println("*** ERROR *** : Fail to fetch data.");
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	private void printDataModule(CommandArgs args) throws OZBindException, IOException
	{	
		String fileName = args.getFileName();
		IDataModule idm = IDataModuleFactory.GetInstance(1);
		idm.Read(new FileInputStream(fileName));
		
		HCDataModule hc = HCDataModuleFactory.GetInstance(1);
		// The conversion fills hc from idm, so Read must come first; InitBatchReportStream is then
		// given the same idm.
		new ConvertI2HC(idm, hc).Transe();
		hc.InitBatchReportStream(idm);
		
		if (args.hasOption("-xml"))
		{
			new BufferedOutputStream(new FileOutputStream("sdmtest.xml"));
			System.out.println("Printed streaming data module as xml format is not supported in OZ Server 3.0");
		}
		else
		{
			hc.PrintInfo(System.out);
		}
	}
}
