/*
 * Wraps either an item-info or a history-info object as a single search result. isItemInfo and
 * isHistoryInfo test the wrapped object's type and tell a caller which getter applies.
 */
package oz.framework.repositoryex.adapter.impl;

import oz.framework.repositoryex.info.IOZHistoryInfo;
import oz.framework.repositoryex.info.IOZItemInfo;
import oz.framework.repositoryex.info.ISearchResult;

public class OZSearchResult implements ISearchResult
{
	private Object _source;

	public OZSearchResult(IOZItemInfo itemInfo)
	{
		_source = itemInfo;
	}

	public OZSearchResult(IOZHistoryInfo historyInfo)
	{
		_source = historyInfo;
	}

	/**
	 * @see oz.framework.repositoryex.info.ISearchResult#getHistoryInfo()
	 */
	public IOZHistoryInfo getHistoryInfo()
	{
		// Casts without checking, so on a result built from item info this throws
		// ClassCastException unless that object also implements IOZHistoryInfo.
		return (IOZHistoryInfo) _source;
	}

	/**
	 * @see oz.framework.repositoryex.info.ISearchResult#getItemInfo()
	 */
	public IOZItemInfo getItemInfo()
	{
		return (IOZItemInfo) _source;
	}

	/**
	 * @see oz.framework.repositoryex.info.ISearchResult#isHistoryInfo()
	 */
	public boolean isHistoryInfo()
	{
		return (_source instanceof IOZHistoryInfo);
	}

	/**
	 * @see oz.framework.repositoryex.info.ISearchResult#isItemInfo()
	 */
	public boolean isItemInfo()
	{
		return (_source instanceof IOZItemInfo);
	}

}
