/*
 * Wraps the scheduler's publish client. The constructor binds a PublishAPI to one host and port,
 * and each method passes its arguments unchanged to one PublishAPI call, so SchedulerException
 * reaches the caller directly.
 */
package oz.framework.api;

import oz.scheduler.FileInfo;
import oz.scheduler.SchedulerException;
import oz.scheduler.ServerInfo;
import oz.scheduler.cp.client.PublishAPI;

/**
 * OZ Scheduler Publisher API
 * 
 */
public class Publisher {
	private PublishAPI publishApi;
	
	public Publisher(String host, int port) throws SchedulerException {
		publishApi = new PublishAPI(host, port);
	}

	public FileInfo[] getPublishedFiles(ServerInfo serverInfo, String path) throws SchedulerException {
		return publishApi.getFileList(serverInfo, path);
	}

	public void createFolder(ServerInfo serverInfo, String path) throws SchedulerException {
		publishApi.createDirectory(serverInfo, path);
	}

	public void removeFolder(ServerInfo serverInfo, String path, boolean recursive) throws SchedulerException {
		publishApi.removeDirectory(serverInfo, path, recursive);
	}

	/**
	 * All target names go out with their folder path in one call.
	 */
	public void removeFiles(ServerInfo serverInfo, String path, String[] targets) throws SchedulerException {
		publishApi.removeFiles(serverInfo, path, targets);
	}

	/**
	 * Returns the whole file as one byte array, and takes only a filename with no folder argument.
	 */
	public byte[] downloadFile(ServerInfo serverInfo, String filename) throws SchedulerException {
		return publishApi.getFile(serverInfo, filename);
	}
	
}
