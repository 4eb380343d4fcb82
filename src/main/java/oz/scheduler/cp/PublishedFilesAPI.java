/*
 * Serves file operations on a repository tree whose root directory comes from PropertiesManager:
 * listing a directory, creating or removing a directory, reading one file and removing a set of
 * files. Each method passes the root and its arguments to the single LocalFileManager this object
 * holds, logs success at info level and returns whatever the store returns. On IOException each
 * method logs the error and rethrows it as a SchedulerException carrying its own numeric code and
 * the log text followed by the cause's message. None of the methods reads its serverInfo
 * parameter.
 */
package oz.scheduler.cp;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.log4j.Category;

import oz.scheduler.FileInfo;
import oz.scheduler.SchedulerException;
import oz.scheduler.ServerInfo;
import oz.scheduler.LocalFileManager;
import oz.scheduler.main.PropertiesManager;

public class PublishedFilesAPI {
	private static Category logger;
	static {
		// Initialised once when the class loads, so every instance shares one logger.
		logger = Category.getInstance("PublishedFilesAPI");
	}

	/**
	 * Created with each API object and reused for every call on that object.
	 */
	private LocalFileManager store = new LocalFileManager();

	public FileInfo[] getFileList(ServerInfo serverInfo, String dn)
			throws SchedulerException {
		try {
			// The array comes straight from the store, with no copy or filtering here.
			FileInfo[] fileInfoArray = store.listDirectory(
					PropertiesManager.getRepositoryRootDir(), dn);

			String msg = "[Directory : " + dn
					+ "] Published file list is returned.";
			logger.info(msg);
			return fileInfoArray;

		} catch (IOException e) {
			String msg = "[Directory : " + dn + "] Can't get a published file list. ";
			logger.error(msg, e);
			// Code 20420001 marks a failed listing; the cause's message is appended to the logged
			// text.
			throw new SchedulerException(
					20420001, msg
							+ e.getMessage());

		}
	}

	public void removeDirectory(ServerInfo serverInfo, String dn, boolean force)
			throws SchedulerException {
		try {
			// force is passed through unchanged; how it affects removal is decided inside the
			// store.
			store.removeDirectory(
					PropertiesManager.getRepositoryRootDir(), dn, force);

			String msg = "[Directory : " + dn + "] Directory is removed.";
			logger.info(msg);

		} catch (IOException e) {
			String msg = "[Directory : " + dn + ", force : " + force
					+ "] Can't remove a directory. ";
			logger.error(msg, e);
			throw new SchedulerException(
					20421002, msg
							+ e.getMessage());

		}
	}

	public void createDirectory(ServerInfo serverInfo, String dn)
			throws SchedulerException {
		try {
			// Both IOException paths in this class log first and then throw, so the log entry and
			// the exception text match.
			store.createDirectory(
					PropertiesManager.getRepositoryRootDir(), dn);


			String msg = "[Directory : " + dn + "] Directory is created.";
			logger.info(msg);

		} catch (IOException e) {
			String msg = "[Directory : " + dn + "] Can't create a directory. ";
			logger.error(msg, e);
			throw new SchedulerException(
					20421001, msg
							+ e.getMessage());

		}
	}

	/**
	 * Reads the whole file into memory and returns it as one byte array.
	 */
	public byte[] getFile(ServerInfo serverInfo, String fn)
		throws SchedulerException {
		try {
			byte[] data = store.readFile(
					PropertiesManager.getRepositoryRootDir(), fn);

			String msg = "[File : " + fn + "] Published file is returned.";
			logger.info(msg);
			return data;

		} catch (FileNotFoundException e) {
			String msg = "[File : " + fn + "] Can't get a published file. " +
					"The file is not found. ";
			logger.error(msg, e);
			throw new SchedulerException(
					20420004, msg
							+ e.getMessage());

		} catch (IOException e) {
			String msg = "[File : " + fn + "] Can't get a published file. ";
			logger.error(msg, e);
			throw new SchedulerException(
					20420002, msg
							+ e.getMessage());

		}
	}

	/**
	 * fname must not be null, because its length goes into both the success and the failure log
	 * message.
	 */
	public void removeFiles(ServerInfo serverInfo, String dn, String[] fname)
		throws SchedulerException {
		try {
			store.removeFiles(
					PropertiesManager.getRepositoryRootDir(), dn, fname);

			String msg = "[Directory : " + dn +
					", File[" + fname.length + "]] Published files are removed.";
			logger.info(msg);

		} catch (IOException e) {
			String msg = "[Directory : " + dn +
					", File[" + fname.length + "]] Can't remove a published file. ";
			logger.error(msg, e);
			throw new SchedulerException(
					20420003, msg
							+ e.getMessage());

		}
	}

}
