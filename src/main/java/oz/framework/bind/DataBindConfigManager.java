/*
 * Reads data-binding settings from a properties file into static fields that the rest of the
 * program reads through static getters. getInstance creates the single instance on its first call.
 * The constructor loads the file, or a built-in default, and passes the result to applyProperties,
 * which clamps or maps each value. updateConfiguration reapplies new properties at run time, and
 * saveProperties writes the current values back to the path given at construction.
 */
package oz.framework.bind;

import com.ralreto.log4oz.OZLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.Date;

import oz.Helper;
import oz.framework.log.OZLogManager;
import oz.server.OZServer;
import oz.server.ResourceManagerException;
import oz.util.SortProperties;
import oz.version.OZSERVERFRAMEWORKVER;

public class DataBindConfigManager
{


    private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".DataBindInfo");

    private static DataBindConfigManager instance = null;

    /**
     * Left null in the bare stand-alone branch when no file exists; saveProperties writes to this
     * path.
     */
    private String configPath = null;


  // ConcurrentFetchSize (byte 단위, 최소 256)
  private static int concurrentFetchSize = 1024*4;

  // ConcurrentFirstRow (row 단위, 음수는 0)
  private static int concurrentFirstRow = 0;

  // GC 실행 옵션
  private static boolean gcEnabled = false;

  /**
   * NumericDecimalDisplayZero 설정값.
   * 0일 경우 default,
   * 1일 경우 true,
   * 2일 경우 false
   */
  private static int zeroDisplayMode = 0;

  private static boolean fileStoreXmlNew = false;

  // 1: 기본, 2: UTF
  private static int sdmType = 1;

  /**
   * Synchronized so concurrent first calls build only one instance; only the call that builds it
   * uses its path, and later paths are ignored.
   */
  public static synchronized DataBindConfigManager getInstance(String path) throws ResourceManagerException
  {
    if ( instance == null )
    {
      instance = new DataBindConfigManager(path);
    }
    return instance;
  }


  private DataBindConfigManager(String path) throws ResourceManagerException
  {

    SortProperties configs = null;

    // In bare stand-alone mode a missing file means defaults with configPath left null; otherwise
    // the path is kept for saving even when the file is missing.
    if ( OZServer.isBareStandAlone && !(new File(path)).exists() )
    {
      configs = loadDefaultProperties();
    }
    else
    {
      File logConfig = new File(path);
      this.configPath = path;
      if ( logConfig.exists() )
        configs = loadProperties(path);
      else
      {
        logger.debug("can't find "+path);
        configs = loadDefaultProperties();
      }
    }
    applyProperties(configs);
  }

  /**
   * Clears the shared instance so the next getInstance reloads from its path; the static settings
   * keep their values until then.
   */
  public void reset()
  {
    this.instance = null;
  }


  /**
   * Each key falls back to a default when absent, but a value that fails to parse leaves the field
   * as it was, e.g. ConcurrentFetchSize=abc keeps the previous size.
   */
  private void applyProperties(SortProperties configs)
  {
    String value = null;
    value = configs.getProperty("ConcurrentFetchSize", "4096");
    try
    {
      int size = Integer.parseInt(value);
      // Values up to 256 become 256, e.g. 100 gives 256 while 8192 stays 8192.
      concurrentFetchSize = ( size > 256 ) ? size : 256;
    }
    catch ( Exception ignored )
    {
    }
    logger.debug("ConcurrentFetchSize : " + concurrentFetchSize + "byte.");

    value = configs.getProperty("ConcurrentFirstRow", "0");
    try
    {
      int size = Integer.parseInt(value);
      concurrentFirstRow = ( size < 0 ) ? 0 : size;
    }
    catch ( Exception ignored )
    {
    }
    logger.debug("ConcurrentFirstRow : " + concurrentFirstRow + "row.");

    gcEnabled = "true".equalsIgnoreCase(configs.getProperty("gc", "false"));
    if ( gcEnabled )
    {
      logger.debug("System Garbage Collection : " + gcEnabled);
    }

    // true gives 1, false gives 2, and anything else, including the Default fallback, gives 0.
    value = configs.getProperty("NumericDecimalDisplayZero","Default");
    if ( "true".equalsIgnoreCase(value) )
    {
      zeroDisplayMode = 1;
    }else if ( "false".equalsIgnoreCase(value) )
    {
      zeroDisplayMode = 2;
    }else{
      zeroDisplayMode = 0;
    }
    logger.debug("Numeric/Decimal Type zero display  : " + zeroDisplayName());

    value = configs.getProperty("FileStoreXmlDataSet","");
    if ( "new".equalsIgnoreCase(value) )
    {
      fileStoreXmlNew = true;
    }
    else
    {
      fileStoreXmlNew = false;
    }

    value = configs.getProperty("sdmType", "");
    // UTF in any case gives 2; anything else, including an absent key, gives 1.
    if ( value.equalsIgnoreCase("UTF") )
    {
      sdmType = 2;
    }
    else
    {
      sdmType = 1;
    }

  }

  /**
   * A read failure is logged with the current directory's absolute path and rethrown as
   * ResourceManagerException code 17001000; the stream is closed in finally either way.
   */
  private SortProperties loadProperties(String path) throws ResourceManagerException
  {

    FileInputStream fis = null;
    try
    {
      System.out.println(" use '" + path + "' as log.properites");
      SortProperties configs = new SortProperties();
      fis = new FileInputStream(path);
      configs.load(fis);
      return configs;
    }
    catch ( IOException e )
    {
      File currdir = null;
      currdir = new File(".");
      String serr = "oz currnet path: "+currdir.getAbsolutePath()+" [File Name : " + path + "] I/O Error. Fail to read this configuration file.";
      logger.error(Helper.msg(17001000, serr), e);
      throw new ResourceManagerException(17001000, "DataBindInfo", serr, e);
    }
    finally
    {
      try
      {
        if ( fis != null )
          fis.close();
      }
      catch ( IOException ignored )
      {
      }
    }
  }

  /**
   * Only ConcurrentFetchSize is set here, so every other key takes its fallback in
   * applyProperties.
   */
  private SortProperties loadDefaultProperties() throws ResourceManagerException
  {

    try
    {
      logger.debug("loading default properties");
      SortProperties props = new SortProperties();
      StringBuffer sb = new StringBuffer();
      sb.append("ConcurrentFetchSize=4096").append("\n");
      BufferedReader reader = new BufferedReader(new StringReader(sb.toString()));
      props.load(reader);
      return props;
    }
    catch ( IOException e )
    {
      throw new ResourceManagerException(17001000, "DataBindInfo", "fail to read properties");
    }

  }


	public static int getConcurrentFetchSize() {
		return concurrentFetchSize;
	}

	public static int getConcurrentFirstRow() {
		return concurrentFirstRow;
	}

  public static boolean isGcEnabled()
  {
    return gcEnabled;
  }

  public static int getZeroDisplayMode()
  {
    return zeroDisplayMode;
  }

  public static boolean isFileStoreXmlNew() {
	return fileStoreXmlNew;
  }


  /**
   * Gives back text that applyProperties maps to the same mode, so saved files reload unchanged.
   */
  private String zeroDisplayName()
  {
    String d = "";
    switch (zeroDisplayMode)
    {
      case 0:
      {
        d = "default";
        break;
      }
      case 1:
      {
        d = "true";
        break;
      }
      case 2:
      {
        d = "false";
        break;
      }
      default : d="default";
    }
    return d;
  }

  public int getSdmType()
  {
     return sdmType;
   }


	public SortProperties toProperties() {
		SortProperties props = new SortProperties();
		props.setProperty("ConcurrentFetchSize", "" + concurrentFetchSize);
		props.setProperty("ConcurrentFirstRow", "" + concurrentFirstRow);
		props.setProperty("NumericDecimalDisplayZero", "" + zeroDisplayName());
		return props;
	}


  /**
   * Uses the same rules as loading, so a key missing from prop resets its setting to the fallback
   * rather than keeping the current value.
   */
  public void updateConfiguration(SortProperties prop)
  {
    logger.debug("update DataBind configuration.");
    applyProperties(prop);
  }

  /**
   * Overwrites the file at configPath with the current values. gc and FileStoreXmlDataSet are not
   * written, and sdmType is written only when it is UTF, so those return to their fallbacks on the
   * next load.
   */
  public void saveProperties() throws DataBindException
  {
    FileOutputStream out = null;
    PrintWriter pw = null;
    try
    {
      logger.info("Start save properties...");
      out = new FileOutputStream(this.configPath, false);
      pw = new PrintWriter(new OutputStreamWriter(out));
      pw.println("###");
      pw.println("###    Configuraion of DataBindInfo Manager");
      pw.println("###    Last Modified : " + new Date());
      pw.println("###");
      pw.println();

      pw.println("ConcurrentFetchSize=" + concurrentFetchSize);
      pw.println("ConcurrentFirstRow=" + concurrentFirstRow);
      pw.println("NumericDecimalDisplayZero=" + zeroDisplayName());
      pw.println();
      if ( sdmType == 2 )
      {
        pw.println("sdmType=UTF");
        pw.println();
      }
      pw.println("###    End.");

      pw.flush();

      logger.info("End save properties.");
    }
    catch ( FileNotFoundException e )
    {
      String s = "Fail to save cache configuration to file. ";
      logger.error(Helper.msg(17001001, s), e);
      throw new DataBindException(17001001, s);
    }
    finally
    {
      try
      {
        if ( pw != null )
          pw.close();
      }
      catch ( Exception ignored )
      {
      }
      try
      {
        if ( out != null )
          out.close();
      }
      catch ( Exception ignored )
      {
      }
    }
  }
}
