/*
 * Extends IOZRepositoryItem with batch methods that take parallel arrays of names, descriptions,
 * ids, streams and modification times, indexed together. errorCodes and errorMessages arrays are
 * passed in alongside them. It also adds setting an item's date, listing and counting the items of
 * a category, and fetching item streams either by timestamp or as of a given time.
 */
package oz.framework.repositoryex.adapter;

import java.io.InputStream;

import oz.framework.repositoryex.IOZRepositoryItem;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.info.IOZItemInfoList;

public interface ItemAdapter extends IOZRepositoryItem {

	String[]            addItems(Object repositoryObject, String[] itemNames, String[] descriptions, InputStream[] stream, String comment, long[] lastModified, int[] errorCodes, String[] errorMessages) throws OZRepositoryException;
	boolean 			updateItemDate(Object repositoryObject, String itemId, long date) throws OZRepositoryException;
	boolean[] 			updateItems(Object repositoryObject, String[] itemId, InputStream[] stream, String comment, boolean[] rewrite, long[] lastModified, int[] errorCodes, String[] errorMessages) throws OZRepositoryException;
	IOZItemInfoList 	getItemList(Object repositoryObject, String categoryId, boolean isAll) throws OZRepositoryException;
	int 				getItemCount(Object repositoryObject, String categoryId) throws OZRepositoryException;
	InputStream[] 		getItemStreams(Object repositoryObject, String[] id, boolean[] isVersion, long[] timestamps, int[] errorCodes, String[] errorMessages, long date) throws OZRepositoryException;
	InputStream[] 		getItemStreamsByVersion(Object repositoryObject, String[] id, int[] errorCodes, String[] errorMessages, long asOfTime) throws OZRepositoryException;

}
