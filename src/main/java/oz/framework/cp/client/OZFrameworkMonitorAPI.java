/*
 * Monitoring calls against the server over the OZAPIChannel connection: memory status, version
 * information, the monitor log as bytes or saved to a file, and a live log stream. The one-shot
 * requests connect, stamp the user into a FrameworkRequestServerInfoCM, set its type, read a
 * FrameworkResponseServerInfo and release the channel in finally, then take the result from the
 * reply. getRealTimeLog instead keeps the connection's streams open and hands them to a started
 * LogReceiver. That receiver is stored in lgc and can be retrieved later through getLogAgent.
 */
package oz.framework.cp.client;

import java.io.FileOutputStream;
import java.io.IOException;

import oz.framework.cp.OZCPException;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.message.FrameworkRequestLogCM;
import oz.framework.cp.message.FrameworkRequestServerInfoCM;
import oz.framework.cp.message.FrameworkResponseServerInfo;

/**
 * Server監視用情報を返す。<br>
 */
public class OZFrameworkMonitorAPI extends OZAPIChannel
implements oz.framework.cp.message.OZFrameworkConst
{
	/**
	 * Each constructor passes its arguments unchanged to the matching OZAPIChannel constructor.
	 */
	public OZFrameworkMonitorAPI( String _host
			, int _port
			, String _user
			, String _pass
			, boolean _autoLogin 
	)
	throws oz.framework.cp.OZCPException
	{
		super( _host, _port, _user, _pass, _autoLogin );
	}

	public OZFrameworkMonitorAPI( String _host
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
	
	public OZFrameworkMonitorAPI( String _userURIStr
			, String _user
			, String _pass
			, boolean _autoLogin 
	)
	throws oz.framework.cp.OZCPException
	{
		super( _userURIStr, _user, _pass, _autoLogin );
	}
	
	public OZFrameworkMonitorAPI( String _userURIStr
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
	 * メモリ使用状況を取得する。<br>
	 * @throws oz.framework.cp.OZCPException
	 */
	public oz.server.monitor.MemoryStatus getMemoryInfo()
	throws oz.framework.cp.OZCPException
	{
		// The reply is read before release and its content is taken afterwards; a failed exchange
		// throws before res is used.
		FrameworkRequestServerInfoCM msg = new FrameworkRequestServerInfoCM();
		FrameworkResponseServerInfo res = null;

		try
		{
			connect();

			setUserInMessage( msg );
			msg.setType( 413 );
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

		return res.getMemoryInfo();
	}
	
	/**
	 * Version情報を取得する。<br>
	 * @throws oz.framework.cp.OZCPException
	 */
	public oz.server.monitor.Versions getVersions()
	throws oz.framework.cp.OZCPException
	{
		FrameworkRequestServerInfoCM msg = new FrameworkRequestServerInfoCM();
		FrameworkResponseServerInfo res = null;

		try
		{
			connect();

			setUserInMessage( msg );
			msg.setType( 411 );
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

		return res.getVersion();
	}

	/**
	 * Log内容をダウンロードする。<br>
	 * @throws OZCPException
	 */
	public byte[] downloadMonitorLog()
	throws OZCPException
	{
		// The whole log arrives in one reply and is returned as a single byte array held in
		// memory.
		FrameworkRequestServerInfoCM msg = new FrameworkRequestServerInfoCM();
		FrameworkResponseServerInfo res = null;

		try
		{
			connect();

			setUserInMessage( msg );
			msg.setType( 419 );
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

		return res.getLogContent();
	}
	
	/**
	 * Log内容をダウンロードしてファイルに保存する。<br>
	 * @param _savefilename 保存ファイル名
	 * @throws java.io.IOException
	 */
	public void downloadMonitorLog( String _savefilename )
	throws OZCPException, IOException
	{
		java.io.FileOutputStream fo = null;
		try
		{
			// Delegates to the no-argument overload, so the network exchange is finished and
			// released before the file is opened, and a failed download never creates the file.
			byte[] data = downloadMonitorLog();

			fo = new FileOutputStream( _savefilename );
			fo.write( data );
			fo.flush();
		}
		catch( OZCPException e )
		{
			throw e;
		}
		catch( IOException e )
		{
			throw new OZCPException( e.getMessage() );
		}
		finally
		{
			try
			{
				// fo stays null when the download or the FileOutputStream constructor failed;
				// errors from close are ignored so they cannot mask an earlier exception.
				if( null != fo ) fo.close();
			}
			catch( Exception e )
			{
			}
		}
		return;
	}

	/** ログ */
	protected oz.framework.cp.lga.LogReceiver lgc = null;
	/**
	 * Returns the receiver started by the most recent getRealTimeLog, or null before the first
	 * call.
	 */
	public oz.framework.cp.lga.LogReceiver getLogAgent(){ return lgc; };
	/**
	 * Passed as given to each new LogReceiver; it is protected and is not assigned in this class,
	 * so a subclass can set it before getRealTimeLog.
	 */
	protected oz.framework.cp.lga.LogBuffer da = null;
	
	/**
	 * Serverからのリアルタイムログを取得<br>
	 * @throws oz.framework.cp.OZCPException
	 */
	public oz.framework.cp.lga.LogReceiver getRealTimeLog()
	throws OZCPException
	{
		FrameworkRequestLogCM msg = new FrameworkRequestLogCM();
		oz.framework.cp.message.FrameworkResponseLog res = null;

		try
		{
			connect();

			setUserInMessage( msg );
			msg.setType( 424 );
			sendMessage( msg );

			OZDataInputStream r = null;
			OZDataOutputStream w = null;
			// isTCP, sock and urlConnection come from OZAPIChannel. Over TCP both directions are
			// wrapped; otherwise only the URL connection's input is wrapped, leaving w null for
			// the LogReceiver.
			if( super.isTCP )
			{
				r = new oz.framework.cp.io.OZDataInputStream( sock.getInputStream() );
				w = new oz.framework.cp.io.OZDataOutputStream( sock.getOutputStream() );
			}
			else
			{
				r = new oz.framework.cp.io.OZDataInputStream( urlConnection.getInputStream() );
			}
			// The first reply is read without closing the socket because the same input stream
			// then feeds the LogReceiver. No release is done here, so the connection stays open
			// for the stream.
			res = (oz.framework.cp.message.FrameworkResponseLog)receiveMessageWithoutCloseSocket( r );

			lgc = new oz.framework.cp.lga.LogReceiver( da, r, w );
			lgc.start();
			
		}
		catch( java.io.IOException e )
		{
			throw new oz.framework.cp.OZCPException( e.getMessage() );
		}

		// Each call overwrites lgc with the newly started receiver, which getLogAgent then
		// returns.
		return lgc;
	}
}
