/*
 * Declares the file-backed real-time data set, adding nothing to HCRTDataSet.
 */
package oz.dm.hc;

public final class HCFileRTDataSet extends HCRTDataSet
{

	public HCFileRTDataSet()
	{
	}
}
