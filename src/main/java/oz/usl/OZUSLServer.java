/*
 * Holds per-request server state for subclasses: the servlet request and response, the client IP,
 * a report name, two parameter lists, and the requested class name and function type. Subclasses
 * supply initialize and the two stream factories, and the default check accepts anything. Callers
 * fill the state through the setters, or through the public fields, which can also be assigned
 * directly. All instances share one log4j category.
 */
package oz.usl;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Category;

import oz.cp.message.OzcmException;
import oz.util.OZAttributeList;
import oz.version.OZSERVERFRAMEWORKVER;

public abstract class OZUSLServer{
  /**
   * The logger name is the framework log version string followed by ".server".
   */
  public static Category cat = Category.getInstance(OZSERVERFRAMEWORKVER.getLogVer() + ".server");

  public HttpServletRequest http_request = null;
  public HttpServletResponse http_response = null;
  public String client_ip;
  public String report_name;
  public OZAttributeList params_from_client;
  public OZAttributeList params_to_client;

  /**
   * Both lists start empty, so their getters return non-null lists unless a caller reassigns the
   * public fields.
   */
  public OZUSLServer(){
    params_from_client = new OZAttributeList();
    params_to_client = new OZAttributeList();
  }

  public void setHttpRequest(HttpServletRequest http_request){
    this.http_request = http_request;
  }

  public void setHttpResponse(HttpServletResponse http_response){
    this.http_response = http_response;
  }

  public void setClientIP(String client_ip){
    this.client_ip = client_ip;
  }

  public OZAttributeList getServerParameter(){
    return params_to_client;
  }

  public OZAttributeList getClientParameter() {
    return params_from_client;
  }

  /**
   * This fills params_to_client, the list getServerParameter returns, and leaves
   * params_from_client untouched. The list is cleared and then refilled by copying each entry. A
   * null argument makes putAll return at once, so the result is an empty list.
   */
  public void setClientParameter(OZAttributeList params) {
    if(params_to_client == null) params_to_client = new OZAttributeList();
    params_to_client.clear();
    params_to_client.putAll(params);
  }

  /**
   * These default to null and -1 until their setters run.
   */
  private String requestClassName = null;
  private int requestFunctionType = -1;

  public String getRequestClassName() {
    return requestClassName;
  }

  public void setRequestClassName(String requestClassName) {
    this.requestClassName = requestClassName;
  }

  public int getRequestFunctionType() {
    return requestFunctionType;
  }

  public void setRequestFunctionType(int requestFunctionType) {
    this.requestFunctionType = requestFunctionType;
  }

  /**
   * The default returns an empty string for every input and never throws. Subclasses may override
   * it.
   */
  public String check(String request_type, String app_data) throws OzcmException{
    return "";
  }


  public abstract void initialize() throws OzcmException;

  public abstract InputStream createSecureInputStream(
                            DataInputStream in) throws OzcmException;

  public abstract OutputStream createSecureOutputStream(
                            DataOutputStream out) throws OzcmException;
}
