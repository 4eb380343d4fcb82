/*
 * Declares the in-memory batch data set, adding nothing to HCBatchDataSet.
 */
package oz.dm.hc;

public final class HCMemoryBatchDataSet extends HCBatchDataSet
{

	public HCMemoryBatchDataSet()
	{
	}
}
