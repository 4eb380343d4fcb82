/*
 * Maps a data set flag to an implementation: 1-3 are the basic, memory and file batch sets, and
 * 17-19 are their RT counterparts.
 */
package oz.dm.hc;

/**
 * 
 *
 * <i>final class</i>
 */

public final class HCDataSetFactory
{

    public static HCAbstractDataSet GetInstance(int flag)
    {

        switch (flag)
        {

        // Batch Set

        case 1:
            return new HCBasicBatchDataSet();
        case 2:
            return new HCMemoryBatchDataSet();
        case 3:
            return new HCFileBatchDataSet();

        // RT set

        case 17:
            return new HCBasicRTDataSet();
        case 18:
            return new HCMemoryRTDataSet();
        case 19:
            return new HCFileRTDataSet();
        // Any other flag yields null, so callers must check the result.
        default:
            return null;
        }
    }

}
