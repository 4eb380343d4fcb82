/*
 * Adds task group name, task name and task properties to the logger event data.
 */
package oz.scheduler.udl;

import java.util.HashMap;

public interface OZTaskInfoTarget extends OZSchedulerUDLTarget {
  
  public String getTaskGroupName();
  
  public String getTaskName();
  
  public HashMap getTaskProperty();

}
