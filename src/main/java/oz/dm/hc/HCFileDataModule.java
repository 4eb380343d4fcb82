/*
 * Backs a data module's records with a file in the client working directory. The constructor has
 * the file manager create a new file there and opens one FIStream on it, and that stream is handed
 * to data sets as their reader. Each Init…Stream method opens a FOStream on the same file name for
 * the writers, while readers keep going through the shared input stream. When an application's
 * data no longer fits, prepareOutputStream moves to a fresh file and re-points every data set at a
 * new input stream. CleanUp closes both streams and deletes the current file.
 */
package oz.dm.hc;

import java.io.File;
import java.io.IOException;

import oz.client.OZInformation;
import oz.dm.intermediate.IDataModule;
import oz.dm.intermediate.IDataSetGrp;
import oz.dm.stream.FIStream;
import oz.dm.stream.FOStream;

public class HCFileDataModule extends HCAbstractDataModule
{
	//////////////////////////////////////////////////////////////////////////////////
	//                            DATA MEMBERS                                      //
	//////////////////////////////////////////////////////////////////////////////////
	/**
	 * Input Stream
	 */
	private FIStream inputStream = null;

	/**
	 * File Manager
	 */
	private FileManager fileManager = null;

	//////////////////////////////////////////////////////////////////////////////////
	//                            CONSTRUCTORS                                      //
	//////////////////////////////////////////////////////////////////////////////////
	/**
	 * Default Constructor
	 */
	public HCFileDataModule() throws IOException
	{
		// create fileManager instance
		fileManager = new FileManager();

		// set the virtual working directory
		fileManager.SetDirRoot(OZInformation.getWorkingDir());

		if(fileManager == null)
			throw new IOException("out of memory");

		// create the file name
		fileManager.CreateNewFile();

		// create a input stream
		if(inputStream == null)
		{
			// Later rollovers replace this reader, after which refreshInputStreams re-points the
			// data sets at the replacement.
			inputStream = new FIStream(fileManager.GetFileName());
			if(inputStream == null)
				throw new IOException("out of memory");
		}
	}

	//////////////////////////////////////////////////////////////////////////////////
	//                            PRIVATE METHODS                                   //
	//////////////////////////////////////////////////////////////////////////////////

	private void refreshInputStreams( FIStream fis ) throws IOException
	{
		// Walks every data set of every set list so none keeps reading from the input stream that
		// was just closed.
		for(int i = 0; i < hcSetListArray.size(); i++)
		{
			HCSetList hcSetList = (HCSetList)hcSetListArray.elementAt(i);
			for(int idx = 0; idx < hcSetList.GetDataSetCount() ; idx++)
			{
				hcSetList.GetDataSet(idx).SetInputStream(fis);	
			}	
		}
	}

	/**
	 * Opens the output stream, moving to a new file first when the current one
	 * cannot hold the data module.
	 */
	private FOStream prepareOutputStream(IDataModule dm, String dsName, int curDS) throws IOException
	{
		try
		{
			// A null dsName skips the size check, so InitBatchReportStream never rolls over;
			// otherwise the module's size is checked against the current file through
			// CheckValidSize.
			if (dsName != null && !fileManager.CheckValidSize(dm.GetSize()))
			{
				fileManager.CreateFileName(null);
				CreateTmpl(fileManager.GetFileName());

				// The old reader is closed before the new one is opened and handed out.
				inputStream.close();
				inputStream = new FIStream(fileManager.GetFileName());
				if (inputStream == null)
					throw new IOException("out of memory");
				
				refreshInputStreams(inputStream);
			}
		}
		catch(Exception e)
		{
			// Any failure during rollover, including the out-of-memory IOException above, surfaces
			// under this one message.
			throw new IOException("[File]: file not found");
		}
		
		// Opened on whichever file is current after a possible rollover, and also given to the
		// module itself so module-level writes go to the same file.
		FOStream oStream = new FOStream(fileManager.GetFileName());
		if (oStream == null)
			throw new IOException("out of memory");
		dm.SetOutputStream(oStream);
		
		return oStream;
	}
	
	//////////////////////////////////////////////////////////////////////////////////
	//                            PUBLIC METHODS                                   //
	//////////////////////////////////////////////////////////////////////////////////
	public int GetType()
	{

		return 3;
	}
	
	/**
	 * Initialize Stream for Batch Report
	 * @param dm
	 * @throws IOException
	 */
	public void InitBatchReportStream(IDataModule dm) throws IOException
	{
		// A null set name disables rollover, so all batch report data stays in one file.
		FOStream oStream = prepareOutputStream(dm, null, -1);

		HCSetList hcSetList; 
		FIStream fis = null;
		HCAbstractDataSet hcDataSet = null;

		for(int i = 0; i < dm.GetDataSetGrpSize(); i++)
		{
			IDataSetGrp dsGrp = dm.GetDataSetGrp(i);

			// Group i of dm is paired with set list i, so both must list groups in the same order
			// and set list i must hold at least as many data sets as group i.
			hcSetList = (HCSetList)hcSetListArray.elementAt(i);

			for(int idx = 0; idx < dsGrp.GetDataSetSize(); idx++)
			{
				hcDataSet = hcSetList.GetDataSet(idx);	
				hcDataSet.SetInputStream(inputStream);	
				hcDataSet.SetIsSet(true);	
				// All data sets of all groups write through this one output stream.
				dsGrp.GetDataSet(idx).SetOutputStream(oStream);
			}
		}
	}
	
	
	/**
	 * Initialize Stream for Batch Application
	 * @param dm
	 * @throws IOException
	 */
	public void InitBatchApplicationStream(IDataModule dm, String dsName, int curDS) throws IOException
	{
		FOStream oStream = prepareOutputStream(dm, dsName, curDS);
		// Moves to the current end of the file so new data is appended after what was written
		// before.
		oStream.SetPos(oStream.size(), 0);
		
		HCSetList hcSetList;
		FIStream fis = null;
		HCAbstractDataSet hcDataSet = null;
	
		IDataSetGrp dsGrp = dm.GetDataSetGrp(0);

		// Only data set curDS of the set list named dsName gets the shared reader, and only the
		// first data set of dm's first group gets the writer.
		hcSetList = getSetList(dsName);

		hcDataSet = hcSetList.GetDataSet(curDS);			 
		dsGrp.GetDataSet(0).SetOutputStream(oStream);
	
		hcDataSet.SetInputStream(inputStream);
		hcDataSet.SetIsSet(true);	
	}
	
	
	/**
	 * Initialize Stream for RealTime Report
	 * @throws IOException
	 */
	public void InitRTReportStream() throws IOException
	{
		// Fills the inherited iStream and oStream fields; the reader is the shared file input, not
		// a new stream.
		iStream = inputStream;

		oStream = new FOStream(fileManager.GetFileName());
		if (oStream == null)
			throw new IOException("out of memory");
	}
	
	
	/**
	 * Initialize Stream for RealTime Application
	 * @param dsName
	 * @param curDS
	 * @throws IOException
	 */
	public int InitRTApplicationStream(String dsName, int curDS) throws IOException
	{
		// A new writer per call, placed at the end of the file; that offset is returned so the
		// caller knows where this data set's bytes begin, e.g. a 1200-byte file yields 1200.
		FOStream dos = new FOStream(fileManager.GetFileName());
		int pos = dos.size();
		dos.SetPos(pos, 0);
		
		HCRTSetList hcSetList;
		HCRTDataSet hcDataSet;

		hcSetList = (HCRTSetList)getSetList(dsName);
		hcDataSet = (HCRTDataSet)hcSetList.GetDataSetWithoutCheck(curDS);

		hcDataSet.SetInputStream(inputStream);
		hcDataSet.SetOutputStrem(dos);
		hcDataSet.SetIsSet(true);
		
		return pos;
	}
	
	
	public void CleanUp()  throws IOException
	{
		// Only the file currently named by the file manager is closed and deleted.
		String FileName = fileManager.GetFileName();
		try
		{
			File f = new File(FileName);
			// If the file no longer exists, neither stream is closed.
			if (f.exists())
			{
				// close stream
				inputStream.close();
				if (oStream != null)
					oStream.close();

				if (!f.delete())
					throw new IOException("Fail to delete " + FileName);
			}
		}
		catch(SecurityException e)
		{
			// A SecurityException from exists or delete is rethrown as an IOException naming the
			// file.
			throw new IOException("Fail to delete " + FileName + ": " + e.getMessage());
		}
	}
}
