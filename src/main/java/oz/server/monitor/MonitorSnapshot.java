/*
 * Bundles the timer, counter and memory figures that Monitor.getSnapShot captures together; the
 * public fields are set by the package-private constructor.
 */
package oz.server.monitor;

import java.io.Serializable;

public class MonitorSnapshot implements Serializable {
 static final long serialVersionUID  = 4353921262927784901L;

  public TimerStatsView timers;
  public HandlerCounterView counters;
  public MemoryStatus memory;

  MonitorSnapshot(TimerStatsView t, HandlerCounterView c, MemoryStatus m) {
    this.timers = t;
    this.counters = c;
    this.memory = m;
    
  }
}
