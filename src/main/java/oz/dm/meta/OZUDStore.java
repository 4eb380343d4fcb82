/*
 * Binds a data store whose rows come from a user-written class. The class named by the CLASSNAME
 * attribute is loaded by reflection. Before its own init() runs, it is handed whatever it asks for
 * through the interfaces it implements: the servlet and request, the module parameters, pooled
 * database connections by alias, and this object as a server-info and logging source. Connections
 * borrowed from the pool are kept in dbConnections, keyed by alias, so that free() can close them
 * or return them. init() must run before free(), commit() or rollback(), and the last two delegate
 * to whichever commit interface the user class implements.
 */
package oz.dm.meta;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import org.xml.sax.AttributeList;

import oz.Helper;
import oz.dm.OZBindException;
import oz.framework.db.OZConnection;
import oz.framework.policy.PolicyExceptionFactory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterManager;
import oz.server.OZServer;
import oz.server.ResourceManagerException;
import oz.system2.LicenseChecker;
import oz.uds.OZFrameworkUserDataStore;
import oz.uds.OZRDBPoolRef;
import oz.uds.OZRDBPoolRefEX;
import oz.uds.OZServerInfo;
import oz.uds.OZServerInfoRef;
import oz.uds.OZUDSDataActionRef;
import oz.uds.OZUDSDataActionRefEx;
import oz.uds.OZUDSParameterRef;
import oz.uds.OZUDSServletRef;
import oz.uds.OZUserDataStore;
import oz.uds.OZUserDataStoreException;
import oz.util.SortProperties;

/**
 * 사용자가 구현한 datastore로 데이터를 얻어오는 클래스
 * 사용자가 구현하는 클래스는 {@link oz.uds.OZUserDataStore}를
 * 상속받아야 한다.
 */
public final class OZUDStore extends OZAbstractDataStore implements OZServerInfo {
	/**
	 * Fully qualified name of the user class, read from CLASSNAME; when it is null or empty, no
	 * user store is created.
	 */
	private String className;
	/**
	 * Instance built by createUserDataStore. It is null before init, after free, or when no class
	 * name is set, and in that state commit and rollback throw.
	 */
	private OZUserDataStore userDataStore = null;
	/**
	 * Maps each database alias to a two-element array, with the JDBC connection at index 0 and its
	 * pool session ID at index 1. The same arrays are handed to the user store, and free() uses
	 * them to close or return the connections. init() creates it afresh.
	 */
	HashMap dbConnections = null;
	
	/**
	 * Flags this instance as a user data store through the inherited setUDS as soon as it is
	 * constructed.
	 */
	public OZUDStore() {
		((OZAbstractDataStore)this).setUDS(true);
	}
	public String getClassName() {
		return className;
	}
	
	public void setClassName(String d) {
		className = d;
	}
	
	public void _write(PrintStream ps) {
        ps.print("  <OZUDSTORE> [NAME:" + this.getName() + "]");
		ps.println(" [Class:" + className + "]");				
	}
	/**
	 * Besides the inherited attributes, takes the user class name from CLASSNAME; an absent
	 * attribute leaves it null.
	 */
	public void setAttr(AttributeList atts){
		super.setAttr(atts);
		className = atts.getValue("CLASSNAME");
	}
	public OZUserDataStore getUDS() {
		return userDataStore;
	}
	
	/**
	 * The map must exist before createUserDataStore fills it. The user store's init() runs last so
	 * that the servlet, parameters, connections and server info are already injected into it.
	 */
	public void init() throws OZBindException {
		dbConnections = new HashMap();
		createUserDataStore();
		initUserDataStore();
	}

	/**
	 * Releases in two stages. The user store is closed first, while its connections are still
	 * open. In bare standalone mode each raw JDBC connection is then closed directly. Otherwise,
	 * when the module runs a QD execute, each connection is wrapped again with its session ID and
	 * handed back to the pool under its alias. In any other mode the map is left as it is.
	 */
	public void free() {
		if(userDataStore != null) {
			userDataStore.close();
			userDataStore = null;
		}
		
		// Each value is the two-element array built in createUserDataStore; a failure closing one
		// connection is logged and the loop moves on to the next.
		if ( OZServer.isBareStandAlone ) {
            for(Iterator iterator = dbConnections.values().iterator(); iterator.hasNext(); ) {
                Connection tempConn = null;
                try {
               	 	Object[] objs = (Object[])iterator.next(); 
               	 	tempConn = (Connection)objs[0];
               	 	if (  tempConn != null ) {
               	 		tempConn.close();
               	 		tempConn = null;
               	 		cat.debug("bare server connection is close.");
               	 	}
               	 	
                } catch(SQLException e) {
                	cat.error(e.getMessage(), e);
                } 
	        }
			dbConnections.clear();
			return;
		}

		if(!OZServer.isBareStandAlone && this.getDataModule().getIsQDExecute() ) {
			Set aliasSet = dbConnections.keySet();
			for(Iterator iterator = aliasSet.iterator(); iterator.hasNext(); ) {
				String alias = (String)iterator.next();
				Object[] objs = (Object[])dbConnections.get(alias);				
				if ( objs[0] != null ) {
					// The pool frees by alias and OZConnection, so the connection is rebuilt from
					// the stored array together with the session ID it was issued with.
					OZConnection ozConnection = new OZConnection((Connection)objs[0], objs[1].toString() );					
					module.getDBConnMgr().freeConnectionByAlias(alias, ozConnection);
				} else {
					cat.error("QD execute connection is null.");
				}
			}										
			dbConnections.clear();
			return;
		}
		
		
	}
	
	/**
	 * 사용자가 구현한 datastore를 생성한다. ODI에는 Datastore의 이름과 클래스이름을 명시하게
	 * 되어 있는데, 여기서는 클래스 이름에 해당하는 사용자 dataset을 생성해 준다.
	 */		
	private void createUserDataStore() throws OZBindException {
		// The license hook sees the class name even when it is empty or a store already exists,
		// because it runs before the early returns below.
		if(LicenseChecker.hasSpecialLicense()) {
			Hashtable ht = new Hashtable();
			ht.put("UDS_CLASSNAME", className);
			LicenseChecker.confirmUDS(ht);
		}
		Object obj;
		try {
			// A second call keeps the existing instance and injects nothing again.
			if(userDataStore != null) return;
			// 클래스이름이 명시되지 않았다면...
			if(className == null || "".equals(className)) return;
			
			// Needs a public no-argument constructor. Failures are mapped below to bind exceptions
			// 10103001, 10103002 or 10103003, depending on their type.
			obj = Class.forName(className).newInstance();
			if (obj instanceof OZUserDataStore) {
				userDataStore = (OZUserDataStore)obj;	
				// Each capability check is independent, so a class implementing several interfaces
				// receives every matching injection, in this order.
				if (userDataStore instanceof OZUDSServletRef) {
					OZUDSServletRef servletUDS = (OZUDSServletRef)userDataStore;
					servletUDS.setServlet( ((OZDataModuleImpl)this.module).http_servlet );
					servletUDS.setHttpRequest( ((OZDataModuleImpl)this.module).http_request );
				} 
				if( userDataStore instanceof OZUDSParameterRef ) {
					OZUDSParameterRef ozParameterRef = (OZUDSParameterRef) userDataStore;
					ozParameterRef.setParameters( ((OZDataModuleImpl)module).getParameters() );
				}				
				
				// For a single-alias store, a connection is borrowed from the module's pool and
				// recorded both here and in the module's per-alias usage count. If the alias is
				// unknown, the error is logged and the store is left without a connection.
				if (userDataStore instanceof OZRDBPoolRef) {
					OZRDBPoolRef ozrdbpoolHost = (OZRDBPoolRef)userDataStore;
					String dbAlias = ozrdbpoolHost.getDBAlias();
					if ( dbAlias != null && dbAlias.length() > 0 ) {
						try {
							OZConnection ozConnection = this.module.getDBConnMgr().getConnectionByAlias(dbAlias);
							Object[] objs = new Object[2];
							objs[0] = ozConnection.getConnection();
							objs[1] = ozConnection.getSessionID();								
							ozrdbpoolHost.setDBConnection(objs);							
							this.dbConnections.put(dbAlias, objs);
							
							// user data로 사용하는 DB 접속의 수를 계산한다.							
							HashMap hs = this.getDataModule().getDBConns();
							if ( hs == null ) {
								hs = new HashMap();
								hs.put(dbAlias, new Integer(1));
							} 						
							else {
								int i = 0;
								if ( hs.containsKey(dbAlias) ) {
									i = ((Integer) hs.get(dbAlias)).intValue();
								}
									
								hs.put(dbAlias, new Integer(i + 1));
							}
							this.getDataModule().setDBConns(hs);							
							
						} catch ( SQLException e) {
							cat.error("alias[" + dbAlias + " is not exist in pool" , e );						
						}						
					}										
				}				
				// The multi-alias variant repeats the same borrowing for each alias in turn.
				// Aliases that fail are logged and left out of the map given to the store, while
				// the rest are still set. The counts are written back once, after the loop.
				if ( userDataStore instanceof OZRDBPoolRefEX ) {
					OZRDBPoolRefEX ozRDBPoolRefEX = (OZRDBPoolRefEX)userDataStore;
					String[] aliases = ozRDBPoolRefEX.getDBAliasArray();
					if ( aliases != null && aliases.length != 0 ) {
						Object[] objs;
						HashMap hsDBConn = new HashMap();
						HashMap hsTotal = this.getDataModule().getDBConns();
						if ( hsTotal == null ) hsTotal = new HashMap();
						for (int i = 0; i < aliases.length; i++) {
							try {
								OZConnection ozConnection = this.module.getDBConnMgr().getConnectionByAlias(aliases[i]);								
								objs = new Object[2];
								objs[0] = ozConnection.getConnection();
								objs[1] = ozConnection.getSessionID();	
								dbConnections.put(aliases[i], objs );
								hsDBConn.put(aliases[i], objs);		
								
								int cnt = 0;								
								if ( hsTotal.containsKey(aliases[i]) ) {
									cnt = ((Integer) hsTotal.get(aliases[i])).intValue();
								}							
								hsTotal.put(aliases[i], new Integer(cnt + 1));
								
							} catch( SQLException e) {
								cat.error("alias[" + aliases[i] + " is not exist in pool" , e );
							}
						}												
						ozRDBPoolRefEX.setDBConnections(hsDBConn);
						this.getDataModule().setDBConns(hsTotal);
					}
				}				
				// The repository info is filled before this object is handed over, so getInfoNames
				// and getInfo already return it when the store receives this object.
				if (userDataStore instanceof OZServerInfoRef) {
                                        OZServerInfoRef serverInfoRef = (OZServerInfoRef)userDataStore;
                                        fillRepositoryInfo();
                                        serverInfoRef.setOZServerInfo(this);
                                }

			} else {
				cat.error(Helper.msg(10104005, this.getDataModule().getODIFilename(),
						this.getName(),
						"[Class Name : " + className + "] This is not a subclass of oz.uds.OZUserDataSet"));
				throw PolicyExceptionFactory.createBindException(10104005, this.getName(),
						"[Class Name : " + className + 
						"] This is not a subclass of oz.uds.OZUserDataSet");
			}
		} catch (ClassNotFoundException cnfe) {
			cat.error(Helper.msg(10103001, this.getDataModule().getODIFilename(), 
					this.getName(),
					"[Class Name : " + className + 
					"Can't find this class. Check your CLASSPATH"), cnfe);
			throw PolicyExceptionFactory.createBindException(10103001, this.getName(),
					"[Class Name : " + className + 
					"Can't find this class. Check your CLASSPATH",
					cnfe);
		} catch (IllegalAccessException iae) {
			cat.error(Helper.msg(10103002, this.getDataModule().getODIFilename(), 
					this.getName(), "Illegal access to a class file."), iae);
			throw PolicyExceptionFactory.createBindException(10103002, this.getName(),
					"Illegal access to a class file.", iae);
		} catch (Throwable t) {
			cat.error(Helper.msg(10103003, this.getDataModule().getODIFilename(), this.getName(),
					"Fail to create OZUserDataStore object."), t);
			throw PolicyExceptionFactory.createBindException(10103003, this.getName(),
					"Fail to create OZUserDataStore object.", t);
		}
	}

	/**
	 * A failure in the user store's own init() is wrapped as bind exception 10103004, carrying
	 * that exception's message; without a user store, nothing happens.
	 */
	private void initUserDataStore() throws OZBindException {
		if(userDataStore != null) {
			try {
				userDataStore.init();
			} catch (OZUserDataStoreException e) {
				cat.error(Helper.msg(10103004, this.getDataModule().getODIFilename(), this.getName(),
						"Occured OZUserDataStoreException for invocating init() method."), e);
				throw PolicyExceptionFactory.createBindException(10103004, this.getName(),
						e.getMessage(), e);
			}			
		}
	}
	
	/**
	 * Tries the extended action interface before the plain one, so a class implementing both uses
	 * the extended commit. A framework store's commit returns nothing, so an empty string is
	 * returned for it. A store with none of the three interfaces gets a bind exception, and a user
	 * store failure becomes code 10103000.
	 */
	public String commit() throws OZBindException {
		if(userDataStore == null) {
			throw PolicyExceptionFactory.createBindException(10103007,
								"UDS", "UDS is not initialized");
		}
		try {
			if (userDataStore instanceof OZUDSDataActionRefEx) {
			    return ((OZUDSDataActionRefEx)userDataStore).commit();
			} else if (userDataStore instanceof OZUDSDataActionRef) {
				return ((OZUDSDataActionRef)userDataStore).commit();
			} else if (userDataStore instanceof OZFrameworkUserDataStore) {
				((OZFrameworkUserDataStore)userDataStore).commit();
				return "";
			} else {
				throw PolicyExceptionFactory.createBindException("commit function is not supported by UDS class");
			}
		} catch (OZUserDataStoreException e) {
			throw PolicyExceptionFactory.createBindException(10103000, this.getName(),
					e.getMessage(), e);
		}	
	}
	
	/**
	 * Picks the rollback in the same interface order as commit and raises the same errors.
	 */
	public void rollback() throws OZBindException {
		if(userDataStore == null) {
			throw PolicyExceptionFactory.createBindException(10103007,
								"UDS", "UDS is not initialized");
		}
		try {
			if (userDataStore instanceof OZUDSDataActionRefEx) {
			    ((OZUDSDataActionRefEx)userDataStore).rollback();
			} else if (userDataStore instanceof OZUDSDataActionRef) {
				((OZUDSDataActionRef)userDataStore).rollback();
			} else if (userDataStore instanceof OZFrameworkUserDataStore) {
				((OZFrameworkUserDataStore)userDataStore).rollback();
			} else {
				throw PolicyExceptionFactory.createBindException("rollback function is not supported by UDS class");
			}
		} catch (OZUserDataStoreException e) {
			throw PolicyExceptionFactory.createBindException(10103000, this.getName(),
					e.getMessage(), e);
		}
	}
	
	/**
	 * Server information exposed through OZServerInfo. It is filled only when the user store
	 * implements OZServerInfoRef; otherwise it stays empty.
	 */
	private Hashtable repositoryInfo = new Hashtable();
	
	/**
	 * Stores three keys: REPOSITORY_ROOT from the repository properties, falling back to the
	 * adapter manager's default path; ODIFILE_NAME, with null turned into an empty string; and
	 * DATASTORE_NAME. If the repository properties cannot be loaded, REPOSITORY_ROOT is simply
	 * absent.
	 */
	private void fillRepositoryInfo() {
		try {
			SortProperties prop = OZRepositoryAdapterFactory.getInstance().getRepositoryProperties();
			String repositoryRoot = prop.getProperty("REPOSITORY_FILE_PATH", 
					OZRepositoryAdapterManager.DEFAULT_REPOSITORY_FILE_PATH);
			
			repositoryInfo.put("REPOSITORY_ROOT", repositoryRoot);
        } catch(ResourceManagerException ex) {
        }
        
        repositoryInfo.put("ODIFILE_NAME", (this.getDataModule().getODIFilename() == null) 
        							? "" : this.getDataModule().getODIFilename() );
        repositoryInfo.put("DATASTORE_NAME", this.getName());
	}
	
        /**
         * Returns a new Vector of the keys currently in repositoryInfo, in the Hashtable's
         * enumeration order.
         */
        public java.util.Vector getInfoNames() {
                Vector v = new Vector();
                Enumeration en = repositoryInfo.keys();
                while (en.hasMoreElements()) {
                        v.add(en.nextElement());
                }
                return v;
        }

        /**
         * Returns null for any key that fillRepositoryInfo did not set.
         */
        public Object getInfo(String key) {
                return repositoryInfo.get(key);
        }

	/**
	 * The logging methods of OZServerInfo forward each call unchanged to this store's logger
	 * category.
	 */
	public void fatal(Object message) {
		cat.fatal(message);
	}
	public void fatal(Object message, Throwable t) {
		cat.fatal(message, t);
	}
	public void error(Object message) {
		cat.error(message);
	}
	public void error(Object message, Throwable t) {
		cat.error(message, t);
	}	
	public void warn(Object message) {
		cat.warn(message);
	}
	public void warn(Object message, Throwable t) {
		cat.warn(message, t);
	}
	public void info(Object message) {
		cat.info(message);
	}
	public void info(Object message, Throwable t) {
		cat.info(message, t);
	}
	public void debug(Object message) {
		cat.debug(message);
	}
	public void debug(Object message, Throwable t) {
		cat.debug(message, t);
	}
	
	public int getODI_ClassID() {
		return OZComponent.OZUDSTORE;
	}
	
	public int getJavaScriptEventID() {
		return 2002;
	}
	
}
