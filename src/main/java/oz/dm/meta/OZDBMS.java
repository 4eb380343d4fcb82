package oz.dm.meta;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

import org.xml.sax.AttributeList;

import oz.Helper;
import oz.dm.OZBindException;
import oz.dm.meta.param._ParamterHandler;
import oz.framework.db.Auth;
import oz.framework.db.ConnectionPoolInfo;
import oz.framework.db.OZConnection;
import oz.framework.db.Vendor;
import oz.framework.db.VendorUtil;
import oz.framework.policy.PolicyExceptionFactory;
import oz.server.ResourceManager;
import oz.udd.IRDBDelegate;
import oz.util.StringUtil;

/**
  * OZDBMS 오브젝트는 데이터 모듈간의 데이터 교환을 위한 DBMS 접속이다.
  */
public class OZDBMS extends OZAbstractDataStore
{
	/** 이전의 dbserver 인 경우의 Attribute Name */
	public static final String OLD_DATASOURCENAME = "DATASOURCENAME";
	public static final String OLD_DBSERVERIP = "DBSERVERIP";
	public static final String OLD_DBSERVERPORT = "DBSERVERPORT";
	public static final String OLD_SERVERNAME = "SERVERNAME";
	public static final String OLD_DBNAME = "DBNAME";
	public static final String OLD_JDBCNAME = "JDBCNAME";
	public static final String OLD_JDBCURL = "JDBCURL";

	/** vendor name */
	private String vendorName;
	/** user name */
	private String username;
	/** password */
	private String password;
	/** item map */
	private HashMap itemMap;

	/** ConnectionPool 의 alias 사용 여부 */
	private boolean useAlias = false;
	/** pool alias */
	private String poolAlias;
	/** conn.info file name */
	private String aliasFileName;
	/** connection key */
	private String connectionKey;

	/** encodeCharSet: unset is "" (the platform default), as in the pool's info */
	private String encodeCharSet = "";

	/** decodeCharSet */
	private String decodeCharSet = "";
	/** fetchRow */
	private int fetchRow = 0;

	/** auto commit */
	private boolean autoCommit;

	/* PreQuery 확장 */
	private Vector preQueries  = new Vector();
	private Vector postQueries = new Vector();

	/** Connection Object */
	protected OZConnection oz_conn;

	/** target DBMS(dbserver or ozdbstore) */
	private String targetDB;


	/** A constructor
	  * @param targetDB target DBMS(dbserver or ozdbstore)
	  */
	public OZDBMS(String targetDB)
	{
		// Holds the target DBMS name as given. For every target except "OZDBSTORE" that name also
		// becomes the vendor name, so setAttr's VENDOR attribute is ignored afterwards because
		// vendorName is already non-null.
		this.targetDB = targetDB;

		cat.debug("TargetDB=" + this.targetDB);
		if (!"OZDBSTORE".equals(this.targetDB))
		{
			setVendorName(this.targetDB);
		}

		itemMap = new HashMap();
	}

	/**
	 * @return 접속을 위한 풀키(vendor name^user name^connection item's value)
	 */
	public String getKey()
	{
		// Any failure, including a null vendor name from toUpperCase, is logged and turned into
		// "", so callers get an empty key rather than an exception.
		try
		{
			// get vendor
			Vendor vendor = ResourceManager
				.getInstance()
					.getOZDBConfigManager()
						.getVendor(getVendorName().toUpperCase());

			if (vendor != null)
			{
				// The vendor's key format lists item names separated by "^". Only items present
				// both in that format and in itemMap go into the key, in format order, and names
				// are trimmed before matching.
				String[] items =
					StringUtil.splitTokens(vendor.getKeyFormat(), "^");

				// Key layout is VENDOR^user followed by ^value for each matched item. For example,
				// format "serverAddress^portNo" with items serverAddress=h1, portNo=1521 and user
				// scott gives VENDOR^scott^h1^1521.
				StringBuffer keyBuilder = new StringBuffer();
				// vendor name
				keyBuilder.append(getVendorName().toUpperCase() + "^");
				// user name
				keyBuilder.append(getUsername());
				// connection item
				String[] attrKeys = getItemKeys();
				for (int i = 0; i < items.length; i++)
				{
					items[i] = items[i].trim();
					// A format name is compared against every item key, and the comparison is
					// case-sensitive. Item names must therefore match the format spelling exactly
					// to be part of the key.
					for (int k = 0; k < attrKeys.length; k++)
					{
						if (items[i].equals(attrKeys[k]))
						{
							keyBuilder.append("^" + getItemValue(attrKeys[k]));
						}
					}
				}

				// The assembled key goes through VendorUtil.replaceKey with the full item map
				// before it is returned.
				return VendorUtil.replaceKey(keyBuilder.toString(), itemMap);
			}
			else
			{
				cat.error("Vendor is not set.");
				return "";
			}
		}
		catch (Exception e)
		{
			cat.error(e.getMessage());
			return "";
		}
	}

	/**
	 * @param preQuery pre query
	 */
	public final void addPreQuery(OZPreQuery preQuery)
	{
		preQueries.addElement(preQuery);
	}

	/**
	 * @param postQuery post query
	 */
	public final void addPostQuery(OZPostQuery postQuery)
	{
		postQueries.addElement(postQuery);
	}

	/**
	 * @return Java script event id
	 */
	public int getJavaScriptEventID()
	{
		// Fixed event id reported for this store type.
		return 2001;
	}

	// attribute set, get method

	/** Vendor 이름을 return 한다.
	  * <ozdbms vendor="XXXX" user="username" password="password ...></ozdbms>
	  * @return Vendor name
	  */
	public String getVendorName(){ return vendorName; }
	/** Vendor 이름을 set 한다.
	  * <ozdbms vendor="XXXX" user="username" password="password ...></ozdbms>
	  * @param value Vendor name
	  */
	public void setVendorName(String value){ vendorName = value; }

	/** 사용자 이름을 return 한다.
	  * <ozdbms vendor="XXXX" user="username" password="password ...></ozdbms>
	  * @return 사용자 이름
	  */
	public String getUsername(){ return username; }
	/** 사용자 이름을 set 한다.
	  * <ozdbms vendor="XXXX" user="username" password="password ...></ozdbms>
	  * @param value 사용자 이름
	  */
	public void setUsername(String value){ username = value; }

	/** 사용자 패스워드를 return 한다.
	  * <ozdbms vendor="XXXX" user="username" password="password ...></ozdbms>
	  * @return 사용자 패스워드
	  */
	public String getPassword(){ return password; }
	/** 사용자 패스워드를 set 한다.
	  * <ozdbms vendor="XXXX" user="username" password="password ...></ozdbms>
	  * @param value 사용자 패스워드
	  */
	public void setPassword(String value){ password = value; }

	/** 접속 정보 갯수
	 * @return 접속정보의 갯수
	 */
	public int getItemCount(){ return itemMap.size(); }
	/** 데이터베이스 접속 정보들
	 * @return 접속정보들
	 */
	public String[] getItemKeys(){
		Set keys = itemMap.keySet();
		// The order of the returned keys follows HashMap iteration and is not fixed. getKey orders
		// by the vendor format instead.
		return (String[]) keys.toArray(new String[0]);
	}
	/** 특정 접속 정보의 값
	 * @param key key value
	 * @return value 값
	 */
	public String getItemValue(String key){
		return (String) itemMap.get(key);
	}
	/** 접속 정보를 셋팅
	 * @param key key value
	 * @param value value
	 */
	public void putItemValue(String key, String value){
		itemMap.put(key, value);
	}

	/** Alias를  사용하는지 알아본다.
	 * <ozdbms vendor="db vendor name" user="name" password="password"
	 * usealis="true" poolalias="alias name" ...></ozdbms>
	 * @return teu/fales
	 */
	public boolean getUseAlias(){ return useAlias; }

	/** Alias를  사용하는지 설정한다.
	  * <ozdbms vendor="db vendor name" user="name" password="password"
	  * usealis="true" poolalias="alias name" ...></ozdbms>
	 * @param value true/fales
	 */
	public void setUseAlias(boolean value){ useAlias = value; }
	/** connection key
	 * @return connection key
	 */
	public String getPoolAlias() { return connectionKey; }
	/** pool alias
	 * @param value alias name
	 */
	public void setPoolAlias(String value){ poolAlias = value; }

	public String getAliasFileName(){ return aliasFileName; }

	public void setAliasFileName(String value){ aliasFileName = value; }

	/** 인코딩 셋 이름을 return 한다.
	  * @return 인코딩 셋 이름
	  */
	public String getEncodeSet(){ return encodeCharSet; }
	/** 인코딩 셋 이름을 set 한다.
	  * @param value 인코딩 셋 이름
	  */
	public void setEncodeSet(String value){ encodeCharSet = value; }

	/** 디코딩 셋 이름을 return 한다.
	  * @return 디코딩 셋 이름
	  */
	public String getDecodeSet(){ return decodeCharSet; }
	/** 디코딩 셋 이름을 set 한다.
	  * @param value 디코딩 셋 이름
	  */
	public void setDecodeSet(String value){ decodeCharSet = value; }

	/** DBConnection에 설정된 auto commit
	 * @return true if auto commit
	 */
	public boolean getAutoCommit(){ return autoCommit; }
	/** DBConnection에 설정한 auto commit
	 * @param value auto commit
	 */
	public void setAutoCommit(boolean value){ autoCommit = value; }
	/**
	 * @return fetch row
	 */
	public int getFetchRow() { return fetchRow; }
	/**
	 * @param value fetch row
	 */
	public void setFetchRow(int value){ fetchRow = value; }
	/**
	 * @return Connection, or null when none is open
	 */
	public final Connection getDBConnection() { return (oz_conn == null) ? null : oz_conn.getConnection(); }
	/**
	 * @return String
	 */
	public String getDBSessionID() { return oz_conn.getSessionID(); }

	/* Param 확장 */
	private boolean useParam = false;

	/*  Query timeout 확장 */
	private int queryTimeout = 0;

	/*  Query Error시 Ignore 확장 */
	private boolean ignoreQueryError = false;

	/*  CharSetConversion */
	/* JDBC를 통해 읽은 데이터를 지정된 CharSet으로 변환 하지 않아야 하는 경우 */
	private boolean charSetConversion = false;

	public boolean getUseParam(){ return useParam; }

	public void setUseParam(boolean value){ useParam = value; }

	public int getQueryTimeout(){ return queryTimeout; }

	public void setQueryTimeout(int value){ queryTimeout = value; }

	public boolean getIgnoreQueryError(){ return ignoreQueryError; }

	public void setIgnoreQueryError(boolean value){ ignoreQueryError = value; }

	public void setAttr(AttributeList atts) {
		super.setAttr(atts);

		int length = atts.getLength();

		for (int i = 0; i < length; i++)
		{
			String attKey = atts.getName(i);
			if (attKey.equals("NAME"))
			{
			}
			else if (attKey.equals("INCLUDE"))
			{
			}
			else if (attKey.equals("VENDOR"))
			{
				// Only the first VENDOR value is taken, and only if the constructor did not
				// already set a vendor name.
				if (vendorName == null)
				{
					vendorName = trimString(atts.getValue(i));
				}
			}
			else if (attKey.equals("USERNAME"))
			{
				username = trimString(atts.getValue(i));
			}
			else if (attKey.equals("PASSWORD"))
			{
				password = trimString(atts.getValue(i));
			}
			else if (attKey.equals("USEALIAS"))
			{
				useAlias = isTrueValue(atts.getValue(i));
			}
			else if (attKey.equals("POOLALIAS"))
			{
				poolAlias = trimString(atts.getValue(i));
			}
			else if (attKey.equals("ALIASFILENAME"))
			{
				aliasFileName = atts.getValue(i);
			}
			else if (attKey.equals("ENCODECHARSET"))
			{
				encodeCharSet = trimString(atts.getValue(i));
			}
			else if (attKey.equals("DECODECHARSET"))
			{
				decodeCharSet = trimString(atts.getValue(i));
			}
			else if (attKey.equals("AUTOCOMMIT"))
			{
				String value = atts.getValue(i);
				// A missing AUTOCOMMIT value means true. Any text other than "TRUE", in any case,
				// means false.
				autoCommit =
					(value == null) || (value.equalsIgnoreCase("TRUE"));
			}
			/* Param 확장 */
			else if (attKey.equals("USEPARAM"))
			{
				String value = trimString(atts.getValue(i));
				// Same rule as AUTOCOMMIT, but the value is trimmed first, so " true " also counts
				// as true.
				useParam = 
					(value == null) || (value.equalsIgnoreCase("TRUE"));
			}
			else
			{
				// Attributes that are not recognised become connection items. For OZDBSTORE they
				// keep their tag name as it is.
				if ("OZDBSTORE".equals(this.targetDB))
				{
					// OZDBSTORE면 tag에 매칭되는 attribute 이름을 사용한다.
					itemMap.put(attKey, atts.getValue(i));
				}
				else
				{
					// pool key에 매칭되는 attribute 이름을 사용한다.
					if (attKey.equalsIgnoreCase(OLD_DATASOURCENAME)) attKey = "dsn";
					else if (attKey.equalsIgnoreCase(OLD_DBSERVERIP)) attKey = "serverAddress";
					else if (attKey.equalsIgnoreCase(OLD_DBSERVERPORT)) attKey = "portNo";
					else if (attKey.equalsIgnoreCase(OLD_SERVERNAME)) attKey = "sid";
					else if (attKey.equalsIgnoreCase(OLD_DBNAME)) attKey = "dbName";
					else if (attKey.equalsIgnoreCase(OLD_JDBCNAME)) attKey = "driver";
					else if (attKey.equalsIgnoreCase(OLD_JDBCURL)) attKey = "url";

					itemMap.put(attKey, atts.getValue(i));
				}
			}
		}

		/* 암호화된 패스워드 복호화 */
		if(!useParam) {
			// Decoding applies only when USEPARAM is off, because with parameters the text may
			// still hold unresolved references. Everything up to and including the marker is
			// dropped and the remainder is passed to Auth.decode.
			if(password != null && password.indexOf("encripted_") >= 0) {
				password = password.substring(password.indexOf("encripted_") + "encripted_".length());
				password = Auth.decode(password);
			}
		}
	}

	/**
	 * @param value
	 * @return 앞뒤 공백을 제거한 값, null이면 null
	 */
	private String trimString(String value) {
		return (value != null) ? value.trim() : value;
	}

	/**
	 * @param value
	 * @return "TRUE"(대소문자 무시)이면 true
	 */
	private boolean isTrueValue(String value) {
		return (value == null) ? false : value.equalsIgnoreCase("TRUE");
	}

	public final void init() throws OZBindException
	{
		try
		{
			if (!useAlias)
			{
				// In key mode both the key and the password go through parameter substitution
				// before the pool lookup.
				connectionKey = realKey(getKey());

				oz_conn =
					module
					.getDBConnMgr()
					.getConnection(connectionKey, realKey(password));
			}
			else
			{
				// Inside this branch useAlias is always true, so this check never throws.
				if (!useAlias && (poolAlias == null || poolAlias.equals("")))
				{
					throw new Exception("There is no poolAlias Name.");
				}

				// An alias file name, when given, is resolved for parameters and as a file path
				// before the lookup.
				connectionKey = realKey(poolAlias);

				if (aliasFileName != null)
				{
					oz_conn =
						module
						.getDBConnMgr()
						.getConnectionByAlias(
							connectionKey,
							StringUtil.resolvePath(realKey(aliasFileName)));
				}
				else
				{
					oz_conn =
						module
						.getDBConnMgr()
						.getConnectionByAlias(connectionKey);
				}
				
				// In alias mode the vendor, user, password and items are taken over from the pool
				// info, which replaces itemMap entirely.
				ConnectionPoolInfo connPoolInfo = module.getDBConnMgr().getConnectionPoolInfo();
				if(connPoolInfo != null)
				{
					setVendorName(connPoolInfo.getVendor());
					setUsername(connPoolInfo.getProperties().getProperty("user"));
					setPassword(connPoolInfo.getProperties().getProperty("password"));
					itemMap = connPoolInfo.getItems(); 
				}
			}
			
			// Auto-commit is only set on the connection when the data module's fetch type is -1.
			if (getDataModule().getFetchType() == -1)
			{
				try
				{
					if (oz_conn != null)
					{
						cat.debug("dac connection auto commit:" + autoCommit);
						oz_conn.getConnection().setAutoCommit(autoCommit);
					}
				}
				catch (SQLException e)
				{
					throw new OZBindException(e.getErrorCode()
							+ " : " + e.getSQLState());
				}
			}
			
			// 메타의 encode, decode가 같으면 Connection pool info의 값을 사용한다.
			ConnectionPoolInfo localPoolInfo = module.getDBConnMgr().getConnectionPoolInfo();
			// When the meta encode and decode sets are equal, the pool's char sets override them.
			// getEncodeCharSet and getDecodeCharSet are dereferenced by trim before the null
			// check.
			if(encodeCharSet != null && oz_conn != null)
			{
				if(encodeCharSet.equalsIgnoreCase(decodeCharSet) && localPoolInfo != null)
				{
					String encode = localPoolInfo.getEncodeCharSet().trim();
					String decode = localPoolInfo.getDecodeCharSet().trim();
					if(decode != null)
					{
						encodeCharSet = encode; 
						decodeCharSet = decode;
					}
				}
			}

			// 풀에 fetchRow, queryTimeout, ignoreQueryError가 설정되어 있으면 그 값을 사용한다.
			if(localPoolInfo != null) 
			{
				String tmpKey = localPoolInfo.getAlias();
				
				/**
				 * DataModule의 DBConns은 DBPool의 alias를 Key, 사용횟수를 value 로 가진다.
				 */
				HashMap dbConns = getDataModule().getDBConns();
				
				// The data module keeps a count per pool alias of how many times it has been
				// bound. For example, an alias already at 2 becomes 3.
				if(dbConns == null) 
				{
					dbConns = new HashMap();
					dbConns.put(tmpKey, new Integer(1));
				}
				else
				{
					int holdingCount=0; 
					if(dbConns.containsKey(tmpKey))
					{
						holdingCount = ((Integer) dbConns.get(tmpKey)).intValue();
					}
					dbConns.put(tmpKey, new Integer(holdingCount + 1));
				}
				
				getDataModule().setDBConns(dbConns);
				
				// Pool values override the meta values only when they are positive, or true for
				// ignoreQueryError.
				if(localPoolInfo.getFetchRow() > 0) setFetchRow(localPoolInfo.getFetchRow());
				if(localPoolInfo.getQueryTimeout() > 0) setQueryTimeout(localPoolInfo.getQueryTimeout());
				if(localPoolInfo.getIgnoreQueryError()) setIgnoreQueryError(true);	
			}
		}
		catch (java.io.IOException e)
		{
			cat.error("", e);
			throw PolicyExceptionFactory
				.createBindException(10102001, getName(), e.toString());
		}
		catch (SQLException e)
		{
			String message = "Fail to get a database connection. ";

			cat.error(
				Helper.msg(
					10102002,
					getDataModule().getODIFilename(),
					getName(), message), e);

			throw PolicyExceptionFactory
				.createBindException(10102002, getName(), message + e.toString());
		}
		catch (Exception e)
		{
			cat.error("", e);
			throw PolicyExceptionFactory
				.createBindException(10102003, getName(), e.toString());
		}

		// Reached without an exception, but the pool returned no connection for the key. That case
		// is reported as an error in the same way.
		if (oz_conn == null)
		{
			String message =
				"Can't find the connection '"
					+ connectionKey
					+ "' in the connection pool.";

			cat.error(
				Helper.msg(
					10102002,
					getDataModule().getODIFilename(),
					getName(), message));
			cat.error(
				Helper.msg(
					10102002,
					"Pool name is '" + connectionKey + "'"));

			throw PolicyExceptionFactory
				.createBindException(10102002, getName(), message);
		}

		/* com.tandem 드라이버가 아닌 경우에만 CharSet 변환을 한다. */
		if (!oz_conn.getConnection().getClass().getName().toLowerCase().startsWith("com.tandem"))
		{
			// Turning this flag on only affects stringToStore. stringFromStore always converts.
			charSetConversion = true;
		}
				

		
		/* preQuery, postQuery 초기화 후 preQuery 실행 */
		Enumeration e = preQueries.elements();

		while (e.hasMoreElements())
		{
			OZPreQuery preQuery = (OZPreQuery) e.nextElement();
			preQuery.init();
		}
		
		e = postQueries.elements();

		while (e.hasMoreElements())
		{
			OZPostQuery postQuery = (OZPostQuery) e.nextElement();
			postQuery.init();
		}

		e = preQueries.elements();

		while (e.hasMoreElements())
		{
			OZPreQuery preQuery = (OZPreQuery) e.nextElement();
			preQuery.execute();
		}
	}
	
	public final void free()
	{
		try
		{
			Enumeration e = postQueries.elements();

			while (e.hasMoreElements())
			{
				OZPostQuery postQuery = (OZPostQuery) e.nextElement();

				// A failure in one post-query stops the rest from running. That failure is only
				// logged, and the connection is still released.
				postQuery.execute();
			}
		}
		catch (OZBindException e)
		{
			cat.warn(
				"<" + getName() + "> Can't execute postQuery.",
				e);
		}
		finally
		{
			releaseConnection();
		}
	}
	
	/**
	 * @return 파라미터가 해석된 key
	 */
	public final String realKey(String key) throws OZBindException
	{
		_ParamterHandler ph = new _ParamterHandler(getName());
		ph.setup(getDataModule(), key);

		return ph.getParsedString();
	}
	
	/**
	 * free connection
	 */
	private void releaseConnection()
	{
		if (oz_conn != null)
		{
			try
			{
				// The release path is chosen by useAlias, matching how init obtained the connection.
				if (useAlias)
				{
					module.getDBConnMgr().freeConnectionByAlias(connectionKey, oz_conn);
				}
				else
				{
					module.getDBConnMgr().freeConnection(connectionKey, oz_conn);
				}
			}
			catch (Exception e)
			{
			}
			catch (Throwable t)
			{
			}
			finally
			{
				// The reference is always cleared, even if release throws, so a later commit or
				// rollback reports that there is no connection.
				oz_conn = null;
			}
		}
	}
	
	/**
	 * Gets a connection
	 * @return Connection
	 */
	public Connection getDACConnection() throws OZBindException
	{
		// Connects lazily. If init fails it throws, and init also rejects a null connection.
		if (oz_conn == null)
		{
			init();
		}

		return oz_conn.getConnection();
	}

	/**
	 * Commits and then always returns the connection to the pool, so the connection cannot be used
	 * after this call.
	 */
	public String commit() throws OZBindException
	{
		if (oz_conn == null)
		{
			throw PolicyExceptionFactory
				.createBindException(
					10102008,
					"DBMS",
					"There is no connection");
		}

		try
		{
			cat.debug("DAC commit: " + getName());
			oz_conn.getConnection().commit();
			return "";
		}		
		catch (Exception e)
		{
			throw PolicyExceptionFactory.createBindException(e.getMessage());
		}
		catch (Throwable t)
		{
			cat.error("unknsdfqsown error", t);
			throw PolicyExceptionFactory.createBindException("unknown error");
		}
		finally
		{
			releaseConnection();
		}
	}
	
	public String commit(boolean autoCommitV) throws OZBindException
	{
		if (oz_conn == null)
		{
			throw PolicyExceptionFactory
				.createBindException(
					10102008,
					"DBMS",
					"There is no connection");
		}

		try
		{
			cat.debug("oztransaction commit: " + getName());
			oz_conn.getConnection().commit();
			// Auto-commit is restored after the commit and before the connection goes back to the
			// pool.
			oz_conn.getConnection().setAutoCommit(autoCommitV);
			return "";
		}
		catch (Exception e)
		{
			throw PolicyExceptionFactory.createBindException(e.getMessage());
		}
		catch (Throwable t)
		{
			cat.error("unknsdfqsown error", t);
			throw PolicyExceptionFactory.createBindException("unknown error");
		}
		finally
		{
			releaseConnection();
		}
	}
	
	/**
	 * The connection is released whether or not the rollback succeeds.
	 */
	public void rollback() throws OZBindException
	{
		if (oz_conn == null)
		{
			throw PolicyExceptionFactory
				.createBindException(
					10102008,
					"DBMS",
					"No connection established to rollback & close");
		}

		Exception exception = null;

		try
		{
			cat.debug("DAC rollback: " + getName());
			oz_conn.getConnection().rollback();
		}
		catch (SQLException e)
		{
			throw PolicyExceptionFactory.createBindException(e.getMessage());
		}
		finally
		{
			releaseConnection();
		}
	}
	
	public void rollback(boolean autoCommitV) throws OZBindException
	{
		if (oz_conn == null)
		{
			throw PolicyExceptionFactory
				.createBindException(
					10102008,
					"DBMS",
					"No connection established to rollback & close");
		}

		Exception exception = null;

		try
		{
			cat.debug("oztransaction rollback: " + getName());
			oz_conn.getConnection().rollback();
			oz_conn.getConnection().setAutoCommit(autoCommitV);
		}
		catch (SQLException e)
		{
			throw PolicyExceptionFactory.createBindException(e.getMessage());
		}
		finally
		{
			releaseConnection();
		}
	}
	
	public int getODI_ClassID()
	{
		return OZComponent.OZDATABASE;
	}
	
	/**
	 * 	String to store의 트랜스포메이션 함수
	 * 
	 * @param value 스트링 값
	 * @return 인코딩된 값
	 */
	public final String stringFromStore(String value)
	{
		// Converts from the encode set to the decode set on every call, with no charSetConversion
		// check.
		return StringUtil.convertEncoding(value, encodeCharSet, decodeCharSet);
	}
	
	/**
	 * 	String to store의 리버스 트랜스포메이션 함수(set time)
	 * 
	 * @param value 스트링 값
	 * @return 디코딩된 값
	 */
	public final String stringToStore(String value)
	{
		/*  CharSetConversion */
		/* JDBC를 통해 읽은 데이터를 지정된 CharSet으로 변환 하지 않아야 하는 경우 처리 */
		if (!charSetConversion)
		{
			return value;
		}

		// Converts in the opposite direction to stringFromStore.
		return StringUtil.convertEncoding(value, decodeCharSet, encodeCharSet);
	}
	
	public void prepareDelegateInitialization()
	{
		((IRDBDelegate) getDelegate().getImplementation()).setConnection(oz_conn.getConnection());
	}

	public OZConnection getOZConnection() {
		return oz_conn;
	}
}
