package oz.external;

import com.ralreto.log4oz.OZLog;

import java.net.Socket;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 *
 * External interface for session manager of FrameWork
 */
public interface IExternal {
    
    /**
     * Sets the logger used by the external interface object.
     * 
     * @param logger
     *        Logger of SM framework
     * @see OZLog
     */
    public void setLogger(OZLog logger);

    /**
     * Initializes the external interface object.
     */
    public void init() throws OZExternalException;
    
    /**
     * Handle the incoming TCP messages from directly connection.
     * 
     * @param connectionId
     *        Unique id for a new incoming connection
     * 
     * @param socket
     *        Socket object of incoming connection.
     * 
     * @see Socket
     */
    public boolean handleMessage(int connectionId, Socket socket, Map parameters);

    /**
     * Handle the incoming HTTP messages from directly connection.
     * 
     * @param connectionId
     *        Unique id for a new incoming connection
     * @param servlet
     *        HttpServlet object of incoming connection
     * @param request
     *        HttpServletRequest object of incoming connection.
     * @param response
     *        HttpServletResponse object of incoming connection.
     * @see HttpServlet
     * @see HttpServletRequest
     * @see HttpServletResponse
     */
    public boolean handleMessage(int connectionId, HttpServlet servlet, HttpSession session, HttpServletRequest request, HttpServletResponse response, Map parameters);
    
    /** release all relating resources.
     */ 
     public void release() throws OZExternalException;
}
