/*
 * Defines the wire format of the script-check request: the environment, a type code and a
 * type-specific body, with write also putting the class name in front. Type 1201 carries the main
 * component name and script, a counted database field list, and a counted list of component
 * name/script pairs. Type 1202 carries the same without the pairs. read and write must keep the
 * same field order, and FrameworkRequestScript runs the scripts held in these fields.
 */
package oz.framework.cp.message;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

public class FrameworkRequestScriptCM extends OZCPRequestAbstract implements OZFrameworkConst{
  //==========================================================================
  //Attributes
  //==========================================================================
  protected static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".FrameworkRequestScriptCM");
  /**
   * Database field names; both 1201 and 1202 send this list with a count in front.
   */
  protected String[] dbFieldList;
  protected String compName;
  protected String scriptcode;
  /**
   * compNames and scriptcodes are parallel arrays: entry i of one goes with entry i of the other,
   * and read allocates both with one count.
   */
  protected String[] compNames;
  protected String[] scriptcodes;
  
  //==========================================================================
  //Constructors
  //==========================================================================
  
  /**
  * Constructs the request with the class name of FrameworkRequestScript.
  */
  public FrameworkRequestScriptCM() {
    // This is the class name that write sends first.
    setClassName("oz.framework.cp.message.FrameworkRequestScript");
  }
  
  //==========================================================================
  //Public Methods
  //==========================================================================
  
  public String[] getDBFieldList(){
    return dbFieldList;
  }
  
  /**
   * Stored as given; write reads its length for both types, so it must be non-null.
   */
  public void setDBFieldList(String[] list){
    dbFieldList = list;
  }
  public String getCompName(){
    return compName;
  }
  
  public void setCompName(String compName){
    this.compName = compName;
  }
  public String getScriptCode(){
    return scriptcode;
  }
  public void setScriptCode(String scriptcode){
    this.scriptcode = scriptcode;
  }

  public String[] getCompNames(){
    return compNames;
  }
  
  /**
   * Set this together with setScriptCodes; write loops over compNames' length and indexes
   * scriptcodes with it, so scriptcodes needs at least as many entries.
   */
  public void setCompNames(String[] compNames){
    this.compNames = compNames;
  }
  public String[] getScriptCodes(){
    return scriptcodes;
  }
  public void setScriptCodes(String[] scriptcodes){
    this.scriptcodes = scriptcodes;
  }
  /**
  * Reads this request from the data stream.
  */
  public void read(OZDataInputStream stream) throws IOException{
    try{
      // Environment, then type, then body, matching write after its class name.
      env.read(stream);
      setType(stream.readInt());
      int count;
      switch (type){
        case 1201 :
          compName = stream.readString();
          scriptcode = stream.readString();
          // Each count is followed by exactly that many field-name strings.
          count = stream.readInt();
          dbFieldList = new String[count];
          for(int i=0; i<count; i++){
              dbFieldList[i] = stream.readString();
          }

          // The second count gives the number of component pairs, read alternately as name then
          // script.
          count = stream.readInt();
          compNames = new String[count];
          scriptcodes = new String[count];
          for(int j=0; j<count; j++){
            compNames[j] = stream.readString();
            scriptcodes[j] = stream.readString();
          }
          
        break;

        // Type 1202 stops after the field list; compNames and scriptcodes keep whatever they held
        // before.
        case 1202 :
          compName = stream.readString();
          scriptcode = stream.readString();
          count = stream.readInt();
          dbFieldList = new String[count];
          for(int i=0; i<count; i++){
              dbFieldList[i] = stream.readString();
          }
        break;
      }
    }catch(IOException e){
      // Read failures are logged and rethrown unchanged.
      cat.error("Error occured during reading Message via network", e);
      throw e;
    }
  }
  
  /**
  * Writes this request into the data stream.
  */
  public void write(OZDataOutputStream stream) throws IOException{
    try{
      // The class name is written first; read does not read it back.
      stream.writeString(getClassName());
      env.write(stream);
      stream.writeInt(getType());
      
      switch (type){
        case 1201 :
          stream.writeString(compName);
          stream.writeString(scriptcode);
          stream.writeInt(dbFieldList.length);
          for(int i=0; i < dbFieldList.length; i++){
            stream.writeString(dbFieldList[i]);
          }
          
          // The pair count is taken from compNames, and each pair is written name then script.
          stream.writeInt(compNames.length);
          for(int j=0; j < compNames.length; j++){
            stream.writeString(compNames[j]);
            stream.writeString(scriptcodes[j]);
          }
        break;

        case 1202 :
          stream.writeString(compName);
          stream.writeString(scriptcode);
          stream.writeInt(dbFieldList.length);
          for(int i=0; i < dbFieldList.length; i++){
            stream.writeString(dbFieldList[i]);
          }
        break;
          
      }
      // Flushed once, after the whole body is written.
      stream.flush();
    }catch(IOException e){
      cat.error("Error occured in writing Message on network", e);
      throw e;
    }
  }
  
  
  
}
