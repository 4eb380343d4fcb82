/*
 * Contract for an active push service. It is given a key and Hashtable parameters, reports whether
 * new data is ready, performs one service pass for a session through a connector, and can be
 * destroyed.
 */
package com.ralreto.server.activepush;

import java.util.Hashtable;

import javax.servlet.http.HttpSession;

public interface OZActivePushWorker
{
	public void setServiceKey( String key );
	public String getServiceKey();
	public void setServiceParam( Hashtable h );
	public boolean acceptsServiceKey( String s );

	public boolean newDataAvailable();
	public void destroy();
	public String doOneTimeService( OZActivePushConnector appServ, HttpSession session ) throws OZActivePushException;

}
