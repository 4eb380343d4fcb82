package oz.framework.cp.client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import oz.dm.MaxRowsOfSet;
import oz.dm.Parameter;
import oz.dm.convert.ConvertI2HC;
import oz.dm.hc.HCDataModule;
import oz.dm.hc.HCDataModuleFactory;
import oz.dm.intermediate.IDataModule;
import oz.dm.intermediate.IDataModuleFactory;
import oz.framework.cp.OZCPException;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.message.FrameworkRequestDataModuleCM;
import oz.framework.cp.message.FrameworkResponseDataModule;
import oz.framework.cp.message.OZFrameworkConst;
import oz.framework.odm.DataInfo;

/**
 * Client of a report's data: its data modules (fetched whole, report type 17), its form and its
 * parameters, on a running server.
 */
public class OZFrameworkAPI extends OZFrameworkRepositoryAPI implements OZFrameworkConst
{
	public OZFrameworkAPI( String ip, int port, String user, String password, boolean autoLogin )
		throws OZCPException
	{
		super( ip, port, user, password, autoLogin );
	}

	public OZFrameworkAPI( String ip, int port, String user, String password, boolean autoLogin, boolean useUSL )
		throws OZCPException
	{
		super( ip, port, user, password, autoLogin, useUSL );
	}

	public OZFrameworkAPI( String url, String user, String password, boolean autoLogin )
		throws OZCPException
	{
		super( url, user, password, autoLogin );
	}

	public OZFrameworkAPI( String url, String user, String password, boolean autoLogin, boolean useUSL )
		throws OZCPException
	{
		super( url, user, password, autoLogin, useUSL );
	}

	public HCDataModule getDataModule( String itemName, String categoryName, Parameter[] params, boolean compress,
		boolean useCache, int dmType, int reportType )
		throws OZCPException
	{
		// Defaults: no invalid data sets, no row limits, and a memory cache (32).
		return getDataModule( itemName, categoryName, params, compress, useCache, dmType, reportType, new String[0],
			new MaxRowsOfSet[0], 32 );
	}

	/**
	 * The server answers from its scheduled data when its own setting says so, whatever sdmType is.
	 */
	public HCDataModule getDataModule( String itemName, String categoryName, Parameter[] params, boolean compress,
		boolean useCache, int dmType, int reportType, boolean sdmType )
		throws OZCPException
	{
		return getDataModule( itemName, categoryName, params, compress, useCache, dmType, reportType );
	}

	public HCDataModule getDataModule( String itemName, String categoryName, Parameter[] params, boolean compress,
		boolean useCache, int dmType, int reportType, String[] invalidDataSets, MaxRowsOfSet[] maxRows,
		int cachedDMType, boolean sdmType )
		throws OZCPException
	{
		// sdmType is not sent.
		return getDataModule( itemName, categoryName, params, compress, useCache, dmType, reportType, invalidDataSets,
			maxRows, cachedDMType );
	}

	/**
	 * A data module (type 380): dmType 1 is the only client type; reportType is the fetch mode, and
	 * the module comes back for 17 (batch report); cachedDMType is 32 (memory) or 33 (file).
	 */
	public HCDataModule getDataModule( String itemName, String categoryName, Parameter[] params, boolean compress,
		boolean useCache, int dmType, int reportType, String[] invalidDataSets, MaxRowsOfSet[] maxRows,
		int cachedDMType )
		throws OZCPException
	{
		FrameworkRequestDataModuleCM req = new FrameworkRequestDataModuleCM();
		req.setType( 380 );
		req.setItemName( itemName );
		// Item type 10000 is a data module.
		req.setItemType( 10000 );
		req.setCategoryName( categoryName );
		// A null parameter list is sent as an empty one.
		req.setParameters( params == null ? new Parameter[0] : params );
		req.setCompress( compress );
		// useCache false makes the server refresh the module.
		req.setForceRefresh( !useCache );
		req.setDmType( dmType );
		req.setCachedDMType( cachedDMType );
		req.setFetchMode( reportType );
		req.setInvalidDataSetList( invalidDataSets );
		req.setMaxRows( maxRows );
		FrameworkResponseDataModule rsp = request( req );
		try
		{
			// A response of another dm type gives null. Any reportType but 17 also gives null,
			// after the request has been sent.
			return rsp.getDmType() == 1 ? toHC( rsp.getDataModule(), reportType ) : null;
		}
		catch( IOException e )
		{
			throw new OZCPException( 10902000, e.getMessage() );
		}
	}

	/**
	 * A data module as the server stored it for a user's schedule (type 382).
	 */
	public HCDataModule getHCUSDM( String itemName, String categoryName )
		throws OZCPException
	{
		FrameworkRequestDataModuleCM req = new FrameworkRequestDataModuleCM();
		req.setType( 382 );
		req.setItemName( itemName );
		req.setItemType( 10000 );
		req.setCategoryName( categoryName );
		try
		{
			// 17 is passed so that the module is converted rather than dropped.
			return toHC( request( req ).getDataModule(), 17 );
		}
		catch( IOException e )
		{
			throw new OZCPException( 10902000, e.getMessage() );
		}
	}

	/**
	 * A data module from a stream that holds one as the server writes it.
	 */
	public static HCDataModule getDataModule( InputStream input )
		throws OZCPException
	{
		try
		{
			IDataModule idm = IDataModuleFactory.GetInstance( 1 );
			// The stream is read as an intermediate module of client type 1 and always converted
			// as a batch report.
			idm.Read( new OZDataInputStream( input ) );
			return toHC( idm, 17 );
		}
		catch( IOException e )
		{
			throw new OZCPException( 10902000, e.getMessage() );
		}
	}

	/**
	 * The data sets of a report (type 389).
	 */
	public DataInfo[] getOZReportDataSetInfo( String itemName, String categoryName )
		throws OZCPException
	{
		FrameworkRequestDataModuleCM req = new FrameworkRequestDataModuleCM();
		req.setType( 389 );
		req.setItemName( itemName );
		req.setCategoryName( categoryName );
		return request( req ).getDataInfo();
	}

	/**
	 * A report's form (OZR item) as it is stored; form false gives its project (PRJ item).
	 */
	public InputStream getForm( String itemName, String categoryName, boolean form )
		throws OZCPException
	{
		// 20001 is the report form and 20000 its project.
		return getDirectItem( itemName, form ? 20001 : 20000, categoryName );
	}

	public byte[] getByteArrayForm( String itemName, String categoryName )
		throws OZCPException
	{
		try
		{
			InputStream in = getForm( itemName, categoryName, true );
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Reading stops only at -1. A read of 0 bytes just loops again.
			for( int n; ( n = in.read( buffer ) ) >= 0; )
				out.write( buffer, 0, n );
			return out.toByteArray();
		}
		catch( IOException e )
		{
			// Unlike the other calls, this exception carries no error code.
			throw new OZCPException( e.getMessage() );
		}
	}

	/**
	 * The parameters of an item of the given type (10000 data module, 20001 report), with their
	 * default values.
	 */
	public Parameter[] getUserParametersWithDefaultValue( String itemName, int itemType, String categoryName )
		throws OZCPException
	{
		// Only 20001 reads the form's parameters. Every other type is read as a data module.
		return itemType == 20001 ? getDefaultFormParameter( itemName, categoryName )
			: getDefaultParameter( itemName, categoryName );
	}

	private FrameworkResponseDataModule request( FrameworkRequestDataModuleCM req )
		throws OZCPException
	{
		try
		{
			// Each request opens its own connection. finally releases it even when sending or
			// receiving fails.
			connect();
			setUserInMessage( req );
			sendMessage( req );
			// A response of another class fails with ClassCastException, not OZCPException.
			return (FrameworkResponseDataModule) receiveMessage();
		}
		catch( IOException e )
		{
			throw new OZCPException( 10902000, e.getMessage() );
		}
		finally
		{
			try
			{
				// A failed release is ignored, so it neither replaces the response nor hides the
				// first exception.
				release();
			}
			catch( IOException e )
			{
			}
		}
	}

	private static HCDataModule toHC( IDataModule idm, int reportType )
		throws IOException
	{
		// Only batch reports (17) with a module are converted. Otherwise the result is null.
		if( reportType != 17 || idm == null )
			return null;
		HCDataModule dm = HCDataModuleFactory.GetInstance( 1 );
		// The contents are converted first, then the module gets the intermediate module's batch
		// report stream.
		new ConvertI2HC( idm, dm ).Transe();
		dm.InitBatchReportStream( idm );
		return dm;
	}
}
