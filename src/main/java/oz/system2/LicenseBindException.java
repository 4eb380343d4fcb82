/*
 * Wraps licence-loading failures as an OZBindException with an error code, message and optional
 * cause; constructors given no code use -1905, and null always goes as the second base argument.
 */
package oz.system2;

import oz.dm.OZBindException;

public class LicenseBindException extends OZBindException {

  public LicenseBindException(int errorCode, String message, Exception cause)
  {
    super(errorCode, null, message, cause);
  }

  public LicenseBindException(int errorCode, String message)
  {
    this(errorCode, message, null);
  }

  public LicenseBindException(String message, Exception cause)
  {
    this(-1905, message, cause);
  }

  public LicenseBindException(String message)
  {
    this(-1905, message, null);
  }
}
