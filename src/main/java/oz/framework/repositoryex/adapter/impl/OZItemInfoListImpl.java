/*
 * Keeps an ordered list of item-info objects and writes it to an OZ data stream as an int count
 * followed by one attribute list per item; read takes them back in the same order. Items come from
 * another item-info list, from a repository ItemList converted one by one into OZItemInfoImpl, or
 * from addItemInfo.
 */
package oz.framework.repositoryex.adapter.impl;

import java.io.IOException;
import java.util.Vector;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.repository.ItemList;
import oz.framework.repositoryex.info.IOZItemInfo;
import oz.framework.repositoryex.info.IOZItemInfoList;

public class OZItemInfoListImpl implements IOZItemInfoList, IOZCPable
{
	private Vector vec = new Vector();

	public OZItemInfoListImpl()
	{
	}

	/**
	 * Adds the same item objects, not copies, so a change to an item is seen through both lists.
	 */
	public OZItemInfoListImpl(IOZItemInfoList itemInfoList)
	{
		for (int i = 0 ; i < itemInfoList.getSize() ; ++i)
		{
			vec.add(itemInfoList.getItemInfo(i));
		}
	}

	public OZItemInfoListImpl(ItemList repositoryEntryList)
	{
		for (int i = 0 ; i < repositoryEntryList.count ; ++i)
		{
			vec.add(new OZItemInfoImpl(repositoryEntryList.getItem(i)));
		}
	}

	public void addItemInfo(IOZItemInfo itemInfo)
	{
		vec.add(itemInfo);
	}

	public IOZItemInfo getItemInfo(int i)
	{
		return (IOZItemInfo)vec.elementAt(i);
	}

	public int getSize()
	{
		return vec.size();
	}

	public IOZItemInfo[] getItemInfos()
	{
		IOZItemInfo[] items = new IOZItemInfo[getSize()];
		vec.copyInto(items);
		return items;
	}

	/**
	 *@see IOZCPable#read(OZDataInputStream)
	 */
	public void read(OZDataInputStream in) throws IOException
	{
		// Replacing the vector first makes read discard any earlier contents instead of appending
		// to them.
		vec = new Vector();
		int size = in.readInt();
		OZItemInfoImpl itemInfo = null;
		for (int i = 0 ; i < size ; ++i)
		{
			itemInfo = new OZItemInfoImpl();
			itemInfo.read(in);
			addItemInfo(itemInfo);
		}
	}

	/**
	 * @see IOZCPable#write(OZDataOutputStream)
	 */
	public void write(OZDataOutputStream out) throws IOException
	{
		out.writeInt(getSize());
		OZItemInfoImpl itemInfo = null;
		for (int i = 0 ; i < getSize() ; ++i)
		{
			// Each item is copied into an OZItemInfoImpl, so any IOZItemInfo implementation is
			// written in the same attribute format that read expects.
			itemInfo = new OZItemInfoImpl(getItemInfo(i));
			itemInfo.write(out);
		}
	}

}
