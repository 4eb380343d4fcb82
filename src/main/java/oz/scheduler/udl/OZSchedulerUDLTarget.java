/*
 * Describes logger event data: a mark type, a task ID and runtime load figures such as memory and
 * queue counts.
 */
package oz.scheduler.udl;

public interface OZSchedulerUDLTarget {
  
  public String getMarkType();
  
  public String getTaskID();
  
  public long getFreeMemory();
  
  public long getTotalMemory();
  
  public int getConcurrentCount();
  
  public int getWaitQueueCount();
  
  public long getServiceTime();

}
