/*
 * Supplies request event data to a user-defined logger. The mark type is always "REQ", and the
 * config type and task ID come from public fields that default to "". Memory, concurrency and
 * queue figures are read live from the JVM, TaskManager.semaphore and OZScheduler.queue on each
 * call.
 */
package oz.scheduler.udl.impl;

import oz.scheduler.main.OZScheduler;
import oz.scheduler.run.TaskManager;
import oz.scheduler.udl.OZRequestTarget;

public class OZRequestTargetImpl implements OZRequestTarget{

  public String configType = "";
  public String getConfigType(){
    return this.configType;
  }
  
  public String taskId = "";
  public String getTaskID(){
    
    return this.taskId;
  }
  
  public OZRequestTargetImpl() {
  }
  
  public int getConcurrentCount(){
    return TaskManager.semaphore.getConCurrentCount();
  }
  
  public long getFreeMemory(){
    return Runtime.getRuntime().freeMemory();
  }
  
  public String getMarkType(){
    return "REQ";
  }
  
  
  /**
   * Returns the current wall-clock time at the moment of the call, not a duration.
   */
  public long getServiceTime(){
    return System.currentTimeMillis();
  }
  
  
  public long getTotalMemory(){
    return Runtime.getRuntime().totalMemory();
  }
  
  public int getWaitQueueCount(){
    return OZScheduler.queue.getTaskCount();
  }
  
}
