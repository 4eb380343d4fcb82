/*
 * Declares the file-backed batch data set, adding nothing to HCBatchDataSet.
 */
package oz.dm.hc;

public final class HCFileBatchDataSet extends HCBatchDataSet
{
}
