/*
 * Gives the local repository item version history by forwarding to a LocalBackUpHistory store.
 * When no store was supplied, each public method that uses it throws OZRepositoryException code
 * 10611001. Rollback and history removal also refuse a session whose sid matches the guest ID.
 * updateItem reads the history list to choose an item's update time relative to a given moment.
 * The base path and buffer size given to the constructor go into static fields, so all instances
 * share them.
 */
package oz.framework.repositoryex.adapter.local;

import com.ralreto.log4oz.OZLog;

import java.io.InputStream;

import oz.framework.repositoryex.IOZRepository;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.ItemHistoryAdapter;
import oz.framework.repositoryex.adapter.impl.OZHistoryInfoImpl;
import oz.framework.repositoryex.adapter.impl.OZItemInfoImpl;
import oz.framework.repositoryex.info.IOZHistoryInfoList;
import oz.framework.repositoryex.info.IOZItemInfo;

public class LocalItemHistory implements ItemHistoryAdapter {

	/**
	 * Held only so getOZRepository can return it.
	 */
	private IOZRepository repository = null;
	@SuppressWarnings("unused")
	public OZLog log = null;

	/**
	 * Static, so each constructor call overwrites the value seen by every instance; bufferSize
	 * behaves the same way.
	 */
	public static String basePath = "";
	public static int bufferSize = 8192;

	/**
	 * Backing version store; may be null, in which case the store-backed public calls report the
	 * operation as unsupported.
	 */
	public LocalBackUpHistory historyStore = null;

	public LocalItemHistory(IOZRepository rep, String basePath, LocalBackUpHistory st, int bufferSize) {

		this.repository = rep;
		this.basePath = basePath;

		this.historyStore = st;
		this.bufferSize = bufferSize;
	}

	public IOZRepository getOZRepository() {
		return this.repository;
	}

	public int getAccessTypeItemHistory() {
		return 503;
	}

	public boolean rollBackItem(Object sid, String itemID, int version, String strBack) throws OZRepositoryException {

		if (this.historyStore == null)
			throw new OZRepositoryException(10611001, "Not supported.");

		// Sessions are compared by sid.toString(); only the guest ID is rejected, and any other
		// sid may roll back.
		if (OZLocalRepositoryAdapter.GUEST_ID.equals(sid.toString()))
			throw new OZRepositoryException(10606014,
				"To roll back item user must have WRITE permission to item");

		int ret = historyStore.rollbackItem(itemID, version);

		// Store results below zero count as failure; zero and above count as success.
		return ret < 0 ? false : true;
	}

	public InputStream getItemByVersion(Object sid, String itemID, int version) throws OZRepositoryException {

		if (this.historyStore == null)
			throw new OZRepositoryException(10611001, "Not supported.");

		// No guest check here: once a store exists, any sid may read an old version.
		return historyStore.getHistoryItemStream(itemID, version);
	}

	public IOZHistoryInfoList getHistoryItemList(Object sid, String itemID) throws OZRepositoryException {

		if (this.historyStore == null)
			throw new OZRepositoryException(10611001, "Not supported.");

		return historyStore.getItemHistory(itemID);
	}

	public IOZHistoryInfoList getDeleteHistoryItemInfo(Object sid, String itemID) throws OZRepositoryException {

		throw new OZRepositoryException(10611001, "Not supported.");
	}

	public boolean removeHistoryItem(Object sid, String itemID, int version) throws OZRepositoryException {
		if (this.historyStore == null)
			throw new OZRepositoryException(10611001, "Not supported.");

		// Same guest restriction as rollback, but with its own error code.
		if (OZLocalRepositoryAdapter.GUEST_ID.equals(sid.toString()))
			throw new OZRepositoryException(10606016,
				"To remove history item user must have WRITE permission to item");

		historyStore.clearItemHistory(itemID, version);
		// Whatever clearItemHistory yields is not used; reaching this line counts as success.
		return true;
	}

	protected String getItemData(String itemID) throws OZRepositoryException {
		// Version label lookup handed to the store; putItemData writes the matching value.
		return historyStore.getHistoryLabel(itemID);
	}

	protected void putItemData(String itemID, String versionLabel) throws OZRepositoryException {
		historyStore.setHistoryLabel(itemID, versionLabel);
	}

	public InputStream getItemStream(Object sid, String itemID, long time) throws OZRepositoryException {
		throw new OZRepositoryException(10611001, "Not supported.");
	}

	public boolean setItemStatus(Object sid, String itemID, int version, long operationTime) throws OZRepositoryException {
		throw new OZRepositoryException(10611001, "Not supported.");
	}

	public boolean setItemStatusNote(Object sid, String itemID, int version, String label) throws OZRepositoryException {
		if (this.historyStore == null)
			throw new OZRepositoryException(10611001, "Not supported.");

		// Returns the store's own result, so a false from setVersionComment reaches the caller
		// unchanged.
		return historyStore.setVersionComment(itemID, label, version);
	}

	protected OZHistoryInfoImpl getHistoryInfo(String itemID) throws OZRepositoryException {
		return historyStore.getLatestHistoryInfo(itemID);
	}

	public IOZHistoryInfoList getItemHistory(Object sid, String itemID) throws OZRepositoryException {
		throw new OZRepositoryException(10611001, "Not supported.");
	}

	public void updateItem(Object sid, String itemID, IOZItemInfo item, long updateTime)
		throws OZRepositoryException {

		int i = 0;

		// Throws code 10611001 through getHistoryItemList when there is no store.
		IOZHistoryInfoList list = this.getHistoryItemList(sid, itemID);
		int sz = list.getSize();
		// Walks from the last index down to 0 and stops at the first entry whose check-in time is
		// not after updateTime. If that index is not the last, the next entry's time is used: with
		// times 100, 200, 300 and updateTime 250, index 2 is skipped, index 1 matches, and the
		// item gets 300. With updateTime 350, index 2 matches and 300 is used. An empty list, or
		// one where every entry is later, leaves the item untouched.
		for (i = sz - 1; i >= 0; i--) {

			// Once a matching entry is found, item must be an OZItemInfoImpl, or the cast throws
			// ClassCastException.
			if (list.getHistoryInfo(i).getHistoryCheckInTime() > updateTime) {
				continue;
			}
			else {

				// i 지점이 마지막일때 아이템 갱신시간
				if (i == sz - 1) {

					((OZItemInfoImpl) item).setUpdateTime(list.getHistoryInfo(i).getHistoryCheckInTime());
				}
				else {

					((OZItemInfoImpl) item).setUpdateTime(list.getHistoryInfo(i + 1).getHistoryCheckInTime());
				}

				// Only the first match from the top sets the time.
				break;
			}
		}
	}
}
