/*
 * Declares a logger extension with init, traceLog and release hooks. Each hook receives the log4j
 * Category and may throw OZSchedulerUDLException.
 */
package oz.scheduler.udl;

/**
 * User defined logger for scheduler events.
 */
public interface OZSchedulerUserDefinedLogger {
  
  public void init(org.apache.log4j.Category oz_logger) 
                       throws OZSchedulerUDLException;

  public void traceLog(OZSchedulerUDLTarget udlTarget, 
                       org.apache.log4j.Category oz_logger)
                       throws OZSchedulerUDLException;

  public void release(org.apache.log4j.Category oz_logger)
                      throws OZSchedulerUDLException;

}
