/*
 * Central point for server monitoring: it counts cache and schedule hits, reports active handlers,
 * memory and versions, builds snapshots, and returns the monitor log file as bytes. Hit updates,
 * the active count and snapshot creation all synchronize on one private lock, so a snapshot's
 * cloned counters and timers are taken at a single consistent moment. MonitorLogger pulls rows of
 * figures through getSnapShot, and shutdown stops that logger if one is set.
 */
package oz.server.monitor;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Category;

import oz.framework.cp.SocketStreamUtil;
import oz.server.ResourceManagerException;
import oz.version.OZSERVERFRAMEWORKVER;

public final class Monitor {

    protected static final Category logger = Category.getInstance(
        OZSERVERFRAMEWORKVER.getLogVer() + ".server.Monitor");

  private final Object lock = new Object();
  private final HandlerCounter handlerCounter = new HandlerCounter();
  private final TimerStats timerStats = new TimerStats();
  private final HandlerTable handlerTable = new HandlerTable();
  private MonitorLogger monitorLogger;

  public Monitor(ThreadGroup loggerThreadGroup) throws ResourceManagerException {
  }

  public void hitCache() {
    synchronized (lock) {
      handlerCounter.recordCacheHit();
    }
  }

  public void hitSchedule() {
    synchronized (lock) {
      handlerCounter.recordScheduleHit();
    }
  }

  /**
   * Loads the whole log file into memory, sizing the buffer by the file length at the moment of
   * the call.
   */
  public byte[] getMonitorLog() throws FileNotFoundException, IOException {
    logger.info("Receive request to download monitor log");

    // no logger is running, so there is no log file to return
    String filepath = monitorLogger == null ? null : monitorLogger.logFile;
    // With no logger or no log path, a short text message is returned in place of the file
    // contents.
    if (filepath == null) {
      return "There isn't log file".getBytes();
    }
    File log = new File(filepath);
    int length = (int) log.length();
    byte[] b = new byte[length];

    InputStream is = null;
    try {
      is = new BufferedInputStream(new FileInputStream(log));
      // Fills exactly length bytes.
      SocketStreamUtil.readFully(is, b, 0, length);
    } finally {
      // A failure while closing is ignored because the bytes have already been read into b.
      if (is != null) {
        try {
          is.close();
        } catch (IOException e) {
        }
      }
    }

    return b;
  }

  public int getActiveHandlerCount() {
    synchronized (lock) {
      return handlerCounter.getActiveHandlerCount();
    }
  }

  public void garbageCollect() {
    MemoryStatus.garbageCollect();
  }

  public MemoryStatus getMemoryInfo() {
    return new MemoryStatus();
  }

  public Versions getVersions() {
    return new Versions();
  }

  /**
   * Same result as getSnapShot.
   */
  public MonitorSnapshot getDynamicInformations() {
    return this.getSnapShot();
  }

  /**
   * The counter and timers are cloned under the lock so later hits cannot alter the returned
   * snapshot; the memory figures are read fresh.
   */
  public MonitorSnapshot getSnapShot() {
    synchronized (lock) {
      return new MonitorSnapshot(
          (TimerStatsView) timerStats.clone(),
          (HandlerCounterView) handlerCounter.clone(),
          new MemoryStatus());
    }
  }

  public void shutdown() {
    if (monitorLogger != null) {
      monitorLogger.stop();
    }
  }

}
