package oz.dm.hc;

import java.io.IOException;
import java.io.PrintStream;

import oz.dm.OZBindException;
import oz.dm.Sleeper;
import oz.framework.cp.io.OZDataInputStream;

/**
 * Set list whose data sets appear while binding runs; bindingState 2 means binding is complete.
 */
public final class HCRTSetList extends HCSetList
{
	//////////////////////////////////////////////////////////////////////////////////
	//                            DATA MEMBERS                                      //
	//////////////////////////////////////////////////////////////////////////////////
	private int protocolType;

	/**
	 * The Data Set Type
	 */
	public final static int REALTIME_SET_LIST = 0x0010;

	//////////////////////////////////////////////////////////////////////////////////
	//                            CONSTRUCTORS                                      //
	//////////////////////////////////////////////////////////////////////////////////
	/**
	 * Default Constructor
	 */
	public HCRTSetList()
	{
		super();
	}

	/**
	 * Constructor
	 * @param str
	 */
	public HCRTSetList(String str)
	{
		super(str);
	}

	//////////////////////////////////////////////////////////////////////////////////
	//                            PUBLLC METHODS                                    //
	//////////////////////////////////////////////////////////////////////////////////

	public HCSetList CopyFrame()
	{
		// The clone shares the meta object and has no data sets.
		HCSetList myClone = new HCRTSetList();
		myClone.dataSetName = dataSetName;
		myClone.doSign = doSign;
		myClone.protocolName = protocolName;
		myClone.meta = meta;
		return myClone;
	}

	/**
	 * Get Type
	 * @return Data Set List Type
	 */
	public int GetType()
	{
		return REALTIME_SET_LIST;
	}

	/**
	 * Read Header
	 * @param in
	 * @throws IOException
	 */
	public void ReadHeader(OZDataInputStream in) throws IOException
	{
		dataSetName = in.readUTF2();
		protocolName = in.readUTF2();
		masterSetName = in.readUTF2();
		meta.Read(in, protocolName);

		// protocol에 대한 정보를 저장한다.
		if(protocolName.equals("ByteArraySet"))
			protocolType = 1;
		else
			protocolType = 2;

		// Skips a trailing int in the header.
		in.readInt();
	}

	/**
	 * Get Tne Data Set List
	 * @return Array of IDataSet Object
	 */
	public HCAbstractDataSet[] getDataSets() throws IOException
	{
		Sleeper sleeper = new Sleeper();

		while(true)
		{
			if(threadFault == true)
			{
				throw new IOException(exm.getMessage());
			}

			if(bindingState == 2)
			{
				HCAbstractDataSet ids[] =
					new HCAbstractDataSet[dataSetList.size()];

				if(ids == null)
					throw new IOException("out of memory");

				dataSetList.copyInto(ids);

				return ids;
			}
			else
				sleeper.Sleep();
		}
	}
	

	/**
	 * Get Dataset with no Check
	 * @param idx
	 * @return Data Set
	 */
	public HCAbstractDataSet GetDataSetWithoutCheck( int idx )
	{
		// Returns null for an out-of-range index instead of waiting.
		if(idx < 0 || dataSetList.size() < idx + 1)
		{
			return (HCAbstractDataSet) null;
		}
		else
		{
			return (HCAbstractDataSet)dataSetList.elementAt(idx);
		}
	}

	/**
	 * Get Data Set
	 * @param idx
	 * @return Data Set
	 */
	public HCAbstractDataSet GetDataSet(int idx)
	{
		if(idx < 0 )
			return (HCAbstractDataSet)null;

		if ( dataSetListSize() > idx )
		{
			HCAbstractDataSet ds = (HCAbstractDataSet)dataSetList.elementAt(idx);
			
			Sleeper hwsleeper = new Sleeper();
			// Waits until the data set's streams are set, so callers never get a data set with no
			// stream.
			while( ds.GetIsSet() == false)
				hwsleeper.Sleep();
								
			return ds;
		}
		else  
		{
			// Waits for the index to appear until binding completes; returns null on a thread
			// fault or if it never appears.
			Sleeper sleeper = new Sleeper();
			do {				
				sleeper.Sleep();
				
				if( threadFault == true )
					return (HCAbstractDataSet)null;		

				if ( dataSetListSize() > idx )
				{
					HCAbstractDataSet ds = (HCAbstractDataSet)dataSetList.elementAt(idx);
					
					Sleeper hwsleeper = new Sleeper();
					while( ds.GetIsSet() == false)
						hwsleeper.Sleep();
					
					return ds;
				}
			}while( bindingState != 2 );
			if ( dataSetListSize() <= idx ) // if no index that you need
				return (HCAbstractDataSet)null;
			else
				return (HCAbstractDataSet)dataSetList.elementAt(idx);
		}
	}

	/**
	 * Whether the index lies past the last data set once binding is complete.
	 * 
	 * @param idx
	 * @return
	 */
	private synchronized boolean isIndexPastEnd(int idx)
	{
		int size = dataSetListSize();

		// Uses idx > size, so idx == size still counts as in range, and next then returns true for
		// one index past the last data set.
		if(bindingState == 2
			&& idx > size)
			return true;

		return false;
	}

	/**
	 * Get Count of Data Set List
	 * @return Data Set Count
	 */
	public int GetDataSetCount() throws IOException
	{
		Sleeper sleeper = new Sleeper();

		while(true)
		{
			if(threadFault == true)
			{
				throw new IOException(exm.getMessage());
			}

			if(bindingState == 2)
				return dataSetList.size();
			else
				sleeper.Sleep();
		}
	}

	/**
	 * Initialize the Cursor
	 */
	public void init()
	{
		setListIndex = -1;
	}

	/**
	 * Move Cursor Forward 1 Row
	 */
	public boolean next()
	{
		setListIndex++;

		if(bindingState == 0)
			return false;

		// stop once the index is past the end after binding completes
		if(isIndexPastEnd(setListIndex))
			return false;

		return true;
	}

	/**
	 * Print Data Set List Info
	 * @param ps The Output Stream
	 */
	public void PrintInfo(PrintStream ps) throws OZBindException
	{
		int idx = 0;
		HCAbstractDataSet dataSet = null;

		init();
		while(next() == true)
		{
			// GetDataSet returns null past the last data set, which ends the loop.
			if((dataSet = GetDataSet(idx++)) == null)
				break;

			ps.println(
				"**************************************************************************");
			ps.print("  ");
			ps.print(dataSetName);
			ps.print(" ");
			ps.print(idx - 1);
			ps.print("  [Total Row Count : ");
			ps.print(dataSet.getRowCount());
			ps.print("] [Signed : ");
			ps.print(doSign);
			ps.print("] [Protocol : ");
			ps.print(protocolName);
			ps.println("]");
			ps.println(
				"**************************************************************************");

			dataSet.PrintInfo(ps);
		}
	}
}
