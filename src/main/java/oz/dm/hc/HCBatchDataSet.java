/*
 * Reads rows sequentially from a shared stream. next() decodes the row at currentRowIndex into the
 * data fields and then advances the cursor. A row whose position or length is still negative, or
 * whose position the stream cannot yet seek to, is waited for with the sleeper. Each retry checks
 * the thread-fault flag first, so a failed reader thread surfaces as a bind exception.
 */
package oz.dm.hc;

import java.io.IOException;

import oz.dm.OZBindException;
import oz.dm.intermediate.RecordInfo;
import oz.framework.policy.PolicyExceptionFactory;

/**
 * 
 * <p>Title: HCBatchDataSet</p>
 * <p>Description: class HCBatchDataSet</p>
 */

public class HCBatchDataSet extends HCAbstractDataSet
{

    public HCBatchDataSet()
    {
        // Batch sets report themselves complete from construction.
        isComplete = true;
    }

    /**
     * Loops until the current record can be read, and may wait indefinitely while no fault is set.
     * A thread fault or an IOException becomes a bind exception with code 10108001.
     */
    private void readCurrentRecord() throws OZBindException
    {

        BasicField[] fields = meta.GetDataFields();

        int cnt = fields.length;
        RecordInfo ri;
        int pos;
        int len;
        try
        {
            while (true)
            {
                if (GetThreadFault()) { throw (PolicyExceptionFactory
                        .createBindException(
                                10108001,
                                getName(),
                                "the error occurred in the read agent thread.\n")); }

                ri = (RecordInfo) recordInfo.get(currentRowIndex);
                pos = ri.GetPos();
                len = ri.GetLength();
                // Negative values mean the record is not yet filled in, so wait and retry.
                if (pos < 0 || len < 0)
                {
                    sleeper.Sleep();
                    continue;
                }

                if (iStream.SetPos(pos, len))
                {

                    // After a successful seek the sleeper is reset before the fields are decoded.
                    sleeper.Init();

                    for (int i = 0; i < cnt; i++)
                    {
                        fields[i].readValue(iStream);
                    }
                    return;
                }
                else
                {
                    sleeper.Sleep();

                }

            }
        } catch (IOException ioe)
        {
            throw (PolicyExceptionFactory.createBindException(
                    10108001,
                    getName(), ioe.getMessage()));
        }

    }

    public void first()
    {

        currentRowIndex = 0;
    }

    /**
     * With rowCount 2, the first call reads row 0 and leaves index 1, the second reads row 1 and
     * leaves index 2, and the third returns false.
     */
    public boolean next() throws OZBindException
    {

        BasicField[] fields = meta.GetDataFields();

        if (EOF() || fields == null) return false;

        readCurrentRecord();

        currentRowIndex++;
        return true;
    }

    /**
     * rowNo is one-based: it reads row rowNo - 1 and leaves the cursor at rowNo, so the next
     * next() reads the following row. Values of 0 or less do nothing, and no upper bound is
     * checked.
     */
    public void move(int rowNo) throws OZBindException
    {

        if (rowNo <= 0) return;

        currentRowIndex = rowNo - 1;
        readCurrentRecord();
        currentRowIndex = rowNo;
    }

}
