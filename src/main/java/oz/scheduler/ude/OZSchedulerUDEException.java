package oz.scheduler.ude;

/**
 * Thrown when a user defined extension function fails.
 */

public class OZSchedulerUDEException extends Exception{
  /**
   * The message is the only state carried; no cause is chained.
   */
  public OZSchedulerUDEException(String str) {
    super(str);
  }
  
  
}
