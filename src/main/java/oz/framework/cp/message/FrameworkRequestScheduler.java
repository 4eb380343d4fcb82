/*
 * Serves a scheduled data-module request on the server. For type 603 it loads the data module
 * named by the category and report fields, binds it with the request parameters, fills it, and
 * serializes it into a byte buffer. Those bytes are stored through the scheduled data manager,
 * either at a client-chosen file path or under the category and report, and the bound module is
 * then written back to the client in a response. Bind, repository, scheduled-data and I/O failures
 * are logged and rethrown as OZCPException, keeping the source error code where one exists.
 */
package oz.framework.cp.message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import oz.dm.Address;
import oz.dm.OZBindException;
import oz.dm.intermediate.IDataModule;
import oz.dm.meta.DataModuleLoaderFactory;
import oz.dm.meta.OZDataModule;
import oz.framework.cp.OZCPException;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.db.PoolManager;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterManager;
import oz.framework.sdm.ScheduledDataManager;
import oz.framework.sdm.SdmException;
import oz.util.file.FilePathUtil;

/**
 * Adds server-side handling to the wire format defined in FrameworkRequestSchedulerCM;
 * fetchMessage works from the fields that read or the setters filled in.
 */
public class FrameworkRequestScheduler extends FrameworkRequestSchedulerCM{
  
  //==========================================================================
  //Interface
  //==========================================================================
  
  /**
   * When the FrameworkRequestScheduler is constructed with type 603, call this
   * method to bind the data module and save it on the server side.
   * <br>
   *@param stream Socket Output Stream from the client.
   *@param servlet HttpServlet Object from the client.
   *@param request HttpServletRequest Object from the client
   *@exception OZCPException Unexpected errors
   */
  public void fetchMessage(OZDataOutputStream stream, HttpServlet servlet, HttpServletRequest request) throws
    OZCPException {
    
    try{
      cat.debug("Reading Message is successfully completed");
      
      // Repository access is taken once here and used both to update the session state and to look
      // up the report item.
      OZRepositoryAdapterManager rm = OZRepositoryAdapterFactory.getInstance();
      FrameworkResponseScheduler doc = new FrameworkResponseScheduler();
      
      // The request type is copied into the response, and translateEnv fills the response
      // environment from this request.
      int type = getType();
      doc.setType(type);

      translateEnv(doc.getEnvironment());
      
      
      // Only 603 is handled here; every other type, including 601 and 602 which the parent can
      // read, goes to default and fails with code 10903000.
      switch (type){
        
          // Scheduled Data Module Access--
          case 603 :
          
          ScheduledDataManager sdm = ScheduledDataManager.getInstance();

          // The session state is updated in the repository before the module is loaded or bound.
          rm.getOZRepository().updateSesssionState(sID, 2);
          
          // find main OZ binded - real selecting process
          
          OZDataModule odm = DataModuleLoaderFactory.getLoader(sID)
            .getDataModule(rm.getItem(sID, getCategoryName() + "/" + getReportName()), false);
          // Before binding, the loaded module gets a normalized category/report path as its file
          // name and a cache type; the item lookup just above uses the same category/report key
          // without normalizing it.
          odm.setODIFilename(FilePathUtil.normalizePath(getCategoryName()+"/" + getReportName()));
          odm.setCacheType(32);
          
          // Binding uses the pool manager instance and the parameters read from the request.
          IDataModule bcdm = odm.getBCDataModule(PoolManager.getInstance(null, null), params);
          // The bound module's address is set to a fixed name with the default version before
          // FillUp and Write, so the serialized bytes carry that address.
          bcdm.GetAddress().SetAddress("OZBINDEDDATAMODULE", Address.DEFAULT_VERSION, "", 0 );


          bcdm.FillUp();
          
          //scheduleflow
          //dm out stream to sdm
          
          ByteArrayOutputStream meta_os = new ByteArrayOutputStream();
          // The module is serialized into memory first, so the same bytes can go to whichever
          // storage target is chosen below.
          OZDataOutputStream meta_odos = new OZDataOutputStream(meta_os);
          bcdm.Write(meta_odos);
          
          
            // A non-empty user file name takes priority over default scheduled storage;
            // backslashes become slashes, so "sub\out.dat" is handled as "sub/out.dat".
            if(userResultFileName!=null && !(userResultFileName.equals(""))){
              String filename = userResultFileName.replace('\\', '/');

              // Absolute path: its parent directory is created if there is one. For "/a/b.dat" idx
              // is 2 and "/a" is created; "/b.dat" gives idx 0 and nothing is created. The name
              // itself is kept.
              if(filename.startsWith("/")){
                int idx = filename.lastIndexOf("/");
                if(idx>0){
                  sdm.createDirectory(filename.substring(0, idx));
                }     
              }else{
                // Relative path with a directory part, e.g. "a/b.dat": "/a" is created and the
                // name becomes "/a/b.dat". Without a slash, e.g. "b.dat", the file goes under the
                // category folder as "category/b.dat".
                int idx = filename.lastIndexOf("/");
                if(idx>0){
                  sdm.createDirectory("/"+filename.substring(0, idx));
                  filename = "/"+filename;
                }else{
                  sdm.createDirectory(getCategoryName());
                  filename = getCategoryName()+"/"+filename;
                }
              }
              
              sdm.writeSdmFile(filename, meta_os.toByteArray());
            }else if(sdm.useScheduledData){
              sdm.saveDataModule(getCategoryName(), getReportName(), params, meta_os.toByteArray());
            }else{
              throw new SdmException(15001003, "User Error: Can't leave data module in server side. use_scheduled_data in srmmgr.properteis is false.");
            }
          
          
          // The response carries the bound module object, not the serialized bytes.
          doc.setDataModule(bcdm);
          
          doc.write(stream);
          cat.debug("FrameworkRequestDataModule fetching process is completed");
          break;
          
        default:
          throw new OZCPException(10903000, "Requested service is not supported in this version");
      }
    }
    catch(OZBindException e){
      // Bind, repository and scheduled-data errors keep their own codes when rewrapped, while I/O
      // errors below get the fixed code 10901000.
      cat.error("Bind Error occured during fetching", e);
      throw new OZCPException(e.getErrorCode(), e.getMessage());
    }
    catch(IOException e){
      cat.error("Exception occured during fetching", e);
      throw new OZCPException(10901000, e.getMessage());
    }
    catch (OZRepositoryException e) {
      cat.error("Exception occured during fetching", e);
      throw new OZCPException(e.getErrorCode(), e.getMessage());
    }
    catch(SdmException e){
      cat.error("Exception occured during fetching", e);
      throw new OZCPException(e.code, e.getMessage());
    }
  }
  
}
