/*
 * Turns a byte array into lowercase hex text, two digits per byte, with the high nibble first.
 */
package oz.system2;

public class HexEncoder
{
  public static final String toHex(byte[] bytes)
  {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < bytes.length; i++) {
      sb.append(Character.forDigit(bytes[i] >> 4 & 0xF, 16));
      sb.append(Character.forDigit(bytes[i] & 0xF, 16));
    }
    return sb.toString();
  }
}
