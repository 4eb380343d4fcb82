/*
 * Holds elapsed-time totals in three slots (slot 0 forms, slot 1 data modules, slot 2 controls),
 * read through TimerStatsView. clone copies the array, so snapshots taken by Monitor keep their
 * values when the live totals change.
 */
package oz.server.monitor;

import java.io.Serializable;

public class TimerStats implements TimerStatsView, Serializable,
Cloneable {
 static final long serialVersionUID  = 4353921262927784804L;
    private long[] elapsedTimes = new long[3];

    TimerStats() {
    }

    public long getDataModuleTime() {
      return elapsedTimes[1];
    }

    public long getFormTime() {
      return elapsedTimes[0];
    }

    public long getControlTime() {
      return elapsedTimes[2];
    }
        
  public Object clone() {
    try {
      TimerStats copy = (TimerStats) super.clone();
      // Without copying the array, the clone would share it with the live object.
      copy.elapsedTimes = elapsedTimes.clone();
      return copy;
    } catch (CloneNotSupportedException e) {
      throw new RuntimeException(
          "[OZ Internal Error] Can't clone timer. "
          + e.getMessage());
    }
  }
    
    
}
