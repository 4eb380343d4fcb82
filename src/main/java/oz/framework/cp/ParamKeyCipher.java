/*
 * Passes the string and the platform-default bytes of a fixed key string to
 * DecryptingInputStream.decrypt and returns its result.
 */
package oz.framework.cp;

import oz.framework.cp.io.DecryptingInputStream;

public class ParamKeyCipher {

  public static String encrypt(String plain) {
    byte[] kb = "PARAMKEY".getBytes();
    return DecryptingInputStream.decrypt(kb, plain);
  }
}
