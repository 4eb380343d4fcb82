/*
 * Administrative calls against the server's main service over the OZAPIChannel connection: request
 * garbage collection, stop or restart, read the running handler count, fetch a thread dump and
 * ping. Each request method connects, stamps the user into a FrameworkRequestServerInfoCM or
 * FrameworkRequestStopCM message, sets its numeric type, sends it and releases the channel in
 * finally. Methods that need an answer read a FrameworkResponseServerInfo before releasing, while
 * stop and restart only send and do not wait for a reply.
 */
package oz.framework.cp.client;

import oz.framework.cp.message.FrameworkRequestServerInfoCM;
import oz.framework.cp.message.FrameworkRequestStopCM;
import oz.framework.cp.message.FrameworkResponseServerInfo;

/**
 * Serverサービス情報を返す。<br>
 */
public class OZFrameworkMainServiceAPI extends OZAPIChannel
implements oz.framework.cp.message.OZFrameworkConst
{
	/**
	 * Each constructor passes its arguments unchanged to the matching OZAPIChannel constructor.
	 */
	public OZFrameworkMainServiceAPI( String _host
			, int _port
			, String _user
			, String _pass
			, boolean _autoLogin 
	)
	throws oz.framework.cp.OZCPException
	{
		super( _host, _port, _user, _pass, _autoLogin );
	}

	public OZFrameworkMainServiceAPI( String _host
			, int _port
			, String _user
			, String _pass
			, boolean _autoLogin 
			, boolean _useUSL 
	)
	throws oz.framework.cp.OZCPException
	{
		super( _host, _port, _user, _pass, _autoLogin, _useUSL );
	}

	public OZFrameworkMainServiceAPI( String _userURIStr
			, String _user
			, String _pass
			, boolean _autoLogin 
	)
	throws oz.framework.cp.OZCPException
	{
		super( _userURIStr, _user, _pass, _autoLogin );
	}
	
	public OZFrameworkMainServiceAPI( String _userURIStr
			, String _user
			, String _pass
			, boolean _autoLogin
			, boolean _useUSL
	)
	throws oz.framework.cp.OZCPException
	{
		super( _userURIStr, _user, _pass, _autoLogin, _useUSL );
	}
	
	/**
	 * サーバにGC要求メッセージを送信する。<br>
	 * @throws oz.framework.cp.OZCPException
	 */
	public void garbageCollect()
	throws oz.framework.cp.OZCPException
	{
		FrameworkRequestServerInfoCM msg = new FrameworkRequestServerInfoCM();
		FrameworkResponseServerInfo res = null;
		
		try
		{
			connect();

			setUserInMessage( msg );
			msg.setType( 412 );
			sendMessage( msg );
			// The reply is read even though nothing is taken from it, so the call returns only
			// after the server has answered.
			res = (FrameworkResponseServerInfo)receiveMessage();
		}
		catch( java.io.IOException e )
		{
			throw new oz.framework.cp.OZCPException( e.getMessage() );
		}
		finally
		{
			try{ release(); }catch( java.io.IOException e ){}
		}
		
		return;
	}
	
	/**
	 * サーバに終了メッセージを送信する。<br>
	 */
	public void stop( boolean _graceful )
	throws oz.framework.cp.OZCPException
	{
		FrameworkRequestStopCM msg = new FrameworkRequestStopCM();

		try
		{
			connect();

			setUserInMessage( msg );
			msg.setType( 500 );
			// No receiveMessage follows, so the method returns once the message is sent, without
			// any confirmation from the server.
			sendMessage( msg );
		}
		catch( java.io.IOException e )
		{
			throw new oz.framework.cp.OZCPException( e.getMessage() );
		}
		finally
		{
			try{ release(); }catch( java.io.IOException e ){}
		}
		
		return;
	}
	
	/**
	 * サーバに再起動メッセージを送信する。<br>
	 */
	public void restart()
	throws oz.framework.cp.OZCPException
	{
		FrameworkRequestStopCM msg = new FrameworkRequestStopCM();

		try
		{
			connect();

			setUserInMessage( msg );
			// Like stop, this sends only; a reply is not read before the channel is released.
			msg.setType( 501 );
			sendMessage( msg );
		}
		catch( java.io.IOException e )
		{
			throw new oz.framework.cp.OZCPException( e.getMessage() );
		}
		finally
		{
			try{ release(); }catch( java.io.IOException e ){}
		}
		
		return;
	}
	
	/**
	 * サーバ上で、稼働中のハンドラ数を取得する。<br>
	 * @throws oz.framework.cp.OZCPException
	 */
	public int getHandlerCount()
	throws oz.framework.cp.OZCPException
	{
		FrameworkRequestServerInfoCM msg = new FrameworkRequestServerInfoCM();
		FrameworkResponseServerInfo res = null;
		
		try
		{
			connect();

			setUserInMessage( msg );
			msg.setType( 414 );
			sendMessage( msg );
			res = (FrameworkResponseServerInfo)receiveMessage();
		}
		catch( java.io.IOException e )
		{
			throw new oz.framework.cp.OZCPException( e.getMessage() );
		}
		finally
		{
			try{ release(); }catch( java.io.IOException e ){}
		}
		
		// res is used after release; if the exchange had failed, an OZCPException would already
		// have been thrown, so res is set here.
		return res.getHandlerCount();
	}
	
	/**
	 * サーバが正常稼働しているか確認する。<br>
	 */
	public boolean ping()
	{
		// Delegates to OZAPIChannel.ping and, unlike the other methods, declares no checked
		// exception.
		return super.ping();
	}

	/**
	 * サーバのthread dumpを取得する。<br>
	 * 失敗した場合はnullを返す。
	 */
	public String getThreadDump()
	{
		// Any Throwable, including a failed connect or cast, is swallowed and leaves ret null, so
		// callers must treat null as failure.
		String ret = null;
		try
		{
			FrameworkRequestServerInfoCM msg = new FrameworkRequestServerInfoCM();
			FrameworkResponseServerInfo res = null;
			
			connect();

			setUserInMessage( msg );
			msg.setType( 433 );
			sendMessage( msg );
			res = (FrameworkResponseServerInfo)receiveMessage();
			ret = res.getThreadDump();
		}
		catch( Throwable t )
		{
		}
		finally
		{
			try{ release(); }catch( java.io.IOException e ){}
		}
		return ret;
	}
}
