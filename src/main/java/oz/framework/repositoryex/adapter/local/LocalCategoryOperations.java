/*
 * Maps repository category operations onto a directory tree under basePath, where a category is a
 * directory and an item is a regular file inside it. Every id passed in is resolved with new
 * File(basePath, id), and every id handed back is turned into a root-relative path by a
 * RepositoryPathUtil built from the same basePath, so returned ids can be passed straight back
 * into these methods. Each method that creates, renames, moves or deletes first rejects the guest
 * user by throwing, before touching the filesystem. Batch methods walk parallel arrays by index
 * and report each failed slot through the caller's retError and retErrorMsg arrays instead of
 * throwing, while undelete, deleted-item listing, search, addCategories and moveCategory always
 * throw "Not supported.".
 */
package oz.framework.repositoryex.adapter.local;

import com.ralreto.log4oz.OZLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import oz.framework.repositoryex.IOZRepository;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.CategoryAdapter;
import oz.framework.repositoryex.adapter.impl.OZCategoryInfoImpl;
import oz.framework.repositoryex.adapter.impl.OZCategoryInfoListImpl;
import oz.framework.repositoryex.adapter.impl.OZItemInfoListImpl;
import oz.framework.repositoryex.info.IOZCategoryInfo;
import oz.framework.repositoryex.info.IOZCategoryInfoList;
import oz.framework.repositoryex.info.IOZItemInfoList;
import oz.server.OZServer;
import oz.util.StringUtil;
import oz.util.PathUtils;

/**
 * Uses only java.io.File calls on the local disk; apart from the fields set in the constructor it
 * keeps no state between calls.
 */
public class LocalCategoryOperations implements CategoryAdapter {
    /**
     * Owning adapter; this class returns it as the repository and reaches item history and item
     * info through it.
     */
    private OZLocalRepositoryAdapter repositoryAdapter = null;
    public OZLog log = null;
    /**
     * Root directory that every category and item id is resolved against.
     */
    public String basePath = "";
    /**
     * Static, so the constructor's assignment replaces it for every instance; the last instance
     * constructed decides the read size. The default is 8 * 1024 = 8192 bytes.
     */
    public static int bufferSize = 1024 * 8;
    private RepositoryPathUtil pathConverter = null;

    public LocalCategoryOperations(OZLocalRepositoryAdapter repositoryAdapter, OZLog log, String basePath, int bufferSize) {
        this.repositoryAdapter = repositoryAdapter;
        this.log = log;
        this.basePath = basePath;
        this.bufferSize = bufferSize;
        // The converter captures basePath as it is now; a later assignment to the public basePath
        // field does not reach the converter.
        pathConverter = new RepositoryPathUtil(basePath);
    }

    public IOZRepository getOZRepository() {
        return repositoryAdapter;
    }

    public int getAccessTypeCategory() {
        // Returns a fixed constant; callers compare it against the adapter's access types.
        return 127983;
    }

    /**
     * itemName drives the loop, so descriptions are not read, and categoryId, itemStream, retError
     * and retErrorMsg must each be at least as long as itemName. itemName is rewritten in place,
     * and that same array is returned.
     */
    public String[] createItemInCategory(Object userId, String[] itemName,
        String[] descriptions, String[] categoryId, InputStream[] itemStream,
        String comment, int[] retError, String[] retErrorMsg) throws OZRepositoryException {
        if (itemName == null) {
            throw new OZRepositoryException(10606001,
                "ERROR : Item Name is null.");
        }
        // userId.toString() throws NullPointerException for a null userId. The guest check runs
        // before any directory is created.
        if (OZLocalRepositoryAdapter.GUEST_ID.equals(userId.toString())) {
            throw new OZRepositoryException(10606001,
                "To create item in category user must have WRITE permission to category");
        }
        File file = null;
        File categoryPath = null;
        BufferedOutputStream bos = null;
        for (int k = 0; k < itemName.length; k++) {
            categoryPath = new File(basePath, categoryId[k]);
            file = new File(categoryPath, itemName[k]);
            try {
                // mkdirs creates any missing parent directories; its result is ignored, so a
                // category that already exists is fine.
                categoryPath.mkdirs();
                // The append flag is false, so an existing item file of the same name is truncated
                // and overwritten.
                bos = new BufferedOutputStream(new FileOutputStream(file
                    .getAbsolutePath(), false));

                byte[] buffer = new byte[bufferSize];
                int read = 0;
                // Copies until read returns -1. A 20000-byte stream with the 8192 buffer is read
                // as 8192, 8192 and 3616 bytes, then -1 ends the loop. A null stream skips the
                // loop and leaves an empty file.
                while ((itemStream[k] != null) && (read >= 0)) {
                    read = itemStream[k].read(buffer);
                    if (read >= 0) {
                        bos.write(buffer, 0, read);
                    }
                }
                // Replaces the caller's plain name with the new item's root-relative id.
                itemName[k] = pathConverter.getRootRelativePath(file);
            } catch (Exception e) {
                log.error(e.getMessage(), e);
                // A failure is recorded only in this slot, and the loop goes on to the next item
                // rather than aborting the batch.
                retError[k] = 10606001;
                StringBuffer strBuf = new StringBuffer();
                strBuf.append(e.getMessage()).append("//")
                    .append(StringUtil.stackTraceToString(e));
                retErrorMsg[k] = strBuf.toString();
                itemName[k] = "";
            } finally {
                // Closing in finally flushes the buffered bytes to disk, even when the copy failed
                // partway.
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException ioe) {
                    }
                }
            }
            // The history hook runs for each index after its write attempt, using whatever value
            // itemName[k] now holds. The cast requires the adapter's history object to be a
            // LocalItemHistory, or a ClassCastException follows.
            if(repositoryAdapter.getRepositoryItemHistory() != null){
				((LocalItemHistory) repositoryAdapter.getRepositoryItemHistory()).historyStore.backUpHistory(
						userId.toString(), itemName[k],
						comment);
            }            
        }
        return itemName;
    }

    /**
     * categoryId[i] is the parent and categoryName[i] is the new directory inside it. The ids come
     * back in a new array, and the input arrays are left untouched.
     */
    public String[] createCategory(Object userId, String[] categoryName,
        String[] categoryId, String comment, int[] retError, String[] retErrorMsg)
        throws OZRepositoryException {
        if (categoryName == null) {
            throw new OZRepositoryException(10607001,
                "ERROR : Category Name is null.");
        }
        if (OZLocalRepositoryAdapter.GUEST_ID.equals(userId.toString())) {
            throw new OZRepositoryException(10607001,
                "To create category user must have WRITE permission to category");
        }
        File file = null;
        String[] returnCategoryIds = new String[categoryName.length];
        for (int i = 0; i < categoryName.length; i++) {
            try {
                file = new File(
                        new File(basePath, categoryId[i]),
                        categoryName[i]);
                // mkdirs returns false when the directory already exists or cannot be made, and
                // both cases are reported in this slot as "already exists".
                if(!file.mkdirs()){
                	retError[i] = 10607001;
                	retErrorMsg[i] = "can't create category : category " + categoryName[i] + " already exists. ";
                	returnCategoryIds[i] = "";
                }
                returnCategoryIds[i] = pathConverter.getRootRelativePath(file);
            } catch (Exception e) {
                log.error(e.getMessage(), e);
                retError[i] = 10607001;
                retErrorMsg[i] = e.getMessage();
                returnCategoryIds[i] = "";
            }
        }
        return returnCategoryIds;
    }

    /**
     * Renames a category in place, keeping it under the same parent, and returns the new
     * root-relative id.
     */
    public String modifyCategoryName(Object userId, String categoryId,
        String newCategoryName, String description) throws OZRepositoryException {
        if (categoryId == null || "".equals(categoryId)) {
            throw new OZRepositoryException(10607006,
                "ERROR : Category ID is null.");
        }
        if (newCategoryName == null || "".equals(newCategoryName)) {
            throw new OZRepositoryException(10607006,
                "ERROR : New Category Name is null.");
        }
        if (OZLocalRepositoryAdapter.GUEST_ID.equals(userId.toString())) {
            throw new OZRepositoryException(10607006,
                "To modify category name user must have WRITE permission to category");
        }

        // The existence checks on source and target come first, so the caller gets a specific
        // message instead of renameTo's bare false.
        File source = new File(basePath, categoryId);
        if (!source.exists()) {
            throw new OZRepositoryException(
                10607006,
                "ERROR : Source file name is not exists.");
        }
        // The new name is placed under the parent path that PathUtils computes from the id, not
        // from the File object.
        String parentPath = PathUtils.getParent(categoryId);

        File target = new File(new File(basePath, parentPath),
            newCategoryName);
        if (target.exists()) {
            throw new OZRepositoryException(
                10607006,
                "ERROR : Target file name is exists.");
        }

        // File.renameTo reports failure with false rather than an exception, so the result is
        // turned into one here. The message names a directory held open by another program as the
        // cause.
        boolean result = source.renameTo(target);
        if (!result) {
            throw new OZRepositoryException(
                    10607006,
                "Category change failed. If you are using will not be able to change in another program.");
        }
        log.debug(categoryId + " rename  " + newCategoryName + "=" + result);
        return pathConverter.getRootRelativePath(target);
    }

    /**
     * refCheck and description are not read. Each id is deleted on its own, and the returned flags
     * mark which slots succeeded.
     */
    public boolean[] deleteCategory(Object userId, String[] categoryId,
        boolean[] refCheck, String description, int[] retError, String[] retErrorMsg)
        throws OZRepositoryException {
        if (categoryId == null) {
            throw new OZRepositoryException(10607002,
                "ERROR : Category ID is null.");
        }
        if (OZLocalRepositoryAdapter.GUEST_ID.equals(userId.toString())) {
            throw new OZRepositoryException(10607002,
                "To delete category user must have WRITE permission to category");
        }
        File categoryPath = null;
        boolean[] returnResultKey = new boolean[categoryId.length];
        // Errors on one id are caught per index inside the loop. This outer try wraps anything
        // else that escapes into an OZRepositoryException.
        try {

            for (int i = 0; i < categoryId.length; i++) {
                categoryPath = new File(basePath, categoryId[i]);
                try {

                	// The contents are cleared first because File.delete removes only empty
                	// directories. For "/" the contents are still cleared even though the root
                	// directory stays.
                	pathConverter.deleteRecursively(categoryPath);
                	
                	// the root category itself is never removed
                	if(!StringUtil.equalsSafe("/", categoryId[i])){
                    	// File.delete signals failure with false, so the false is raised as an
                    	// IOException and recorded by the catch below.
                    	if(categoryPath.delete() == false){
        		            String message = "[File : "
        		                        + categoryPath.getPath() + "] "
        		                        + "Removing file failed.\n"
        		                        + "check if the file is used by another process";
        		                throw new IOException(message);                    		
                    	}
                	}
                                                      
                    returnResultKey[i] = true;
                } catch (Exception e) {
                    log.error(e.getMessage(), e);
                    retError[i] = 10607002;
                    retErrorMsg[i] = e.getMessage();
                    returnResultKey[i] = false;
                }

            }
            return returnResultKey;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new OZRepositoryException(10607002, e
                    .getMessage());
        }
    }

    public boolean[] unDeleteCategory(Object userId, String[] categoryId,
            String description, int[] retError, String[] retErrorMsg)
            throws OZRepositoryException {
    	throw new OZRepositoryException(10611001, "Not supported.");
    }
    
    /**
     * Reports only whether the path exists under basePath; a directory at that path counts as well
     * as a file.
     */
    public boolean hasTheItemInCategory(Object userId, String itemId)
        throws OZRepositoryException {
        if (itemId == null) {
            throw new OZRepositoryException("ERROR : Item ID is null.");
        }
        File itemPath = null;
        try {
            itemPath = new File(basePath, itemId);
            return itemPath.exists();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new OZRepositoryException(10606005, e
                    .getMessage());
        }
    }

    /**
     * Counts only regular files directly inside the category; subdirectories are not counted, and
     * no RepositoryDataFileFilter is applied, so any file counts. For a missing directory
     * listFiles returns null, and the resulting exception is rethrown with this method's code.
     */
    public int getItemCountInCategory(Object userId, String categoryId)
        throws OZRepositoryException {
        if (categoryId == null) {
            throw new OZRepositoryException(10607017,
                "ERROR : Category ID is null.");
        }
        File catetoryPath = null;
        int result = 0;
        try {
            catetoryPath = new File(basePath, categoryId);
            File[] childItemFile = catetoryPath.listFiles();
            for (int i = 0; i < childItemFile.length; i++) {
                if (childItemFile[i].isFile()) {
                    result++;
                }
            }
            return result;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new OZRepositoryException(10607017, e
                .getMessage());
        }
    }

    /**
     * Unlike the count above, only files accepted by RepositoryDataFileFilter are listed. A
     * missing directory yields an empty list, but a getItemInfo failure on any file aborts the
     * whole call.
     */
    public IOZItemInfoList getItemListInCategory(Object userId,
        String categoryId) throws OZRepositoryException {
        if (categoryId == null) {
            throw new OZRepositoryException(10607016,
                "ERROR : Category ID is null.");
        }

        File catetoryPath = null;
        OZItemInfoListImpl retItemInfoList = new OZItemInfoListImpl();
        try {

            catetoryPath = new File(basePath, categoryId);
            File[] childItemFile = catetoryPath.listFiles(
            		new RepositoryDataFileFilter());
            String itemId = null;
            if (childItemFile != null) {
                for (int i = 0; i < childItemFile.length; i++) {
                    if (childItemFile[i].isFile()) {
                        itemId = pathConverter
                            .getRootRelativePath(childItemFile[i]);
                        // Each entry's details come from the repository's item component, looked
                        // up by the root-relative id.
                        retItemInfoList.addItemInfo(repositoryAdapter
                            .getRepositoryItem().getItemInfo(
                                userId, itemId));
                    }
                }
            }
            return retItemInfoList;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new OZRepositoryException(10607016, e
                .getMessage());
        }
    }

    /**
     * The category of an item is simply the directory that contains its file.
     */
    public String getCategoryIdOfItem(Object userId, String itemId)
        throws OZRepositoryException {
        if (itemId == null || "".equals(itemId)) {
            throw new OZRepositoryException("ERROR : Item ID :" + itemId);
        }
        File itemFile = new File(basePath, itemId);
        if (itemFile.exists()) {
            return pathConverter.getRootRelativePath(itemFile
                    .getParentFile());
        } else {
            throw new OZRepositoryException(
                "ERROR : Item name is not exist :" + itemId);
        }
    }

    /**
     * Builds the category info from the directory alone; comment, creator and description are
     * empty because no such metadata is stored.
     */
    public IOZCategoryInfo getCategoryInfo(Object userId, String categoryId)
        throws OZRepositoryException {
        if (categoryId == null || "".equals(categoryId)) {
            throw new OZRepositoryException(10606028,
                "ERROR : Category ID :" + categoryId);
        }
        File categoryFile = new File(basePath, categoryId);
        IOZCategoryInfo retCategory = null;
        if (categoryFile.exists()) {
        	
            retCategory = new OZCategoryInfoImpl();
                      
            ((OZCategoryInfoImpl) retCategory).setCategoryID(pathConverter.getRootRelativePath(categoryFile));
            ((OZCategoryInfoImpl) retCategory).setCategoryName(pathConverter.getParentRelativePath(categoryFile));
                        
            
            ((OZCategoryInfoImpl) retCategory).setComment("");
            ((OZCategoryInfoImpl) retCategory).setCreateUserID("");
            ((OZCategoryInfoImpl) retCategory).setCreateUserName("");
            ((OZCategoryInfoImpl) retCategory).setDesc("");
            
            
            ((OZCategoryInfoImpl)retCategory).setParentCategoryID(pathConverter.getRootRelativePath(categoryFile.getParentFile()));
            ((OZCategoryInfoImpl)retCategory).setParentCategoryName(pathConverter.getParentRelativePath(categoryFile.getParentFile()));
            // guests get a reduced permission set (3), everyone else the full one (7)
            if(OZServer.isBareStandAlone){
            	((OZCategoryInfoImpl)retCategory).setPerm(7);	
            }else if (OZLocalRepositoryAdapter.GUEST_ID.equals(userId.toString())) {
            	((OZCategoryInfoImpl)retCategory).setPerm(3);
            } else {
            	((OZCategoryInfoImpl)retCategory).setPerm(7);
            } 
            ((OZCategoryInfoImpl)retCategory).setUpdateTime((categoryFile.lastModified()));
            
        } else {
            throw new OZRepositoryException(
                10606028,
                "ERROR : Category file is not exists :" + categoryId);
        }
        return retCategory;
    }

    /**
     * The list starts with the category itself, added non-recursively, followed by each direct
     * child. With includeSubCategory true, each child is also expanded through its whole subtree.
     */
    public IOZCategoryInfoList getCategoryListInCategory(Object userId,
            String categoryId, boolean includeSubCategory)
        throws OZRepositoryException {
        if (categoryId == null || "".equals(categoryId)) {
            throw new OZRepositoryException(10607000,
                "ERROR : Category ID :" + categoryId);
        }
        File parentFile = new File(basePath, categoryId);
        IOZCategoryInfoList retInfoList = null;
        if (parentFile.exists()) {
            retInfoList = new OZCategoryInfoListImpl();
            OZCategoryInfoImpl parentCategoryInfo = null;
            addCategoryRecursive(userId, (OZCategoryInfoListImpl)retInfoList, parentCategoryInfo, parentFile, false);
            
            // Files among the children are passed on too, but addCategoryRecursive adds nothing
            // for them.
            File[] childCategory = parentFile.listFiles();
            if (!includeSubCategory) {
                for (int i = 0; i < childCategory.length; i++) {
                    addCategoryRecursive(userId, (OZCategoryInfoListImpl)retInfoList, parentCategoryInfo, childCategory[i],
                            includeSubCategory);
                }
            } else {
                for (int i = 0; i < childCategory.length; i++) {
                    addCategoryRecursive(userId, (OZCategoryInfoListImpl)retInfoList, parentCategoryInfo, childCategory[i],
                            includeSubCategory);
                }
            }
        } else {
            throw new OZRepositoryException(
                10607000,
                "ERROR : Category file is not exists :" + categoryId);
        }
        return retInfoList;
    }

    /**
     * Adds nothing for non-directories. Entries are added in pre-order, a directory before its
     * descendants, in the order listFiles returns them.
     */
    private void addCategoryRecursive(Object userId, OZCategoryInfoListImpl iOZCategoryInfoList, OZCategoryInfoImpl parentCategoryInfo, File filePath,
            boolean includeSubCategory) {
        if (filePath.isDirectory()) {
            OZCategoryInfoImpl categoryInfo = new OZCategoryInfoImpl();
            
            // The id is the path relative to the repository root, while the name comes from the
            // path relative to the parent.
            categoryInfo.setCategoryID(pathConverter.getRootRelativePath(filePath));
            
            categoryInfo.setCategoryName(pathConverter.getParentRelativePath(filePath));
            
            categoryInfo.setComment("");
            categoryInfo.setCreateUserID("");
            categoryInfo.setCreateUserName("");
            categoryInfo.setDesc("");
            
	    	categoryInfo.setParentCategoryID(pathConverter.getRootRelativePath(filePath.getParentFile()));
            // the root category has no parent
            if(!categoryInfo.getCategoryID().equals("/")){
                categoryInfo.setParentCategoryID(pathConverter.getRootRelativePath(filePath.getParentFile()));
                categoryInfo.setParentCategoryName(pathConverter.getParentRelativePath(filePath.getParentFile()));
            }else{
            	categoryInfo.setParentCategoryID("");
            	categoryInfo.setParentCategoryName("");
            }
            // Uses the same permission rule as getCategoryInfo: bare standalone mode gets 7, the
            // guest gets 3, and everyone else gets 7.
            if(OZServer.isBareStandAlone){
            	categoryInfo.setPerm(7);	
            }else if (OZLocalRepositoryAdapter.GUEST_ID.equals(userId.toString())) {
            	categoryInfo.setPerm(3);
            } else {
            	categoryInfo.setPerm(7);
            } 
            categoryInfo.setUpdateTime((filePath.lastModified()));
            iOZCategoryInfoList.addCategoryInfo(categoryInfo);
            // Recurses into every child, depth first; any files among them are dropped by the
            // isDirectory check on the next call.
            if (includeSubCategory) {
                File[] childDirs = filePath.listFiles();
                for (int i = 0; i < childDirs.length; i++) {
                    addCategoryRecursive(userId, iOZCategoryInfoList,
                        categoryInfo, childDirs[i], includeSubCategory);
                }
            } else {
                return;
            }
        } else {
            return;
        }
    }

    public IOZItemInfoList getDeletedItemListInCategory(Object userId,
            String categoryId) throws OZRepositoryException {
    	throw new OZRepositoryException(10611001, "Not supported.");
    }

    public IOZItemInfoList getSearchItemListInCategory(Object userId,
            String categoryId, String condition, long pos, long size,
            int mode, String sortField, String sortType)
            throws OZRepositoryException {
    	throw new OZRepositoryException(10611001, "Not supported.");
    	
    }

    /**
     * Moves each item file into the target category, keeping its file name. The method stops at
     * the first failure and returns false; earlier moves stay done, and no error detail reaches
     * the caller beyond the log.
     */
    public boolean transferItem(Object userId, String[] itemId,
        String targetCategoryId) throws OZRepositoryException {
        if (itemId == null) {
            throw new OZRepositoryException("ERROR : Item ID is null.");
        }
        if (OZLocalRepositoryAdapter.GUEST_ID.equals(userId.toString())) {
            throw new OZRepositoryException(
                10607004,
                "To transfer item in category user must have WRITE permission to category");
        }
        File file = null;
        String itemName = null;
        File targetPath = null;
        for (int i = 0; i < itemId.length; i++) {
            file = new File(basePath, itemId[i]);
            itemName = file.getName();
            try {
                targetPath = new File(new File(basePath, targetCategoryId),
                    itemName);
                // A plain rename is used, so the move is a single filesystem operation and the
                // file is never copied.
                if (!file.renameTo(targetPath)) {
                    return false;
                }
            } catch (Exception e) {
                log.error(e.getMessage(), e);
                return false;
            }
        }
        return true;
    }

    /**
     * Moves the whole category directory, with its subtree, into the target category under the
     * same name.
     */
    public boolean transferCategory(Object userId, String categoryId,
            String targetCategoryId) throws OZRepositoryException {
        if (categoryId == null) {
            throw new OZRepositoryException("ERROR : category ID is null.");
        }
        if (OZLocalRepositoryAdapter.GUEST_ID.equals(userId.toString())) {
            throw new OZRepositoryException(
            		10607004,
                    "To transfer category user must have WRITE permission to category");
        }

        File file = new File(basePath, categoryId);
        
        String categoryName = file.getName();
        
        File targetPath = new File(new File(basePath, targetCategoryId), categoryName);
        
        
        try {
            // renameTo's false, or any exception, becomes a false return; the exception is only
            // logged.
            if (!file.renameTo(targetPath)) {
                return false;
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return false;
        }
        return true;
    }

    public String[] addCategories(Object userId,
            String[] itemName, String[] descriptions, String[] categoryId,
            InputStream[] itemStream, String comment, long[] timestamp,
            int[] retError, String[] retErrorMsg) throws OZRepositoryException {

    	// Always throws; this adapter cannot add categories with timestamps.
    	throw new OZRepositoryException(10611001, "Not supported.");
    	
    }

    public boolean moveCategory(Object userId, String itemId, String itemName)
        throws OZRepositoryException {
    	// Always throws, whatever the arguments.
    	throw new OZRepositoryException(10611001, "Not supported.");
    	
    }
}
