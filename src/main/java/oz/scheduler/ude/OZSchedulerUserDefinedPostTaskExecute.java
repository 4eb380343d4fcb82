package oz.scheduler.ude;

import oz.util.SortProperties;

/**
 * User defined extension called after a task has been executed.
 */
public interface OZSchedulerUserDefinedPostTaskExecute {

  /**
   * The boolean result and the exception are the extension's only channels back to the scheduler.
   */
  public boolean postTaskExecute(SortProperties taskProperty,
                       SortProperties jobProperty,
                       OZUDEPostTarget postPrintTarget,
                       org.apache.log4j.Category oz_logger)
                       throws OZSchedulerUDEException;

}
