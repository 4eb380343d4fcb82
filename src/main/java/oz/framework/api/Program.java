/*
 * Wraps the scheduler's external-program client. The constructor binds an ExternalAPI to one host
 * and port, and each method passes its arguments unchanged to one ExternalAPI call, so
 * SchedulerException reaches the caller directly.
 */
package oz.framework.api;

import oz.scheduler.FileInfo;
import oz.scheduler.SchedulerException;
import oz.scheduler.ServerInfo;
import oz.scheduler.cp.client.ExternalAPI;

/**
 * OZ Scheduler External Program Interface
 * 
 */
public class Program {
	private ExternalAPI programApi;

	public Program(String host, int port) throws SchedulerException {
		programApi = new ExternalAPI(host, port);
	}

	public FileInfo[] getExternalProgramList(ServerInfo serverInfo, String path) throws SchedulerException {
		return programApi.getProgramFileList(serverInfo, path);
	}

	public void createFolder(ServerInfo serverInfo, String path) throws SchedulerException {
		programApi.createProgramDirectory(serverInfo, path);
	}

	public void removeFolder(ServerInfo serverInfo, String path, boolean recursive) throws SchedulerException {
		programApi.removeProgramDirectory(serverInfo, path, recursive);
	}

	/**
	 * The folder path and the whole name array go out together in one call, not one call per file.
	 */
	public void removeFiles(ServerInfo serverInfo, String path, String[] fileNames) throws SchedulerException {
		programApi.removeProgramFiles(serverInfo, path, fileNames);
	}

	public byte[] downloadFile(ServerInfo serverInfo, String filename) throws SchedulerException {
		return programApi.getProgramFile(serverInfo, filename);
	}

	/**
	 * Takes one filename and no separate folder argument, the same as downloadFile.
	 */
	public void uploadFile(ServerInfo serverInfo, String filename, byte[] data) throws SchedulerException {
		programApi.putProgramFile(serverInfo, filename, data);
	}
	
}
