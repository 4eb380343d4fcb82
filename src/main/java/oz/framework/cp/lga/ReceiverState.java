package oz.framework.cp.lga;

// Usages : for interrupt the procedure
public class ReceiverState {

  /**
   * Values for LogReceiver.state; the loop stops on CLOSED.
   */
  public static int ACTIVE = 300;
  public static int CLOSED = 301;
  
}
