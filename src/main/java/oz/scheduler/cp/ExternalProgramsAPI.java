/*
 * Exposes LocalFileManager operations rooted at the external program directory, which
 * PropertiesManager reports anew on each call. Each method logs an info line on success. On
 * failure it logs an error and rethrows the IOException wrapped in SchedulerException: code
 * 20501004 for a FileNotFoundException in getFile or putFile, 20501007 for other I/O errors.
 * createDirectory's failures carry no code. The ServerInfo argument is not read by any method
 * here.
 */
package oz.scheduler.cp;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.log4j.Category;

import oz.scheduler.FileInfo;
import oz.scheduler.LocalFileManager;
import oz.scheduler.SchedulerException;
import oz.scheduler.ServerInfo;
import oz.scheduler.main.PropertiesManager;

/**
 * Provide the external programs API.
 */
public class ExternalProgramsAPI {

  private static Category log = Category.getInstance("ExternalProgramsAPI");
  /**
   * LocalFileManager has no fields, so this one instance carries nothing between calls.
   */
  private LocalFileManager fileManager = new LocalFileManager();

  public FileInfo[] getFileList(ServerInfo server, String sDirPath) throws SchedulerException {
    try {
      FileInfo[] ret = fileManager.listDirectory(PropertiesManager.getExternalProgramDir(), sDirPath);
      log.info("[Directory : " + sDirPath + "] External program list is returned.");
      return ret;
    } catch (IOException e) {
      String msg = "[Directory : " + sDirPath + "] Can't get an external program list. ";
      log.error(msg, e);
      throw new SchedulerException(20501007, msg, e);
    }
  }

  public void removeDirectory(ServerInfo server, String sDirPath, boolean isForce) throws SchedulerException {
    try {
      fileManager.removeDirectory(PropertiesManager.getExternalProgramDir(), sDirPath, isForce);
      log.info("[Directory : " + sDirPath + "] Directory is removed.");
    } catch (IOException e) {
      String msg = "[Directory : " + sDirPath + ", force : " + isForce + "] Can't remove a directory. ";
      log.error(msg, e);
      throw new SchedulerException(20501007, msg, e);
    }
  }

  public void createDirectory(ServerInfo server, String sDirPath) throws SchedulerException {
    try {
      fileManager.createDirectory(PropertiesManager.getExternalProgramDir(), sDirPath);
      log.info("[Directory : " + sDirPath + "] Directory is created.");
    } catch (IOException e) {
      String msg = "[Directory : " + sDirPath + "] Can't create a directory. ";
      log.error(msg, e);
      // Unlike its siblings, this failure is wrapped without a numeric code.
      throw new SchedulerException(msg, e);
    }
  }

  public byte[] getFile(ServerInfo server, String sFilePath) throws SchedulerException {
    try {
      byte[] ret = fileManager.readFile(PropertiesManager.getExternalProgramDir(), sFilePath);
      log.info("[File : " + sFilePath + "] External program file is returned.");
      return ret;
    } catch (FileNotFoundException e) {
      String msg = "[File : " + sFilePath + "] Can't get an external program file. The file is not found. ";
      log.error(msg, e);
      throw new SchedulerException(20501004, msg, e);
    } catch (IOException e) {
      String msg = "[File : " + sFilePath + "] Can't get an external program file. ";
      log.error(msg, e);
      throw new SchedulerException(20501007, msg, e);
    }
  }

  public void removeFiles(ServerInfo server, String sDirPath, String[] sFilePath) throws SchedulerException {
    try {
      fileManager.removeFiles(PropertiesManager.getExternalProgramDir(), sDirPath, sFilePath);
      log.info("[Directory : " + sDirPath + ", File["+ sFilePath.length +"]] External program files are removed.");
    } catch (IOException e) {
      // LocalFileManager.removeFiles stops at the first bad file, so some files in the batch may
      // already be deleted when this is reported.
      String msg = "[Directory : " + sDirPath + ", File["+ sFilePath.length +"]] Can't remove an external program file. ";
      log.error(msg, e);
      throw new SchedulerException(20501007, msg, e);
    }
  }

  public void putFile(ServerInfo server, String sFilePath, byte[] targetBufferedFile) throws SchedulerException {
    try {
      fileManager.writeFile(PropertiesManager.getExternalProgramDir(), sFilePath, targetBufferedFile);
      log.info("[File : " + sFilePath + "] External program file is uploaded.");
    } catch (FileNotFoundException e) {
      String msg = "[File : " + sFilePath + "] Can't write an external program file. The file can't be opened. ";
      log.error(msg, e);
      throw new SchedulerException(20501004, msg, e);
    } catch (IOException e) {
      String msg = "[File : " + sFilePath + "] Can't write an external program file. ";
      log.error(msg, e);
      throw new SchedulerException(20501007, msg, e);
    }
  }

}
