/*
 * Extends IOZRepositoryItemHistory with operations addressed by item path: reading the stream for
 * a history id, setting a status by history id or with a note, listing an item's history, and
 * updating an item's info for an id.
 */
package oz.framework.repositoryex.adapter;

import java.io.InputStream;

import oz.framework.repositoryex.IOZRepositoryItemHistory;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.info.IOZHistoryInfoList;
import oz.framework.repositoryex.info.IOZItemInfo;

public interface ItemHistoryAdapter extends IOZRepositoryItemHistory {

	InputStream getItemStream(Object repositoryObject, String itemPath, long historyId) throws OZRepositoryException;
	boolean 	setItemStatus(Object repositoryObject, String itemPath, int status, long historyId) throws OZRepositoryException;
	boolean 	setItemStatusNote(Object repositoryObject, String itemPath, int status, String statusNote) throws OZRepositoryException;
	IOZHistoryInfoList getItemHistory(Object repositoryObject, String itemPath) throws OZRepositoryException;
	void 		updateItem(Object repositoryObject, String itemPath, IOZItemInfo info, long id) throws OZRepositoryException;

}
