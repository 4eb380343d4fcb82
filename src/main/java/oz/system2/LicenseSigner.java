/*
 * Produces uppercase SHA-1 hex signatures over license data. hashEntries sorts the entries by
 * name, joins their values with colons and a fixed suffix, and digests the result. hashFile
 * digests a file's bytes followed by a few selected option entries. Both sort the caller's Vector
 * in place as a side effect.
 */
package oz.system2;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Vector;

public class LicenseSigner
{
  public static String hashEntries(Vector entries)
    throws NoSuchAlgorithmException
  {
    // Sorting first makes the hash independent of insertion order; only values are hashed, not
    // names. For example, {B=2, A=1} becomes 1:2: followed by the fixed suffix.
    Collections.sort(entries, new NameValueComparator());

    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < entries.size(); i++)
    {
      NameValue nv = (NameValue)entries.elementAt(i);

      sb.append(nv.value + ":");
    }

    sb.append("FORCS");

    String key = sb.toString();
    Sha1Digester digester = new Sha1Digester();
    return digester.digestString(key);
  }

  // Hashes the file content followed by the selected option entries.
  public static String hashFile(String filePath, Vector attrList)
    throws NoSuchAlgorithmException, IOException
  {
    java.io.ByteArrayOutputStream totalBuf = null;
    java.io.BufferedInputStream bis = null;

    try
    {
      totalBuf = new java.io.ByteArrayOutputStream();

      bis = new java.io.BufferedInputStream(new java.io.FileInputStream(filePath));

      byte[] rbuf = new byte[1024];
      int n = -1;

      // Reads the whole file into memory, stopping when read returns -1 at end of file.
      for (; (n = bis.read(rbuf)) > 0; totalBuf.write(rbuf, 0, n));
      Collections.sort(attrList, new NameValueComparator());

      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < attrList.size(); i++)
      {
        NameValue nv = (NameValue)attrList.elementAt(i);
        // Only these four names, matched case-insensitively, are hashed, as name=value: pieces in
        // sorted order; any other attribute leaves the result unchanged.
        if ((nv.name.equalsIgnoreCase("USE-WEBSERVICE")) || (nv.name.equalsIgnoreCase("USE-CLEARQUEST")) || (nv.name.equalsIgnoreCase("USE-SERVERBIND")) || (nv.name.equalsIgnoreCase("FOR-ALLOW")))
        {
          sb.append(nv.name + "=" + nv.value + ":");
        }
      }
      sb.append("FORCS");

      // The option text is UTF-8 encoded and appended after the file bytes, so both parts feed one
      // digest.
      byte[] configBuf = sb.toString().getBytes("UTF-8");
      totalBuf.write(configBuf, 0, configBuf.length);
      totalBuf.flush();

      Sha1Digester digester = new Sha1Digester();
      return digester.digestBytes(totalBuf.toByteArray()); } catch (java.io.FileNotFoundException fe) {
      // A missing file is rethrown as a plain IOException carrying the original exception's text.
      throw new IOException(fe.toString());
    }
    finally
    {
      // Close errors are ignored so they cannot replace the returned hash or an exception already
      // in flight.
      if (bis != null)
        try {
          bis.close();
        }
        catch (java.io.IOException e) {
        }
      if (totalBuf != null) {
        try {
          totalBuf.close();
        }
        catch (java.io.IOException e) {
        }
      }
    }
  }
}
