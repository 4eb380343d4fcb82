/*
 * Serves as a single facade for control program calls, forwarding each one unchanged to one of
 * three API objects. File operations on published files go to PublishedFilesAPI, while the
 * program* operations go to ExternalProgramsAPI, which works on the local external program
 * directory. Task, scheduler, export, print and log operations go to OutterProcAPI. Two static
 * helpers define how a Properties object is carried over OZDataOutputStream and OZDataInputStream.
 */
package oz.scheduler.cp;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.log.RecentLogData;
import oz.scheduler.DirectExportResult;
import oz.scheduler.DirectPrintResult;
import oz.scheduler.FileInfo;
import oz.scheduler.ScheduledTask;
import oz.scheduler.SchedulerException;
import oz.scheduler.ServerInfo;
import oz.scheduler.TaskResult;
import oz.util.SortProperties;

/**
 * Provide the control programs API.
 */
public class ClientManager {

  private static ClientManager instance = null;

  public static ClientManager getInstance() {
    if (instance == null) {
      return new ClientManager();
    }
    return instance;
  }

  /**
   * Each ClientManager builds its own three API objects, so any state they keep belongs to that
   * instance.
   */
  private ExternalProgramsAPI externalPrograms = new ExternalProgramsAPI();
  private OutterProcAPI outterProcApi = new OutterProcAPI();
  private PublishedFilesAPI publishedFiles = new PublishedFilesAPI();


  /**
   * These five calls forward to PublishedFilesAPI with their arguments untouched.
   */
  public FileInfo[] getFileList(ServerInfo server, String dirPath) throws SchedulerException {
    return publishedFiles.getFileList(server, dirPath);
  }

  public void removeDirectory(ServerInfo server, String dirPath, boolean isForce) throws SchedulerException {
    publishedFiles.removeDirectory(server, dirPath, isForce);
  }

  public void createDirectory(ServerInfo server, String dirPath) throws SchedulerException {
    publishedFiles.createDirectory(server, dirPath);
  }

  public byte[] getFile(ServerInfo server, String filePath) throws SchedulerException {
    return publishedFiles.getFile(server, filePath);
  }

  public void removeFiles(ServerInfo server, String dirPath, String[] filePath) throws SchedulerException {
    publishedFiles.removeFiles(server, dirPath, filePath);
  }

  /**
   * Calls here reach LocalFileManager with the external program directory as root. dirPath and
   * filePath are relative to it, paths that resolve outside it fail, and I/O errors arrive as
   * SchedulerException.
   */
  public FileInfo[] getProgramFileList(ServerInfo server, String dirPath) throws SchedulerException {
    return externalPrograms.getFileList(server, dirPath);
  }

  public void removeProgramDirectory(ServerInfo server, String dirPath, boolean isForce) throws SchedulerException {
    externalPrograms.removeDirectory(server, dirPath, isForce);
  }

  public void createProgramDirectory(ServerInfo server, String dirPath) throws SchedulerException {
    externalPrograms.createDirectory(server, dirPath);
  }

  public byte[] getProgramFile(ServerInfo server, String filePath) throws SchedulerException {
    return externalPrograms.getFile(server, filePath);
  }

  public void removeProgramFiles(ServerInfo server, String dirPath, String[] filePath) throws SchedulerException {
    externalPrograms.removeFiles(server, dirPath, filePath);
  }

  public void putProgramFile(ServerInfo server, String filePath, byte[] targetBufferedFile) throws SchedulerException {
    externalPrograms.putFile(server, filePath, targetBufferedFile);
  }

  /**
   * From here on, every call is passed unchanged to OutterProcAPI, and its return value or
   * exception comes back as is.
   */
  public String setTaskInfo(ServerInfo server, SortProperties task, SortProperties taskParam) throws SchedulerException {
    return outterProcApi.setTaskInfo(server, task, taskParam);
  }

  public SortProperties[] getTaskInfo(ServerInfo server, String filePath) throws SchedulerException {
    return outterProcApi.getTaskInfo(server, filePath);
  }

  public ScheduledTask[] getTaskInfoList(ServerInfo server) throws SchedulerException {
    return outterProcApi.getTaskInfoList(server);
  }

  public TaskResult[] getTaskResultList(ServerInfo server, String taskId , String fileName1, String fileName2) throws SchedulerException {
    return outterProcApi.getTaskResultList(server, taskId,fileName1,fileName2);
  }

  public byte[] getTaskInfoFile(ServerInfo server, String filePath) throws SchedulerException {
    return outterProcApi.getTaskInfoFile(server, filePath);
  }

  public void removeTaskInfo(ServerInfo server, String taskId) throws SchedulerException {
    outterProcApi.removeTaskInfo(server, taskId);
  }

  public void stopScheduler(ServerInfo server, boolean isForce) throws SchedulerException {
    outterProcApi.stopScheduler(server, isForce);
  }

  public void restartScheduler(ServerInfo server) throws SchedulerException {
    outterProcApi.restartScheduler(server);
  }

  public SortProperties getSchedulerConfig(ServerInfo server) throws SchedulerException {
    return outterProcApi.getSchedulerConfig(server);
  }

  public void setSchedulerConfig(ServerInfo server, SortProperties properties) throws SchedulerException {
    outterProcApi.setSchedulerConfig(server, properties);
  }

  public void setTaskPause(ServerInfo server, String id) throws SchedulerException {
    outterProcApi.setTaskPause(server, id);
  }

  public void setTaskResume(ServerInfo server, String id) throws SchedulerException {
    outterProcApi.setTaskResume(server, id);
  }

  public boolean makePDF(ServerInfo server, SortProperties info, SortProperties param) throws SchedulerException {
    return outterProcApi.makePDF(server, info, param);
  }

  public DirectExportResult export(ServerInfo server, SortProperties info, SortProperties param, boolean force) throws SchedulerException {
    return outterProcApi.export(server, info,param,force);
  }
  public DirectPrintResult print(ServerInfo server, SortProperties info, SortProperties param) throws SchedulerException {
    return outterProcApi.print(server, info,param);
  }
  
  public Hashtable exortByteArray(ServerInfo server, SortProperties info, SortProperties param, boolean force) throws SchedulerException {
    return outterProcApi.exortByteArray(server, info, param, force);
  }

  public boolean loginToServer(ServerInfo server) throws SchedulerException {
    return outterProcApi.login(server);
  }

  /**
   * The log calls take no ServerInfo, unlike the other calls.
   */
  public SortProperties getLogConfiguration() throws SchedulerException {
    return outterProcApi.getLogConfiguration();
  }

  public byte[] getLogFile(String name) throws SchedulerException {
    return outterProcApi.getLogFile(name);
  }

  /**
   * Get recent logs.
   * @param lLogFileSize log file size.
   */
  public RecentLogData getRecentLogs(long lLogFileSize, int iBufferSize, boolean realtimeMode) throws SchedulerException {
    return outterProcApi.getRecentLogs(lLogFileSize, iBufferSize, realtimeMode);
  }

  /**
   * Get recent logs.
   * @param lLogFileSize log file size.
   */
  public RecentLogData getMonRecentLogs(long lLogFileSize, int lStartPosition, boolean realtimeMode) throws SchedulerException {
    return outterProcApi.getMonRecentLogs(lLogFileSize, lStartPosition, realtimeMode);
  }

  public String[] getLogFileNames() throws SchedulerException {
    return outterProcApi.getLogFileNames();
  }

  public String[] getMonLogFileNames() throws SchedulerException {
    return outterProcApi.getMonlogFileNames();
  }

  public void setLogConfiguration(SortProperties properties) throws SchedulerException {
    outterProcApi.setLogConfiguration(properties);
  }

  public InputStream getLogFileStream() throws SchedulerException {
    return outterProcApi.getLogFileStream();
  }

  /**
   * The wire format is an int count followed by key and value strings in pairs. Names are gathered
   * first so the count can be written before any pair. propertyNames includes defaults, and the
   * pair order follows the Properties enumeration.
   */
  public static void writeProperties(OZDataOutputStream oos, Properties prop) throws IOException {
    // property names
    Enumeration en = prop.propertyNames();
    Vector propkeys = new Vector();
    while (en.hasMoreElements()) {
        String s = (String) en.nextElement();
        propkeys.add(s);
    }

    // key size
    oos.writeInt(propkeys.size());

    // key and values
    for (int i = 0; i < propkeys.size(); i++) {
        oos.writeString((String) propkeys.elementAt(i));
        oos.writeString(prop.getProperty((String) propkeys.elementAt(i), ""));
    }
  }

  /**
   * Mirrors writeProperties: it reads a count, then that many key/value pairs. A count of zero or
   * less gives an empty Properties, and a repeated key keeps its last value.
   */
  public static Properties readProperties(OZDataInputStream ois) throws IOException {
    int size = ois.readInt();
    Properties property = new Properties();
    for (int i = 0; i < size; i++) {
        property.setProperty(ois.readString(), ois.readString());
    }
    return property;
  }

}
