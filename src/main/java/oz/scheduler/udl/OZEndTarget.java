/*
 * Adds execution time, exported file names and outcome details to the logger event data.
 */
package oz.scheduler.udl;

public interface OZEndTarget extends OZSchedulerUDLTarget {
  
  public long getExecuteTime();
  
  public String[] getExportedFileName();
  
  public String isSuccessfulString();
  
  public String getErrorMsg();
  
}
