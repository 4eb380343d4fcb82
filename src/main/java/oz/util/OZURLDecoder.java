/*
 * Decodes URL-encoded text. A '+' becomes a space, and each run of %XX escapes is gathered into
 * bytes and turned into text with the given charset. An encoding prefixed "base64/" also
 * Base64-decodes the result and builds the final string with the charset named after the prefix.
 * The one-argument form uses UrlEncoder.charset and returns null if that charset is unsupported.
 */
package oz.util;

import java.io.UnsupportedEncodingException;

import oz.dm.meta.xmldtd.Base64;


public class OZURLDecoder {
  /**
   * Read once, when the class is initialized.
   */
  static String defaultEncoding = UrlEncoder.charset;
  
  public static String decode(String s) {
    String str = null;
    try {
      str = decode(s, defaultEncoding);
    } catch (java.io.UnsupportedEncodingException e) {}
    return str;
  }
  
  public static String decode(String s, String enc)
    throws UnsupportedEncodingException {

    boolean needToChange = false;
    int numChars = s.length();
    boolean base64 = false;
    StringBuffer sb = new StringBuffer();
    int i = 0;
    
    if (enc.length() == 0) {
      throw new UnsupportedEncodingException ("URLDecoder: empty string enc parameter");
    }

    // The prefix match ignores case. For example, "base64/UTF-8" sets base64 and leaves enc as
    // "UTF-8". Plain "base64/" is too short to match.
    if (enc.length() > 7 && enc.substring(0,7).toLowerCase().equals("base64/")){
    	base64 = true;
    	enc = enc.substring(7);
    }

    char c;
    while (i < numChars) {
      c = s.charAt(i);
      switch (c){
        case '+':
          sb.append(' ');
          i++;
          needToChange = true;
          break;
        case '%':

          try {
            // Each escape takes three characters, so the remaining length divided by 3 bounds the
            // run. Example: "%41%42" starting at 0 gives room for 2 bytes.
            byte[] bytes = new byte[(numChars-i)/3];
            int pos = 0;
            
            while (((i+2) < numChars) && (c=='%')) {
              bytes[pos++] =
                           (byte) Integer.parseInt(s.substring(i+1,i+3),16); 
              i+= 3;
              if (i < numChars)
                c = s.charAt(i);
            }

            // A '%' with fewer than two characters after it, such as a trailing "%4", ends the
            // loop here and is rejected.
            if ((i < numChars) && (c=='%'))
              throw new IllegalArgumentException(
                                                 "URLDecoder: Incomplete trailing escape (%) pattern");
            
            // A whole run is decoded at once, so a multibyte character split across several
            // escapes comes out as one character.
            sb.append(new String(bytes, 0, pos, enc));
          } catch (NumberFormatException e) {
            throw new IllegalArgumentException(
                                               "URLDecoder: Illegal hex characters in escape (%) pattern - " 
                                               + e.getMessage());
          }
          needToChange = true;
          break;
        default:
          sb.append(c);
          i++;
          break;
      }
    }
    if (base64){
    	// The decoded text, or the unchanged input, is converted to bytes with the platform
    	// default charset before Base64 decoding. The decoded bytes are then read with enc.
    	byte[] dec = (needToChange? sb.toString().getBytes() : s.getBytes());
      dec = Base64.decode(dec);
      return new String(dec, enc);
    }else
      return (needToChange? sb.toString() : s);
  }

}
