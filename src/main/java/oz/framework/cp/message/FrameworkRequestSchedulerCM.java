/*
 * Defines the wire format of the scheduler request. Both read and write exchange the environment,
 * then a type code, then a type-specific body. Type 601 carries one report name, 602 a counted
 * list of report names, and 603 a local-save flag, group, category and report names, counted
 * name/value parameters and a result file name. write puts the class name before the environment,
 * but read does not read it, so read expects the stream to be past that name already. While
 * reading, a readable summary of the body is appended to serviceParameter for the subclass's
 * handling.
 */
package oz.framework.cp.message;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;

import oz.dm.Parameter;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * Which fields hold values depends on the type: reportName for 601 and 603, reportList for 602,
 * and the remaining fields for 603 only.
 */
public class FrameworkRequestSchedulerCM extends OZCPRequestAbstract implements OZFrameworkConst{
  //==========================================================================
  //Attributes
  //==========================================================================
  
  protected static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".FrameworkRequestScheduler");
  protected String reportName;
  protected String[] reportList;
  protected String groupName;
  protected String categoryName;
  protected int itemType;
  /**
   * Name/value pairs for type 603; read creates a new Parameter for each entry.
   */
  protected Parameter[] params;
  protected boolean isLocalSave;
  /**
   * Optional target path; when it is null or empty, fetchMessage uses the default scheduled
   * storage.
   */
  protected String userResultFileName;
  
  //==========================================================================
  //Constructors
  //==========================================================================
  
  /**
  * Constructs the request with the class name of FrameworkRequestScheduler.
  */
  public FrameworkRequestSchedulerCM() {
    // This is the class name that write sends first.
    setClassName("oz.framework.cp.message.FrameworkRequestScheduler");
  }
  
  //==========================================================================
  //Public Methods
  //==========================================================================
  
  /**
  * Gets the Report Name.
  */
  public String getReportName() {
    return reportName;
  }
  
  /**
  * Sets the Report Name.
  */
  public void setReportName(String reportName) {
    this.reportName = reportName;
  }
  
  /**
  * Gets the Report List.
  */
  public String[] getReportList() {
    return reportList;
  }
  
  /**
  * Sets the Report List.
  */
  public void setReportList(String[] reportList) {
    this.reportList = reportList;
  }
  
  
  /**
  * Gets the Group Name.
  */
  public String getGroupName() {
    return groupName;
  }
  
  /**
  * Sets the Group Name.
  */
  public void setGroupName(String groupName) {
    this.groupName = groupName;
  }
  
  /**
  * Gets the Category Name.
  */
  public String getCategoryName() {
    return categoryName;
  }
  
  /**
  * Sets the Category Name.
  */
  public void setCategoryName(String categoryName) {
    this.categoryName = categoryName;
  }
  
  
  /**
  * Gets the Item Type.
  */
  public int getItemType() {
    return itemType;
  }
  
  /**
  * Sets the Item Type.
  */
  public void setItemType(int itemType) {
    this.itemType = itemType;
  }
  
  /**
   * Returns the stored array itself, so changes made by the caller are seen by this request.
   */
  public Parameter[] getParameter() {
    return params;
  }
  
  /**
   * The array is stored as given; write reads params.length for type 603, so it must be non-null
   * then.
   */
  public void setParameter(Parameter[] params) {
    this.params = params;
  }
  
  public boolean getIsLocalSave() {
    return isLocalSave;
  }
  
  public void setIsLocalSave(boolean isLocalSave) {
    this.isLocalSave = isLocalSave;
  }
  
  
  public String getUserResultFileName(){
    return userResultFileName;
  }
  public void setUserResultFileName(String userResultFileName){
    this.userResultFileName = userResultFileName;
  }
  
  
  
  /**
  * Reads this request from the data stream.
  */
  public void read(OZDataInputStream stream) throws IOException{
    try{
      // This order must mirror write after the class name: environment, then type, then the body.
      env.read(stream);
      setType(stream.readInt());
      int count = 0;
      // Types other than 601, 602 and 603 have no body, so nothing more is read for them.
      switch (type){
        
          case 601 :
          
          reportName = stream.readString();
          serviceParameter.append("report name;");
          serviceParameter.append(reportName);
          break;
          
          case 602 :
          
          count = stream.readInt();
          reportList = new String[count];
          for(int x=0; x < count;x++){
            reportList[x] = stream.readString();
          }
          // For 602 the summary records only the count of names, not the names themselves.
          serviceParameter.append("report list;String::");
          serviceParameter.append(count);
          break;
        
        case 603 :
          
          isLocalSave = stream.readBoolean();
          groupName = stream.readString();
          categoryName = stream.readString();
          reportName = stream.readString();
          // A negative count is rejected with IOException before the array is allocated, so it is
          // logged and rethrown like any stream error.
          count = stream.readInt();
          if(count<0){
            throw new IOException("Negative count of OZ parameter");
          }
          params = new Parameter[count];
          for(int i=0;i<count;i++){
            params[i] = new Parameter();
            params[i].name = stream.readString();
            params[i].value = stream.readString();
          }
          // The result file name comes after the parameter pairs, in the same order as write.
          userResultFileName = stream.readString();
          serviceParameter.append("report name;");
          serviceParameter.append(reportName);
          serviceParameter.append(",category name;");
          serviceParameter.append(categoryName);
          serviceParameter.append(",group name;");
          serviceParameter.append(groupName);
          serviceParameter.append(",local save;");
          serviceParameter.append(isLocalSave);
          serviceParameter.append(",result file name;");
          serviceParameter.append(userResultFileName);
          serviceParameter.append(",report parameter;");
          // Each parameter is appended as [name=value], so two entries read as "[a=1][b=2]".
          for(int x=0;x<count;x++){
            serviceParameter.append("[" + params[x].name + "=");
            serviceParameter.append(params[x].value + "]");
          }
          break;
      }
      
    }catch(IOException e){
      // Read failures are logged here and rethrown unchanged to the caller.
      cat.error("Error occured during reading Message via network", e);
      throw e;
    }
  }
  
  /**
  * Writes this request into the data stream.
  */
  public void write(OZDataOutputStream stream) throws IOException{
    try{
      // The class name goes first, ahead of the environment; read does not read it back.
      stream.writeString(getClassName());
      env.write(stream);
      stream.writeInt(getType());
      
      switch(type){
          case 601 :
          
          stream.writeString(reportName);
          break;
          
          
          case 602 :
          
          // reportList must be non-null for 602; its length is sent before the names so that read
          // can size its array.
          stream.writeInt(reportList.length);
          for(int x = 0; x < reportList.length; x++){
            stream.writeString(reportList[x]);
          }
          break;
        
        case 603 :
          stream.writeBoolean(isLocalSave);
          stream.writeString(groupName);
          stream.writeString(categoryName);
          stream.writeString(reportName);
          // The pair count comes before the pairs, and each pair is written name first, then
          // value, as read expects.
          int count = params.length;
          stream.writeInt(count);
          for(int i=0;i<count;i++){
            stream.writeString(params[i].name);
            stream.writeString(params[i].value);
          }
          stream.writeString(userResultFileName);
          
          break;
      }
      
      // The stream is flushed once, after the whole message has been written.
      stream.flush();
    }catch(IOException e){
      cat.error("Error occured in writing Message on network", e);
      throw e;
    }
  }
  
}
