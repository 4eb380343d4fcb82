/*
 * Runs as a thread that listens on the configured scheduler port and gives each accepted
 * connection its own TCPMessageHandler thread inside one thread group. stop, restart and
 * stopForNTService only set flags under this object's monitor, and the accept loop reads those
 * flags under the same monitor. A 3-second accept timeout lets the loop check the flags even when
 * no client connects. When the loop ends, a restart request closes the socket and asks for garbage
 * collection. Otherwise endup closes the socket and, unless a stop was requested, shuts down
 * logging and exits the JVM with status 1.
 */
package oz.scheduler.cp;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.log4j.Category;

import oz.scheduler.main.PropertiesManager;

public class SchedulerTCPDaemon extends Thread {
    private static Category logger;

    {
        // This is an instance initializer, so it reassigns the static logger every time a daemon
        // is constructed.
        logger = Category.getInstance("oz.SchedulerTCPDaemon");
    }

    private ServerSocket serverSocket;
    /**
     * Both flags are written only in synchronized methods and read in synchronized blocks in the
     * accept loop.
     */
    private boolean stopRequested = false;
    /**
     * Only the accept thread increments this; it numbers the handler threads "Handler 1", "Handler
     * 2" and so on.
     */
    private int handlerCount = 0;
    private boolean restartRequested = false;


    public SchedulerTCPDaemon() {
    }

    public void run() {
        openServerSocket();

        acceptLoop();
    }

    private void openServerSocket() {
        int port = PropertiesManager.getSchedulerPortNo();

        try {
            serverSocket = new ServerSocket(port);
        } catch (Exception e) {
            logger.error("Can't Start OZ Scheduler Daemon. Maybe " + port + " port has being occupied by another application", e);
            // If the port cannot be bound, serverSocket stays null and endup runs with
            // stopRequested false, so the process exits with status 1.
            endup();
        }
        try {
            // With a 3000 ms timeout, accept throws InterruptedIOException about every 3 seconds
            // while no client connects, which gives the loop a chance to check the flags.
            serverSocket.setSoTimeout(3000);
        } catch (Exception e) {
            logger.warn("Can't set socket time-out.");
        }
    }

    private void joinThreads(ThreadGroup g) throws InterruptedException {
        g.checkAccess();
        // activeCount is only an estimate; enumerate returns how many threads it actually copied,
        // and threads started after this snapshot are not joined.
        Thread tlist[] = new Thread[g.activeCount()];
        int n = g.enumerate(tlist);
        for (int i = 0; i < n; i++)
            tlist[i].join();
    }


    private void acceptLoop() {
        logger.info("Scheduler TCP Daemon is ready up.");
        try {
            ThreadGroup tg = new ThreadGroup("OZSCHEDULER");
            while (true) {
                try {
                    Socket sock = serverSocket.accept();
                    synchronized (this) {
                        if (stopRequested || restartRequested) {
                            // The connection that woke accept gets no handler; the loop waits for
                            // the running handlers to finish and then exits.
                            joinThreads(tg);
                            break;
                        }
                    }
                    Runnable handler = new TCPMessageHandler(sock);
                    // handlerCount is pre-incremented, so the first handler is named "Handler 1".
                    new Thread(tg, handler, "Handler " + (++handlerCount)).start();
                } catch (InterruptedIOException iioe) {
                    // accept timed out; check whether a stop or restart was requested
                    synchronized (this) {
                        // Leaving on a timeout does not join the handler threads, unlike leaving
                        // after an accepted connection.
                        if (stopRequested || restartRequested)
                            break;
                    }
                }

            }

        } catch (Exception e) {
            // Exceptions that occur once a stop has been requested are not logged.
            if (!stopRequested)
                logger.error("To accept connect is failed or a unknown error occured", e);
        } catch (Throwable e) {
            logger.error("To accept connect is failed or a unknown Throwable occured", e);
        } finally {
            logger.info("loopService ended");
            // If both flags are set, the restart path is taken, because restartRequested is
            // checked first.
            if (restartRequested)
                releaseResources();
            else
                endup();
        }
    }


    /**
     * Stopping is not immediate: the loop sees the flag at the next accept, or within about 3
     * seconds on a timeout.
     */
    public synchronized void stop(boolean force) {
        logger.info("WARRING !!. Will FORCE OZ Scheduler STOP.");
        this.stopRequested = true;
    }

    public synchronized void restart() {
        logger.info("WARRING !!. Will FORCE OZ Scheduler restart.");
        this.restartRequested = true;
    }

    public synchronized void stopForNTService() {
        logger.info("By NT Service Control Manager, OZ Scheduler wiil be forcibly stopped.");
        this.stopRequested = true;
    }

    public void endup() {
        logger.info("Stopping OZ Scheduler ..... ");

        if (serverSocket != null) {
            try {
                serverSocket.close();
                serverSocket = null;
            } catch (IOException e) {
                logger.warn("Fail to close socket.", e);
            }
            logger.info("Closed socket.");
        }
        logger.info("Fine.");
        // When a stop was requested the method returns normally; any other caller, including a
        // failed socket open, makes the process exit with status 1.
        if (!stopRequested) {
            Category.shutdown();
            System.exit(1);
        }
    }

    private void releaseResources() {
        logger.info("Restarting OZ Scheduler ..... ");

        // Unlike endup, this closes the socket without setting the field to null.
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                logger.warn("Fail to close socket.", e);
            }
            logger.info("Closed socket.");
        }
        logger.info("Released all resources");
        Runtime rt = Runtime.getRuntime();
        rt.gc();

        rt = null;
        System.gc();
    }

}
