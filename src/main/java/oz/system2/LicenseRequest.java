/*
 * Collects one product's license fields as name/value pairs and writes them to an
 * OZDataOutputStream as a count followed by alternating key and value strings. create fills a
 * request for the local machine, and addEntry keeps KEY in its own slot. write emits PRODUCT,
 * PRODUCT-VERSION, a fixed key set and, for ordinary products, the remaining entries, ending with
 * KEY. Products marked special use a different fixed key set and drop the free-form entries.
 */
package oz.system2;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

import oz.framework.cp.io.OZDataOutputStream;

public class LicenseRequest
{
  public String productName;
  public String key;
  public boolean special;

  public Vector entries;

  public LicenseRequest(String productName)
  {
    this.productName = productName;
    this.entries = new Vector();
    // This is a case-sensitive substring test, so any product name containing SPECIAL anywhere
    // takes the special layout in write.
    this.special = (productName.indexOf("SPECIAL") >= 0);
  }

  public void addEntry(String name, String value)
  {
    // A repeated KEY overwrites the earlier value, while repeated other names are all kept in
    // order.
    if (name.equals("KEY"))
      this.key = value;
    else
      this.entries.add(new NameValue(name, value));
  }

  /**
   * Case-insensitive, and the first match wins; an absent name yields an empty string rather than
   * null.
   */
  public String getValue(String key)
  {
    NameValue nv;
    for (Enumeration e = this.entries.elements(); e.hasMoreElements(); )
    {
      nv = (NameValue)e.nextElement();
      if (key.equalsIgnoreCase(nv.name))
        return nv.value;
    }
    return "";
  }

  /**
   * Same lookup as getValue, but null when absent, so callers can tell a missing field from an
   * empty one.
   */
  public String findValue(String key)
  {
    NameValue nv;
    for (Enumeration e = this.entries.elements(); e.hasMoreElements(); )
    {
      nv = (NameValue)e.nextElement();
      if (key.equalsIgnoreCase(nv.name))
        return nv.value;
    }
    return null;
  }

  public boolean matchesIp(String ip)
  {
    if ((ip == null) || ("".equals(ip))) {
      return false;
    }
    String myIp = getValue("IP");
    return myIp.indexOf(ip) >= 0;
  }

  public static LicenseRequest create(String productName, String version)
  {
    DateFormat appDateFormat = null;
    // With a default locale country of TH the date is formatted under the Korean locale; otherwise
    // the default locale is used.
    if (Locale.getDefault().getCountry().equalsIgnoreCase("TH"))
      appDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA);  else {
      appDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    }
    LicenseRequest req = new LicenseRequest(productName);
    req.addEntry("PRODUCT-VERSION", version);
    req.addEntry("OS-NAME", System.getProperty("os.name"));
    // Lookup failures are printed and swallowed, so the request is still built; if the hostname
    // succeeds but the IP lookup fails, only HOSTNAME is added.
    try {
      req.addEntry("HOSTNAME", LicenseChecker.getHostName2());
      req.addEntry("IP", LicenseChecker.getLocalAddresses()[0]);
    } catch (Throwable t) {
      System.out.println("HostName Error - Can't detect Hostname or IP Address of this machine : " + t.getMessage());
    }
    req.addEntry("EXPIRE-DATE", appDateFormat.format(new Date()));
    return req;
  }

  private static String[] defaultKeys = { "OS-NAME", "IP", "EXPIRE-DATE" };

  private static String[] specialKeys = { "MODULEPATH", "MAIN" };

  public void write(OZDataOutputStream p, int allCount, int index)
    throws IOException
  {
    // The count is the number of key/value pairs that follow. Special requests give 3 + 2 = 5. For
    // a request from create with all five entries it is 2 + 5 = 7, matching PRODUCT,
    // PRODUCT-VERSION, OS-NAME, IP, EXPIRE-DATE, HOSTNAME and KEY.
    p.writeInt(this.special ? 3 + specialKeys.length : 2 + this.entries.size());

    p.writeString(prefixKey(allCount, index, "PRODUCT"));
    p.writeString(this.productName);

    p.writeString(prefixKey(allCount, index, "PRODUCT-VERSION"));
    p.writeString(getValue("PRODUCT-VERSION"));

    String[] keys = this.special ? specialKeys : defaultKeys;
    for (int i = 0; i < keys.length; i++) {
      p.writeString(prefixKey(allCount, index, keys[i]));
      p.writeString(getValue(keys[i]));
    }
    if (!this.special)
      for (Enumeration e = this.entries.elements(); e.hasMoreElements(); )
      {
        NameValue nv = (NameValue)e.nextElement();
        String key = nv.name;
        // Names already written above, or written last, are skipped so each appears once; this
        // comparison is case-sensitive, unlike getValue.
        if ((key.equals("PRODUCT")) || (key.equals("PRODUCT-VERSION")) || (key.equals("OS-NAME")) || (key.equals("IP")) || (key.equals("EXPIRE-DATE")) || (key.equals("KEY")))
        {
          continue;
        }
        p.writeString(prefixKey(allCount, index, key));
        p.writeString(nv.value);
      }
    // KEY is always the last pair in both layouts.
    p.writeString(prefixKey(allCount, index, "KEY"));
    p.writeString(this.key);
  }

  // With more than one request, keys get a 1-based index prefix such as "2.KEY".
  private String prefixKey(int allCount, int index, String key)
  {
    if (allCount > 1) {
      return String.valueOf(index + 1) + "." + key;
    }
    return key;
  }
}
