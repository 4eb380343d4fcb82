/*
 * An OZCPException that carries a numeric error code and also implements the logging library's
 * SilentThrowable interface.
 */
package oz.framework.cp;

import com.ralreto.log4oz.SilentThrowable;

public class CPCodedException
    extends OZCPException implements SilentThrowable {

  public CPCodedException(int errorCode, String message) {
    super(errorCode, message);
  }
}
