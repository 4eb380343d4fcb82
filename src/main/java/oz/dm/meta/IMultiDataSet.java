/*
 * Contract for a data set in an OZMultiDataSetGroup, giving its index, group name and group.
 */
package oz.dm.meta;

public interface IMultiDataSet {
	public int getIndex();
	public String getGroupName();
	public OZMultiDataSetGroup getGroup();
	public void setGroup(OZMultiDataSetGroup group);
}
