/*
 * Decides whether the running server or scheduler may start. It reads licence nodes through
 * XmlLicenseLoader and checks each against the current machine, or hands control to a pluggable
 * ILicense checker when the file holds a special node. checkLicense picks the node names for the
 * product, then either verifies and loads the special checker module, or runs buildReport and a
 * key hash check for each node. Results are kept in static fields (licenseValid, licenseChecker,
 * allowedAddresses and expireDate), which getExpiration, isAllowedAddress and the confirm methods
 * read later, so they reflect the last checkLicense call. The address and host helpers reach
 * NetworkInterface through reflection and fall back to the local host name.
 */
package oz.system2;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import oz.framework.license.ILicense;
import oz.framework.license.OZSpecialLicenseException;
import oz.scheduler.main.PropertiesManager;
import oz.server.PathProperties;
import oz.util.SystemInfoUtil;
import oz.util.StringSplitter;

public class LicenseChecker {
	/**
	 * This code only ever sets it to true, once a node passes all checks and its key hash matches;
	 * a later failing check does not clear it.
	 */
	public static boolean licenseValid = false;
  public static int unusedCount = 0;
  /**
   * Null means every client address is accepted; buildReport resets it to a loopback-only list for
   * LOCAL IP licences, and isAllowedAddress widens that list on first use.
   */
  public static Vector allowedAddresses = null;
	/**
	 * Returns "Special License" when no date was recorded but a special checker is installed, and
	 * an empty string when no date was recorded at all. Otherwise it returns the recorded date if
	 * it sorts before today plus ten years, else "Unlimited". Dates compare as yyyy-MM-dd strings,
	 * so a recorded "any" sorts after every digit-led date and reads as Unlimited.
	 */
	public static String getExpiration()
	{
		java.text.DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Calendar today = java.util.Calendar.getInstance();
		today.add(Calendar.YEAR, 10);
		String d = df.format(today.getTime());
	  if (expireDate == null && hasSpecialLicense()) return "Special License";
	  if (expireDate == null) return "";
	  if (expireDate.compareTo(d)<0) return expireDate;
	  else return "Unlimited";
	}

  /**
   * Synchronized because the first call after a LOCAL licence appends this machine's non-loopback
   * addresses to the shared list; once the list holds more than one entry, that expansion does not
   * repeat. If the lookup throws a RuntimeException, the list stays loopback-only. The client
   * address must equal an entry exactly, and a null client address with a non-null list throws.
   */
  public static synchronized boolean isAllowedAddress(String clientAddress) {
    if (allowedAddresses == null) {
      return true;
    }
    else if (allowedAddresses.size() == 1 && "127.0.0.1".equals(allowedAddresses.elementAt(0))) {
      try {
        // get network ip and add on the list
        String[] localAddresses = getLocalAddresses();
        for (int j=0; j<localAddresses.length; j++) {
          // Loopback is already in the list, so only the other addresses are appended.
          if ("127.0.0.1".equals(localAddresses[j])) {}
          else allowedAddresses.add(localAddresses[j]);
        }
      }
      catch (RuntimeException e) {}
    }
    for (Enumeration e = allowedAddresses.elements(); e.hasMoreElements();) {
      if (clientAddress.equals(e.nextElement())) return true;
    }
    return false;
  }

  /**
   * Set by checkLicense when a special node's module loads and implements ILicense; it stays set
   * even if its check then reports a failure.
   */
  public static ILicense licenseChecker = null;

  public static boolean hasSpecialLicense()
  {
    return null != licenseChecker;
  }

  /**
   * The three confirm methods do nothing without a special checker; otherwise they pass the
   * command parameters straight to it and let its OZSpecialLicenseException reach the caller.
   */
  public static void confirmService(Map commandParameters) throws OZSpecialLicenseException {
    if (licenseChecker != null) {
      licenseChecker.confirmService(commandParameters);
    }
  }

  public static void confirmConnection(Map commandParameters) throws OZSpecialLicenseException {
    if (licenseChecker != null) licenseChecker.confirmConnection(commandParameters);
  }

  public static void confirmUDS(Map commandParameters) throws OZSpecialLicenseException {
    if (licenseChecker != null) licenseChecker.confirmUDS(commandParameters);
  }

	/**
	 * Written by buildReport once for each licensed node, so it holds the last node's EXPIRE-DATE
	 * value, including "any".
	 */
	private static String expireDate;
  /**
   * Node names read for the daemon product; XmlLicenseLoader returns the ones it finds in reverse
   * of this order.
   */
  private final String[] daemonNodeNames = {"OZ-SERVER-FRAMEWORK-DAEMON",
                                            "OZ-SERVER-FRAMEWORK-DAEMON-REPORT",
                                            "OZ-SERVER-FRAMEWORK-DAEMON-APPLICATION",
                                            "OZ-SERVER-FRAMEWORK-DEAMON",
                                            "OZ-SERVER-FRAMEWORK-DEAMON-REPORT",
                                            "OZ-SERVER-FRAMEWORK-DEAMON-APPLICATION"};
  private final String[] servletNodeNames = {"OZ-SERVER-FRAMEWORK-SERVLET",
                                             "OZ-SERVER-FRAMEWORK-SERVLET-REPORT",
                                             "OZ-SERVER-FRAMEWORK-SERVLET-APPLICATION"};

  /**
   * Special node name shared by the daemon and servlet products; every other product uses
   * schedulerSpecialNode.
   */
  private final String specialDaemonNode = "OZ-SERVER-FRAMEWORK-SPECIAL";
  private final String schedulerSpecialNode = "OZSCHEDULER-SPECIAL";

  /**
   * Checks the license file for the given product and version.
   * @return row 0 holds the failure messages (null on success), row 1 the licensed node names
   */
  public String[][] checkLicense(String licenseFileName, String productName, String version,
                               Map additionalParameter)
		throws LicenseBindException {

		// A null file name is rejected with an unchecked exception, while load and parse failures
		// arrive as LicenseBindException from the loader. Other failures are reported as messages
		// in row 0 rather than thrown, apart from a NumberFormatException from a non-numeric
		// CPU-COUNT.
		if (licenseFileName == null) {
			throw new RuntimeException("File name is null");
    }
    XmlLicenseLoader xll = new XmlLicenseLoader();
    LicenseRequest[] nodeElement;

    // True for the daemon and servlet products, which resolve the module path against the OZ home
    // and report the framework special node; false routes to the scheduler home and the scheduler
    // special node.
    boolean returnFlag = false;
    //read all the product node
    if ("OZ-SERVER-FRAMEWORK-DAEMON".equals(productName)) {
      returnFlag = true;
      nodeElement = xll.loadNodes(licenseFileName, daemonNodeNames, specialDaemonNode);
    }
    else if ("OZ-SERVER-FRAMEWORK-SERVLET".equals(productName)) {
      returnFlag = true;
      nodeElement = xll.loadNodes(licenseFileName, servletNodeNames, specialDaemonNode);
    }
    else {
      // Any other product name is looked up as a single node of exactly that name.
      nodeElement = xll.loadNodes(licenseFileName, new String[]{productName}, schedulerSpecialNode);
    }
    //============= if there is special license============================
    LicenseRequest specialNode = findSpecialNode(nodeElement);
    if (specialNode != null) {
      // Special results have one column: row 0 holds the checker's message or error text, and row
      // 1 holds the special node name.
      String[][] result = new String[2][1];
      try {
        String licenseCheckerName = "";
        String mainPath;
        if (returnFlag) mainPath = PathProperties.getInstance().replaceOZHOME(specialNode.getValue("MODULEPATH"));
        else mainPath = PropertiesManager.replaceSCHHOME(specialNode.getValue("MODULEPATH"));

        // The module file's hash, computed together with the node's entries, must equal the node's
        // KEY before any code is loaded from it; a mismatch yields an invalid-key message.
        if (LicenseSigner.hashFile(mainPath, specialNode.entries).equals(specialNode.key)) {
          try {
            String mainCheckerName = specialNode.getValue("MAIN");
            URL[] urls = new URL[1];
            urls[0] = new File(mainPath).toURL();
            // The class named by MAIN is loaded from the module file, with this class's loader as
            // parent, and created through its no-argument constructor.
            Object instance =
                new URLClassLoader(urls, getClass().getClassLoader())
                .loadClass(mainCheckerName)
                .newInstance();
        					if (!(instance instanceof ILicense)) {
							    throw new Exception("License checker must implement ILicense interface");
              }
            // Stored in the static field before check runs, so hasSpecialLicense and the confirm
            // methods use it from here on.
            this.licenseChecker = (ILicense)instance;
            result[0][0]=  this.licenseChecker.check(productName, version, additionalParameter);
            if (returnFlag)  result[1][0] = specialDaemonNode;
            else result[1][0] = schedulerSpecialNode;
          } catch (Throwable e) {
            // Any Throwable, linkage errors included, becomes an Exception holding the full stack
            // trace text, which the outer catch stores as the message.
            java.io.StringWriter sw = new java.io.StringWriter();
            e.printStackTrace(new java.io.PrintWriter(sw));
            throw new Exception(sw.getBuffer().toString());
          }
          // A null message from the checker means the licence passed.
          if (result[0][0]==null) licenseValid = true;
        } else result[0][0] = "The license key is invalid";
      } catch (Exception e) {
        result[0][0] =  e.toString();
      }
      return result;
    } else {
      // Row 0 lines up with nodeElement by index, since buildReport fills both rows in node order;
      // only nodes with no mismatch go on to the key check.
      String[][] result = buildReport(nodeElement, productName, version);
      // license key check
      for (int i=0; i<result[0].length;i++) {
        if (result[0][i] == null) {
          try {
            // The key must equal the hash LicenseSigner computes over the node's entries; a
            // mismatch replaces the null with an invalid-key message.
            if (LicenseSigner.hashEntries(nodeElement[i].entries).equals(nodeElement[i].key)) {
              licenseValid = true;
            } else {
              result[0][i] = "The license key is invalid";
            }
          } catch (NoSuchAlgorithmException e) {
            result[0][i] = e.toString();
          }
        }
      }
      return result;
    }
	}

  /**
   * Every node that the loader returns must carry its licence key.
   */
  public static void validate(LicenseRequest[] nodes) throws LicenseBindException {
    // Throws on the first node whose key is null or empty and names its product; XmlLicenseLoader
    // calls this on every array it returns.
    for (int i = 0; i < nodes.length; i++) {
      if (nodes[i].key == null || nodes[i].key.length() == 0) {
        throw new LicenseBindException("There is no KEY in node : " + nodes[i].productName);
      }
    }
  }

  /**
   * Find the special license node ("OZ-SERVER-FRAMEWORK-SPECIAL" or "OZSCHEDULER-SPECIAL")
   * @param target LicenseRequest[]
   * @return LicenseRequest
   */
  private LicenseRequest findSpecialNode(LicenseRequest[] target) {
    for (int i=0; i<target.length; i++) {
      if (specialDaemonNode.equals(target[i].productName) ||
          schedulerSpecialNode.equals(target[i].productName)) {
        return target[i];
      }
    }
    return null;
  }

  /**
   * Filled by the first successful getHostName2 call and reused after that; nothing clears it.
   */
  private static String cachedHostName = null;

  /**
   * For each licensed node, compares product name, version, OS, host, IP, expiry and CPU count
   * with the running values and returns two rows: row 0 holds a failure message or null, and row 1
   * holds the node's product name. Failure lines are numbered by v, which is shared across nodes,
   * so if the first node had two failures, the second node's first failure is numbered 3.
   */
  private String[][] buildReport(LicenseRequest[] licensedNodes, String productName,
                                 String version) {
    // lr supplies the running values compared below under OS-NAME, HOSTNAME, IP and EXPIRE-DATE.
    LicenseRequest lr = LicenseRequest.create(productName, version);
    String[][] resultArray = new String[2][licensedNodes.length];
    StringBuffer result;
    int v = 1;
    String licensedProductInformation = null;
      for (int i=0; i<licensedNodes.length;i++) {
        result = new StringBuffer();

    			// A prefix match, so running OZ-SERVER-FRAMEWORK-DAEMON accepts a node named
    			// OZ-SERVER-FRAMEWORK-DAEMON-REPORT.
    			if(licensedNodes[i].productName.startsWith(productName) == false ) {
    				result.append(v++).append(". ").append(". The current product name is ").append(productName);
    			    result.append(". But the licensed one is ").append(licensedNodes[i].productName).append("\r\n");
    			}
          //product-version node has two parts. one is version and other is revision
          String licensedProductVersion = licensedNodes[i].getValue("PRODUCT-VERSION");
          if(version.equals(licensedProductVersion) == false ) {
            // When both strings have a dot after their first character, only the part before the
            // first dot and the part from two characters after it are compared. For example, 5.0.3
            // and 5.1.3 both split into 5 and .3 and are accepted; versions without such a dot
            // must match exactly.
            int licensedVersionMarkIndex = licensedProductVersion.indexOf(".");
            int productVersionMarkIndex = version.indexOf(".");
            if (licensedVersionMarkIndex > 0 && productVersionMarkIndex > 0) {
              String licensedMajorVersion =  licensedProductVersion.substring(0, licensedVersionMarkIndex);
              String runningMajorVersion = version.substring(0, productVersionMarkIndex);
              String licensedMinorVersion =  licensedProductVersion.substring(licensedVersionMarkIndex + 2);
              String runningMinorVersion = version.substring(productVersionMarkIndex + 2);
              if (!licensedMajorVersion.equals(runningMajorVersion) ||
                  !licensedMinorVersion.equals(runningMinorVersion)) {
                result.append(v++);
                result.append(". The current product version is ").append(version);
                result.append(". But the licensed one is ").append(licensedProductVersion).append("\r\n");
              }
            }
            else {
                result.append(v++);
                result.append(". The current product version is ").append(version);
                result.append(". But the licensed one is ").append(licensedProductVersion).append("\r\n");
            }
    			}

          String licensedOS = licensedNodes[i].getValue("OS-NAME");

          String[] licensedOSSplits = StringSplitter.split(licensedOS, ";");
          boolean acceptableOS = false;
          // A lone "any" entry accepts every OS.
          if (licensedOSSplits == null || licensedOSSplits.length == 0) acceptableOS = true;
          if (licensedOSSplits.length == 1 && licensedOSSplits[0].equals("any")) acceptableOS = true;

          if (acceptableOS == false && licensedOSSplits != null) {
            // An entry matches if it equals the running OS name after trimming, or if both names
            // begin with "windows" in any letter case, so any two such names count as the same.
            for (int j=0; j<licensedOSSplits.length; j++) {
              if (lr.getValue("OS-NAME").equals(licensedOSSplits[j].trim())) {
                acceptableOS = true;
                break;
              }
              if (lr.getValue("OS-NAME").toLowerCase().startsWith("windows") &&
                  licensedOSSplits[j].trim().toLowerCase().startsWith("windows")) {
                acceptableOS = true;
                break;
              }
            }
          }

          if (acceptableOS == false) {
            result.append(v++);
            result.append(". The current OS name is ").append(lr.getValue("OS-NAME"));
            result.append(". But the licensed one is ").append(licensedOS).append("\r\n");
          }
          // Host entries are compared exactly and case-sensitively after trimming, with no family
          // rule like the OS check.
          String licensedHost = licensedNodes[i].findValue("HOSTNAME");

          String[] licensedHostSplits = StringSplitter.split(licensedHost, ";");
          boolean acceptableHost = false;
          if (licensedHostSplits == null || licensedHostSplits.length == 0) acceptableHost = true;
          if (licensedHostSplits.length == 1 && licensedHostSplits[0].equals("any")) acceptableHost = true;

          if (acceptableHost == false && licensedHostSplits != null) {
            for (int j=0; j<licensedHostSplits.length; j++) {
              if (lr.getValue("HOSTNAME").equals(licensedHostSplits[j].trim())) {
                acceptableHost = true;
                break;
              }
            }
          }

          if (acceptableHost == false) {
            result.append(v++);
            result.append(". The current host name is ").append(lr.getValue("HOSTNAME"));
            result.append(". But the licensed one is ").append(licensedHost).append("\r\n");
          }

          String hostAndIPAddress = licensedNodes[i].getValue("IP");

          // licensed IP part
          if (hostAndIPAddress.startsWith("LOCAL")) {
            StringTokenizer st = new StringTokenizer(hostAndIPAddress, ":");
            if (st.countTokens() != 3) {
              result.append(v++).append(". Incorrect Client-License Format : ").append(hostAndIPAddress);
              result.append("\r\n");
            }
            else {
              allowedAddresses = new Vector();
              allowedAddresses.add("127.0.0.1");
            }
          } else if (!hostAndIPAddress.equals("any")) {
            if (!licensedNodes[i].matchesIp(lr.getValue("IP"))) {
              String[] localAddresses = getLocalAddresses();
              boolean ipFound = false;
              for (int j=0; j<localAddresses.length; j++) {
                if (licensedNodes[i].matchesIp(localAddresses[j])) {
                  ipFound=true;
                  break;
                }
              }

              if (!ipFound) {
                result.append(v++);
                result.append(". Any of the licensed IP address [").append(hostAndIPAddress).append("] is not found in current machine's IP address(es) [");
                for (int j=0; j<localAddresses.length-1; j++)
                  result.append(localAddresses[j]+",");
                if (localAddresses.length > 0)
                  result.append(localAddresses[localAddresses.length-1]);
                result.append("]");
                result.append("\r\n");
              }
            }
          }

          //expire date part
          String expire = licensedNodes[i].getValue("EXPIRE-DATE");
          // Dates compare as strings, so the licensed and running values must share a fixed-width,
          // most-significant-first format; a licensed value that sorts before the running one
          // counts as expired.
          if(!expire.equals("any")){
            if(expire.compareTo(lr.getValue("EXPIRE-DATE")) < 0 ) {
              result.append(v++).append(". The licensed date is expired");
              result.append("\r\n");
            }
          }
          // Assigned even when expired or "any", and overwritten by each later node.
          this.expireDate = expire;

          //CPU Part
          String licCpuCount = licensedNodes[i].getValue("CPU-COUNT");
          // A missing or empty CPU-COUNT means no limit; a non-numeric value throws
          // NumberFormatException out of checkLicense.
          if (licCpuCount != null && !"".equals(licCpuCount)) {
            int cpuCount = getCpuCount();
            int targetCpuCount = Integer.parseInt(licCpuCount.trim());

            // A count of -1 from a failed getCpuCount skips the check; the node fails only when
            // the machine has more CPUs than licensed.
            if(cpuCount>0 && cpuCount > targetCpuCount) {
              result.append(v++).append(new StringBuffer().append(". The licensed cpu count is [").append(targetCpuCount).append("] but the current machine's cpu count is [").append(cpuCount).append("]").toString());
              result.append("\r\n");
            }
          }

          if (result.length() > 0) {
            // Drops the trailing CRLF of the last failure line.
            licensedProductInformation = "License is Fail : " + result.toString().substring(0,result.length()-2);
            resultArray[0][i] = licensedProductInformation;
          } else resultArray[0][i] = null;
          resultArray[1][i] = licensedNodes[i].productName;
      }
    return resultArray;

	}

  /**
   * Calls Runtime.availableProcessors through reflection and returns -1 when it cannot be called.
   */
  public static int getCpuCount()
  {
    int count = -1;
    try {
      Runtime rt = Runtime.getRuntime();
      Class runtimeClass = rt.getClass();
      Method method = runtimeClass.getMethod("availableProcessors", new Class[]{});
      Object instance = rt;
      count = ((Integer) method.invoke(instance, null)).intValue();
    } catch (Exception e) {
      // ignore... the value can't be obtained
    }
    return count;
  }   //getCpuCount

// Get the non-loopback IP addresses of this machine, falling back to the addresses of the local host name
public static String[] getLocalAddresses() {
	// On Java 1.4 or later, the NetworkInterface list is returned whenever it is non-null, even if
	// empty. Only a null result falls back to resolving the local host name, whose addresses may
	// include loopback. An UnknownHostException retries the NetworkInterface list and throws a
	// RuntimeException if that also gives null.
	try {
    if (SystemInfoUtil.getJavaVersion() >= 1.4) {
      // If Java 1.4, use NetworkInterface, this could detect virtual ip address too.
      String[] rc = getNonLoopbackAddresses();
      if (rc != null) return rc;
    }
      // If Java 1.3 or NetworkInterface fails, use this
		InetAddress[] addresses = InetAddress.getAllByName(InetAddress.getLocalHost().getHostName());
    String[] rc = new String[addresses.length];
    for (int i=0; i<rc.length; i++) {
      rc[i] = addresses[i].getHostAddress();
    }
    return rc;
	} catch (java.net.UnknownHostException e) {

    String[] rc = getNonLoopbackAddresses();
    if (rc == null)
      throw new RuntimeException("HostName Error - Can't detect IP Address of this machine : " + e.getMessage());
    return rc;
	}
}

  /**
   * Caches the local host name. On Java 1.4 or later, the name is stored only when some interface
   * address reverse-resolves to a name that differs from its literal form; if none does, the
   * result stays null and the next call searches again. On UnknownHostException, the text before
   * the first colon of the message is used, so "abc : text" yields abc; with no colon the result
   * stays null.
   */
  public static String getHostName2()
  {
    if (null != cachedHostName) return cachedHostName;

    try {
      if (SystemInfoUtil.getJavaVersion() >= 1.4) {
        try {
            // Java 1.4 API is invoked through reflection
            Class niClass = Class.forName("java.net.NetworkInterface");
            Method listNIsMethod = niClass.getMethod("getNetworkInterfaces", new Class[]{});
            // static method, no instance
            Enumeration niEnum = (Enumeration) listNIsMethod.invoke(niClass, new Object[] {});

            // Second hierarchy: NetworkInterface has a list of
            // InetAddresses associated with it. Iterate over them.
            while (niEnum.hasMoreElements()) {
              Object ni = niEnum.nextElement();
              Method listAddrMethod = ni.getClass().getMethod("getInetAddresses", new Class[]{});
              Enumeration addrEnum = (Enumeration) listAddrMethod.invoke(ni, new Object[]{});
              while (addrEnum.hasMoreElements()) {
                InetAddress addr = (InetAddress) addrEnum.nextElement();
                // This runs for every address on every interface, and each hit stores the same
                // local host name again.
                if (!addr.getHostName().equalsIgnoreCase(addr.getHostAddress()))
                  cachedHostName = InetAddress.getLocalHost().getHostName();

              }
            }
        }catch (Exception e) {
          cachedHostName = InetAddress.getLocalHost().getHostName();
        }

      } else {
        cachedHostName = InetAddress.getLocalHost().getHostName();
      }
    }
    catch (java.net.UnknownHostException uhe) {
      String s = uhe.getMessage();
      int ix = s.indexOf(":");
      if (ix > -1) {
          cachedHostName = s.substring(0,ix);
          if (cachedHostName != null) cachedHostName = cachedHostName.trim();
      }
    }

    return cachedHostName;
  }

  public static String[] getNonLoopbackAddresses() {
      // First, get an indication of the version of Java we're using
      try {
      if (SystemInfoUtil.getJavaVersion() >= 1.4) {
        Vector v = new Vector();
        // Java 1.4 API is invoked through reflection
        Class niClass = Class.forName("java.net.NetworkInterface");
        Method listNIsMethod = niClass.getMethod("getNetworkInterfaces", new Class[]{});
        // static method, no instance
        Enumeration niEnum = (Enumeration) listNIsMethod.invoke(niClass, new Object[] {});

        // Second hierarchy: NetworkInterface has a list of
        // InetAddresses associated with it. Iterate over them.
        while (niEnum.hasMoreElements()) {
          Object ni = niEnum.nextElement();
          Method listAddrMethod = ni.getClass().getMethod("getInetAddresses", new Class[]{});
          Enumeration addrEnum = (Enumeration) listAddrMethod.invoke(ni, new Object[]{});
          while (addrEnum.hasMoreElements()) {
            InetAddress addr = (InetAddress) addrEnum.nextElement();
            String ip = addr.getHostAddress();

            // add this address to our list, if it's not a loopback address (most
            // likely) or a == localhost address.

            if (!ip.equals("::1") && !ip.equals("0:0:0:0:0:0:0:1") && !ip.equalsIgnoreCase("localhost") &&  !ip.equals("127.0.0.1")) {
              v.add(addr.getHostAddress());
            }
          }
        }
        // When every address was filtered out, the result is an empty array rather than null.
        String[] rc = new String[v.size()];
        v.copyInto(rc);
        return rc;
      }
      else {
        return null;
      }
      } catch (Exception e) {
        return null;
      }
  }

}
