/*
 * Adds a configuration type to the logger event data.
 */
package oz.scheduler.udl;

public interface OZRequestTarget extends OZSchedulerUDLTarget {
  
  public String getConfigType();

}
