package oz.framework.cp.client;

import com.ralreto.log4oz.OZLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;

import oz.dm.Parameter;
import oz.framework.cp.OZCPException;
import oz.framework.cp.SSLUtilities;
import oz.framework.cp.io.Environment;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.message.FrameworkRequestServerInfoCM;
import oz.framework.cp.message.FrameworkRequestUSLCM;
import oz.framework.cp.message.FrameworkResponseServerInfo;
import oz.framework.cp.message.FrameworkResponseUSL;
import oz.framework.cp.message.OZCPExceptionMessage;
import oz.framework.cp.message.OZCPRequestAbstract;
import oz.framework.cp.message.OZCPResponseAbstract;
import oz.framework.cp.message.repository.OZRepositoryRequestUserLoginCM;
import oz.framework.cp.message.repository.OZRepositoryResponseUserLogin;
import oz.framework.log.OZLogManager;
import oz.usl.OZUSLClient;
import oz.util.OZAttributeList;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 *  OZ Producer와 통신을 담당하며, TCP, HTTP의 접속을 제공한다.
 */

public class OZAPIChannel
{
	// server information
	protected String	serverAddress;
	protected int		serverPort;
	protected String	user_name;
	private int connectionState = -1;
	
	protected String	passwd;

	protected String	serverURL;

	// if true, use USL for communication with server
	protected boolean isUSL = false;
	// If true, OZ API channel must login to server automatically
	protected boolean bAutoLogin = false;

	// TCP or HTTP ?
	protected boolean isTCP = true;

	// if TCP, hold socket
	protected Socket sock = null;

	// if HTTP, hold url connection
	protected URL url = null;

	protected URLConnection urlConnection = null;

	protected OZClientInfo clientInfo = null;

	// Hashtable to hold login and USL information
	public final static Hashtable global_OZCPCache = new Hashtable();

	private final static OZLog log = OZLogManager.getLogger( OZSERVERFRAMEWORKVER.getLogVer()+".API-Client" );


	public OZAPIChannel( String serverIP, int serverPort, String user_name, String user_passwd, boolean autoLogin )
		throws OZCPException
	{
		this( serverIP, serverPort, user_name, user_passwd, autoLogin, false );
	}

	/**
	 * constructor used TCP
	 */
	public OZAPIChannel( String serverIP, int serverPort, String user_name, String user_passwd, boolean autoLogin, boolean useUSL )
		throws OZCPException
	{
		this.isTCP = true;
		this.serverAddress = serverIP;
		this.serverPort = serverPort;
		this.user_name = user_name;
		this.passwd = user_passwd;

		// Runs before isUSL and bAutoLogin are set, so those fields stay false while the USL
		// handshake and login run, and stay false if either throws.
		if( useUSL )
			getUSL( "", "/", null ); // initialize usl

		// When useUSL is true, login runs after the USL handshake, so the login request already
		// goes through the cached USL stream.
		if( autoLogin )
			loginToServer();

		this.bAutoLogin = autoLogin;
		this.isUSL = useUSL;
	}

	public OZAPIChannel( String serverURL, String user_name, String user_passwd, boolean autoLogin )
		throws OZCPException
	{
		this( serverURL, user_name, user_passwd, autoLogin, false );
	}

	/**
	 * constructor used HTTP
	 */
	public OZAPIChannel( String serverURL, String user_name, String user_passwd, boolean autoLogin, boolean useUSL )
		throws OZCPException
	{
		this.isTCP = false;
		this.serverURL = serverURL;
		this.user_name = user_name;
		this.passwd = user_passwd;

		try
		{
			// An "https" prefix in any letter case calls SSLUtilities.configure() before the URL is
			// built; plain http skips it.
			if( this.serverURL.toLowerCase().startsWith( "https" ) )
				SSLUtilities.configure();

			url = new URL( this.serverURL );
		}
		catch( MalformedURLException mue )
		{
			// A malformed URL becomes an unchecked IllegalArgumentException, not the declared
			// OZCPException.
			throw new IllegalArgumentException( "URL is invalid. " + mue.getMessage() );
		}

		if( useUSL )
			getUSL( "", "/", null ); // initialize usl

		if( autoLogin )
			loginToServer();

		this.bAutoLogin = autoLogin;
		this.isUSL = useUSL;
	}


	public OZClientInfo getClientInfo()
	{
		return clientInfo;
	}


	public void setClientInfo( OZClientInfo clientInfo )
	{
		this.clientInfo = clientInfo;
	}


	public boolean getIsTCP()
	{
		return isTCP;
	}


	public String getServerAddress()
	{
		return serverAddress;
	}


	public int getServerPort()
	{
		return serverPort;
	}


	public String getUserName()
	{
		return user_name;
	}


	public String getPasswd()
	{
		return passwd;
	}


	public String getServerURL()
	{
		return serverURL;
	}


	/**
	 * This method sets user, password, viewer type, client IP, OS, time zone and java version information in argument message.
	 *
	 * @param req  it is sent to OZ Server.
	 */
	public void setUserInMessage( OZCPRequestAbstract req )
	{
		setUserInMessage( req, false );
	}


	/**
	 * in case of isMobile true, the message is sent with viewer type 512 instead of 65280
	 */
	public void setUserInMessage( OZCPRequestAbstract req, boolean isMobile )
	{
		req.getEnvironment().setUser( user_name );
		req.getEnvironment().setPasswd( passwd );

		if( !isMobile )
			req.getEnvironment().setViewerType( 65280 );
		else
			req.getEnvironment().setViewerType( 512 );

		if( clientInfo == null )
			clientInfo = new OZClientInfo();

		req.getEnvironment().setClientIP( clientInfo.getClientIP() );
		req.getEnvironment().setClientOS( clientInfo.getClientOS() );
		req.getEnvironment().setTimeZone( clientInfo.getTimeZone() );
		req.getEnvironment().setJVMVersion( clientInfo.getJVMVersion() );
	}


	//-----------------------------------------------------------------------------
	// Send message/Reciever Message
	//-----------------------------------------------------------------------------

	/*
	 * External API
	 */

	public void connect()
		throws IOException
	{
		// TCP
		if( isTCP )
		{
			sock = new Socket( serverAddress, serverPort );
		}
		else
		// HTTP
		{
			urlConnection = url.openConnection();
		}
	}


	public void release()
		throws IOException
	{
		// TCP
		if( isTCP )
		{
			if( sock != null )
				sock.close();
		}
		else
		// HTTP
		{
			if( urlConnection != null )
				urlConnection = null;
		}
	}


	public boolean ping()
	{
		boolean ret = true;
		try
		{
			// Set message for request
			OZCPRequestAbstract req = new FrameworkRequestServerInfoCM();
			connect();
			setUserInMessage( req );
			req.setType( 411 );
			sendMessage( req ); // send message
			FrameworkResponseServerInfo rsp = (FrameworkResponseServerInfo) receiveMessage(); // response message
			rsp.getVersion();
		}
		catch( Throwable t )
		{
			ret = false;
		}
		finally
		{
			try
			{
				release();
			}
			catch( IOException ioe )
			{
			}
		}

		return ret;
	}


	public OZAttributeList getSystemProperty()
	{
		OZAttributeList ret = null;
		try
		{
			// Set message for request
			OZCPRequestAbstract req = new FrameworkRequestServerInfoCM();
			connect();
			setUserInMessage( req );
			req.setType( 432 );
			sendMessage( req ); // send message
			FrameworkResponseServerInfo rsp = (FrameworkResponseServerInfo) receiveMessage(); // response message
			ret = rsp.getSystemProperty();
		}
		catch( Throwable t )
		{
		}
		finally
		{
			try
			{
				release();
			}
			catch( IOException ioe )
			{
			}
		}

		return ret;
	}


	/**
	 * OZ Server에게 메세지를 보냄
	 */
	public void sendMessage( OZCPRequestAbstract req )
		throws IOException
	{
		if( isTCP )
			send2TCP( req );
		else
			send2HTTP( req );
	}


	/**
	 * OZ Server에게 메세지를 보냄
	 * 
	 * @param req  OZCPRequestAbstract
	 * @param out  OZDataOutputStream
	 * @throws IOException
	 */
	public void sendCommon( OZCPRequestAbstract req, OZDataOutputStream out )
		throws IOException
	{
		try
		{
			// USL setting
			USLInfo info = (USLInfo) global_OZCPCache.get( "USL: " + serverAddress + serverPort + serverURL );
			// With no cached entry the request goes out unsecured, marked with 10001.
			int uslType = info != null ? info.useUSL : 0; // USL설정
			switch( uslType )
			{
				case 0:
					{
						// client request
						out.writeInt( 10001 );
						break;
					}
				// USL type 25 writes 10002 and the server USL name in clear, then wraps the rest
				// of the message in the secure stream if one is returned.
				case 25:
					{

						out.writeInt( 10002 );
						out.writeString( info.serverUSLName );
						OutputStream sout = info.usl.getSecureOutputStream( out );
						if( sout != null )
						{
							out = new OZDataOutputStream( sout );
						}
						break;
					}
				// USL type 30 writes 10003 and the server USL name in clear, then passes the
				// server URL, address and viewer type so the secure stream can be created.
				case 30:
					{
						// client request
						out.writeInt( 10003 );
						out.writeString( info.serverUSLName );

						// encription
						OZDataOutputStream sout = null;
						OZAttributeList sendinfo = new OZAttributeList();
						sendinfo.put( "OZUSL_SERVER_URL", serverURL );
						sendinfo.put( "OZUSL_SERVER_IP", serverAddress );
						sendinfo.put( "OZUSL_CLIENT_TYPE", String.valueOf( Environment.s_viewer_type ) );
						try
						{
							sout = info.usl2.createSecureOutputStream( out, sendinfo );
						}
						catch( Exception ex )
						{
							log.error( "Error: send request: ", ex );
							throw new IOException( ex.getMessage() );
						}
						if( sout != null )
						{
							out = sout;
						}
						break;
					}
				// Any other cached USL type aborts the send before the request body is written.
				default:
					throw new IOException( "internal error: undefined USL type" );
			}

			// fill out environment
			LoginInfo login = (LoginInfo) global_OZCPCache.get( "LOGIN: " + req.getEnvironment().getUser() + ":" + serverAddress + ":" + serverPort + ":" + serverURL );
			if( login != null )
			{
				req.getEnvironment().setUserID( login.m_uid );
				req.getEnvironment().setSessionID( login.m_session );
				req.getEnvironment().setCPYourVersion( login.m_cpVersion );
			}
			else
			{
				// not logged in yet, session id is -1905
				req.getEnvironment().setUserID( -1 );
				req.getEnvironment().setSessionID( -1905 );
				req.getEnvironment().setCPYourVersion( 20140527 );
			}

			// write request
			req.write( out );

			// flush
			out.flush();
		}
		// IOException은 무조건 다시 던져야지....
		catch( IOException ioe )
		{
			throw ioe;
		}
		catch( OZCPException cpe )
		{
			log.error( "Fail to communicate with server: ", cpe );
		}
	}


	/**
	 * OZ Server에게 메세지를 보냄
	 * sendMessage의 구현부.
	 * 보내는 메세지는 OZCPRequestAbstract의 구현 클라스 객체를 대상으로 한다.
	 * 
	 * @param req  OZCPRequestAbstract 헤더에 MSG#_ID를 Set해야한다.
	 */
	public void send2TCP( OZCPRequestAbstract req )
		throws IOException
	{
		OZDataOutputStream out = null;
		// Needs connect() to have opened the socket first; with a null socket this throws a
		// NullPointerException.
		out = new OZDataOutputStream( new BufferedOutputStream( sock.getOutputStream() ) );
		sendCommon( req, out );
	}


	/**
	 * OZ Server에게 메세지를 보냄(HTTP)
	 */
	public void send2HTTP( OZCPRequestAbstract req )
		throws IOException
	{
		OZDataOutputStream out = null;
		try
		{
			// Request properties and doOutput must be set before getOutputStream(), which starts
			// the request.
			urlConnection.setRequestProperty( "Content-type", "application/octet-stream" );
			urlConnection.setRequestProperty( "User-Agent", "OZ/2.5" );
			urlConnection.setRequestProperty( "connection", "close" );
			urlConnection.setDoOutput( true );
			urlConnection.setUseCaches( false );
			out = new OZDataOutputStream( new BufferedOutputStream( urlConnection.getOutputStream() ) );
			sendCommon( req, out );
		}
		finally
		{
			if( out != null )
			{
				try
				{
					// Closing the output stream finishes the HTTP request body; the response can
					// only be read after this.
					out.close();
				}
				catch( IOException e )
				{
					log.error( "Fail to close a inpu-stream.", e );
				}
			}
		}
	}


	/**
	 * OZ Server로 부터 메세지를 받음
	 * OZ Server의 응답은 OZCPResponseAbstract 구현 클라스 객체의 메세지를 발송 되며
	 * 이를 처리해서 수신 받은 메세지 패킷을 분석하고 Exception을 발생할 수 있는 구조이다.
	 * 
	 * @throws IOException
	 * @throws OZCPException
	 */
	public OZCPResponseAbstract receiveMessage()
		throws IOException, OZCPException
	{
		OZDataInputStream in = null;

		if( isTCP )
			in = new OZDataInputStream( new BufferedInputStream( sock.getInputStream() ) );
		else
			in = new OZDataInputStream( new BufferedInputStream( urlConnection.getInputStream() ) );
		try
		{
			return receiveMessageWithoutCloseSocket( in );
		}
		finally
		{
			if( in != null )
			{
				try
				{
					// If in.close() throws, release() is skipped and only the error is logged.
					in.close();
					release();
				}
				catch( IOException e )
				{
					log.error( "Fail to close a inpu-stream.", e );
				}
			}
		}
	}


	/**
	 * Receive response message from Server.
	 * 
	 * @param in  OZDataInputStream
	 * @return OZCPResponseAbstract
	 * @throws IOException
	 * @throws OZCPException
	 */
	public OZCPResponseAbstract receiveMessageWithoutCloseSocket( OZDataInputStream in )
		throws IOException, OZCPException
	{
		// USL setting
		int type = in.readInt();
		switch( type )
		{
			case 10002:
				{
					USLInfo info = (USLInfo) global_OZCPCache.get( "USL: " + serverAddress + serverPort + serverURL );
					if( info != null && info.usl != null )
					{
						InputStream sin = info.usl.getSecureInputStream( in );
						if( sin != null )
						{
							in = new OZDataInputStream( sin );
						}
					}
					else
					{
						throw new OZCPException( "Server send message in security but client has no security logic" );
					}
					break;
				}
			case 10003:
				{
					USLInfo info = (USLInfo) global_OZCPCache.get( "USL: " + serverAddress + serverPort + serverURL );
					if( info != null && info.usl2 != null )
					{
						OZDataInputStream sin = null;
						try
						{
							sin = info.usl2.createSecureInputStream( in, new OZAttributeList() );
						}
						catch( Exception ex )
						{
							log.error( "Error: receive request: ", ex );
							throw new IOException( ex.getMessage() );
						}
						if( sin != null )
						{
							in = sin;
						}
					}
					break;
				}
			default:
				break;
		}

		String respName = in.readString();

		// Create response object.
		OZCPResponseAbstract resp = null;
		try
		{
			// The server names the response class; loadClass accepts only subclasses of
			// OZCPResponseAbstract.
			resp = (OZCPResponseAbstract) loadClass( respName, OZCPResponseAbstract.class ).newInstance();
			// Read response from server
			resp.read( in );

			// The cached login takes the session id and CP version from every reply before the
			// expiry check.
			LoginInfo login = (LoginInfo) global_OZCPCache.get( "LOGIN: " + resp.getEnvironment().getUser() + ":" + serverAddress + ":" + serverPort + ":" + serverURL );
			if( login != null )
			{
				login.m_session = resp.getEnvironment().getSessionID();
				login.m_cpVersion = resp.getEnvironment().getCPYourVersion();

				// A session of -1905 means the server logged the user out; the cached entry is
				// removed so that the user can log in again.
				if( resp.getEnvironment().getSessionID() == -1905 )
				{
					// session is expired!!!
					global_OZCPCache.remove( "LOGIN: " + resp.getEnvironment().getUser() + ":" + serverAddress + ":" + serverPort + ":" + serverURL );
					throw new OZCPException( 82000, 
											 "Session is invalid. Session time is over. Server forcibly logout user : " + resp.getEnvironment().getUser() );
				}
			}

			// A server-side error reply becomes an OZCPException carrying the server's message.
			if( resp instanceof OZCPExceptionMessage )
			{
				throw new OZCPException( ( (OZCPExceptionMessage) resp ).getMessage() );
			}
		}
		catch( ClassNotFoundException ce )
		{
			log.error( "Can't find Response message which is send from server in classpath ", ce );
			throw new OZCPException( ce.getMessage() );
		}
		catch( OZCPException cpe )
		{
			throw cpe;
		}
		catch( Exception e )
		{
			if( e instanceof IOException )
				throw (IOException) e;
			throw new OZCPException( e.getMessage() );
		}

		return resp;
	}


	/**
	 * Loads the named class without initializing it and checks that it is of the expected type.
	 */
	private static Class loadClass( String name, Class type )
		throws ClassNotFoundException
	{
		// Passing false loads the class without running its static initializers; they run only
		// when newInstance is called.
		Class c = Class.forName( name, false, OZAPIChannel.class.getClassLoader() );
		if( !type.isAssignableFrom( c ) )
			throw new ClassNotFoundException( name + " is not a " + type.getName() );
		return c;
	}


	/**
	 * initialize USL for security
	 */
	public void getUSL( String reportName, String category, Parameter params[] )
		throws OZCPException
	{
		// Already created
		USLInfo info = (USLInfo) global_OZCPCache.get( "USL: " + serverAddress + serverPort + serverURL );
		// Once an entry exists for this server key, the server is never asked again, even if that
		// entry was created with useUSL set to 0.
		if( info != null )
			return;

		try
		{
			// Ask to server if I can use USL or not
			connect();
			OZCPRequestAbstract req = new FrameworkRequestUSLCM();
			setUserInMessage( req );
			req.setType( 900 );
			( (FrameworkRequestUSLCM) req ).setReportName( reportName );
			( (FrameworkRequestUSLCM) req ).setCategoryName( category );
			sendMessage( req );
			FrameworkResponseUSL rsp = (FrameworkResponseUSL) receiveMessage();
			// server USL Name
			String serverUSLName = rsp.getServerUSLName();
			String clientUSLName = rsp.getClientUSLName();

			// remember server usl setting
			info = new USLInfo();

			// can't use USL
			info.serverUSLName = serverUSLName;
			// A null or empty server USL name means the server does not use USL, so messages go
			// out plain under 10001.
			if( serverUSLName == null || serverUSLName.equals( "" ) )
			{
				info.useUSL = 0;
				global_OZCPCache.put( "USL: " + serverAddress + serverPort + serverURL, info );
				return;
			}

			info.useUSL = rsp.getUSLSverion();

			try
			{
				if( info.useUSL == 30 )
				{
					// client USL Name ?
					if( clientUSLName == null || clientUSLName.equals( "" ) )
					{
						// An empty message here surfaces as an OZCPException with an empty
						// message.
						throw new OZCPException( "" );
					}

					// create usl for communitation
					info.usl2 = (OZUSLClient) loadClass( clientUSLName, OZUSLClient.class ).newInstance();
					if( isTCP )
						info.usl2.setServerIP( serverAddress );
					else
						info.usl2.setServerURL( serverURL );
				}
				else if( info.useUSL == 25 )
				{
					// client USL Name ?
					if( clientUSLName == null || clientUSLName.equals( "" ) )
					{
						throw new OZCPException( "" );
					}

					// create usl for communitation
					info.usl = (oz.cp.OZUSLClient) loadClass( clientUSLName, oz.cp.OZUSLClient.class ).newInstance();
					info.usl.setParameters( params );
					if( isTCP )
						info.usl.setServerIP( serverAddress );
					else
						info.usl.setServerURL( serverURL );
				}
			}
			catch( ClassNotFoundException ce )
			{
				throw new Exception( "Fail to Load USL client: " + ce.getMessage() );
			}

			// The entry is cached only after the client USL has loaded.
			global_OZCPCache.put( "USL: " + serverAddress + serverPort + serverURL, info );
		}
		catch( IOException ioe )
		{
			throw new OZCPException( ioe.getMessage() );
		}
		catch( Exception e )
		{
			throw new OZCPException( e.getMessage() );
		}
		finally
		{
			try
			{
				release();
			}
			catch( IOException e )
			{
				log.error( "Fail to close a inpu-stream.", e );
			}
		}
	}


	public boolean isUseUSL()
		throws OZCPException
	{
		try
		{
			connect();
			OZCPRequestAbstract req = new FrameworkRequestUSLCM();
			setUserInMessage( req );
			req.setType( 901 );
			sendMessage( req );
			FrameworkResponseUSL rsp = (FrameworkResponseUSL) receiveMessage();
			return rsp.useUSL();
		}
		catch( IOException ioe )
		{
			throw new OZCPException( ioe.getMessage() );
		}
		finally
		{
			try
			{
				release();
			}
			catch( IOException e )
			{
				log.error( "Fail to close a inpu-stream.", e );
			}
		}
	}


	public boolean loginToServer()
		throws OZCPException
	{
		// login user packate
		OZCPRequestAbstract req = new OZRepositoryRequestUserLoginCM();

		// Find if user is already login
		LoginInfo login = (LoginInfo) global_OZCPCache.get( "LOGIN: " + user_name + ":" + serverAddress + ":" + serverPort + ":" + serverURL );
		// A cached login is reused without contacting the server; only successful logins are
		// cached.
		if( login != null )
			return login.isCheckLogin;

		try
		{
			connect();
			setUserInMessage( req );
			req.setType( 176 );
			sendMessage( req );

			OZRepositoryResponseUserLogin rsp = (OZRepositoryResponseUserLogin) receiveMessage();
			boolean checkLogin = rsp.getCheckLogin();
			// receiveMessage already released the connection, so this is a second release.
			release();

			// cache the login under user name, server address, port and URL
			if( checkLogin == true )
			{
				// Stores the session id, user id and CP version from the reply so that later
				// requests send them.
				global_OZCPCache.put( "LOGIN: " + user_name + ":" + serverAddress + ":" + serverPort + ":" + serverURL, new LoginInfo( checkLogin, rsp.getEnvironment().getSessionID(), rsp.getEnvironment().getUserID(), rsp.getEnvironment().getCPYourVersion() ) );
			}

			return checkLogin;
		}
		catch( IOException ioe )
		{
			log.error( "Error occured during user login state", ioe );
			throw new OZCPException( ioe.getMessage() );
		}
	}


	public void logoutToServer()
		throws OZCPException
	{
		// login user packate
		OZCPRequestAbstract req = new OZRepositoryRequestUserLoginCM();

		try
		{
			connect();
			setUserInMessage( req );
			req.setType( 189 );
			( (OZRepositoryRequestUserLoginCM) req ).setUserId( -1 );
			sendMessage( req );

			OZRepositoryResponseUserLogin rsp = (OZRepositoryResponseUserLogin) receiveMessage();

			// remove user id
			global_OZCPCache.remove( "LOGIN: " + user_name + ":" + serverAddress + ":" + serverPort + ":" + serverURL );
			release();
		}
		catch( IOException ioe )
		{
			log.error( "Error occured during user login state", ioe );
			throw new OZCPException( ioe.getMessage() );
		}
	}

}
