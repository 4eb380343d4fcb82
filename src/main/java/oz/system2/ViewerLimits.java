/*
 * Enforces caps on how many distinct viewer devices may connect, grouped by viewer type.
 * checkAllowed first lets through cases it does not limit and rejects unsupported types. It then
 * applies the first matching limit in this order: overall, mobile, PC, then per type. When there
 * is room it registers the device, and otherwise it throws OZCPException. A limit of -1 means
 * unlimited, 0 means that limit is not used, and the device tables only grow.
 */
package oz.system2;

import java.util.HashMap;
import java.util.Hashtable;

import oz.framework.cp.OZCPException;
import oz.framework.cp.io.Environment;
import oz.util.StringUtil;

public class ViewerLimits
{
  public boolean enabled = false;

  public int maxViewers = 0;
  public int maxMobileViewers = 0;
  public int maxPcViewers = 0;
  public int maxIosViewers = 0;
  public int maxAndroidViewers = 0;
  public int maxWinRtViewers = 0;
  public int maxActiveXViewers = 0;

  private long lastCheck = 0L;
  private Hashtable iosDevices = new Hashtable();
  private Hashtable androidDevices = new Hashtable();
  private Hashtable winRtDevices = new Hashtable();
  private Hashtable activeXViewers = new Hashtable();
  /**
   * Holds the individual ActiveX ids split from a semicolon-separated device string, while
   * activeXViewers holds whole strings, which is what countPcViewers counts.
   */
  private Hashtable activeXDevices = new Hashtable();

  private HashMap supportedViewers = new HashMap();

  /**
   * checkAllowed only tests whether the type is present here; the flags value is not read.
   */
  public void setSupportedViewer(int RViewerType, String flags)
  {
    this.supportedViewers.put(new Integer(RViewerType), flags);
  }

  /**
   * Adds the device to its type's table, and unknown types are ignored; for ActiveX the key is the
   * full semicolon-separated string.
   */
  private void registerDevice(Environment env, String device)
  {
    switch (env.getRViewerType()) {
    case 1048576:
      if (!this.iosDevices.containsKey(device))
        this.iosDevices.put(device, "");
      break;
    case 16777216:
      if (!this.androidDevices.containsKey(device))
        this.androidDevices.put(device, "");
      break;
    case 2097152:
      if (!this.winRtDevices.containsKey(device))
        this.winRtDevices.put(device, "");
      break;
    case 1:
      if (!this.activeXViewers.containsKey(device))
        this.activeXViewers.put(device, "");
      break;
    }
  }

  private boolean isUnlimited(Environment env, boolean mobile, boolean pc)
  {
    // A -1 cap at any applicable level wins, even over positive broader caps. For example,
    // maxViewers 5 with maxAndroidViewers -1 reports unlimited for an Android device, so the
    // overall cap is never checked.
    if (this.maxViewers == -1)
      return true; if ((mobile) && (this.maxMobileViewers == -1))
      return true; if ((pc) && (this.maxPcViewers == -1)) {
      return true;
    }
    switch (env.getRViewerType()) {
    case 1048576:
      if (this.maxIosViewers == -1)
        return true;
      break;
    case 16777216:
      if (this.maxAndroidViewers == -1)
        return true;
      break;
    case 2097152:
      if (this.maxWinRtViewers == -1)
        return true;
      break;
    case 1:
      if (this.maxActiveXViewers == -1) {
        return true;
      }return false;
    }
    return false;
  }

  private String viewerTypeName(Environment env)
  {
    switch (env.getRViewerType()) {
    case 1048576:
      return "iOS";
    case 16777216:
      return "Android";
    case 2097152:
      return "WinRT";
    case 1:
      return "ActiveX";
    }
    return "";
  }

  /**
   * iOS, Android and WinRT count as mobile; ActiveX and any other type count as PC.
   */
  public boolean isMobile(Environment env)
  {
    switch (env.getRViewerType()) {
    case 1048576:
      return true;
    case 16777216:
      return true;
    case 2097152:
      return true;
    }
    return false;
  }

  public int countAllViewers()
  {
    return countMobileViewers() + countPcViewers();
  }

  public int countMobileViewers()
  {
    return this.iosDevices.size() + this.androidDevices.size() + this.winRtDevices.size();
  }

  public int countPcViewers()
  {
    return this.activeXViewers.size();
  }

  /**
   * Mobile types need an exact device-number match. ActiveX counts as registered if any one of its
   * ids is known, so a;b matches once a;c was admitted.
   */
  private boolean isDeviceRegistered(Environment env)
  {
    String device;
    switch (env.getRViewerType()) {
    case 1048576:
      device = env.getDeviceNo();
      return this.iosDevices.containsKey(device);
    case 16777216:
      device = env.getDeviceNo();
      return this.androidDevices.containsKey(device);
    case 2097152:
      device = env.getDeviceNo();
      return this.winRtDevices.containsKey(device);
    case 1:
      String[] devices = StringUtil.splitTokens(env.getDeviceNo(), ";");
      for (int i = 0; i < devices.length; i++) {
        if (this.activeXDevices.containsKey(devices[i])) {
          return true;
        }
      }
      return false;
    }
    return false;
  }

  public void checkAllowed(Environment env)
    throws OZCPException
  {
    if (!this.enabled) {
      return;
    }
    // Type 0 skips all limits.
    if (env.getRViewerType() == 0)
    {
      return;
    }String viewerName = viewerTypeName(env);

    // Types with no name in viewerTypeName are let through with no limit.
    if (StringUtil.isEmpty(viewerName))
    {
      return;
    }if (StringUtil.isEmpty(env.getDeviceNo())) {
      throw new OZCPException(20001010, viewerName + " Viewer is not supported");
    }
    if (!this.supportedViewers.containsKey(new Integer(env.getRViewerType()))) {
      throw new OZCPException(20001010, viewerName + " Viewer is not supported");
    }
    // Known devices reconnect without counting against any cap.
    if (isDeviceRegistered(env))
    {
      return;
    }String device = env.getDeviceNo();

    boolean mobile = isMobile(env);
    boolean pc = !mobile;
    boolean success;
    if (isUnlimited(env, mobile, pc))
    {
      return;
    }if (this.maxViewers > 0) {
      if (this.maxViewers <= countAllViewers()) {
        throw new OZCPException(20001010, "Exceeded the number of allowed viewers.");
      }
      registerDevice(env, device);
      return;
    }if ((this.maxMobileViewers > 0) && (mobile)) {
      if (this.maxMobileViewers <= countMobileViewers()) {
        throw new OZCPException(20001010, "Exceeded the number of allowed Mobile viewers.");
      }
      registerDevice(env, device);
      return;
    }if ((this.maxPcViewers > 0) && (pc)) {
      if (this.maxPcViewers <= countPcViewers()) {
        throw new OZCPException(20001010, "Exceeded the number of allowed PC viewers.");
      }
      // Each new id goes into activeXDevices, and the viewer is counted only if at least one id
      // was new; otherwise it is let through uncounted.
      String[] devices = StringUtil.splitTokens(env.getDeviceNo(), ";");
      success = false;

      for (int i = 0; i < devices.length; i++) {
        if (!this.activeXDevices.containsKey(devices[i])) {
          this.activeXDevices.put(devices[i], "");
          success = true;
        }
      }
      if (success)
        registerDevice(env, device);
      return;
    }

    // Finally the device's own per-type cap is compared with that type's table size. When every
    // cap is 0, any new device reaches the exception below.
    switch (env.getRViewerType()) {
    case 1048576:
      if (this.maxIosViewers > this.iosDevices.size()) {
        registerDevice(env, device);
        return;
      }break;
    case 16777216:
      if (this.maxAndroidViewers > this.androidDevices.size()) {
        registerDevice(env, device);
        return;
      }break;
    case 2097152:
      if (this.maxWinRtViewers > this.winRtDevices.size()) {
        registerDevice(env, device);
        return;
      }break;
    case 1:
      // Mirrors the PC path: new ids are recorded and the whole string is counted once any id is
      // new.
      if (this.maxActiveXViewers > this.activeXViewers.size()) {
        String[] devices = StringUtil.splitTokens(env.getDeviceNo(), ";");
        success = false;

        for (int i = 0; i < devices.length; i++) {
          if (!this.activeXDevices.containsKey(devices[i])) {
            this.activeXDevices.put(devices[i], "");
            success = true;
          }
        }
        if (success)
          registerDevice(env, device);
        return;
      }break;
    }
    throw new OZCPException(20001010, "Exceeded the number of allowed " + viewerName + " viewers.");
  }
}
