package oz.scheduler;

import java.util.Enumeration;
import java.util.Hashtable;

public class StatusCodes {
  //Return code Integer : Message
  private static final Hashtable codeMessages = new Hashtable();

  static {
    codeMessages.put(new Integer(100001), "Failed"); //$NON-NLS-1$
    codeMessages.put(new Integer(200001), "Exporting Failed"); //$NON-NLS-1$
    codeMessages.put(new Integer(300001), "Mailing Failed"); //$NON-NLS-1$
    codeMessages.put(new Integer(400001), "Succeeded"); //$NON-NLS-1$
  }

  /**
   * Get TaskResult Status Codes
   * @param reason      Error Message of TaskResult
   * @return status code
   *   100001      => Failed
   *   200001      => Exporting Failed
   *   300001      => Mailing Failed
   *   400001      => Succeeded
   *   -1      => Not Found
   */
  public static int getCodeByMessage(String reason) {
    Enumeration e = codeMessages.keys();
    Integer key = null;
    while (e.hasMoreElements()) {
      key = (Integer) e.nextElement();
      // The match is an exact, case-sensitive comparison. A null reason matches nothing and gives
      // -1.
      if (((String) codeMessages.get(key)).equals(reason)) {
        return key.intValue();
      }
    }
    return -1;
  }

}
