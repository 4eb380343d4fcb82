/*
 * Named, ordered list of OZMSIResultSet detail sets backed by a Vector. copyMe clones the list,
 * then copies each member through that member's own copyMe. That call in turn copies the member's
 * detail lists, so a nested master-detail tree is copied level by level.
 */
package oz.uds;

import java.util.Vector;

public class DetailList implements Cloneable
{
	private Vector setList = new Vector();
	private String name;

	public DetailList copyMe() throws CloneNotSupportedException
	{
		Object copy = this.clone();
		if (copy instanceof DetailList)
		{
			DetailList dl = (DetailList) copy;

			dl.name = this.name;

			// A new Vector is needed because clone shares the original's, and adding to a shared
			// one would change the source list too.
			dl.setList = new Vector();
			for (int i = 0; i < setList.size(); ++i)
			{
				dl.setList.addElement(((OZMSIResultSet) setList.elementAt(i)).copyMe());
			}
			return dl;
		}
		throw new CloneNotSupportedException();
	}

	public DetailList(String detailName)
	{
		setName(detailName);
	}

	public void addDetailResultSet(OZMSIResultSet aResultSet)
	{
		setList.addElement(aResultSet);
	}

	public boolean removeDetailResultSet(OZMSIResultSet aResultSet)
	{
		// Removes the first element equal to the argument and returns false when there is none.
		return setList.removeElement(aResultSet);
	}

	public OZMSIResultSet[] getAllDetailResultSet()
	{
		OZMSIResultSet[] detailResultSets = new OZMSIResultSet[setList.size()];
		setList.copyInto(detailResultSets);

		return detailResultSets;
	}

	public OZMSIResultSet getDetailResultSet(int index)
	{
		// Vector.elementAt throws ArrayIndexOutOfBoundsException for an index outside 0 to size
		// minus one.
		return (OZMSIResultSet) setList.elementAt(index);
	}

	public int countDetailResultSet()
	{
		return setList.size();
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}
}
