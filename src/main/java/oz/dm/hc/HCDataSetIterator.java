/*
 * For each data set in a set list, records whether it has an input stream; noInputStream ends
 * false when at least one does. Reset sets index back to 0.
 */
package oz.dm.hc;

import java.io.IOException;

public class HCDataSetIterator
{

    int dataSetCount = 0;
    int index = 0;
    boolean noInputStream = true;
    /**
     * Indexed by set number, in the order the set list returns its data sets.
     */
    boolean inputStreamFlags[] = null;

    public HCDataSetIterator(HCSetList setList) throws IOException
    {
        SetIterator(setList);
    }

    /**
     * Rebuilds the flags for the given list. noInputStream is only ever set to false here, so it
     * stays false on later calls once any stream has been seen.
     */
    public void SetIterator(HCSetList setList) throws IOException
    {
        dataSetCount = setList.GetDataSetCount();
        inputStreamFlags = new boolean[dataSetCount];

        HCAbstractDataSet dataSet = null;

        for (int i = 0; i < dataSetCount; i++)
        {
            dataSet = setList.GetDataSet(i);
            inputStreamFlags[i] = false;

            if (dataSet.GetInputStream() != null)
            {
                inputStreamFlags[i] = true;
                noInputStream = false;
            }
        }
    }

    public void Reset()
    {
        index = 0;
    }

}
