package oz.scheduler.main;

import oz.scheduler.cp.SchedulerTCPDaemon;
import oz.scheduler.run.TaskRunner;

/**
 * Runs at JVM exit: stops the runner and listener, then destroys the remaining viewer processes.
 */
public class ShutdownHook extends Thread {

  private SchedulerTCPDaemon tcpDaemon; // tcp port listener thread

  private TaskRunner viewerRunner; // viewer process runner

  public ShutdownHook(SchedulerTCPDaemon tcp, TaskRunner viewer) {
    tcpDaemon = tcp;
    viewerRunner = viewer;
  }

  public void run() {
    System.out.println("----------------------------------------------------");
    System.out.println("Start CleanUp....");

    // stop the worker threads
    viewerRunner.stopRunning();
    tcpDaemon.stop(true);

    tcpDaemon = null;
    viewerRunner = null;

    // kill the remaining viewer processes
    System.out.println("destory viewer processes..");
    TaskRunner.destroyProcesses();

    System.out.println("----------------------------------------------------");
  }
}
