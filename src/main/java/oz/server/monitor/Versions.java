/*
 * Gathers host and runtime identification when constructed: OS, Java, server and component
 * releases, protocol numbers, CPU count and host name. It moves these fields over the OZ data
 * streams in two positional formats. read and write carry the first nine fields, while readex and
 * writeex append cpuCount and then hostname, so a reader must use the method that matches the
 * writer. _printOut prints the nine shared fields to standard output.
 */
package oz.server.monitor;

import java.io.IOException;
import java.io.Serializable;

import oz.dm.VersionInfo;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.system2.LicenseChecker;
import oz.version.OZSERVERFRAMEWORKVER;

public class Versions implements Serializable {
 static final long serialVersionUID  = 4353921262927784700L;

  public String osName = "";
  public String osVersion = "";
  public String javaVendor = "";
  public String javaVersion = "";
  public String OZServerVersion = "";
  public String CPRelease = "";
  public int CPProtocol;
  public String DMRelease = "";
  public int DMStreaming;
  public int cpuCount;
  public String hostname;
  public Versions() {

    this.osName = System.getProperty("os.name");
    this.osVersion = System.getProperty("os.version");

    this.javaVendor = System.getProperty("java.vendor");
    this.javaVersion = System.getProperty("java.version");
    this.OZServerVersion = OZSERVERFRAMEWORKVER.getVersion();
    // The release strings and protocol number are constants fixed in this class and are not read
    // from the environment.
    this.CPRelease = "2.5.1905.08.09";
    this.CPProtocol = 2007;
    this.DMRelease = "3.0.2003.07.24";
    this.DMStreaming = VersionInfo.STREAMING;

     // These two fields come from LicenseChecker, and only writeex and readex transmit them.
     cpuCount = LicenseChecker.getCpuCount();
    hostname = LicenseChecker.getHostName2();


  }

  /**
   * Leaves cpuCount and hostname untouched, so they keep whatever values they held before the
   * call.
   */
  public void read(OZDataInputStream dis) throws IOException
   {
   	  osName=dis.readString();
   	  osVersion=dis.readString();
   	  javaVendor=dis.readString();
   	  javaVersion=dis.readString();
   	  OZServerVersion=dis.readString();
   	  CPRelease=dis.readString();
   	  CPProtocol=dis.readInt();
   	  DMRelease=dis.readString();
   	  DMStreaming=dis.readInt();

   }

   public void write(OZDataOutputStream dos) throws IOException
   {
   	 dos.writeString(osName);
   	 dos.writeString(osVersion);
   	 dos.writeString(javaVendor);
   	 dos.writeString(javaVersion);
   	 dos.writeString(OZServerVersion);
   	 dos.writeString(CPRelease);
   	 dos.writeInt(CPProtocol);
   	 dos.writeString(DMRelease);
   	 dos.writeInt(DMStreaming);
   }


 /**
  * Reads in the exact order writeex writes: the nine shared fields, then the int cpuCount, then
  * the string hostname.
  */
 public void readex(OZDataInputStream dis) throws IOException
 {
 	osName = dis.readString();
         osVersion = dis.readString();
         javaVendor = dis.readString();
         javaVersion = dis.readString();
         OZServerVersion = dis.readString();
         CPRelease = dis.readString();
         CPProtocol = dis.readInt();
         DMRelease = dis.readString();
         DMStreaming = dis.readInt();
         cpuCount = dis.readInt();
         hostname = dis.readString();

 }

 public void writeex(OZDataOutputStream dos) throws IOException
 {
 	dos.writeString(osName);
 	 dos.writeString(osVersion);
 	 dos.writeString(javaVendor);
 	 dos.writeString(javaVersion);
 	 dos.writeString(OZServerVersion);
 	 dos.writeString(CPRelease);
 	 dos.writeInt(CPProtocol);
 	 dos.writeString(DMRelease);
 	 dos.writeInt(DMStreaming);
 	 dos.writeInt(cpuCount);
 	 dos.writeString(hostname);
 }


 /**
  * Skips cpuCount and hostname.
  */
 public void _printOut(){
 	System.out.println("+++++++++++++Versions++++++++++++++");
    System.out.println("  osName :   "  + osName);
    System.out.println(" osVersion  :   "  +  osVersion);
    System.out.println(" javaVendor  :   "  +  javaVendor);
    System.out.println("  javaVersion :   "  +  javaVersion);
    System.out.println("   OZServerVersion:   "  +  OZServerVersion);
    System.out.println("   CPRelease:   "  +  CPRelease);
    System.out.println(" CPProtocol  :   "  +  CPProtocol);
    System.out.println("  DMRelease :   "  +  DMRelease);
    System.out.println("  DMStreaming :   "  +  DMStreaming);
    System.out.println("+++++++++++++++++++++++++++++++++++");

 }

}
