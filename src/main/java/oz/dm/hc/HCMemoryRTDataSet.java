/*
 * Declares the in-memory real-time data set, adding nothing to HCRTDataSet.
 */
package oz.dm.hc;

public final class HCMemoryRTDataSet extends HCRTDataSet
{

	public HCMemoryRTDataSet()
	{
	}
}
