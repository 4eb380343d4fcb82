package oz.framework.repositoryex.adapter;

import java.io.InputStream;

import oz.framework.repositoryex.IOZRepositoryCategory;
import oz.framework.repositoryex.OZRepositoryException;

/**
 * Adds batch item creation with given creation times and moving a category under another parent
 * to IOZRepositoryCategory.
 */
public interface CategoryAdapter extends IOZRepositoryCategory {

	String[] 			addCategories(Object repositoryObject, String[] itemNames, String[] descriptions, String[] categoryIds, InputStream[] streams, String comment, long[] lastModified, int[] errorCodes, String[] errorMessages) throws OZRepositoryException;
	boolean 			moveCategory(Object repositoryObject, String id, String parentId) throws OZRepositoryException;

}
