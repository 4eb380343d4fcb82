/*
 * Holds handler tallies in three slots (slot 0 forms, slot 1 data modules, slot 2 controls), plus
 * cache and schedule hit counts, and exposes them read-only through HandlerCounterView. Monitor
 * raises the hit counts under its own lock and clones this object when it builds a snapshot.
 */
package oz.server.monitor;

import java.io.Serializable;

public class HandlerCounter
implements HandlerCounterView,
Serializable,
Cloneable {
 static final long serialVersionUID  = 4353921262927784502L;


  HandlerCounter() {
  }

  private int[] completedCounts = new int[3];
  private int[] activeCounts = new int[3];

  private int cacheHits;
  private int scheduleHits;

  void recordCacheHit() {
    cacheHits++;
  }

  void recordScheduleHit() {
    scheduleHits++;
  }

  /**
   * Sums the active slots of all three categories.
   */
  public int getActiveHandlerCount() {
    return activeCounts[0]
        + activeCounts[1]
        + activeCounts[2];
  }

  public int getDataModuleCount() {
    return completedCounts[1];
  }

  public long getFormCount() {
    return completedCounts[0];
  }

  public int getControlCount() {
    return completedCounts[2];
  }

  public int getCacheHits() {
    return cacheHits;
  }

  public int getScheduleHits() {
    return scheduleHits;
  }
  
  /**
   * Copies both arrays as well as the object, so a cloned snapshot keeps its values when the live
   * counter changes later.
   */
  public Object clone() {
	    try {
	      HandlerCounter copy = (HandlerCounter) super.clone();
	      copy.completedCounts = completedCounts.clone();
	      copy.activeCounts = activeCounts.clone();
	      return copy;
	    } catch (CloneNotSupportedException e) {
	      // Cannot happen while the class implements Cloneable; the checked exception is rethrown
	      // as an unchecked one.
	      throw new RuntimeException(
	          "[OZ Internal Error] Can't clone counter. "
	          + e.getMessage());
	    }
	  }

}
