/*
 * Checks script code sent by the client and reports the first parse or token error back. Type 1201
 * first runs each component script from compNames/scriptcodes with one field map, then runs the
 * main script with the database field list. Type 1202 runs only the main script with the field
 * list and no map. If a ScriptParseException or ScriptTokenException occurs, the response is
 * marked unsuccessful with the error position, the message and the component being run; otherwise
 * it is marked successful. In both cases the response is then written to the stream.
 */
package oz.framework.cp.message;

import java.io.IOException;
import java.util.Hashtable;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import oz.framework.cp.OZCPException;
import oz.framework.cp.io.OZDataOutputStream;
import script.client.ScriptClient;
import script.client.ScriptTokenException;
import script.client.ScriptParseException;

public class FrameworkRequestScript extends FrameworkRequestScriptCM{
  /** 
  * Checks the scripts of the request and writes the result to the stream.
  *@param stream Socket Output Stream from the client.
  *@param servlet HttpServlet Object from the client.
  *@param request HttpServletRequest Object from the client
  *@exception OZCPException Unexpected errors
  */
  public void fetchMessage(OZDataOutputStream stream, HttpServlet servlet, HttpServletRequest request) throws
  OZCPException {
    
    try{
      cat.debug("Reading Message is successfully completed");
      
      FrameworkResponseScript doc = new FrameworkResponseScript();
      
      int type = getType();
      cat.debug("Function Type ["+ getTypeName(type) + "]" );
      doc.setType(type);
      
      translateEnv(doc.getEnvironment());

      // Holds the component currently being run, so an error can be tied to it; it stays empty
      // only if no run has started.
      String errorCompName = "";      
      
      try{
        switch (type){
          case 1201 :
          
            // The same map is passed to every component run and to the main run in this case.
            Hashtable fieldMap = new Hashtable();
            for(int ci=0; ci < compNames.length; ci++){
              errorCompName = compNames[ci];
              // The ninth argument is true only for a component named "Init Script".
              ScriptClient.execute(
                scriptcodes[ci], null, compNames[ci],
                fieldMap, false, false, true, false,
                compNames[ci].equals("Init Script"), false);
            }
            errorCompName = compName;
            // The main script runs last, with the field list and flags that differ from the
            // component runs.
            ScriptClient.execute(scriptcode, dbFieldList, compName,
              fieldMap, true, false, true, false,
              compName.equals("Init Script"), false);
          break;
          
          case 1202 :
              errorCompName = compName;
              ScriptClient.execute(scriptcode, dbFieldList, compName,
                null, false, true, false,  true, false,
                true);
          break;
          
          default:
            // This OZCPException is not caught by the script catches or the outer IOException
            // catch, so it leaves the method and no response is written.
            throw new OZCPException(10903000, 
              "Requested service is not supported in this version");
        }
        doc.setSuccess(true);
      }catch(ScriptParseException e){
        // Parse errors take their line, column and position from the exception's current token.
        doc.setSuccess(false);
        doc.set_error_beginLine(e.currentToken.beginLine);
        doc.set_error_beginColumn(e.currentToken.beginColumn);
        doc.set_error_pos(e.currentToken.pos);
        doc.set_error_msg(e.getMessage());
        doc.set_error_compname(errorCompName);
      }catch(ScriptTokenException e){
        // Token errors carry their position fields on the exception itself.
        doc.setSuccess(false);
        doc.set_error_beginLine(e.beginLine);
        doc.set_error_beginColumn(e.beginColumn);
        doc.set_error_pos(e.pos);
        doc.set_error_msg(e.errorMessage);
        doc.set_error_compname(errorCompName);
      }

      // Reached after success and after either script error, so the client always gets a response
      // unless I/O fails.
      doc.write(stream);
      
    }
    catch(IOException e){
      cat.error("Exception occured during fetching", e);
      throw new OZCPException(10901000,e.getMessage());
    }
  }
}
