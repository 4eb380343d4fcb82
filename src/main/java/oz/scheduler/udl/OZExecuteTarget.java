/*
 * Adds scheduling type, viewer parameters and report files to the logger event data.
 */
package oz.scheduler.udl;

public interface OZExecuteTarget extends OZSchedulerUDLTarget {
  
  public String getSchedulingType();
  
  public String getViewerParamString();
  
  public String[] getReportFiles();
  
}
