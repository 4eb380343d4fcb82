/*
 * Keeps an in-memory registry of scheduled task definitions for each server and mirrors it on
 * disk, where each server has a directory named by encoding its ServerInfo and each group is a
 * subdirectory holding .ozs task files. loadDirectories builds the registry at startup by walking
 * every server directory. Later calls create, rename, move, copy and delete groups and tasks,
 * changing both the files and the registry. Each registry entry is a Vector whose element 0 is the
 * ServerInfo and whose other elements are TaskInfo objects; findTaskList finds or adds that entry.
 * Group-level and batch operations hold the private lock and take the taskLists monitor inside it
 * for registry edits. Per-task failures are appended to a StringBuffer and thrown together as one
 * SchedulerException once the lock is released.
 */
package oz.scheduler.main;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Category;
import org.apache.log4j.Priority;

import oz.scheduler.ScheduledTask;
import oz.scheduler.SchedulerException;
import oz.scheduler.ServerInfo;
import oz.scheduler.group.GroupInfo;
import oz.scheduler.group.GroupInfoList;
import oz.scheduler.run.TaskManager;
import oz.scheduler.task.TaskLoader;
import oz.scheduler.task.TaskInfo;
import oz.scheduler.task.ExtendedCommandTask;
import oz.util.SortProperties;
import oz.util.PathUtils;
import oz.util.StringUtil;
import oz.util.StreamUtils;
import oz.util.file.FilePathUtil;

public class TaskInfoManager {
  private static Category logger = Category.getInstance("TaskInfoManager");
  /*
   * taskLists는 서버별로 로딩된 ozs파일에 대한 TaskInfo객체(들)의 집합체이다.
   *      Vector(0) : ServerInfo
   *      Vector(N) : TaskInfo Object
   */
  private static Vector taskLists = new Vector();
  /**
   * Created on the first getInstance call and returned unchanged after that.
   */
  private static TaskInfoManager instance = null;

  /**
   * Zero-length array used only as a monitor around group and batch task operations; each holder
   * calls notify on it before leaving the block.
   */
  private final Object[] lock = new Object[0];

  /**
   * Characters rejected in group names after normalization; forward slash is not in this set, so a
   * group name may span several directory levels such as "/a/b".
   */
  public static String invalidGroupChars = "\\:*?“<>|";
  public static String invalidPathChars = "\\/:*?“<>|";
  
  /**
   * Private so that instances come only from getInstance.
   */
  private TaskInfoManager() {
  }

  /**
   * Lazily creates the single instance on first use and hands back the same object on every later
   * call.
   */
  public static TaskInfoManager getInstance() {
    if(instance == null) {
      instance = new TaskInfoManager();
    }
    return instance;
  }

  /**
   * Returns the shared Vector itself, not a copy; getTasks locks on the returned object before
   * reading it, and that object is the same monitor the task edits use.
   */
  public static Vector getTaskLists() {
    return taskLists;
  }

  /**
   * Per-server tallies of .ozs files found and of files that loaded; reset before each server
   * directory and passed through the recursion so nested group directories add to the same counts.
   */
  private static final class LoadCounter {
    int total;
    int loaded;
  }

  /**
   * 주어진 위치의 디렉토리를 읽어 서버별 디렉토리 위치와 서버정보를 파악한 후
   * Task List를 읽어 들인다.
   *
   * @param taskInfoDir 로딩할 디렉토리 위치
   * @throws Exception
   */
  public void loadDirectories(String taskInfoDir) throws Exception {
    // TaskLoader 인스턴스를 미리 생성한다.
    TaskLoader.getInstance();
  
    // One counter object is reused for every server directory; its fields are zeroed before each
    // loadFiles call.
    LoadCounter loadCounter = new LoadCounter();
    // 1. 주어진 위치의 디렉토리를 읽어 서버별 디렉토리 위치와 서버정보를 파악한다.
    String[] serverList = new File(taskInfoDir).list();
    // File.list returns null when the path is not a directory or cannot be read; in that case the
    // failure is logged, log4j is shut down so the messages are flushed, and the process exits
    // with status 1.
    if(serverList == null) {
      logger.fatal("In loading a file list in '" + taskInfoDir + "', I/O Error occured.");
      logger.fatal("!!!!! OZScheduler is terminated by force !!!!!");
      Category.shutdown();
      System.exit(1);
    }

    File fileObj = null;
    String prefix = taskInfoDir + "/";
    // Entries that are not directories are skipped, and a directory whose name cannot be decoded
    // into a ServerInfo is logged and skipped without stopping the loop.
    for (int loop = 0; loop < serverList.length; loop++) {
      fileObj = new File(prefix + serverList[loop]);
      if(fileObj.isDirectory() == false) continue;

      ServerInfo serverInfo;
      try {
        serverInfo = TaskLoader.decodeServerInfo(serverList[loop]);
      } catch (SchedulerException e) {
        logger.error(e.getMessage() + " A file list in next directory will be loaded.");
        continue;
      }

      // 2. Task List를 읽어 들인다.
      Vector taskList = new Vector(); 
      // Element 0 of every task list is the ServerInfo; every lookup in this class starts its
      // search at index 1 because of this.
      taskList.addElement(serverInfo);
      loadCounter.total = 0;
      loadCounter.loaded = 0;
      // Walks the server directory and all of its subdirectories, adding one TaskInfo per .ozs
      // file that loads.
      loadFiles(serverInfo, fileObj, taskList, loadCounter);
      // 3. 읽어들인 서버의 Task List를 Vector에 더한다.
      taskLists.addElement(taskList);
      // For example, four .ozs files of which one failed to load are reported as "Total 3/4".
      logger.info("Total " + loadCounter.loaded + "/" + loadCounter.total +  " file(s) are succefully loaded in '" + serverList[loop] + "'...");
    }
  }

  /**
   * 디렉토리에서 파일리스트를 읽어들이되, 디렉토리가 존재하면 순환 호출된다.
   * 하부 디렉토리의 정보도 상위 디렉토리의 정보와 동일하다는 가정에서 처리한다.
   */
  public void loadFiles(ServerInfo severInfo, File parentDir, Vector taskList, LoadCounter loadCounter) {
    // Recurses into every subdirectory with the same ServerInfo, so tasks in nested group
    // directories belong to the server of the top-level directory.
    File fileObj;
    TaskInfo lflTask;
    TaskLoader mainLoader = TaskLoader.getInstance();
  
    String[] fileList = parentDir.list();
    String prefix = parentDir.getPath() + '/';

    // Each directory entry is either descended into or checked as a possible task file.
    for (int i = 0; i < fileList.length; ++i) {
      fileObj = new File(parentDir.getPath(), fileList[i]);
      // if fileList[i] is directory
      if(fileObj.isDirectory() == true) {
        // recursive call
        loadFiles(severInfo, fileObj, taskList, loadCounter);
      } else {
        // if fileList[i] is file
        String fileNameWithoutPathText = fileObj.getName();
        // its extension is "ozs"
        String extension = fileNameWithoutPathText.substring(fileNameWithoutPathText.lastIndexOf(".") + 1);
        // The extension is the text after the last dot, compared case-insensitively, so
        // "daily.report.OZS" gives "OZS" and is accepted; a name without any dot is compared as a
        // whole.
        if(!extension.equalsIgnoreCase("ozs")) continue;
        // Counted before loading, so a file that fails to parse still raises total but not loaded.
        loadCounter.total++;

        try {
          // The path is built from the directory actually being scanned, so files deep in group
          // subdirectories are loaded from their own location.
          lflTask = mainLoader.loadTask(severInfo, prefix + fileNameWithoutPathText);
          lflTask.serverInfo = severInfo;
          taskList.addElement(lflTask);
          loadCounter.loaded++;

          logger.info(fileObj.getName() + " file is successfully loaded...");
        } catch (SchedulerException se) {
          // A load failure is logged and the loop moves on to the next entry.
          logger.log(Priority.ERROR, "File[" + fileNameWithoutPathText + "] : " + se);
        }
      }
    }
  }

  /**
   * 주어진 serverInfo의 parentGroup 아래에 groupName 그룹 디렉토리를 생성한다.
   *
   * @param serverInfo ServerInfo
   * @param parentGroup String
   * @param groupName String
   * @throws SchedulerException
   */
  public void createGroup(ServerInfo serverInfo, String parentGroup, String groupName)
      throws SchedulerException {
    // The server directory is created on demand, so a group can be created for a server that has
    // no directory yet.
    String encodedServerInfo = TaskLoader.encodeServerInfo(serverInfo);
    File rootDirectory = new File(PropertiesManager.getTaskInfoDir(), encodedServerInfo);
    String logMsg;
    if (!rootDirectory.exists()) {
      if (rootDirectory.mkdir()) {
        logger.info("[Dir Name : " + encodedServerInfo + "] New directory is created.");
      }
    }
    
    // A leading slash is forced so the name is treated as a path below the parent group.
    String groupName1 = groupName;
    if(!groupName1.startsWith("/")) {
      groupName1 = "/" + groupName1;
    }
    groupName1 = FilePathUtil.normalizePath(groupName1);
    // The character check runs on the normalized name, the same form that becomes the directory
    // name.
    if(StringUtil.containsAnyChar(invalidGroupChars,groupName1)) {
      throw new SchedulerException(20601001, "Group names can not contain \\, /, :, *, ?, “, <, >, |  characters.");
    }
    synchronized (lock) {
      // The parent path is the server directory plus parentGroup, and the group name becomes a
      // child of it; for parentGroup "/a" and groupName "b" the target is the server directory's
      // "a/b".
      File targetFileObj = new File(PropertiesManager.getTaskInfoDir() + "/" +
                                    encodedServerInfo+ parentGroup + "/", groupName1);
      // isWithinDir compares canonical paths, so a parentGroup or group name whose ".." segments
      // resolve outside the server directory is refused before anything is created.
      if (!isWithinDir(rootDirectory, targetFileObj)) {
        throw new SchedulerException(20601001, "Invalid group name.");
      }
      if (targetFileObj.exists()) {
        throw new SchedulerException(20601001, "Directory already exists.");
      }
      // mkdir creates only the last level, so the parent group directory must already exist for
      // this to succeed.
      if(!targetFileObj.mkdir()) {
        throw new SchedulerException(20601001, "Failed to create the directory.");
      }
      logMsg = "[Dir Name : " + groupName1 + "] New directory is created.";
      logger.info(logMsg);
      lock.notify();
    }
  }

  /**
   * 주어진 serverInfo의 groupName 그룹을 targetGroup으로 이동시킨다.
   * targetGroup 디렉토리를 만들고 groupName 그룹의 Task들을 옮긴 후
   * groupName 디렉토리를 삭제한다.
   *
   * @param serverInfo ServerInfo
   * @param groupName String
   * @param targetGroup String
   * @throws SchedulerException
   */
  public void moveGroup(ServerInfo serverInfo, String groupName, String targetGroup)
      throws SchedulerException {
    // Three case-insensitive checks come first: the source and target are equal, the target is the
    // source's direct parent, or the source is the target's direct parent.
    if(groupName.equalsIgnoreCase(targetGroup)) {
      throw new SchedulerException(20101000, groupName + " group to change the location to the same place.");
    }
    if(PathUtils.getParent(groupName).equalsIgnoreCase(targetGroup)) {
      throw new SchedulerException(20101000, groupName + " parent group can not be moved.");
    }
    if(PathUtils.getParent(targetGroup).equalsIgnoreCase(groupName)) {
      throw new SchedulerException(20101000, groupName + " child group can not be moved.");
    }
    // moveTask() 메소드에서 발생한 예외 Message를 모은다.
    StringBuffer tempMsg = new StringBuffer();
    String logMsg;
    // The encoded server name is the directory name under the task info root that holds this
    // server's groups.
    String encodedServerInfo = TaskLoader.encodeServerInfo(serverInfo);
    // Directory creation, the task moves and the source removal all run under the lock, so no
    // other group or batch operation interleaves with them.
    synchronized (lock) {
      File targetFileObj;
      // 새로운 디렉토리를 만든다.
      String targetGroup1 = targetGroup;
      if(!targetGroup1.startsWith("/")) {
        targetGroup1 = "/" + targetGroup1;
      }
      targetGroup1 = FilePathUtil.normalizePath(targetGroup1);
      if(StringUtil.containsAnyChar(invalidGroupChars,targetGroup1)) {
        throw new SchedulerException(20601001, "Group names can not contain \\, /, :, *, ?, “, <, >, |  characters.");
      }
      // The target is resolved under the server directory and checked with isWithinDir before
      // creation, as in createGroup.
      targetFileObj = new File(PropertiesManager.getTaskInfoDir() + "/" +
                               encodedServerInfo, targetGroup1);
      File serverDir = new File(PropertiesManager.getTaskInfoDir(), encodedServerInfo);
      if (!isWithinDir(serverDir, targetFileObj)) {
        throw new SchedulerException(20601001, "Invalid group name.");
      }
      if (targetFileObj.exists()) {
        throw new SchedulerException(20601001, "Directory already exists.");
      }
      // mkdirs also creates missing intermediate groups, unlike createGroup, but the target itself
      // must not exist yet.
      if(!targetFileObj.mkdirs()) {
        throw new SchedulerException(20601001, "Failed to create the directory.");
      }
      logMsg = "[Dir Name : " + targetGroup1 + "] New directory is created.";
      logger.info(logMsg);

      // 이전 디렉토리의 파일들을 새 디렉토리로 이동한다.
      File sourceFileObj = new File(PropertiesManager.getTaskInfoDir() + "/" +
                               encodedServerInfo, groupName);
      // Both a source path that resolves outside the server directory and a missing source are
      // reported with the same message.
      if(!isWithinDir(serverDir, sourceFileObj)) throw new SchedulerException(20101003, "There is no source directory.");
      if(!sourceFileObj.exists()) throw new SchedulerException(20101003, "There is no source directory.");
      // Rewrites each task file under the matching subdirectory of the target; failures are
      // collected in tempMsg instead of stopping the walk.
      moveGroupTasks(serverInfo, sourceFileObj, targetFileObj, tempMsg);

      // 디렉토리 하위의 ozs파일과 관련 파일을 삭제한다.
      removeDirectory(sourceFileObj, serverInfo, tempMsg);
      lock.notify();
    }
    // Every message appended to tempMsg ends with "\r\n", so any recorded failure makes the length
    // greater than 1; the exception is thrown only after the lock is released.
    if(tempMsg.toString().length() > 1)
      throw new SchedulerException(20101000, tempMsg.toString());
  }

  /**
   * 주어진 serverInfo에 해당하는 Task들을 groupName으로 이동시키고
   * groupName 그룹아래에 Task들을 위치 시킨다.
   *
   * @param serverInfo ServerInfo
   * @param groupName String (예, /aa/bb/)
   * @param taskIds String[]
   * @throws SchedulerException
   * @return String[]
   */
  public String[] moveTasks(ServerInfo serverInfo, String groupName, String[] taskIds)
      throws SchedulerException {
    // moveTask() 메소드에서 발생한 예외 Message를 모은다.
    StringBuffer tempMsg = new StringBuffer();
    // The whole batch runs under the lock; a failed task appends a message and the loop carries on
    // with the rest.
    synchronized (lock) {
      for (int i = 0; i < taskIds.length; i++) {
        moveTask(serverInfo, groupName, taskIds[i], tempMsg);
      }
      lock.notify();
    }
    if(tempMsg.toString().length() > 1)
      throw new SchedulerException(20101000, tempMsg.toString());
    // Returns the caller's array unchanged; the moved tasks keep their file names, so their IDs
    // stay valid.
    return taskIds;
  }

  /**
   * 주어진 serverInfo에 해당하는 Task들을 groupName 그룹아래에 복사한다.
   *
   * @param serverInfo ServerInfo
   * @param groupName String (예, /aa/bb/)
   * @param taskIds String[]
   * @throws SchedulerException
   * @return String[]
   */
  public String[] copyTasks(ServerInfo serverInfo, String groupName, String[] taskIds)
      throws SchedulerException {
    // copyTask() 메소드에서 발생한 예외 Message를 모은다.
    StringBuffer tempMsg = new StringBuffer();
    // Same batching as moveTasks: one lock for all copies, with failures gathered into tempMsg.
    synchronized (lock) {
      for (int i = 0; i < taskIds.length; i++) {
        copyTask(serverInfo, groupName, taskIds[i], tempMsg);
      }
      lock.notify();
    }
    if(tempMsg.toString().length() > 1) 
      throw new SchedulerException(20101000, tempMsg.toString());
    // Returns the source IDs, not the generated file names of the new copies.
    return taskIds;
  }

  /**
   * Removes the group directory and its tasks; messages from removeDirectory go into a buffer that
   * is discarded, so only an out-of-range path is logged here.
   */
  public void deleteGroup(ServerInfo serverInfo, String groupName) {
    synchronized (lock) {
      String encodedServerInfo = TaskLoader.encodeServerInfo(serverInfo);
      File filePath = new File(PropertiesManager.getTaskInfoDir() + "/" + encodedServerInfo, groupName);
      if (isWithinDir(new File(PropertiesManager.getTaskInfoDir(), encodedServerInfo), filePath)) {
        // 디렉토리 하위의 ozs파일과 관련 파일을 삭제한다.
        removeDirectory(filePath, serverInfo, new StringBuffer());
      } else {
        logger.error("[Dir Name : " + groupName + "] Invalid group name.");
      }
      lock.notify();
    }
  }

  /**
   * Returns false after appending a message for each refused case; a true result means the file
   * was rewritten or removed and the registry entry was updated.
   */
  private boolean moveTask(ServerInfo serverInfo, String groupName, String taskId, StringBuffer tempMsg)
      throws SchedulerException {
    TaskInfo taskInfo;
    String encodedServerInfo = TaskLoader.encodeServerInfo(serverInfo);
    String parentDir;
    String logMsg;
    TaskLoader mainLoader = TaskLoader.getInstance();
    // parentDir ends with a slash, so the group name and task ID are concatenated directly after
    // it.
    parentDir = PropertiesManager.getTaskInfoDir() + '/' + encodedServerInfo+'/';
    String logPrefix = "[Task ID : " + taskId + "] Can't modify scheduled task.";
    // Checks that the destination file path for this group and task ID resolves inside the server
    // directory before anything is read or written.
    if (!isWithinDir(new File(parentDir), new File(parentDir + groupName + "/" + taskId))) {
      logMsg = logPrefix + " Invalid group name or task ID.";
      logger.error(logMsg);
      tempMsg.append(logMsg);
      tempMsg.append("\r\n");
      return false;
    }
    
    // Registry lookups and edits hold the taskLists monitor; callers already hold the lock, so the
    // lock is always taken before taskLists.
    synchronized(taskLists) {
      // 1. 서버정보에 해당하는 TaskList를 가져온다.
      Vector taskList = this.findTaskList(taskLists, serverInfo);
      // 2. TaskList에서 taskId에 해당하는 TaskInfo 객체를 찾아온다.
      //      먼저 Object(taskId) 역할을 하는 TaskInfo 객제를 생성한다.
      taskInfo = TaskInfo.createForPath(taskId);
      // 3. TaskList에서 taskId에 해당하는 TaskInfo를 찾는다.
      //    taskList.elementAt(0)은 서버정보를 가지고 있음으로 index = 1부터 검색한다.
      int taskIndex = taskList.indexOf(taskInfo, 1);
      if (taskIndex == -1) {
        logMsg = logPrefix + " Scheduled task is not exist. ";
        logger.error(logMsg);
        tempMsg.append(logMsg);
        tempMsg.append("\r\n");
        return false;
      }

      taskInfo = (TaskInfo) taskList.elementAt(taskIndex);
      String beforeGroupName = taskInfo.getTaskGroupTag();
      // A task in state 'R' is not moved.
      if (taskInfo.state == 'R') {
        logMsg = logPrefix + " Task is runnning.";
        logger.error(logMsg);
        tempMsg.append(logMsg);
        tempMsg.append("\r\n");
        return false;
      }
      // 즉시스케쥴인 경우는 file을 삭제해야 함.
      if (taskInfo.scheduleType == 0) {
        if (!taskInfo.deleteFile()) {
          logMsg = logPrefix + "Because launch type was changed to 'immediately', tried to delete scheduled task file, but failed.";
          logger.error(logMsg);
          tempMsg.append(logMsg);
          tempMsg.append("\r\n");
          return false;
        }
        logger.info("[File name : " + parentDir + "/" + beforeGroupName + "/" + taskId + "] Because launch type was changed to 'immediately', scheduled task file was deleted.");
      } else {
        OutputStream oos = null;
          try {
            // 그룹명을 프로퍼티에 직접 설정함.
            taskInfo.properties.put("task_group",groupName);
            // The properties are serialized together with the default properties into the bytes
            // written as the new task file.
            byte[] content = mainLoader.serialize(taskInfo.properties, taskInfo.defaultProperties);
            // The file keeps its name in the new group directory, so the task ID is unchanged.
            oos = new BufferedOutputStream(new FileOutputStream(parentDir + groupName + "/" + taskId));
            oos.write(content);
          } catch (IOException ioe) {
            logMsg = logPrefix + "I/O error occured. ";
            logger.error(logMsg, ioe);
            tempMsg.append(logMsg + ioe.getMessage());
            tempMsg.append("\r\n");
            return false;
          } catch (Exception e) {
            logger.error(e.getMessage(), e);
            tempMsg.append(e.getMessage());
            tempMsg.append("\r\n");
            return false;
          } finally {
            closeStream(oos);
          }
        // 위치 이동일 경우 이전 파일을 삭제한다.
        File oldFile = new File(parentDir + beforeGroupName + "/" + taskId);
        // The old file is removed only when its canonical path is not the new file or below it;
        // when the old and new groups resolve to the same directory, the freshly written file is
        // kept.
        if (oldFile.exists() && !isWithinDir(new File(parentDir + groupName + "/" + taskId), oldFile)) oldFile.delete();
      }
      //4. 이전 데이터를 삭제하고, 최근 수정한 파일 정보를 추가한다.
      taskList.removeElementAt(taskIndex);
      // Task의 파일 경로와 그룹명을 변경함
      taskInfo.setFilePath(parentDir + groupName + "/" + taskId);
      taskInfo.setTaskGroup(groupName);
      // The ServerInfo is taken from element 0 of the list, the same object every task in that
      // list refers to.
      taskInfo.serverInfo = (ServerInfo)taskList.elementAt(0);
      taskList.addElement(taskInfo);
      logger.info("[Task ID : " + taskId + "] Schedling information is removed and newly created.");
      
      // Wakes one thread waiting on the registry monitor, if any.
      taskLists.notify();
    }
    return true;
  }

  private int getSerialIndex() {
    // Delegates to PropertiesManager; the value is placed in generated file names next to the
    // timestamp.
    return PropertiesManager.getSerialIndex();
  }
  
  /**
   * Builds a task file name from the joined category names, a millisecond timestamp and the serial
   * index, capped near 200 characters.
   */
  private String createTaskFileName(String[] names) {
    int maxLength = 200;
    // 파일 생성을 위해 밀리세컨드까지만 구함.
    String prefix = "";
    // The timestamp pattern gives 15 digits down to milliseconds.
    String date = new SimpleDateFormat("yyMMddHHmmssSSS").format(new Date());
    String ext = new StringBuffer()
      .append("_").append(date).append("_").append(this.getSerialIndex()).append(".ozs").toString();
    String allCategory = TaskManager.joinCategoryNames(names);
    String fileName = prefix + allCategory + ext;
    // Only the category part is shortened; for example, with serial index 7 the suffix is 22
    // characters, so an over-long category part is cut to 178 characters and ends with "~".
    if(fileName.length() > maxLength) {
      int restLength = maxLength - prefix.length() - ext.length();
      allCategory = allCategory.substring(0, restLength) + "~";
    }
    
    StringBuffer fileNameBuf = new StringBuffer();
    fileNameBuf.append(prefix).append(allCategory).append(ext);
    return fileNameBuf.toString();
  }
  
  /**
   * Writes a copy of a registered task under a new generated file name in groupName and registers
   * it; failures are appended to tempMsg.
   */
  private void copyTask(ServerInfo serverInfo, String groupName, String taskId, StringBuffer tempMsg)
      throws SchedulerException {
    TaskInfo taskInfo;
    
    String encodedServerInfo = TaskLoader.encodeServerInfo(serverInfo);
    String parentDir;
    String logMsg;
    TaskLoader mainLoader = TaskLoader.getInstance();
    parentDir = PropertiesManager.getTaskInfoDir() + '/' + encodedServerInfo+'/';
    String logPrefix = "[Task ID : " + taskId + "] Can't copy scheduled task.";
    // Only the destination group directory is checked here, since the file name is generated
    // below.
    if (!isWithinDir(new File(parentDir), new File(parentDir + groupName))) {
      logMsg = logPrefix + " Invalid group name.";
      logger.error(logMsg);
      tempMsg.append(logMsg);
      tempMsg.append("\r\n");
      return;
    }
    
    synchronized(taskLists) {
      // 1. 서버정보에 해당하는 TaskList를 가져온다.
      Vector taskList = this.findTaskList(taskLists, serverInfo);
      // 2. TaskList에서 taskId에 해당하는 TaskInfo 객체를 찾아온다.
      //      먼저 Object(taskId) 역할을 하는 TaskInfo 객제를 생성한다.
      taskInfo = TaskInfo.createForPath(taskId);
      // 3. TaskList에서 taskId에 해당하는 TaskInfo를 찾는다.
      //    taskList.elementAt(0)은 서버정보를 가지고 있음으로 index = 1부터 검색한다.
      int taskIndex = taskList.indexOf(taskInfo, 1);
      if (taskIndex == -1) {
        logMsg = logPrefix + " Scheduled task is not exist. ";
        logger.error(logMsg);
        tempMsg.append(logMsg);
        tempMsg.append("\r\n");
        return;
      }

      taskInfo = (TaskInfo) taskList.elementAt(taskIndex);
      
      String beforeGroupName = taskInfo.getTaskGroupTag();
      // For scheduleType 0 nothing is copied: the source task's file is deleted and a notice is
      // appended, so callers of this method also report it as a failure.
      if (taskInfo.scheduleType == 0) {
        if (!taskInfo.deleteFile()) {
          logMsg = logPrefix + "Because launch type was changed to 'immediately', tried to delete scheduled task file, but failed.";
          logger.error(logMsg);
          tempMsg.append(logMsg);
          tempMsg.append("\r\n");
          return;
        }
        logger.info("[File name : " + parentDir + "/" + beforeGroupName + "/" + taskId + "] Because launch type was changed to 'immediately', scheduled task file was deleted.");
        tempMsg.append("[File name : " + parentDir + "/" + beforeGroupName + "/" + taskId + "] Because launch type was changed to 'immediately', scheduled task file was deleted.");
        tempMsg.append("\r\n");
        return;
      } else {
        SortProperties newProperties = taskInfo.properties;
        String taskType = newProperties.getProperty("task_type");
        // 새로운 파일 이름을 위해 카테고리이름들을 구한다. (SDM일 경우 별도 처리)
        StringTokenizer st = null;
        // For task_type "SDM" the task is cast to ExtendedCommandTask and its odiName supplies the
        // names; otherwise the report tag does; both are split on ";".
        if((taskType != null) && (taskType.equalsIgnoreCase("SDM"))) {
          st = new StringTokenizer(((ExtendedCommandTask)taskInfo).odiName, ";");
        } else {
          st = new StringTokenizer(taskInfo.getReportTag(), ";");
        }
        String names[] = new String[st.countTokens()];
        int cnt = 0;
        while(st.hasMoreTokens()) {
          names[cnt] = st.nextToken();
          cnt++;
        }
        String fileName = createTaskFileName(names);
        OutputStream oos = null;
        try {
          // 그룹명을 프로퍼티에 직접 설정함.
          newProperties = (SortProperties) newProperties.clone();
          newProperties.put("task_group",groupName);
          byte[] content = mainLoader.serialize(newProperties, taskInfo.defaultProperties);
          // The generated name gives the copy its own task ID.
          oos = new BufferedOutputStream(new FileOutputStream(parentDir + groupName + "/" + fileName));
          oos.write(content);
        } catch (IOException ioe) {
          logMsg = logPrefix + "I/O error occured. ";
          logger.error(logMsg, ioe);
          tempMsg.append(logMsg + ioe.getMessage());
          tempMsg.append("\r\n");
          return;
        } catch (Exception e) {
          logger.error(e.getMessage(), e);
          tempMsg.append(e.getMessage());
          tempMsg.append("\r\n");
          return;
        } finally {
          closeStream(oos);
        }
        // load properties
        taskInfo = mainLoader.loadTask(serverInfo, parentDir + groupName + "/" + fileName);
        taskInfo.serverInfo = (ServerInfo)taskList.elementAt(0);
        taskList.addElement(taskInfo);
        logger.info("[Task ID : " + fileName + "] Schedling information is copyed.");
        taskLists.notify();
      }
    }
  }
  
  /**
   * Deletes a task's file and then its registry entry; called from removeDirectory while the lock
   * is held.
   */
  private boolean deleteTask(ServerInfo serverInfo, String taskId, StringBuffer tempMsg) {
    TaskInfo taskInfo;
    String logMsg;
    String logPrefix = "[Task ID : " + taskId + "] Can't remove scheduled task. ";
    synchronized (taskLists) {
      // 1. 서버정보에 해당하는 TaskList를 가져온다.
      Vector taskList = this.findTaskList(taskLists, serverInfo);
      // 2. TaskList에서 taskId에 해당하는 TaskInfo 객체를 찾아온다.
      //      먼저 Object(taskId) 역할을 하는 TaskInfo 객제를 생성한다.
      taskInfo = TaskInfo.createForPath(taskId);
      // 3. TaskList에서 taskId에 해당하는 TaskInfo를 찾고 삭제한다.
      //    taskList.elementAt(0)은 서버정보를 가지고 있음으로 index = 1부터 검색한다.
      int taskIndex = taskList.indexOf(taskInfo, 1);
      if (taskIndex == -1) {
        logMsg = logPrefix + "Scheduled task is not exist.";
        logger.error(logMsg);
        tempMsg.append(logMsg);
        tempMsg.append("\r\n");
        return false;
      }
      taskInfo = (TaskInfo) taskList.elementAt(taskIndex);

      // User ID를 확인하여 자신의 Task만 삭제 가능하도록 하는 검사이나,
      // 권한은 항상 관리자('A')로 간주하여 제한하지 않는다.
      char userAuth = 'A';
      // With userAuth fixed at 'A', the second condition is false, so the whole test never refuses
      // a task.
      if(!serverInfo.getID().equals(taskInfo.userId) && userAuth != 'A' && taskInfo.userId.equals("") == false) {
        logMsg = "[User ID : " + serverInfo.getID() + "] Can't access scheduled task. User has no authority.";
        logger.error(logMsg);
        tempMsg.append(logMsg);
        tempMsg.append("\r\n");
        return false;
      }
      // A task in state 'R' is not deleted.
      if (taskInfo.state == 'R') {
        logMsg = logPrefix + "Task is runnning.";
        logger.error(logMsg);
        tempMsg.append(logMsg);
        tempMsg.append("\r\n");
        return false;
      }
      if (logger.isDebugEnabled()) {
        logger.debug("[Task ID : " + taskId +
                  "] TaskInfo Object is deleted.");
      }
      // The file is deleted before the registry entry; if deletion fails, the entry stays so list
      // and disk still agree.
      if (!taskInfo.deleteFile()) {
        logMsg = logPrefix+"Can't delete scheduled task file.";
        logger.error(logMsg);
        tempMsg.append(logMsg);
        tempMsg.append("\r\n");
        return false;
      }

      //4. 이전 데이터를 삭제한다.
      taskList.removeElementAt(taskIndex);
      logger.info("[Task ID : " + taskId + "] By user's request, Task is deleted.");
    }
    return true;
  }

  /**
   * getTasks
   * @param serverInfo ServerInfo
   * @param groupName String
   * @throws SchedulerException
   * @return ScheduledTask[]
   */
  public ScheduledTask[] getTasks(ServerInfo serverInfo, String groupName)
      throws SchedulerException {
    // A null group name is rejected; an empty one only matches tasks whose group tag is empty.
    if(groupName == null){
      throw new SchedulerException(20101000,"ERROR : groupName ID is null.");
    }

    // 관리자일 경우
    int ADMIN = 'A';
    // 권한은 제한하지 않는다.
    char userAuth = 'A';

    ScheduledTask   returnTask = null;
    // Vector 형태로 ScheduledTask객체 생성한 후, 최종 배열로 반환한다.
    Vector          returnTasks = new Vector();
    Vector          ozoTaskList = null;
    TaskInfo    taskInfo = null;
    int cnt = 0;

    ozoTaskList = getTaskLists();
    synchronized (ozoTaskList) {
      // 0. 서버정보에 해당하는 TaskList를 가져온다.
      Vector taskList = this.findTaskList(ozoTaskList, serverInfo);
      // 1. TaskList에서 TaskInfo 객체들을 찾아온다.
      //      taskList.elementAt(0)은 서버정보를 가지고 있음으로 index = 1부터 검색한다.
      for (int y = 1; y < taskList.size(); y++) {
        taskInfo = (TaskInfo) taskList.elementAt(y);
        // User ID에 해당하는 Task들만 제공하도록
        if(userAuth == ADMIN || serverInfo.getID().equals(taskInfo.userId) || taskInfo.userId.equals("")) {
          // 그룹 이름이 일치하는 것만 추가
          if(taskInfo.getTaskGroupTag().equalsIgnoreCase(groupName)) {
            returnTask = new ScheduledTask();
            returnTask.taskID = taskInfo.fileName;
            returnTask.categoryName = taskInfo.getCategoryTag();
            returnTask.reportName = taskInfo.getReportTag();
            returnTask.schedulingType = taskInfo.scheduleType;
            returnTask.schedulingTypeStr = taskInfo.getScheduleTypeName();
            returnTask.nextRunTimeStr = taskInfo.getFormattedNextTime();
            returnTask.lastRunTimeStr = taskInfo.lastRunTimeStr;
            returnTask.status = taskInfo.state;
            returnTask.taskName = taskInfo.getTaskNameTag();
            returnTask.taskGroupName = taskInfo.getTaskGroupTag();
            returnTasks.addElement(returnTask);
            ++cnt;
          }
        }
      }
    }
    // Vector에서 배열로 변환하기 위해 미리 배열을 초기화하고 데이터를 복사한다.
    ScheduledTask[] result = new ScheduledTask[cnt];
    returnTasks.copyInto(result);
    logger.info(returnTasks.size()+" scheduled task(s) are returned.");
    return result;
  }
  
  /**
   * getGroup
   * @param serverInfo ServerInfo
   * @param groupName String
   * @throws SchedulerException
   * @return GroupInfo (그룹이 존재하지 않으면 null)
   */
  public GroupInfo getGroup(ServerInfo serverInfo, String groupName) throws SchedulerException {
    // Null and empty names are rejected; "/" names the server directory itself.
    if(groupName == null || "".equals(groupName)){
      throw new SchedulerException(20101000, "ERROR : GroupName : " + groupName);
    }
    String taskInfoDir = PropertiesManager.getTaskInfoDir() + "/"+ TaskLoader.encodeServerInfo(serverInfo);
    File categoryFile = new File(taskInfoDir, groupName);
    // A group name resolving outside the server directory is refused before the file system is
    // checked.
    if (!isWithinDir(new File(taskInfoDir), categoryFile)) {
      throw new SchedulerException(20101000, "ERROR : GroupName : " + groupName);
    }
    GroupInfo group = null;
    if (categoryFile.exists()) {
      group = new GroupInfo();
      // Both names come from getGroupName, which returns "/" for the server directory.
      group.groupName = this.getGroupName(serverInfo, categoryFile);
      group.parentGroupName = this.getGroupName(serverInfo, categoryFile.getParentFile());
    } else {
      // 서버아이디에 해당하는 디렉토리가 없을때 생성해준다.
      String encodedServerInfo = TaskLoader.encodeServerInfo(serverInfo);
      // When the group is missing, the server directory is still created if absent, and null is
      // returned.
      File rootDirectory = new File(PropertiesManager.getTaskInfoDir(), encodedServerInfo);
      if (!rootDirectory.exists()) {
        if(rootDirectory.mkdir()) {
          logger.info("[Dir Name : " + encodedServerInfo + "] New directory is created.");
        }
      }
      // 카테고리가 존재하지 않을경우이므로 null 값을 넘겨준다.
    }
    return group;
  }

  /**
   * groupName 에 해당하는 계층형 트리구조를 반환한다.
   * @param serverInfo ServerInfo
   * @param groupName String
   * @param isRecursive boolean
   * @throws SchedulerException
   * @return GroupInfoList
   */
  public GroupInfoList getGroupTree(ServerInfo serverInfo, String groupName, boolean isRecursive) throws SchedulerException {
    // Builds a flat list of GroupInfo entries for a group and its subdirectories; isRecursive
    // decides whether the walk goes below the first level.
    if(groupName == null || "".equals(groupName)){
      throw new SchedulerException(20101000, "ERROR : GroupName : " + groupName);
    }
    String taskInfoDir = PropertiesManager.getTaskInfoDir() + "/"+ TaskLoader.encodeServerInfo(serverInfo);
    File categoryFile = new File(taskInfoDir, groupName);
    if (!isWithinDir(new File(taskInfoDir), categoryFile)) {
      throw new SchedulerException(20101000, "ERROR : GroupName : " + groupName);
    }

    GroupInfoList group = null;
    GroupInfo parent = null;
    // For "/" this creates the server directory when it is missing, so the existence check below
    // passes for a server with no groups yet.
    if(groupName.equals("/")) {
      this.getGroup(serverInfo, groupName);
    }
    if (categoryFile.exists()) {
      group = new GroupInfoList();
      // The requested group is added once on its own, without recursion.
      this.collectGroups(serverInfo, group, parent, categoryFile, false);
      File[] categoryFiles = categoryFile.listFiles();
      for (int i = 0; i < categoryFiles.length; i++) {
        // Each direct child directory is added; with isRecursive the whole subtree below it is
        // also added, while plain files are skipped by collectGroups.
        this.collectGroups(serverInfo, group, parent, categoryFiles[i], isRecursive);
      }
    } else {
      // A missing group is an error here, unlike getGroup, which returns null.
      throw new SchedulerException(20101000, "ERROR : Category file is not exists :" + groupName);
    }
    return group;
  }

  /**
   * Mirrors a group tree into the server's "Temp" directory under relativePath, copying plain
   * files and creating subdirectories.
   */
  private void copyTempFiles(ServerInfo serverInfo, File groupFile, StringBuffer tempMsg, String relativePath) {
    String encodedServerInfo = TaskLoader.encodeServerInfo(serverInfo);
    String logMsg;
    
    encodedServerInfo = encodedServerInfo + "Temp";
    String tempDirPath = relativePath;
    // The destination is the encoded server name plus "Temp", then relativePath, under the task
    // info root; renameGroup creates the top of this path first.
    File groupFile1 = new File(PropertiesManager.getTaskInfoDir(), encodedServerInfo + File.separator + tempDirPath);
    
    File[] files = groupFile.listFiles();
    File copyedDir = null;
    String childPath = "";
    if(files != null) {
      for(int i = 0; i < files.length; i++) {
        if(files[i].isFile()) {
          // 파일 복사
          File copyedFile = new File(groupFile1.getAbsolutePath(), files[i].getName());
          // A failed file copy is recorded in tempMsg and the walk continues.
          if(!StreamUtils.copyFile(files[i], copyedFile)) {
            logMsg = "[Task ID : " + files[i].getName() + "] Can't copy scheduled task.";
            tempMsg.append(logMsg);
            tempMsg.append("\r\n");
          }
        } else { // 디렉토리일 경우
          childPath = tempDirPath + File.separator + files[i].getName();
          copyedDir = new File(PropertiesManager.getTaskInfoDir(), encodedServerInfo + File.separator + childPath);
          if(!copyedDir.exists()) {
            // mkdir suffices because the parent level was created one recursion step earlier.
            if(!copyedDir.mkdir()) {
              logMsg = "[Dir Name : " + files[i].getName() + "] Failed to create the directory.";
              logger.info(logMsg);
              tempMsg.append(logMsg);
              tempMsg.append("\r\n");
            }
          }
          // 재귀 호출
          copyTempFiles(serverInfo, files[i], tempMsg, childPath);
        }
      }
    }
  }
  
  /**
   * Walks a directory tree, recreating its subdirectories under targetDir and copying each .ozs
   * file found as a task into the matching group.
   */
  private void copyGroupTasks(ServerInfo serverInfo, File parentDir, File targetDir, StringBuffer tempMsg) throws SchedulerException {
    File fileObj;
    File dirObj;
    String encodedServerInfo = TaskLoader.encodeServerInfo(serverInfo);
    String fileList[] = parentDir.list();
    if(fileList == null) return;
    for (int i = 0; i < fileList.length; i++) {

      // 파일 , 디렉토리 구분
      fileObj = new File(parentDir.getPath(),fileList[i]);
      if (fileObj.isDirectory() == true) {
        // 디렉토리
        // 디렉토리 만들기
        dirObj = new File(targetDir,fileObj.getName()); 
        if(!dirObj.exists()) {
          if(dirObj.mkdir())
            logger.info("[Dir Name : " + fileObj.getName() + "] New directory is created.");
        }
        // 재귀 호출
        copyGroupTasks(serverInfo, fileObj, dirObj, tempMsg);
      }
      else {
        String taskId = fileObj.getName();
        // only ozs files
        String extension = taskId.substring(taskId.lastIndexOf(".") + 1);
        if(extension.equalsIgnoreCase("ozs")) {
          // The group name is the part of targetDir's path after the first occurrence of the
          // encoded server name; for ".../ENC/new/sub" it is "/new/sub" before normalization.
          // copyTask then looks the task up in the registry by this file name, not by the file's
          // path.
          copyTask(serverInfo, FilePathUtil.normalizePath(targetDir.getPath().substring(targetDir.getPath().indexOf(encodedServerInfo) + encodedServerInfo.length())), fileObj.getName(), tempMsg);
        }
      }
    }
  }

  /**
   * Creates a new group directory, adding "(2)", "(3)" and so on until a name is free; for
   * example, if "/reports" exists, "/reports(2)" is tried next.
   */
  private File createGroupDir(String encodedServerInfo, String groupName, int cnt) throws SchedulerException {
    String groupName1 = groupName;
    if(!groupName1.startsWith("/")) {
      groupName1 = "/" + groupName1;
    }
    if(cnt > 1) {
      groupName1 = groupName1 + "(" + cnt + ")";
    }
    groupName1 = FilePathUtil.normalizePath(groupName1);
    // The character and isWithinDir checks are repeated for every suffixed name.
    if(StringUtil.containsAnyChar(invalidGroupChars,groupName1)) {
      throw new SchedulerException(20601001, "Group names can not contain \\, /, :, *, ?, “, <, >, |  characters.");
    }
    File targetDir = new File(PropertiesManager.getTaskInfoDir() + "/" + encodedServerInfo, groupName1);
    if(!isWithinDir(new File(PropertiesManager.getTaskInfoDir(), encodedServerInfo), targetDir)) {
      throw new SchedulerException(20601001, "Invalid group name.");
    }
    if(targetDir.exists()) {
      // The recursion always restarts from the unsuffixed name with the next count, so the suffix
      // never accumulates as "(2)(3)".
      targetDir = this.createGroupDir(encodedServerInfo, groupName, cnt + 1);
    } else if(!targetDir.mkdirs()) {
      throw new SchedulerException(20601001, "Failed to create the directory.");
    } else {
      logger.info("[Dir Name : " + groupName1 + "] New directory is created.");
    }
    return targetDir;
  }
  
  /**
   * Copies a group under a new name: the tree goes into a temporary directory, the tasks are
   * copied from there into a freshly created group, and the temporary copy is removed. The source
   * group's directory and tasks are left in place.
   */
  public void renameGroup(ServerInfo serverInfo, String groupName, String targetGroup)
      throws SchedulerException {
    if(groupName.equalsIgnoreCase(targetGroup)) {
      throw new SchedulerException(20101000, groupName + " group to change the location to the same place.");
    }
    // copyTask() 메소드에서 발생한 예외 Message를 모은다.
    StringBuffer tempMsg = new StringBuffer();
    String encodedServerInfo = TaskLoader.encodeServerInfo(serverInfo);
    synchronized (lock) {
      File sourceFileObj;
      sourceFileObj = new File(PropertiesManager.getTaskInfoDir() + "/" + encodedServerInfo, groupName);
      if(!isWithinDir(new File(PropertiesManager.getTaskInfoDir(), encodedServerInfo), sourceFileObj)) {
        throw new SchedulerException(20101003, "There is no source directory.");
      }
      if(!sourceFileObj.exists()) {
        throw new SchedulerException(20101003, "There is no source directory.");
      }
      // 현재 시간을 이름으로 하는 임시 디렉토리 아래로 그룹을 복사한다.
      long currentTime = System.currentTimeMillis();
      // The temporary path is the current time in milliseconds followed by the group name, for
      // example "12345/grp".
      String tempDirPath = currentTime + File.separator + groupName;
      File groupFile1 = new File(PropertiesManager.getTaskInfoDir(), encodedServerInfo + "Temp" + File.separator + tempDirPath);
      groupFile1.mkdirs();
      copyTempFiles(serverInfo, sourceFileObj, tempMsg, tempDirPath);

      // If the target name is already taken, a suffixed name is used instead of failing.
      File groupDir = this.createGroupDir(encodedServerInfo, targetGroup, 1);
      copyGroupTasks(serverInfo, groupFile1, groupDir, tempMsg);

      // 임시 디렉토리 삭제함.
      this.deleteDirectory(groupFile1.getParentFile().getParentFile().getAbsolutePath());
      groupFile1.getParentFile().getParentFile().delete();
      lock.notify();
    }
    if(tempMsg.toString().length() > 1)
      throw new SchedulerException(20101000, tempMsg.toString());
  }

  /**
   * Empties a directory recursively but does not delete the directory itself; callers delete it.
   */
  private void deleteDirectory(String path) {
    File currentDir = new File(path);
    
    File[] files = currentDir.listFiles();
    try {
      // If listFiles returns null, reading length throws, and the catch below prints the exception
      // to standard error.
      if(files.length > 0) {
        for(int i=0 ; i < files.length; i++) {
          if(files[i].isFile()) {
            files[i].delete();
          } else {
            deleteDirectory(files[i].getPath()); // 재귀호출을 한다
          }
          // Removes the entry once it is empty; subdirectories are emptied by the recursive call
          // just before this.
          files[i].delete();
        }
      }
    } catch(Exception e) {
      System.err.println(e);
    }
  }
  
  /**
   * Adds an entry for each directory reached and ignores plain files; the parent argument is
   * replaced by the new entry, and the parent link is kept in parentGroupName.
   */
  private void collectGroups(ServerInfo serverInfo, GroupInfoList group, GroupInfo parent, File categoryFile, boolean isRecursive) {
    if (categoryFile.isDirectory()) {
      parent = new GroupInfo();
      parent.groupName = this.getGroupName(serverInfo, categoryFile);
      parent.parentGroupName = this.getGroupName(serverInfo, categoryFile.getParentFile());
      group.addEntry(parent);

      if (isRecursive) {
        File[] categoryFiles = categoryFile.listFiles();
        for (int i = 0; i < categoryFiles.length; i++) {
          this.collectGroups(serverInfo, group, parent, categoryFiles[i], isRecursive);
        }
      }
    }
  }


  /**
   * parentDir 아래의 Task들을 targetDir 아래의 같은 위치로 이동시킨다.
   * 하위 디렉토리는 targetDir 아래에 만들고 순환 호출된다.
   *
   * @param serverInfo ServerInfo
   * @param parentDir File
   * @param targetDir File
   * @param tempMsg StringBuffer
   * @throws SchedulerException
   */
  private void moveGroupTasks(ServerInfo serverInfo, File parentDir, File targetDir, StringBuffer tempMsg) throws SchedulerException {
    File fileObj;
    File dirObj;
    String encodedServerInfo = TaskLoader.encodeServerInfo(serverInfo);

    String fileList[] = parentDir.list();
    // A source that cannot be listed moves nothing.
    if(fileList == null) return;
    for (int i = 0; i < fileList.length; i++) {

      // 파일 , 디렉토리 구분
      fileObj = new File(parentDir.getPath(),fileList[i]);
      if (fileObj.isDirectory() == true) {
        // 디렉토리
        // 디렉토리 만들기
        dirObj = new File(targetDir,fileObj.getName()); 
        if(!dirObj.exists())
          dirObj.mkdir();
        // 재귀 호출
        moveGroupTasks(serverInfo, fileObj, dirObj, tempMsg);
      }
      else {
        // 파일
          moveTask(serverInfo, FilePathUtil.normalizePath(targetDir.getPath().substring(targetDir.getPath().indexOf(encodedServerInfo) + encodedServerInfo.length())), fileObj.getName(), tempMsg);
      }

    }
  }
  
  /**
   * Deletes a directory tree, unregistering each task file through deleteTask, and returns whether
   * the directory itself was removed.
   */
  private boolean removeDirectory(File targetDir, ServerInfo serverInfo, StringBuffer tempMsg) {
    if(!targetDir.exists()) return false;
    File[] files = targetDir.listFiles();
    for(int i=0; i<files.length; i++) {
      if(files[i].isDirectory()) {
        removeDirectory(files[i], serverInfo, tempMsg);
      } else {
        // A file is deleted directly only when deleteTask fails and its name is not in the
        // registry; a running or undeletable task keeps its file, so the final delete fails and
        // this returns false.
        if(!deleteTask(serverInfo, files[i].getName(), tempMsg)
            && findTaskList(taskLists, serverInfo).indexOf(TaskInfo.createForPath(files[i].getName()), 1) == -1) {
          files[i].delete();
        }
      }
    }
    return targetDir.delete();
  }
  
  /**
   * Returns the last path segment of targetFile relative to its parent, or "/" for the server
   * directory or a file that has no parent.
   */
  public final String getGroupName(ServerInfo serverInfo, File targetFile){
    String encodedServerInfo = TaskLoader.encodeServerInfo(serverInfo);
    String  parentPath = targetFile.getParent();
    if(parentPath == null) return "/";
    parentPath = FilePathUtil.normalizePath(parentPath);
    // A parent given as "dir/" keeps its separator; the name starts after it all the same.
    if (parentPath.length() > 1 && parentPath.endsWith("/")) parentPath = parentPath.substring(0, parentPath.length() - 1);
    // 대상 파일의 전체 경로
    String  targetPath = FilePathUtil.normalizePath(targetFile.getAbsolutePath());
    // If the target is not longer than its parent plus one separator, no name is left to extract,
    // and "/" is returned.
    if(parentPath.length() + 1 >= targetPath.length()) return "/";

    // 상대경로를 추출한다.
    String  name = targetPath.substring(parentPath.length()+1);
    if((name == null) || ("".equals(name))){
       name = "/";
    } else {
       name = FilePathUtil.normalizePath(name);
    }
  
    // A name equal to the encoded server name means targetFile is the server directory itself,
    // which is reported as "/".
    if (name.equalsIgnoreCase(encodedServerInfo)) {
      name = "/";
    }
    return name;
  }
  /**
   * Canonical paths resolve ".." and symbolic links before comparing; the base is given a trailing
   * separator so a sibling such as "ENC2" does not count as inside "ENC".
   */
  private static boolean isWithinDir(File baseDir, File target) {
    try {
      String base = baseDir.getCanonicalPath();
      String path = target.getCanonicalPath();
      String basePrefix = base.endsWith(File.separator) ? base : base + File.separator;
      return path.equals(base) || path.startsWith(basePrefix);
    } catch (IOException e) {
      // A path that cannot be made canonical is treated as outside.
      return false;
    }
  }

  /**
   * Null streams are ignored and close failures are swallowed, so this can be called from a
   * finally block without throwing.
   */
  private final void closeStream(OutputStream os) {
    try {
      if (os != null) os.close();
    } catch (IOException e) {
      // Ignore
    }
  }

  /**
   * Searches the registry for the list whose element 0 equals serverInfo; when none is found, a
   * new list holding only serverInfo is added, so this never returns null.
   */
  private final Vector findTaskList(Vector ozoTaskList, ServerInfo serverInfo) {
    Vector ozo_files;
    for(int i = 0; i < ozoTaskList.size(); i++){
      ozo_files = (Vector)ozoTaskList.elementAt(i);
      if(serverInfo.equals(ozo_files.elementAt(0))){
        return ozo_files;
      }
    }
    // 해당 서버정보가 존재하지 않는 경우 새로운 TaskList를 등록해 줌.
    String encodedServerInfo = TaskLoader.encodeServerInfo(serverInfo);
    // The caller's ServerInfo object gets its directory name set and becomes element 0 of the new
    // list.
    serverInfo.setDirName(encodedServerInfo);
    ozo_files = new Vector();
    ozo_files.addElement(serverInfo);
    ozoTaskList.addElement(ozo_files);
    return ozo_files;
  }
}
