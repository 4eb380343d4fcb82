/*
 * Stores repository item contents as files under a two-level directory tree derived from the
 * numeric item id, with file names of id.lid or id_version.lid. buildItemPaths gives the directory
 * and file name that writeItemFile, readItemFile and deleteHistory then use. writeItemFile creates
 * the directory, takes a ".lock" file as an exclusive marker, copies the input into the item file,
 * then flushes and closes the streams and removes the lock. moveFile renames or copies a file,
 * then deleteEmptyParents removes emptied directories up toward basePath. The static log is
 * replaced by each constructor call and is shared by every instance.
 */
package oz.framework.repositoryex.adapter.rdb;

import com.ralreto.log4oz.OZLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import oz.framework.repositoryex.OZRepositoryException;
import oz.util.StringUtil;
import oz.util.StreamUtils;
import oz.util.file.FilePathUtil;

public class ItemFileStore {

	protected static OZLog log = null;
	protected String basePath;
	protected int bucketSize;
	protected int fanout;
	private int bufferSize;
	private File baseDir;

	public ItemFileStore(OZLog log, String basePath, int fanout, int bufferSize){
		ItemFileStore.log = log;
		if (basePath.endsWith("/")) {
			this.basePath = basePath.substring(0, basePath.length() - 1);
		} else {
			this.basePath = basePath;
		}
		// Each top-level directory covers fanout squared ids; fanout 10 gives 100.
		this.bucketSize = fanout * fanout;
		this.fanout = fanout;
		this.bufferSize = bufferSize;
	}

	protected String[] buildItemPaths(int id, int version) {
		String[] paths = new String[2];

		// With fanout 10 and id 1234: 1234/100 = 12 and (1234%100)/10 = 3, so the directory is
		// basePath/12/3/1234, and each second-level directory holds fanout consecutive ids.
		paths[0] = basePath + "/" + (id / bucketSize) + "/" +
				((id % bucketSize) / fanout) + "/" + id;

		// A version of -1 selects the name without a version suffix.
		if (version == -1)
			paths[1] = id + ".lid";
		else
			paths[1] = id + "_" + version + ".lid";

		return paths;
	}

	protected void writeItemFile(String repositoryPath, String fileName, InputStream is,
			String name) throws OZRepositoryException {
		File file = null;
		OutputStream os = null;

		try {
			if (!(new File(FilePathUtil.unixToLocal(repositoryPath))
					.exists())) {
				if (new File(FilePathUtil.unixToLocal(repositoryPath)).mkdirs()) {
					log.debug("Create repository directory: " + repositoryPath);
				}
			}

			String path = repositoryPath + "/" + fileName;
			// acquire the lock
			file = new File(path + ".lock");
			// createNewFile fails when the lock already exists, so only one writer at a time can
			// hold the lock for this path; deleteOnExit removes the lock if the JVM ends before
			// the finally block runs.
			if (!file.createNewFile()) {
				// the lock belongs to another process; leave it in place
				file = null;
				throw new OZRepositoryException("another updating process is on going. try later please.");
			} else
				file.deleteOnExit();

			log.debug("Create repository item file for '" + name + "' :" + path);
			os = new BufferedOutputStream(new FileOutputStream(path));

			byte[] buff = new byte[bufferSize];
			int length = 0;
			// read returns -1 only at end of stream, so the loop copies until the input is
			// exhausted.
			while ((length = is.read(buff)) >= 0) {
				os.write(buff, 0, length);
			}
		} catch (FileNotFoundException fnfe) {
			String msg = "fail to write item file: " + fnfe.getMessage();
			log.error(msg, fnfe);
			throw new OZRepositoryException(msg);
		} catch (IOException ioe) {
			String msg = "fail to write item file: " + ioe.getMessage();
			log.error(msg, ioe);
			throw new OZRepositoryException(msg);
		} catch (Exception e) {
			String msg = "fail to write item file: " + e.getMessage();
			log.error(msg, e);
			throw new OZRepositoryException(msg);
		} finally {
			// The nested finally blocks make sure each step runs even if an earlier one throws:
			// flush, close input, delete lock, close output.
			try {
				try {
					if (os != null)
						os.flush();
				} finally {
					try {
						if (is != null)
							is.close();
					} finally {
						if (file != null)
							file.delete();
						if (os != null)
							os.close();
					}
				}
			} catch (IOException ioe) {
				String msg = "Fail to clean up item file creation: ";
				log.error(msg, ioe);
				throw new OZRepositoryException(msg + ioe.getMessage());
			}
		}
	}

	/**
	 * The returned stream is open, and the caller must close it.
	 */
	public synchronized InputStream readItemFile(String path) throws OZRepositoryException {
		FileInputStream in = null;
		try {
			return new BufferedInputStream(new FileInputStream(path));
		} catch (FileNotFoundException fnfe) {
			String msg = "fail to read item file: " + fnfe.getMessage();
			log.error(msg, fnfe);
			throw new OZRepositoryException(msg);
		} catch (IOException ioe) {
			String msg = "fail to read item file: " + ioe.getMessage();
			log.error(msg, ioe);
			throw new OZRepositoryException(msg);
		} catch (Exception e){
			String msg = "fail to read item file: " + e.getMessage();
			log.error(msg, e);
			throw new OZRepositoryException(msg);
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException ioe){
				log.error("fail to read item: ", ioe);
			}
		}
	}

	/**
	 * Deletes id_i.lid for each version in the inclusive range, skips files that do not exist, and
	 * throws at the first failed delete, which leaves the later versions in place.
	 */
	public void deleteHistory(int id, int fromVersion, int toVersion) throws OZRepositoryException{
		String paths[] = buildItemPaths(id, fromVersion);
		File historyFile;
		for(int i = fromVersion; i <= toVersion; i++){
			historyFile = new File(paths[0] + "/" + id + "_" + i + ".lid");
			if (historyFile.exists()) {
				if(!historyFile.delete()){
					throw new OZRepositoryException("fail to delete history file: " + historyFile.getAbsolutePath());
				}
			}
		}
	}

	protected void copyFile(String from, String to) throws OZRepositoryException {
		try {
			FileInputStream fis = new FileInputStream(from);
			FileOutputStream fos = new FileOutputStream(to);

			// Uses a fixed 1024-byte buffer rather than bufferSize.
			byte[] buff = new byte[1024];
			int length = 0;
			while ((length = fis.read(buff)) >= 0) {
				fos.write(buff, 0, length);
			}

			fis.close();
			fos.close();
		} catch (IOException ioe) {
			String msg = "fail to copy item to latest version: ";
			log.error(msg, ioe);
			throw new OZRepositoryException(msg + ioe.getMessage());
		}
	}

	public void copyItem(String fromPath, String toPath) throws OZRepositoryException {
		copyFile(fromPath, toPath);
	}

	public void moveItem(String fromPath, String toPath, int version) throws OZRepositoryException {
		moveFile(fromPath, toPath);
	}

	public void moveFile(String fromPath, String toPath) {
		File from = new File(fromPath);
		File to = new File(toPath);

		if (from.exists()) {
			// Creates the destination directories so that the rename or copy has a target folder.
			to.getParentFile().mkdirs();
			// If the rename fails, for example across file systems, the file is copied instead,
			// and the source is deleted once the copy succeeds.
			if (!from.renameTo(to) && StreamUtils.copyFile(from, to))
				from.delete();
			// If the move emptied the source directory, that directory is removed and the climb
			// continues upward.
			if (from.getParentFile().list().length == 0) {
				from.getParentFile().delete();
				deleteEmptyParents(from.getParentFile());
			}
		}
		else {
			log.debug("Source file is not exist : " + fromPath);
		}
	}

	/**
	 * Caches the base directory and compares absolute paths, so a relative basePath still matches
	 * the parent paths in deleteEmptyParents.
	 */
	private String getBasePath() {
		if (baseDir == null) {
			baseDir = new File(basePath);
		}
		return baseDir.getAbsolutePath();
	}

	/**
	 * Recurses upward while each parent is empty, deleting it unless it is the base directory; the
	 * climb stops at the first ancestor that still has entries.
	 */
	public void deleteEmptyParents(File aFile){
		if (aFile.getParentFile().list().length == 0) {
			if (!StringUtil.equalsSafe(getBasePath(), aFile.getParentFile()
							.getAbsolutePath())) {
				aFile.getParentFile().delete();
			}

			deleteEmptyParents(aFile.getParentFile());
		}
	}
}
