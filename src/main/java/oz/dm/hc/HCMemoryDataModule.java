/*
 * Backs a data module's records with in-memory buffers instead of a file. Each Init…Stream method
 * builds a PIStream and wraps it in a DIStream for readers, then builds a POStream on that same
 * PIStream object and wraps it in a DOStream for writers, so both sides of each pairing share one
 * buffer object. The buffer size comes from the inherited bodySize for batch reports and from the
 * target data set's raw data size for batch applications, and is 4096 for both real-time paths.
 */
package oz.dm.hc;

import java.io.IOException;

import oz.dm.intermediate.IDataModule;
import oz.dm.intermediate.IDataSet;
import oz.dm.intermediate.IDataSetGrp;
import oz.dm.stream.DIStream;
import oz.dm.stream.DOStream;
import oz.dm.stream.PIStream;
import oz.dm.stream.POStream;

public class HCMemoryDataModule extends HCAbstractDataModule
{

	//////////////////////////////////////////////////////////////////////////////////
	//                            PUBLIC METHODS                                   //
	//////////////////////////////////////////////////////////////////////////////////
	public int GetType()
	{

		// The file-backed module returns 3 here.
		return 2;
	}
	
	
	/**
	 * Initialize Stream for Batch Report
	 * @param dm
	 * @throws IOException
	 */
	public void InitBatchReportStream(IDataModule dm) throws IOException
	{
		PIStream pis = new PIStream(bodySize);
		
		if (pis == null)
			throw new IOException("out of memory");

		DIStream dis = new DIStream(pis);
		
		if (dis == null)
			throw new IOException("out of memory");

		HCSetList hcSetList; 
		HCAbstractDataSet hcDataSet = null;

		// Unlike the file module, readers are assigned by walking hcSetListArray itself, so every
		// data set of every set list gets the one DIStream whatever dm's groups hold.
		for(int i = 0; i < hcSetListArray.size(); i++)
		{
			hcSetList = (HCSetList)hcSetListArray.elementAt(i);

			for(int idx = 0; idx < hcSetList.GetDataSetCount() ; idx++)
			{
				hcDataSet = hcSetList.GetDataSet(idx);	
				hcDataSet.SetInputStream(dis);	
				hcDataSet.SetIsSet(true);	            
			}	
			
		}

		POStream pos = new POStream(pis);
		
		if (pos == null)
			throw new IOException("out of memory");
			
		DOStream dos = new DOStream(pos);
		
		if (dos == null)
			throw new IOException("out of memory");
		
		// The module and every data set of every group of dm share the one DOStream.
		dm.SetOutputStream(dos);
		
		for(int i = 0; i < dm.GetDataSetGrpSize(); i++)
		{
			IDataSetGrp dsGrp = dm.GetDataSetGrp(i);

			for(int idx = 0; idx < dsGrp.GetDataSetSize(); idx++)
				dsGrp.GetDataSet(idx).SetOutputStream(dos);	            
		}
	}


	/**
	 * Initialize Stream for Batch Application
	 * @param dm
	 * @throws IOException
	 */
	public void InitBatchApplicationStream(IDataModule dm, String dsName, int curDS) throws IOException
	{
		HCSetList hcSetList;
		HCAbstractDataSet hcDataSet;
		
		IDataSetGrp dsGrp = dm.GetDataSetGrp(0);
		hcSetList = getSetList(dsName);
		hcDataSet = hcSetList.GetDataSet(curDS);			 
	
		// Sized to the raw data the chosen data set already holds.
		PIStream pis = new PIStream(hcDataSet.GetRawDataSize());
		
		if (pis == null)
			throw new IOException("out of memory");

		DIStream dis = new DIStream(pis);

		if (dis == null)
			throw new IOException("out of memory");

		// The data set is closed before its input is swapped for the new buffer's reader.
		hcDataSet.Close();
		hcDataSet.SetInputStream(dis);
		hcDataSet.SetIsSet(true);	
	            
		IDataSet dataSet = dsGrp.GetDataSet(0);
		POStream pos = new POStream(pis);
			
		if (pos == null)
			throw new IOException("out of memory");
				
		DOStream dos = new DOStream(pos);
	
		if (dos == null)
			throw new IOException("out of memory");
	
		// Only the first data set of dm's first group gets the writer.
		dataSet.SetOutputStream(dos);
	}
	
	
	/**
	 * Initialize Stream for RealTime Report
	 * @throws IOException
	 */
	public void InitRTReportStream() throws IOException
	{
		PIStream pis = new PIStream(4096);
		
		if (pis == null)
			throw new IOException("out of memory");

		// Fills the inherited iStream and oStream fields instead of handing streams to data sets.
		iStream = new DIStream(pis);
		if (iStream == null)
			throw new IOException("out of memory");

		POStream pos = new POStream(pis);
		
		if (pos == null)
			throw new IOException("out of memory");
			
		oStream = new DOStream(pos);
				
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
		HCRTSetList hcSetList;
		HCRTDataSet hcDataSet;
		
		PIStream pis = new PIStream(4096);
		
		if (pis == null)
			throw new IOException("out of memory");
			
		DIStream dis = new DIStream(pis);

		if (dis == null)
			throw new IOException("out of memory");
	            
		POStream pos = new POStream(pis);
				
		if (pos == null)
			throw new IOException("out of memory");
				
		DOStream dos = new DOStream(pos);
				
		if (dos == null)
			throw new IOException("out of memory");

		hcSetList = (HCRTSetList)getSetList(dsName);
		hcDataSet = (HCRTDataSet)hcSetList.GetDataSetWithoutCheck(curDS);
			
		hcDataSet.SetInputStream(dis);
		hcDataSet.SetOutputStrem(dos);
		hcDataSet.SetIsSet(true);
            
		// Always 0, since each call gets a new empty buffer; the file module instead returns the
		// file offset where writing begins.
		return 0;
	}
	
}
