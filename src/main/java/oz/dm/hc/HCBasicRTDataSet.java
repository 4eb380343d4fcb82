/*
 * RT data set that adds nothing to HCRTDataSet; HCDataSetFactory creates it for flag 17.
 */
package oz.dm.hc;

public final class HCBasicRTDataSet extends HCRTDataSet
{
}
