package oz.framework.repositoryex.adapter;

import java.io.InputStream;

import oz.framework.repositoryex.IOZRepositoryCategory;
import oz.framework.repositoryex.OZRepositoryException;

/**
 * Adds batch category creation and moving a category under another parent to
 * IOZRepositoryCategory.
 */
public interface CategoryAdapter extends IOZRepositoryCategory {

	String[] 			addCategories(Object repositoryObject, String[] parentId, String[] name, String[] owner, InputStream[] stream, String description, long[] expiredDate, int[] importance, String[] notifyIds) throws OZRepositoryException;
	boolean 			moveCategory(Object repositoryObject, String id, String parentId) throws OZRepositoryException;

}
