/*
 * Abstract result set that can act as a master, holding named DetailList groups of child result
 * sets in a Vector. addDetailResultSet files each child under the group named after the child's
 * own name, creating that group on first use. Lookups by group name scan the groups in order.
 * copyMe deep-copies the whole tree through DetailList.copyMe, and GetCount sums counts over all
 * descendants.
 */
package oz.uds;

import java.util.Vector;

public abstract class OZMSIResultSet extends ResultSetSkeleton implements Cloneable
{
	protected String name;
	protected String masterName;

	protected Vector details = new Vector();

	public OZMSIResultSet copyMe() throws CloneNotSupportedException
	{
		Object copy = this.clone();

		if (copy instanceof OZMSIResultSet)
		{
			OZMSIResultSet other = (OZMSIResultSet) copy;

			other.name = this.name;
			other.masterName = this.masterName;

			// Replaced because clone copies only the reference, which would leave both objects
			// sharing one Vector of groups.
			other.details = new Vector();
			for (int i = 0; i < details.size(); ++i)
			{
				other.details.addElement((((DetailList) details.elementAt(i)).copyMe()));
			}
			return other;
		}
		throw new CloneNotSupportedException();
	}



	public void setName(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;

	}
	
	public void setMasterSetName(String name)
	{
		masterName = name;
	}

	public String getMasterSetName()
	{
		return masterName;

	}


	private void addDetail(String name)
	{
		DetailList tempDl = new DetailList(name);
		details.addElement(tempDl);

	}

	private boolean isExistDetail(String name)
	{
		// Linear scan, so cost grows with the number of groups.
		for (int i = 0; i < details.size(); i++)
		{
			if (((DetailList) details.elementAt(i)).getName().equals(name))
			{
				return true;
			}
		}
		return false;
	}

	public void addDetailResultSet(OZMSIResultSet aResultSet)
	{
		// The group key is the child's own name. Adding children named A, B, A yields two groups:
		// A holding two sets and B holding one.
		String detailName = aResultSet.getName();
		if (isExistDetail(detailName) == false)
		{
			addDetail(detailName);
		}

		// Cannot return null here because the group either existed or was just added above.
		getDetailList(detailName).addDetailResultSet(aResultSet);

	}

	public boolean removeDetailResultSet(String detailSetName, OZMSIResultSet aResultSet)
	{
		DetailList tempDetail = getDetailList(detailSetName);
		// An unknown group name returns false instead of throwing.
		if (tempDetail == null)
		{
			return false;
		}

		return tempDetail.removeDetailResultSet(aResultSet);
	}

	public OZMSIResultSet getDetailResultSet(String detailSetName, int index)
	{
		DetailList tempDetail = getDetailList(detailSetName);
		if (tempDetail == null)
		{
			// An unknown group name yields null; an out-of-range index inside a known group still
			// throws from Vector.
			return null;
		}
		return tempDetail.getDetailResultSet(index);
	}

	public OZMSIResultSet getDetailResultSet(int detailIndex, int index)
	{
		// Unlike the name-based overload, neither index is checked, and an out-of-range value
		// throws ArrayIndexOutOfBoundsException.
		DetailList tempDetail = (DetailList) details.elementAt(detailIndex);
		return tempDetail.getDetailResultSet(index);
	}

	public int countDetailList()
	{
		return details.size();
	}

	/**
	 * Returns the first group whose name equals the argument, or null when none matches.
	 */
	public DetailList getDetailList(String detailSetName)
	{
		for (int i = 0; i < details.size(); i++)
		{
			if (((DetailList) details.elementAt(i)).getName().equals(detailSetName))
			{
				return (DetailList) details.elementAt(i);
			}
		}
		return null;
	}

	public DetailList[] getAllDetailList()
	{
		DetailList[] detail = new DetailList[details.size()];
		details.copyInto(detail);

		return detail;
	}

    public int GetCount()
    {
        // Starts at 1 to count this set itself, then adds each child's GetCount. With this
        // implementation, a master with two leaf children returns 1 + 1 + 1 = 3, and a nested
        // child adds its whole subtree.
        int col = 1;
        for(int i = 0 ; i < details.size() ; i++ )
        {
            DetailList dl = (DetailList)details.elementAt(i);
            for(int j = 0; j < dl.countDetailResultSet() ; j++ )
            {
                col += dl.getDetailResultSet(j).GetCount();
            }
        }

        return col;
    }

    /**
     * Indexes the groups directly; an out-of-range col throws ArrayIndexOutOfBoundsException.
     */
    public DetailList getDetailSet(int col)
    {
        return (DetailList)details.elementAt(col);
    }

 }
