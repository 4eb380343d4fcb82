/*
 * Runs a background loop that appends table rows of monitor figures to a file, or to standard
 * output when the file name is "system". While enabled it wakes every 29 seconds and writes a row
 * only when the hour counter from currentPeriod has moved at least period past the last row; while
 * disabled it only sleeps in 2-second steps. Each row takes a fresh snapshot from Monitor, feeds
 * per-category counts and times into three PeriodCalculater objects, and prints memory, hit counts
 * and per-category columns, with the header repeated every 40 rows. stop writes one final row and
 * an end marker.
 */
package oz.server.monitor;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Category;

import oz.framework.cp.client.PeriodCalculater;
import oz.version.OZSERVERFRAMEWORKVER;

public final class MonitorLogger implements Runnable {

    protected static final Category logger = Category.getInstance(
        OZSERVERFRAMEWORKVER.getLogVer() + ".server.Monitor-Logger");

  /**
   * Checked on every pass of run to choose between silent polling and periodic logging.
   */
  private boolean enabled;
  private Monitor monitor;
  /**
   * Target of every write; "system", in any case, means System.out. Monitor reads this path to
   * serve the log download.
   */
  public String logFile;
  /**
   * Minimum gap between rows, in currentPeriod units (hours).
   */
  private int period;
  /**
   * Counts the rows written so far and decides when the header is reprinted.
   */
  private int logCount;
  private long lastLogged;

  private PeriodCalculater formCalculator;
  private PeriodCalculater dataModuleCalculator;
  private PeriodCalculater controlCalculator;

  /**
   * Uses the default pattern of the default locale for row timestamps.
   */
  private SimpleDateFormat dateFormat = new SimpleDateFormat();

  public void run() {
    logMessage("***************** START ***********************");
    // An interrupt only logs a warning, and the loop goes on to its next pass.
    while (true) {
      try {
        if (!enabled) {
          Thread.sleep(2000);
          //stay silent
        } else {
          Thread.sleep(29000);
          long current = currentPeriod();
          // Example: with period 2 and lastLogged 100, a pass at hour 101 writes nothing, and a
          // pass at 102 writes a row and sets lastLogged to 102.
          if (current >= lastLogged + period) {
            logSnapshot();
            lastLogged = current;
          }
        }
      } catch (InterruptedException e) {
        //In case of stopping... or exiting.
        logger.warn("!! Interrpted. The logging job is will be stopped.");
      }
    }
  }

  /**
   * Writes the final row directly, so the last figures are recorded even when the loop's next
   * check would not log.
   */
  void stop() {
    enabled = false;
    logger.info("Received request for stop log");
    this.logSnapshot();
    logMessage("***************** The end ***********************");
    logger.info("Monitor Logger will be shut down");
    logger.info("End.");
  }

  /**
   * Opens a fresh stream for each message; System.out is never closed because the rest of the
   * process shares it.
   */
  private void logMessage(String message) {
    PrintStream out = null;
    try {
      out = openStream();

      printTimestamp(out);
      out.println(message);
      out.flush();
    } catch (IOException e) {
      logger.error("Fail to log monitor information.", e);
    } finally {
      if ((out != null) && (out != System.out)) {
        out.close();
      }
    }
  }

  private void printTimestamp(PrintStream out) {
    final Date date = new Date();
    out.print("[");
    out.print(dateFormat.format(date));
    out.print("] ");
  }

  private void logSnapshot() {
    PrintStream out = null;
    try {
      out = openStream();

      logger.info("Logging");
      // The post-increment tests the old value, so the header comes before rows 0, 40, 80 and so
      // on.
      if (logCount++ % 40 == 0) {
        printHeader(out);
      }

      printTimestamp(out);
      printStatusRow(out);

      out.flush();
    } catch (IOException e) {
      logger.error("Fail to log monitor information.", e);
    } finally {
      if ((out != null) && (out != System.out)) {
        out.close();
      }
    }
  }

  /**
   * Header lines start with ';'. For each of form, data module and control, the columns are count,
   * average time, throughput (pcnt) and period average time (ptime).
   */
  private void printHeader(PrintStream out) {
    out.print(";---------------------------------------  ");
    out.print("----------------------  ");
    out.print("----------------------  ");
    out.println("----------------------  ");

    out.print(";                                GENERAL  ");
    out.print("                  FORM  ");
    out.print("           DATA MODULE  ");
    out.println("                CONTOL  ");

    out.print(";           period      memory  cch  sch ");
    out.print("  cnt  time pcnt  ptime ");
    out.print("  cnt  time pcnt  ptime ");
    out.println("  cnt  time pcnt  ptime ");

    out.print(";---------------------------------------  ");
    out.print("----------------------  ");
    out.print("----------------------  ");
    out.println("----------------------  ");
  }

  private void printStatusRow(PrintStream out) {
	  MonitorSnapshot snapShot = monitor.getSnapShot();
	  HandlerCounterView counters = snapShot.counters;
	  TimerStatsView timers = snapShot.timers;
	  MemoryStatus memory = snapShot.memory;
    // The calculators are fed before their averages and throughput are read below, so the printed
    // figures include this row's totals.
    formCalculator.calculate(
    		counters.getFormCount(),
        timers.getFormTime());
    dataModuleCalculator.calculate(
    		counters.getDataModuleCount(),
        timers.getDataModuleTime());
    controlCalculator.calculate(
    		counters.getControlCount(),
        timers.getControlTime());

    // memory
    out.print(padLong(memory.getFreeMememoy() / 1024, 5));
    out.print("/");
    // Both memory figures are printed in KiB, free then total; for example, 52428800 bytes prints
    // as 51200.
    out.print(padLong(memory.getTotalMemory() / 1024, 5));
    out.print(" ");

    // hit
    out.print(padInt(counters.getCacheHits(), 4));
    out.print(" ");
    out.print(padInt(counters.getScheduleHits(), 4));
    out.print(" ");

    // details
    out.print(" ");
    printPeriodColumns(
    		counters.getFormCount(),
        timers.getFormTime(),
        formCalculator.getAverageTime(),
        formCalculator.getThroughput(),
        out);
    out.print(" ");
    printPeriodColumns(
    		counters.getDataModuleCount(),
        timers.getDataModuleTime(),
        dataModuleCalculator.getAverageTime(),
        dataModuleCalculator.getThroughput(),
        out);
    out.print(" ");
    printPeriodColumns(
    		counters.getControlCount(),
        timers.getControlTime(),
        controlCalculator.getAverageTime(),
        controlCalculator.getThroughput(),
        out);

    out.println();
  }

  private void printPeriodColumns(long count, long time, double averageTime, double throughput, PrintStream out) {
    out.print(padLong(count, 4));
    out.print(" ");
    // Average time per handler, with division by zero guarded; for example, count 4 and time 1000
    // print 250.
    out.print(padLong(count == 0 ? 0 : time / count, 5));
    out.print(" ");

    // Throughput and average time are truncated to whole numbers.
    out.print(padLong((long) throughput, 4));
    out.print(" ");
    out.print(padLong((long) averageTime, 6));
    out.print(" ");
  }

  private String padInt(int value, int digit) {
    return padString("" + value, digit);
  }

  private String padLong(long value, int digit) {
    return padString("" + value, digit);
  }

  /**
   * Right-aligns by left-padding up to seven spaces. For example, "42" at width 5 becomes "   42".
   * A string at or beyond the width comes back unchanged.
   */
  private String padString(String str, int digit) {
    switch (digit - str.length()) {
      case 1:
        return " " + str;
      case 2:
        return "  " + str;
      case 3:
        return "   " + str;
      case 4:
        return "    " + str;
      case 5:
        return "     " + str;
      case 6:
        return "      " + str;
      case 7:
        return "       " + str;
    }

    return str;
  }

  private PrintStream openStream() throws IOException {
    if (logFile.equalsIgnoreCase("system")) {
      return System.out;
    }
    // Opens in append mode; the caller must close the stream after each write.
    FileOutputStream fos  = new FileOutputStream(logFile, true);
    BufferedOutputStream bos = new BufferedOutputStream(fos);
    PrintStream ps  = new PrintStream(bos, false);
    return ps;
  }

  /**
   * Hour counter: year*366*24 + day*24 + hour. Within a year, each hour adds 1, so day 10 at 05:00
   * is 5 more than day 10 at 00:00.
   */
  private long currentPeriod() {
    final Calendar c = Calendar.getInstance();
    final int h = c.get(Calendar.HOUR_OF_DAY);
    final int d = c.get(Calendar.DAY_OF_YEAR);
    // Day of year starts at 1, so after a 366-day year the last hour gives Y*8784+8807 and the
    // next year's first hour gives Y*8784+8808. After a 365-day year the value jumps by 25, so it
    // rises but can skip hours.
    return (c.get(Calendar.YEAR) * 366 * 24) + (d * 24) + h;
  }

}
