/*
 * Records the JVM's total and free memory once, at construction, and carries them as a
 * serializable value that is not refreshed afterward. read and write move the two longs over the
 * OZ data streams, total first and free second, so both ends must use that order. A static helper
 * asks the runtime to collect garbage and logs that it did.
 */
package oz.server.monitor;

import java.io.IOException;
import java.io.Serializable;

import org.apache.log4j.Category;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.version.OZSERVERFRAMEWORKVER;

public class MemoryStatus implements Serializable {
 static final long serialVersionUID  = 4353921262927784600L;

    protected static final Category logger = Category.getInstance(
        OZSERVERFRAMEWORKVER.getLogVer() + ".server.monitor");

  private long totalMemory;//Runtime.totalMemory()
  private long freeMemory;//Runtime.freeMemory()

  /**
   * Reads both figures from Runtime right away, so each instance reflects the moment it was
   * created.
   */
  public MemoryStatus() {
    Runtime runtime = Runtime.getRuntime();

    totalMemory = runtime.totalMemory();
    freeMemory = runtime.freeMemory();
  }

  public static void garbageCollect() {
    Runtime runtime = Runtime.getRuntime();
    // This is only a request; the JVM decides whether and when collection runs.
    runtime.gc();
    logger.info("Did garbage collection!!");
  }

  /**
   * Returns the same value as <code>Runtime.totalMemory();</code>
   */
  public long getTotalMemory() {
    return totalMemory;
  }

  /**
   * Returns the same value as <code>Runtime.freeMemory();</code>
   */
  public long getFreeMememoy() {
    return freeMemory;
  }

  /**
   * Overwrites both fields in the same order that write emits them.
   */
  public void read(OZDataInputStream dis) throws IOException
  {
	  
	  totalMemory=dis.readLong();
	  freeMemory=dis.readLong();
  }
  
  public void write(OZDataOutputStream dos) throws IOException
  {
	  dos.writeLong(totalMemory);
	  dos.writeLong(freeMemory);
  }
  
}
