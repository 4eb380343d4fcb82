/*
 * Fetches repository items, their parameters, the repository configuration and user ids from a
 * server, over the channel inherited from OZAPIChannel. Each public call builds one request
 * message and sends it through the same steps: connect, stamp the caller's user with
 * setUserInMessage, set the message type and item fields, send, then cast the single reply to the
 * matching response class. Every exchange releases the channel in a finally block, whether the
 * reply arrives or an IOException becomes an OZCPException. A failure inside release is dropped,
 * so it cannot hide the result or the first error.
 */
package oz.framework.cp.client;

import java.io.IOException;
import java.io.InputStream;

import oz.dm.Parameter;
import oz.framework.cp.OZCPException;
import oz.framework.cp.message.FrameworkRequestParameterCM;
import oz.framework.cp.message.FrameworkRequestRepositoryCM;
import oz.framework.cp.message.FrameworkResponseParameter;
import oz.framework.cp.message.FrameworkResponseRepository;
import oz.framework.cp.message.OZFrameworkConst;
import oz.framework.cp.message.repository.OZRepositoryRequestItemCM;
import oz.framework.cp.message.repository.OZRepositoryRequestUserIDCM;
import oz.framework.cp.message.repository.OZRepositoryResponseItem;
import oz.framework.cp.message.repository.OZRepositoryResponseUserID;
import oz.util.SortProperties;

/**
 * Client of the repository's items, their parameters and the repository configuration on a
 * running server.
 */
public class OZFrameworkRepositoryAPI extends OZAPIChannel implements OZFrameworkConst
{
	/** Set by the caller when the reports it packs are e-forms. */
	public boolean m_isEform = false;

	/**
	 * Forwards host, port, credentials and autoLogin to OZAPIChannel. The four constructors differ
	 * only in two ways: the server is given as host and port or as a URL, and useUSL is passed or
	 * not.
	 */
	public OZFrameworkRepositoryAPI( String ip, int port, String user, String password, boolean autoLogin )
		throws OZCPException
	{
		super( ip, port, user, password, autoLogin );
	}

	public OZFrameworkRepositoryAPI( String url, String user, String password, boolean autoLogin )
		throws OZCPException
	{
		super( url, user, password, autoLogin );
	}

	public OZFrameworkRepositoryAPI( String ip, int port, String user, String password, boolean autoLogin,
		boolean useUSL )
		throws OZCPException
	{
		super( ip, port, user, password, autoLogin, useUSL );
	}

	public OZFrameworkRepositoryAPI( String url, String user, String password, boolean autoLogin, boolean useUSL )
		throws OZCPException
	{
		super( url, user, password, autoLogin, useUSL );
	}

	/**
	 * An item of the repository as it is stored (type 147).
	 */
	public InputStream getDirectItem( String itemName, int itemType, String categoryName )
		throws OZCPException
	{
		// Passes the caller's item type through unchanged, while getObjStream always sends 10000.
		return requestItem( 147, itemName, itemType, categoryName );
	}

	/**
	 * A data module (ODI) item (type 142).
	 */
	public InputStream getObjStream( String itemName, String categoryName, long lastModified )
		throws OZCPException
	{
		return requestItem( 142, itemName, 10000, categoryName );
	}

	/**
	 * Shared by the two item getters. The message type picks the kind of reply, and the item name,
	 * item type and category name locate the item.
	 */
	private InputStream requestItem( int type, String itemName, int itemType, String categoryName )
		throws OZCPException
	{
		OZRepositoryRequestItemCM req = new OZRepositoryRequestItemCM();
		try
		{
			connect();
			setUserInMessage( req );
			// All fields are set before sendMessage, since the message is sent as it stands at
			// that call.
			req.setType( type );
			req.setItemName( itemName );
			req.setItemType( itemType );
			req.setCategoryName( categoryName );
			sendMessage( req );
			// The single reply is cast to OZRepositoryResponseItem, and a reply of another class
			// ends in ClassCastException rather than OZCPException. The stream is returned before
			// release runs in finally.
			return ( (OZRepositoryResponseItem) receiveMessage() ).getInputStream();
		}
		catch( IOException e )
		{
			// Only the IOException's message is carried over, not its cause.
			throw new OZCPException( e.getMessage() );
		}
		finally
		{
			try
			{
				// Runs after success and failure alike. An IOException from release is ignored, so
				// it neither replaces the returned value nor hides the OZCPException already on
				// its way out.
				release();
			}
			catch( IOException e )
			{
			}
		}
	}

	/**
	 * The parameters of a data module (ODI) item.
	 */
	public Parameter[] getDefaultParameter( String itemName, String categoryName )
		throws OZCPException
	{
		return requestParameters( 381, itemName, 10000, categoryName );
	}

	/**
	 * The parameters of a data module (ODI) item, as type 387 answers them.
	 */
	public Parameter[] getDefaultParameterEx( String itemName, String categoryName )
		throws OZCPException
	{
		// Differs from getDefaultParameter only in the message type, 387 instead of 381.
		return requestParameters( 387, itemName, 10000, categoryName );
	}

	/**
	 * The parameters of a report (OZR) item: its form's and its data modules'.
	 */
	public Parameter[] getDefaultFormParameter( String itemName, String categoryName )
		throws OZCPException
	{
		// Sends the same message type 381 as getDefaultParameter; only the item type differs,
		// 20001 instead of 10000.
		return requestParameters( 381, itemName, 20001, categoryName );
	}

	/**
	 * Follows the same connect, stamp, send, receive and release sequence as requestItem, using a
	 * parameter request and reply.
	 */
	private Parameter[] requestParameters( int type, String itemName, int itemType, String categoryName )
		throws OZCPException
	{
		FrameworkRequestParameterCM req = new FrameworkRequestParameterCM();
		try
		{
			connect();
			setUserInMessage( req );
			req.setType( type );
			req.setItemName( itemName );
			req.setItemType( itemType );
			req.setCategoryName( categoryName );
			sendMessage( req );
			return ( (FrameworkResponseParameter) receiveMessage() ).getParameters();
		}
		catch( IOException e )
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
			}
		}
	}

	/**
	 * The repository manager's configuration (type 700).
	 */
	public SortProperties getRepositoryConfig()
		throws OZCPException
	{
		FrameworkRequestRepositoryCM req = new FrameworkRequestRepositoryCM();
		try
		{
			connect();
			setUserInMessage( req );
			// The request carries no item fields; the type alone selects the configuration.
			req.setType( 700 );
			sendMessage( req );
			return ( (FrameworkResponseRepository) receiveMessage() ).getProperty();
		}
		catch( IOException e )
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
			}
		}
	}

	/**
	 * The id of a repository user (type 110).
	 */
	public int getUserIdbyName( String userName )
		throws OZCPException
	{
		OZRepositoryRequestUserIDCM req = new OZRepositoryRequestUserIDCM();
		try
		{
			connect();
			setUserInMessage( req );
			req.setType( 110 );
			// Only the user name is added to the stamped message; the id is read from the reply as
			// an int.
			req.setUserName( userName );
			sendMessage( req );
			return ( (OZRepositoryResponseUserID) receiveMessage() ).getUserId();
		}
		catch( IOException e )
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
			}
		}
	}
}
