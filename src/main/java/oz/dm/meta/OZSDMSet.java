/*
 * Supplies one data set from an SDM stream as a JDBC ResultSet. getResultSet reads the statement's
 * stream into the given module, converts it into an HC data module, and returns the set at the
 * configured index among those with the configured name. setAttr supplies that name and index.
 */
package oz.dm.meta;

import java.io.IOException;
import java.sql.ResultSet;

import org.xml.sax.AttributeList;

import oz.Helper;
import oz.dm.OZBindException;
import oz.dm.convert.ConvertI2HC;
import oz.dm.hc.HCDataModule;
import oz.dm.hc.HCDataModuleFactory;
import oz.dm.hc.HCDataSet;
import oz.dm.intermediate.IDataModule;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.policy.PolicyExceptionFactory;

public final class OZSDMSet
  extends OZRSDataSet2
{
  private String sdmSetName;
  private int index;

  public void setSDMSetName(String _sdmSetName)
  {
    sdmSetName = _sdmSetName;
  }

  public void setIndex(int _index)
  {
    index = _index;
  }

  public String getSDMSetName()
  {
    return sdmSetName;
  }

  public int getIndex()
  {
    return index;
  }

  public ResultSet getResultSet(IDataModule _module)
    throws OZBindException
  {
    // The caller's module is filled by Read and keeps the SDM data after this call.
    IDataModule sdmModule = _module;
    OZDataInputStream sdmInputStream = new OZDataInputStream(statement.getStream());
    try
    {
      sdmModule.Read(sdmInputStream);

      // The read module is converted into a new HC module, and InitBatchReportStream is called
      // with the source module before sets are looked up.
      HCDataModule hcModule = HCDataModuleFactory.GetInstance(1);
      new ConvertI2HC(sdmModule, hcModule).Transe();
      hcModule.InitBatchReportStream(sdmModule);

      HCDataSet[] sets = hcModule.getDataSets(sdmSetName);
      String msg;
      if ((sets == null) || (sets.length == 0))
      {
        msg = "[DataSet Name : " + sdmSetName + "] Can't find this dataset form SDM file.";
        cat.error(Helper.msg(15001006, msg, getDataModule().getODIFilename(), getName(), sdmSetName));
        throw PolicyExceptionFactory.createBindException(15001006, getName(), msg);
      }
      // The index is zero-based. With three matching sets, index 2 returns the last one and index
      // 3 fails with code 15001007.
      if (sets.length <= index) {
        msg = "[Index : " + index + "; Set size of SDM file : " + sets.length + "] Too large index.";
        cat.error(Helper.msg(15001007, msg, getDataModule().getODIFilename(), getName(), sdmSetName));
        throw PolicyExceptionFactory.createBindException(15001007, getName(), msg);
      }

      return sets[index].getResultSet();

    }
    catch (IOException e) {
      // Read errors become bind exception 15001005. The stream is still closed in finally, and a
      // close error is ignored.
      String msg = "Occured I/O error for reading data from SDM file.";
      cat.error(Helper.msg(15001005, msg, getDataModule().getODIFilename(), getName(), sdmSetName), e);
      throw PolicyExceptionFactory.createBindException(15001005, getName(), msg, e);
    } finally {
      if (sdmInputStream != null)
        try {
          sdmInputStream.close();
        } catch (IOException e) {
        }
    }
  }

  public void releaseResultSet(ResultSet rs)
  {
  }

  public void setAttr(AttributeList attr)
  {
    super.setAttr(attr);
    sdmSetName = attr.getValue("SDMSETNAME");
    // Integer.parseInt throws NumberFormatException when INDEX is missing or not numeric.
    index = Integer.parseInt(attr.getValue("INDEX"));
  }
  public int getODI_ClassID() {
    return OZComponent.OZSDMSET;
  }

}
