/*
 * Named group of multi data sets kept sorted by index, with an activation flag. add re-sorts the
 * whole list after each insert, so getHostDataSet, which casts the first entry to OZRSDataSet,
 * returns the lowest-index set and throws on an empty group. isLastDataSet is true when index + 1
 * equals the size, e.g. index 2 in a group of 3.
 */
package oz.dm.meta;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class OZMultiDataSetGroup
{
	private String name;
	protected String getName()
	{
		return name;
	}
	
	private boolean activated = false;
	protected boolean IsActivated()
	{
		return activated;
	}
	
	protected void setActivated(boolean activated)
	{
		this.activated = activated;
	}
	
	private List dataSets;
	
	protected OZMultiDataSetGroup(String name)
	{
		this.name = name;
		this.dataSets = new Vector();
	}
	
	protected void add(IMultiDataSet dataSet)
	{
		this.dataSets.add(dataSet);
		Collections.sort(this.dataSets, new OZMultiDataSetComparer());	
	}
	
	protected OZRSDataSet getHostDataSet()
	{
		return (OZRSDataSet)this.dataSets.get(0);
	}
	
	protected boolean isLastDataSet(int index)
	{
		return ((index + 1) == this.dataSets.size());
	}
	
	/**
	 * Returns the group's own list, not a copy.
	 */
	public List getDataSets()
	{
		return this.dataSets;
	}
}
