/*
 * Defines the wire format of the stop request, which carries only the environment and a type code.
 * write puts the class name before them and flushes; read expects the class name to have been read
 * off the stream already. The type decides whether FrameworkRequestStop stops or restarts the
 * server.
 */
package oz.framework.cp.message;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

public class FrameworkRequestStopCM extends OZCPRequestAbstract implements OZFrameworkConst{
  //==========================================================================
  //Attributes
  //==========================================================================
  protected static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".FrameworkRequestStop");
  
  //==========================================================================
  //Constructors
  //==========================================================================
  
  /**
   * Constructs the request with the class name of FrameworkRequestStop.
   */
  public FrameworkRequestStopCM() {
    // This is the class name that write sends first.
    setClassName("oz.framework.cp.message.FrameworkRequestStop");
  }
  
  //==========================================================================
  //Public Methods
  //==========================================================================
  /**
   * Reads this request from the data stream.
   */
  public void read(OZDataInputStream stream) throws IOException{
    try{
      env.read(stream);
      setType(stream.readInt());
      // Neither stop type has a body, so reading ends at the type code.
      switch (type){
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
      stream.writeString(getClassName());
      env.write(stream);
      stream.writeInt(getType());
      
      switch (type){
      }
      // Flushed once after the type code, which ends the message.
      stream.flush();
    }catch(IOException e){
      cat.error("Error occured in writing Message on network", e);
      throw e;
    }
  }
  
}
