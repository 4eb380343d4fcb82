/*
 * Holds a real-time data set whose records keep arriving while it is read. A producer writes bytes
 * through WriteToOutputStream, registers each record's position and length with SetRecordInfo, and
 * finally calls SetComplete. Readers meanwhile call next, move, EOF, getRowCount or IsContainData,
 * which poll with a Sleeper until the records they need are registered or the set is complete.
 * Each row is read by seeking the input stream to its record and letting every data field read its
 * value in turn.
 */
package oz.dm.hc;

import java.io.IOException;

import oz.dm.OZBindException;
import oz.dm.Sleeper;
import oz.dm.intermediate.RecordInfo;
import oz.dm.stream.DMOutputStream;
import oz.dm.util.OZLinkedList;
import oz.framework.policy.PolicyExceptionFactory;

public class HCRTDataSet extends HCAbstractDataSet
{
	// count of records added so far
	private int addedRecordCount = 0;
	
	/**
	 * Sets the stream used by WriteToOutputStream and closed by SetComplete; the data modules call
	 * this right after creating the writer.
	 */
	public void SetOutputStrem(DMOutputStream oStream) 
	{
		this.oStream = oStream;		
	}

	/**
	 * 레코드 정보 설정
	 */
	public void SetRecordInfo( int pos, int len)
	{
		// Marks the set as holding data, which releases callers waiting in IsContainData.
		isContainData = true;
		
		RecordInfo rInfo = new RecordInfo();
		rInfo.SetInfo(len, pos);
		
		if(recordInfo == null)
			recordInfo = new OZLinkedList( );
					
		recordInfo.addLast(rInfo);
		
		// Counts records while loading, since rowCount is only filled in by SetComplete; EOF
		// relies on this count before completion.
		addedRecordCount++;
	}

	////////////////////////////////////////////////////////////////////////////////////
	//                             DATA MEMBERS                                       //
	////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Output Data Stream
	 */
	protected DMOutputStream oStream = null;

	/**
	 * Flag for Existence of Data
	 */
	protected boolean isContainData = false;

	/**
	 * Constructor
	 */
	public HCRTDataSet()
	{
		recordInfo = new OZLinkedList();
	}

	/**
	 * Get Total Record Count
	 * @return Row Count
	 */
	public int getRowCount()
	{
		// Blocks until SetComplete has run, since rowCount is only set there.
		Sleeper sleeper = new Sleeper();

		do
		{
			sleeper.Sleep();
		}
		while(isComplete == false);

		return rowCount;
	}

	/**
	 * Move Cursor to "row" from beginning
	 * @param row
	 * @throws OZBindException
	 */
	public void move(int row) throws OZBindException
	{

		// Rows are 1-based; 0 or a negative row leaves the cursor untouched.
		if(row <= 0)
			return;

		Sleeper sleeper = new Sleeper();

		// rowCount only changes in SetComplete, so this waits for completion; if the set then
		// holds fewer than row records, the cursor stays where it was.
		while(rowCount < row)
		{
			if(isComplete && recordInfo.size() < row)
				return;
			sleeper.Sleep();
		}
		// Reads index row-1 and leaves the cursor one past it: move(3) reads the third record and
		// sets the index to 3, so the next call to next reads the fourth.
		currentRowIndex = row - 1;

		readCurrentRow();

		currentRowIndex = row;
	}

	/**
	 * <p>
	 * @throws IOException
	 */
	public void SetComplete( boolean b ) throws IOException
	{
		// Completion is set regardless of b; b only decides whether the output stream is closed.
		isComplete = true;
		rowCount = ( recordInfo == null ) ? 0 : recordInfo.size();

		if(!b)
			return;

		if( oStream != null )
			oStream.close();
	}

	/**
	 * Read Current Row (only when real-time binding)
	 * @throws OZBindException
	 */
	private void readCurrentRow() throws OZBindException
	{
		RecordInfo rInfo;

		BasicField[] fields = meta.GetDataFields();
		int fsize = fields.length;

		try
		{
			// thread fault check
			while(GetThreadFault() == false)
			{
				rInfo = (RecordInfo)recordInfo.get(currentRowIndex);

				int pos = rInfo.GetPos();
				int len = rInfo.GetLength();

				// A record with a negative position or length, or one the input stream cannot seek
				// to yet, is retried after a sleep until it becomes readable or a thread fault is
				// reported.
				if( pos >= 0 && len >= 0 )
				{
					if( iStream.SetPos(pos, len) )
					{
						// Resets the shared sleeper after a successful seek, then reads each data
						// field in array order from that position.
						sleeper.Init();
						// update value
						for(int j = 0; j < fsize; j++)
							fields[j].readValue(iStream);

						return;	
					}
				}

				sleeper.Sleep();
			}

			// Reached only when a thread fault is reported before the record became readable.
			throw PolicyExceptionFactory.createBindException(
				10108001,
				getName(),
				"the error occurred in the read agent thread.\n");
		}
		catch(IOException e)
		{
			// I/O failures are reported with the same bind error code, carrying the original
			// message.
			throw PolicyExceptionFactory.createBindException(
				10108001,
				getName(),
				e.getMessage());
		}

	}

	////////////////////////////////////////////////////////////////////////////////////
	//                             PUBLIC METHODS                                     //
	////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Write Out Data to the Output Stream
	 */
	public void WriteToOutputStream(byte b[], int pos, int len)
		throws IOException
	{
		// Flushed after every write rather than batched.
		oStream.write(b, pos, len);
		oStream.flush();
	}

	/**
	 * Move Cursor to the 1st Row
	 */
	public void first()
	{
		// Only resets the index; no row is read until next is called.
		currentRowIndex = 0;
	}

	public final boolean EOF()
	{
		if(!isComplete) // real time
		{
			// While loading, the cursor is at the end once it has caught up with addedRecordCount;
			// it then polls until a new record arrives (not EOF), the set completes (compare with
			// the final rowCount), or a thread fault occurs (EOF).
			if(addedRecordCount <= currentRowIndex)
			{
				Sleeper sleeper = new Sleeper();
				do
				{
					sleeper.Sleep();
					if( addedRecordCount > currentRowIndex) return false;
					if(isComplete)
						return (currentRowIndex >= rowCount);
				}
				while(!threadFault);
				return true;
			}
			else
				return false;
		}
		else
			return (currentRowIndex >= rowCount);
	}

	/**
	 * Move Cursor Forward 1 Row
	 */
	public boolean next() throws OZBindException
	{

		BasicField[] fields = meta.GetDataFields();

		// Without data fields there is nothing to read, so this also reports no more rows.
		if( EOF() || fields == null)
			return false;

		readCurrentRow();

		currentRowIndex++;

		return true;
	}

	public boolean IsContainData()
	{
		Sleeper sp = new Sleeper();
		// Blocks until a record has been added or the set is complete; a completed empty set
		// returns false.
		while(isComplete == false && isContainData == false )
			sp.Sleep();

		return isContainData;
	}
}
