/*
 * Orders IMultiDataSet objects by ascending getIndex; a pair where either object is not one
 * compares as equal.
 */
package oz.dm.meta;

import java.util.Comparator;

public class OZMultiDataSetComparer implements Comparator
{
	public int compare(Object o1, Object o2)
	{
		if(o1 instanceof IMultiDataSet && o2 instanceof IMultiDataSet)
		{
			IMultiDataSet m1 = (IMultiDataSet)o1;
			IMultiDataSet m2 = (IMultiDataSet)o2;
			return new Integer(m1.getIndex()).compareTo(new Integer(m2.getIndex()));
		}
		return 0;
	}
}
