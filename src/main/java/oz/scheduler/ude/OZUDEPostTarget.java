package oz.scheduler.ude;

import java.util.Hashtable;

/**
 * Task result handed to a user defined extension.
 */
public interface OZUDEPostTarget {

  /**
   * Everything here is read-only from the extension's side; no setters are declared.
   */
  public String getTaskID();

  public String[] getExportFolder();

  public String[] getReportFiles();
  
  public int getPageCount();

  /**
   * 
   * @return 인쇄매수
   */
  public int getPageCopy();

  /**
   * 
   * @return 인쇄페이지 범위
   */
  public String getPageRange();
  
  public String getPrinterName();

  public String getPrinterDriverName();
  
  public Hashtable getByteArray();

}
