/*
 * Declares the user-defined extension hooks for a finished task, one for success and one for
 * failure. Each hook receives task and job properties, the task result and a log4j Category,
 * returns a boolean, and may throw OZSchedulerUDEException.
 */
package oz.scheduler.ude;

import oz.util.SortProperties;

/**
 * User defined extension called after a task has succeeded or failed.
 */

public interface OZSchedulerUserDefinedPostTaskExecuteEx {

  public boolean postTaskExecuteSuccess(SortProperties taskProperty,
                       SortProperties jobProperty,
                       OZUDEPostTarget postPrintTarget,
                       org.apache.log4j.Category oz_logger)
                       throws OZSchedulerUDEException;
  
  public boolean postTaskExecuteFail(SortProperties taskProperty,
                            SortProperties jobProperty,
                            OZUDEPostTarget postPrintTarget,
                            org.apache.log4j.Category oz_logger) 
                            throws OZSchedulerUDEException;;


}
