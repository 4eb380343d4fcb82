/*
 * Computes SHA-1 digests and returns them as 40-character uppercase hex. digestString hashes a
 * string's UTF-8 bytes, printing the stack trace and returning null on any failure. digestBytes
 * hashes raw bytes and lets NoSuchAlgorithmException propagate.
 */
package oz.system2;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Sha1Digester
{
  public String digestString(String s)
    throws NoSuchAlgorithmException
  {
    try
    {
      MessageDigest digester = MessageDigest.getInstance("SHA");
      digester.reset();
      digester.update(s.getBytes("UTF-8"));

      byte[] digest = digester.digest();
      return oz.system2.HexEncoder.toHex(digest).toUpperCase();
    } catch (Exception e) {
      e.printStackTrace();
    }return null;
  }

  public String digestBytes(byte[] data)
    throws NoSuchAlgorithmException
  {
    MessageDigest digester = MessageDigest.getInstance("SHA");
    digester.reset();
    digester.update(data);

    byte[] digest = digester.digest();
    return oz.system2.HexEncoder.toHex(digest).toUpperCase();
  }
}
