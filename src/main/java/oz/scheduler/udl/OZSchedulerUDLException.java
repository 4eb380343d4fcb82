package oz.scheduler.udl;

/**
 * Thrown when a user defined logger function fails.
 */

public class OZSchedulerUDLException extends Exception{
  /**
   * The message is the only state carried; no cause is chained.
   */
  public OZSchedulerUDLException(String str) {
    super(str);
  }
}
