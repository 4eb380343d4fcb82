/*
 * Holds process-wide option flags and directory paths as static state shared by the whole client.
 * The static block runs once when the class loads. It builds a time-based subdirectory name,
 * checks whether the dynamic component class can be loaded, and derives home, cache and export
 * paths from user.home. Callers then adjust the flags through setters; every accessor synchronizes
 * on the class, so reads and writes from different threads are serialized. setIsApplication or
 * setIsDesigner fixes ozClassPath and the exit flag, and killProcessForced combines three of the
 * flags.
 */
package oz.client;

import java.io.File;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.StringTokenizer;

import netscape.security.PrivilegeManager;

import oz.lang.PlatformCheck;

/**
 * OZInformation dynamicを使用するかどうかなど、仕様を決定するためのクラス。
 *
 */
public class OZInformation
{
	//仕様制御パラメータ
	private static boolean isIE=true;
	/**
	 * No setter exists for isIE or isNetscape, so the Netscape branch of the static block runs
	 * only if this initializer is true.
	 */
	private static boolean isNetscape=false;
	private static boolean isApplication=false;

	private static boolean isDynamic=false;

	private static boolean turnOffDynamic=false;
	private static boolean sendEventToSystemOut=false;


	private static boolean launchedFromOutsideProcess=false;

	private static boolean onDirectJob=false;

	private static boolean fullVersion = true;

	private static boolean debug = false;

	private static boolean isExit = false;


	private static String ozHome = "C:/ozwork/";

	private static String ozCacheDir = "";

	private static String ozExportDir="";

	/**
	 * Holds the load-time clock in milliseconds as decimal text, so each run gets its own working
	 * and export folder under ozHome.
	 */
	private static String subDir ;
	private static String ozClassPath ="";

	//***********************************************
	//Temp ファイル作成用
	public static final String DIR_LOCK_FILE = "dont.touch.this.directory";
	public static OutputStream homeDirLockStream;

	//静的ブロック
	static
	{
		//ディレクトリ名の一意化のためにdateで一意化する。

		Calendar cal = Calendar.getInstance ();
		//現在時刻の取得
		subDir = cal.getTime ().getTime()+"";

		String separator = System.getProperty ("file.separator");

		try
		{
			//check class availability
			Class.forName ("oz.client.dynamic.WrappingComp");
			// The flag is true only when the class loads; any Exception thrown by the lookup
			// leaves dynamic support off.
			isDynamic=true;
		}
		catch (Exception e)
		{
			isDynamic=false;
		}


		if (isNetscape)
		{
			try
			{
				// If the privilege request fails, the stack trace is printed and the paths are
				// still built.
				PrivilegeManager.enablePrivilege("UniversalFileAccess");
			}catch(Exception e)
			{
				System.out.println("Failed to access [UniversalFileAccess] permission.");
				e.printStackTrace();
			}

			String userHome =System.getProperty("user.home");

			ozHome = userHome + separator +"forcs" + separator+"ozwork"+separator ;

			ozCacheDir = userHome + separator +"ozcache" + separator ;

			ozExportDir = ozHome + subDir +"ozexport"+separator ;
		}
		else if (PlatformCheck.matches ()) {
			String userHome =System.getProperty("user.home");
			ozHome = userHome + separator +"ozwork";
			ozCacheDir = userHome + separator +"ozcache"  ;

			// Gives user.home/ozwork/<subDir>/ozexport with no trailing separator, unlike the
			// Netscape branch.
			ozExportDir = ozHome + separator + subDir +separator+"ozexport";
		}
		else
		{
			String userHome =System.getProperty("user.home");

			ozHome = userHome + separator +"ozwork";

			ozCacheDir = userHome + separator +"ozcache";

			ozExportDir = ozHome + separator + subDir+separator+"ozexport";
		}

	}


	public synchronized static boolean isIE()
	{
		return isIE;
	}

	public synchronized static boolean isNetscape()
	{
		return isNetscape;
	}


	public synchronized static void setIsApplication(boolean isApplication)
	{
		OZInformation.isApplication = isApplication;
		// The exit flag is set to true whatever the argument is.
		isExit = true;

		if (isApplication) {
			// Splits the class path on ';' and takes the folder of the first entry that holds a
			// backslash, keeping the backslash. For example, C:\oz\viewer.jar gives C:\oz\. If no
			// entry has one, ozClassPath keeps its old value.
			StringTokenizer token = new StringTokenizer (System.getProperty ("java.class.path") , ";");
			String parent = "";

			while (token.hasMoreTokens ()) {
				String classPath = token.nextToken ();

				int idx = classPath.lastIndexOf ("\\");
				// idx+1 > 0 is the same test as idx >= 0, meaning a backslash was found.
				if (idx+1 > 0) {
					ozClassPath = classPath.substring (0 , (idx+1));
					break;
				}

			}

		}

	}

	public synchronized static void setIsDesigner()
	{
		isApplication = true;
		isExit = false;

		// Uses the viewer folder under the current directory when it holds images.zip, otherwise
		// the current directory; both paths end in '/'.
		if (new File ("viewer/images.zip").exists()) {
			ozClassPath = new File ("viewer/").getAbsolutePath() + "/";
		} else {
			ozClassPath = new File ("").getAbsolutePath() + "/";
		}
	}

	public synchronized static void setExit(boolean flag)
	{
		isExit = flag;
	}

	public synchronized static boolean isExit()
	{
		return isExit;
	}

	public synchronized static boolean isApplication()
	{
		return isApplication;
	}

	public synchronized static void setTurnOffDynamic(boolean flag)
	{
		turnOffDynamic=flag;
	}


	public synchronized static boolean isDynamic()
	{
		// Dynamic mode needs both the loaded class and no turn-off request;
		// setTurnOffDynamic(false) brings it back.
		if (isDynamic&&!turnOffDynamic)
		{
			return true;
		}
		else return false;
	}

	public synchronized static void setSendEventToSystemOut(boolean flag)
	{
		sendEventToSystemOut = flag;
	}

	public synchronized static boolean isSendEventToSystemOut()
	{
		return sendEventToSystemOut;
	}


	public synchronized static void setLaunchedFromOutside(boolean flag)
	{
		launchedFromOutsideProcess=flag;
	}

	public synchronized static boolean isLaunchedFromOutside()
	{
		return launchedFromOutsideProcess;
	}


	public synchronized static void setOnDirectJob(boolean flag)
	{
		onDirectJob = flag;
	}

	public synchronized static boolean isOnDirectJob()
	{
		return onDirectJob;
	}

	public synchronized static boolean killProcessForced()
	{
		// A forced kill needs all three: an outside launch, a direct job and the exit flag.
		return (launchedFromOutsideProcess&&onDirectJob && isExit);
	}

	public synchronized static void setFullVersion(boolean fullVersion) {
		OZInformation.fullVersion = fullVersion;
	}

 	public synchronized static boolean isFullVersion() {
 		return  fullVersion;
 	}

	public synchronized static void setDebug(boolean debug) {
		OZInformation.debug = debug;
	}

	public synchronized static boolean isDebug() {
		return debug;
	}

	public synchronized static String getOZHome() {
		return ozHome;
	}

	public synchronized static String getWorkingDir() {
		// Joins ozHome and the time-based subDir with the platform separator.
		return ozHome + File.separator + subDir;
	}

	public synchronized static String getOZCahceDir() {
		return ozCacheDir;
	}

	public synchronized static String getOZExportDir() {
		return ozExportDir;
	}

	public synchronized static String getOZClassPath() {
		return ozClassPath;
	}

	public synchronized static void setOZClassPath (String arg) {
		// The argument is stored as given and replaces any value set by setIsApplication or
		// setIsDesigner.
		ozClassPath = arg;
		String resource = "file:/" + ozClassPath;
		resource = resource.replace ('\\' , '/');
		if (!resource.endsWith("/")) {
			resource = resource + "/";
		}
	}


}
