/*
 * Starts the scheduler server and keeps it running. main either sends a stop request to a running
 * instance ("-k") or calls startScheduler in a loop until the static terminated flag is set. Each
 * pass loads the properties, checks the viewer type, loads task info and starts three threads that
 * share one TaskQueue: the TCP listener, the TaskManager runner and the TaskDispatchThread. It
 * then joins them. restart ends those threads but leaves terminated false, so the loop starts a
 * new pass; stop and stopForNTService set it first, so the loop ends.
 */
package oz.scheduler.main;

import java.util.Hashtable;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Category;

import oz.framework.cp.io.Environment;
import oz.scheduler.SchedulerException;
import oz.scheduler.ServerInfo;
import oz.scheduler.cp.ClientManager;
import oz.scheduler.cp.SchedulerTCPDaemon;
import oz.scheduler.cp.client.OutterAPI;
import oz.scheduler.run.TaskDispatchThread;
import oz.scheduler.run.TaskQueue;
import oz.scheduler.run.TaskManager;
import oz.system2.LicenseChecker;
import oz.system2.LicenseBindException;
import oz.util.SystemInfoUtil;
import oz.version.OZSCHEDULERVER;

public class OZScheduler {

  private static Category log = null;

  private static final String version = OZSCHEDULERVER.getVersion();

  private static TaskManager viewerRunner; // viewer process runner

  private static SchedulerTCPDaemon tcpDaemon; // tcp port listener thread

  private static TaskDispatchThread queueWorker; // task arrange task

  public static TaskQueue queue; // task queue

  /**
   * Checked by the main loop after each startScheduler pass returns; only stop and
   * stopForNTService set it.
   */
  private static boolean terminated = false; // terminated check flag

  /**
   * The default used by killScheduler. A second command-line argument overrides it, and
   * startScheduler replaces it with the configured port.
   */
  private static int port = 9521;

  private static Category monitorLog = Category.getInstance("scheduler_monitor");

  /**
   * Created on the first pass only and reused later, so it keeps the listener and runner of the
   * first pass.
   */
  private static ShutdownHook shutdownHook = null;

  private static TaskInfoManager taskInfoStore = null;

  /**
   * scheduler main method
   */
  public static final void main(String[] args) throws Exception {
    Environment.s_viewer_type = 256;
    // Attaches a console appender to the root logger so messages show before the scheduler
    // properties are loaded.
    BasicConfigurator.configure();

    boolean needKill = false;
    if (args.length > 0 && args[0].equalsIgnoreCase("-k")) {
      needKill = true;
    }
    // The port argument is read only in second position, e.g. "-k 9600" stops the instance on
    // 9600; without -k, startScheduler overwrites it.
    if (args.length > 1) {
      port = Integer.parseInt(args[1]);
    }
    if (needKill) {
      killScheduler();
    } else {
      // startScheduler returns only after its three threads have ended, so each restart is
      // followed by a new pass here.
      while (terminated == false) {
        startScheduler();
      }
    }
  }

  /**
   * Checks that the configured viewer type can run in this environment.
   */
  public static void checkViewerType() throws SchedulerException {
    // Only "applet" and "ActiveX" (in any case) are checked; every other viewer type passes.
    String viewerType = PropertiesManager.getViewerType();

    if (viewerType.equalsIgnoreCase("applet")) {
      double version = SystemInfoUtil.getJavaVersion();

      // Any Java version below 1.5 throws.
      if (version < 1.5)
        throw new SchedulerException("Applet Viewer is available in more than JRE 1.5. " + "your JRE version is " + version + ".");

      // Creating an oz.api.OZReportAPI instance proves the applet viewer classes can be loaded;
      // any failure becomes a SchedulerException that stops startup.
      try {
        // make sure the applet viewer classes can be loaded
        Class.forName("oz.api.OZReportAPI").newInstance();
      } catch (Exception ex) {
        throw new SchedulerException("Applet Viewer ClassLoader Exception : " + ex.getMessage());
      }
    } else if (viewerType.equalsIgnoreCase("ActiveX")) {
      String os_name = System.getProperty("os.name");
      if (!os_name.startsWith("Windows"))
        throw new SchedulerException("ActiveX Viewer is available in Windows. " + "your OS name is " + os_name);
    }
  }

  /** scheduler start */
  private static void startScheduler() throws Exception {
    try {
      // logging setting
      log = Category.getInstance("OZScheduler");

      // read scheduler properties
      PropertiesManager.startLoader("ozscheduler.properties", false);

      // setting server port
      port = PropertiesManager.getSchedulerPortNo();

      // viewer type matching
      checkViewerType();
    } catch (SchedulerException e) {
      // Setup errors are fatal. After logging, Category.shutdown flushes the appenders and the
      // process exits with 1, so the main loop never retries.
      log.fatal(e.getMessage());
      log.fatal("!!!!! OZScheduler is terminated by force !!!!!");
      Category.shutdown();
      System.exit(1);
    }

    log.info("*****************************************************");
    log.info("* Scheduler Server[Ver. : " + version + "] is started. *");
    log.info("* Java Version          : " + System.getProperty("java.version") + ". *");
    log.info("***** All Right Reserved  [Example Vendor Inc.] **");
    log.info("* License expiration date : " + LicenseChecker.getExpiration());
    log.info("*****************************************************\r\n");

    // Task List manager
    ClientManager.getInstance();
    taskInfoStore = TaskInfoManager.getInstance();
    // Clearing the shared task list drops the entries of an earlier pass before loadDirectories
    // fills it again.
    if (TaskInfoManager.getTaskLists() != null)
      TaskInfoManager.getTaskLists().clear();

    // initializing thread
    tcpDaemon = null;
    viewerRunner = null;
    queueWorker = null;

    // queue manager start
    // scheduler received task queue
    queue = new TaskQueue();

    // load task info
    taskInfoStore.loadDirectories(PropertiesManager.getTaskInfoDir());

    // thread start sequence
    // scheduler tcp port listener thread
    tcpDaemon = new SchedulerTCPDaemon();
    // The threads start in this order: listener, runner, dispatcher; the runner and dispatcher
    // share the new queue.
    tcpDaemon.start();

    // viewer processing mechanism creation
    viewerRunner = new TaskManager(TaskInfoManager.getTaskLists(), queue,
                                  PropertiesManager.getViewerConcurrentcount());
    viewerRunner.start();

    // scheduler queing
    queueWorker = new TaskDispatchThread(queue);
    queueWorker.start();

    // Arrange Shutdown Hook
    try {
      if (shutdownHook == null) {
        shutdownHook = new ShutdownHook(tcpDaemon, viewerRunner);
      }

      // On later passes the same hook object is registered again, and Runtime rejects an already
      // registered hook with IllegalArgumentException; the empty catch absorbs that and any other
      // failure.
      Runtime.getRuntime().addShutdownHook(shutdownHook);
    } catch (Throwable t) {}

    // wait for the worker threads to finish
    try {
      // Returns only after all three threads end, after which the main loop decides whether to run
      // another pass.
      viewerRunner.join();
      tcpDaemon.join();
      queueWorker.join();
      
      log.info("Main Thread is ended");
    } catch (Exception e) {
      throw e;
    }

  }
  
  /**
   * Stops the scheduler on request of the NT Service Control Manager.
   */
  public static void stopForNTService() {
    log.info("** Scheduler server is forcibly terminated by NT Service Control Manager. **");
    monitorLog.info("** Scheduler server is forcibly terminated by NT Service Control Manager. **");

    // stop threads
    terminated = true;
    // terminated is set first, so the main loop starts no new pass once the joins in
    // startScheduler return.
    PropertiesManager.releaseUDL();

    viewerRunner.shutdown();

    tcpDaemon.stopForNTService();
    // wait until both threads have stopped
    while (viewerRunner.isAlive() || tcpDaemon.isAlive()) {

      try {
        // Polls once a second until the runner and listener have ended; unlike stop, this method
        // does not call System.exit.
        Thread.sleep(1000);
      } catch (InterruptedException e) {}
    }

    // flush the loggers
    Category.shutdown();
  }

  public static void killScheduler() {
    // Sends a stop request through OutterAPI to a scheduler on localhost at port, using fixed
    // ServerInfo values marked as daemon; failures are only printed.
    OutterAPI outterAPI = new OutterAPI("localhost", port);
    ServerInfo serverInfo = new ServerInfo();
    serverInfo.setIsDaemon(true);
    serverInfo.setURL("http://url");
    serverInfo.setIP("1");
    serverInfo.setPortNo(8003);
    serverInfo.setID("");
    serverInfo.setPWD("");

    try {
      outterAPI.stopScheduler(serverInfo, true);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void stop() {
    log.info("** Scheduler server is forcibly terminated. **");
    monitorLog.info("** Scheduler server is forcibly terminated. **");

    // Stops the dispatcher, runner and listener before waiting, then exits with code 1.
    // stop threads
    terminated = true;
    queueWorker.reset();
    viewerRunner.shutdown();
    PropertiesManager.releaseUDL();
    tcpDaemon.stop(true);

    // Of the three shutdown paths, only this one releases the idle-time resources.
    PropertiesManager.releaseIdleTime();

    // wait until all threads have stopped
    while ((viewerRunner != null && viewerRunner.isAlive()) || (tcpDaemon != null && tcpDaemon.isAlive())
        || (queueWorker != null && queueWorker.isAlive())) {

      try {
        Thread.sleep(1000);
      } catch (InterruptedException e) {}
    }

    // flush the loggers
    Category.shutdown();

    System.exit(1);
  }

  /**
   * OZScheduler restart. (interface) Socket Thread restart
   */
  public static void restart() {
    log.info("** Scheduler server is forcibly restarted. **");
    monitorLog.info("** Scheduler server is forcibly restarted. **");

    PropertiesManager.releaseUDL();
    // The old threads are kept in locals because, once they end, the next pass of the main loop
    // assigns new threads to the static fields.
    TaskManager oldRunner = viewerRunner;
    SchedulerTCPDaemon oldDaemon = tcpDaemon;
    TaskDispatchThread oldWorker = queueWorker;
    // Order: listener restart, runner shutdown, dispatcher reset. terminated stays false, which is
    // what makes main start a new pass.
    tcpDaemon.restart();

    viewerRunner.shutdown();
    queueWorker.reset();

    // wait until all threads have stopped
    while (((oldRunner != null && oldRunner.isAlive()) || (oldDaemon != null && oldDaemon.isAlive()))
        || (oldWorker != null && oldWorker.isAlive())) {

      try {
        Thread.sleep(1000);
      } catch (InterruptedException e) {}
    }

    // A field is cleared only if it still holds the old thread, so threads that a new pass has
    // already started are kept.
    if (viewerRunner == oldRunner) viewerRunner = null;
    if (tcpDaemon == oldDaemon) tcpDaemon = null;
    if (queueWorker == oldWorker) queueWorker = null;
    System.gc();
  }

  /**
   * Runs LicenseChecker for "OZSCHEDULER", with the version numbers, logger and viewer type in the
   * environment table, and exits with status 0 unless the check passes.
   */
  public static void lalala(String licenseFile) {
    String[][] checkList = null;
    boolean licenseOk = false;
    try {
      LicenseChecker licenseChecker = new LicenseChecker();

      System.out.println("Check license");
      Hashtable<String, Object> environment = new Hashtable<String, Object>();
      environment.put("MAJOR_VERSION", OZSCHEDULERVER.MAJOR_VERSION);
      environment.put("MINOR_VERSION", OZSCHEDULERVER.MINOR_VERSION);
      environment.put("VERSION", OZSCHEDULERVER.VER);
      environment.put("OZLOG", log);
      environment.put("SCHEDULER_VIEWERTYPE", PropertiesManager.getViewerType());
      checkList = licenseChecker.checkLicense(licenseFile, "OZSCHEDULER",
                                              OZSCHEDULERVER.MAJOR_VERSION, environment);

      // licenseOk ends up as the result of the last entry in checkList[0]: a null entry means
      // pass, and any message is logged as a failure. An empty row leaves it false, which exits.
      for (int i = 0; i < checkList[0].length; i++) {
        if (checkList[0][i] == null) {
          licenseOk = true;
          System.out.println("License OK.");
        } else {
          log.error(checkList[0][i]);
          licenseOk = false;
          System.out.println("License FAIL. " + checkList[0][i]);
        }
      }
    } catch (LicenseBindException ex) {
      log.error(ex.getMessage());
      System.out.println("Error in handle license file. " + ex.getMessage());
      licenseOk = false;
    }

    if (!licenseOk)
      System.exit(0);
  }
}
