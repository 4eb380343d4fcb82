package oz.framework.repositoryex.adapter;

import java.io.InputStream;

import oz.framework.repositoryex.IOZRepositoryItem;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.info.IOZItemInfoList;

/**
 * Adds array-taking batch forms, date update, and listing and counting by category to
 * IOZRepositoryItem. Every method takes repositoryObject first.
 */
public interface ItemAdapter extends IOZRepositoryItem {

	String[]            addItems(Object repositoryObject, String[] categoryId, String[] name, InputStream[] stream, String description, long[] expiredDate, int[] importance, String[] notifyIds) throws OZRepositoryException;
	boolean 			updateItemDate(Object repositoryObject, String itemId, long date) throws OZRepositoryException;
	boolean[] 			updateItems(Object repositoryObject, String[] itemId, InputStream[] stream, String description, boolean[] rewrite, long[] expiredDate, int[] importance, String[] notifyIds) throws OZRepositoryException;
	IOZItemInfoList 	getItemList(Object repositoryObject, String categoryId, boolean isAll) throws OZRepositoryException;
	int 				getItemCount(Object repositoryObject, String categoryId) throws OZRepositoryException;
	InputStream[] 		getItemStreams(Object repositoryObject, String[] id, boolean[] isVersion, long[] historyId, int[] dateType, String[] version, long date) throws OZRepositoryException;
	InputStream[] 		getItemStreamsByVersion(Object repositoryObject, String[] id, int[] startIndexs, String[] endVersions, long historyId) throws OZRepositoryException;

}
