/*
 * Runs as a JVM shutdown hook. It shuts down the viewer runner, stops the TCP listener and drops
 * both references, then destroys the remaining viewer processes through TaskManager. The threads
 * it stops are the ones passed to the constructor.
 */
package oz.scheduler.main;

import oz.scheduler.cp.SchedulerTCPDaemon;
import oz.scheduler.run.TaskManager;

public class ShutdownHook extends Thread {

  private SchedulerTCPDaemon tcpDaemon; // tcp port listener thread

  private TaskManager viewerRunner; // viewer process runner

  public ShutdownHook(SchedulerTCPDaemon tcp, TaskManager viewer) {
    tcpDaemon = tcp;
    viewerRunner = viewer;
  }

  public void run() {
    System.out.println("----------------------------------------------------");
    System.out.println("Start CleanUp....");

    // stop the worker threads
    viewerRunner.shutdown();
    tcpDaemon.stop(true);

    tcpDaemon = null;
    viewerRunner = null;

    // kill the remaining viewer processes
    System.out.println("destory viewer processes..");
    TaskManager.destroyProcesses();

    System.out.println("----------------------------------------------------");
  }
}
