/*
 * Batch data set that adds nothing to HCBatchDataSet; HCDataSetFactory creates it for flag 1.
 */
package oz.dm.hc;

public final class HCBasicBatchDataSet extends HCBatchDataSet
{
}
