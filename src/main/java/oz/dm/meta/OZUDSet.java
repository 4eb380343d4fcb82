/*
 * Data set whose rows come from a user data store instead of SQL: getResultSet takes the store
 * from its OZUDStore, runs the executed query through it and returns the result, which
 * releaseResultSet hands back to that store. insertRow, deleteRow and updateRow choose a call by
 * which interface the store implements, passing the DAC item either as whole source and
 * destination objects or as field and value arrays. Each completed call or store exception ends in
 * setTrace, which stores the command, operation, elapsed time and state on this object and passes
 * the object to the log manager when user-defined logging is active.
 */
package oz.dm.meta;

import java.io.PrintStream;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Hashtable;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import oz.Helper;
import oz.dm.OZBindException;
import oz.framework.dac.OZDACItem;
import oz.framework.policy.PolicyExceptionFactory;
import oz.framework.udl.UserDefinedLogManager;
import oz.server.ResourceManager;
import oz.udl.OZUDSLogTarget;
import oz.uds.OZFrameworkUserDataStore;
import oz.uds.OZUDSDataActionRef;
import oz.uds.OZUDSDataActionRefEx;
import oz.uds.OZUserDataStore;
import oz.uds.OZUserDataStoreException;

public final class OZUDSet extends OZRSDataSet implements OZUDSLogTarget
{
	private String className;
	private ResultSet resultSet;
	private OZUserDataStore userDataStore;

	private String executeCommand;
	private String crudFlagName;
	/**
	 * Duration in milliseconds of the last traced command, 0 until the first trace.
	 */
	private long   commandExecuteTime = 0L;
	private String commandState;
	
	private UserDefinedLogManager udlManager;

	/**
	 * Prints a tagged text dump of the set's name, store, master, class, query, detail sets and
	 * fields, with all detail names on one line.
	 */
	public void _write(PrintStream ps)
	{
		ps.print("  <UserDataSet [NAME:"+getName()+"]");
    	ps.print(" [DataStore:"+dataStore.getName()+"] ");
    	ps.print(" [MasterSet:"+((masterSet==null)?"":masterSet.getName())+"] ");
    	ps.print(" [ClassName:"+className+"] ");
    	ps.println(" [Query:"+query+"] ");
    	OZDataSet depSet[] = getDetailSets();
    	for(int i=0; i<depSet.length; i++) {
        	ps.print("[Detail "+i+":"+depSet[i].getName()+"]");
    	}
        ps.println("  [Arguments:"+query+"] ");
    	for(int j=0; j<dataFields.length; j++) {
        	dataFields[j]._write(ps);
    	}
    	ps.println("  </UserDataSet>");
	}

	public final ResultSet 
	getResultSet() throws OZBindException
	{
		String executeQuery = getExecuteQuery();
	
		// The store is looked up on every call and kept in the field, so releaseResultSet frees
		// through the store of the latest fetch or write.
		userDataStore = ((OZUDStore)dataStore).getUDS();
		long    sTime = System.currentTimeMillis();
		long    eTime = 0L;

		String  msg = "";
		
		if (userDataStore != null) {
			try {
				if(cat.isDebugEnabled()) {
					cat.debug("<"+getDataModule().getODIFilename()+" Set Name : "
						+getName()+"> Query to excecute :"+executeQuery);
				}
				resultSet = userDataStore.getResultSet(executeQuery);
				eTime = System.currentTimeMillis();
				if(cat.isDebugEnabled()) {
					cat.debug("<"+getDataModule().getODIFilename()+" Set Name : "
					      +getName()+", "+(eTime-sTime)+"msec> Success to execute uds command.");
				}
				// A null result counts as a failure: it is logged and thrown as bind error
				// 10103005.
				if (resultSet == null) {
					msg = "Fail to get ResultSet object "
						+"(Return value of UserDataStore.getResultSet(String) is null)";
					cat.error(Helper.msg(
						10103005,
						msg,
						getDataModule().getODIFilename(), 
						getName(),
						executeQuery));
					throw PolicyExceptionFactory.createBindException(
						10103005,
						getName(),
						msg);
				}
				// Success trace, e.g. start 1000 and end 1250 gives an execute time of 250.
				setTrace(executeQuery, "select", sTime, eTime, "true");
			} catch (OZUserDataStoreException exe) {
				msg = "Occured OZUserDataStoreException.";
				cat.error(Helper.msg(
					10103006,
					msg,
					getDataModule().getODIFilename(),
					getName(),
					executeQuery), exe);
				// The failure state is "false:" followed by the store's message.
				eTime = System.currentTimeMillis();
				setTrace(executeQuery, "select", sTime, eTime, "false:"+exe.getMessage());
				throw PolicyExceptionFactory.createBindException(
					10103006,
					getName(),
					exe.getMessage(),
					exe);
			}
		} else {
			// Unlike the write methods, no init is attempted here when the store is missing.
			throw new RuntimeException("[OZ Internal Error : OZUDS.getResultet] "
				+"OZUserDataStore object is null.");
		}
		return resultSet;
	}

	public final void
	releaseResultSet(ResultSet r) {
		// Does nothing when no store has been fetched yet.
		if(userDataStore != null) userDataStore.freeResultSet(r);
	}

	public int
	getODI_ClassID() {
		return OZComponent.OZUDSET;
	}

	public int
	getJavaScriptEventID() {
		return 3002;
	}

	public String
	insertRow(String crudFlag, OZDACItem dacItem, Hashtable context) throws OZBindException
	{
		// The store is initialized on demand; if getUDS is still null after init, none of the
		// instanceof tests match and the unsupported error is thrown.
		userDataStore = ((OZUDStore)dataStore).getUDS();
		if (userDataStore == null) {
			dataStore.init();
			userDataStore = ((OZUDStore)dataStore).getUDS();
		}
		
		long    sTime = System.currentTimeMillis();
		
		try {
			// The Ex interface is tested first, so a store implementing both gets the object-based
			// call that also receives the context.
			if (userDataStore instanceof OZUDSDataActionRefEx) {
				String ret = ((OZUDSDataActionRefEx) userDataStore).insertRow(
                                crudFlag, dacItem.m_source, 
                                dacItem.extArgument, context);
				setTrace(crudFlag, "insert", sTime, System.currentTimeMillis(), "true");
				return ret;
				
			} else if (userDataStore instanceof OZUDSDataActionRef) {
				String ret=((OZUDSDataActionRef)userDataStore).insertRow(crudFlag,
							dacItem.getSourceFields(), dacItem.getSourceValues(),
							dacItem.extArgument, context);
				setTrace(crudFlag, "insert", sTime, System.currentTimeMillis(), "true");
				return ret;
				
			} else if (userDataStore instanceof OZFrameworkUserDataStore) {
				OZFrameworkUserDataStore oZFudS = (OZFrameworkUserDataStore) userDataStore;
                // Concatenating with an empty string turns any return type into a String; this
                // store gets no context.
                String ret = "" + oZFudS.insertRow(crudFlag, 
                             dacItem.getSourceFields(), dacItem.getSourceValues(), 
                             dacItem.extArgument);
				setTrace(crudFlag, "insert", sTime, System.currentTimeMillis(), "true");
				
				return ret;
				
			} else {
				throw PolicyExceptionFactory.createBindException(
					"insert function is not supported by UDS class");
			}
		} catch (OZUserDataStoreException exe) {
			// Records the failure trace, then rethrows as bind error 10103000 with the original as
			// cause.
			setTrace(crudFlag, "insert", sTime, System.currentTimeMillis(), "false:"+exe.getMessage());
			throw PolicyExceptionFactory.createBindException(
				10103000, 
				this.getName(), exe.getMessage(), exe); 
		} 
	}

	public String
	deleteRow(String crudFlag, OZDACItem dacItem, Hashtable context)
	throws OZBindException
	{
		userDataStore = ((OZUDStore)dataStore).getUDS();
		if (userDataStore == null) {
			dataStore.init();
			userDataStore = ((OZUDStore)dataStore).getUDS();
		}

		long    sTime = System.currentTimeMillis();
		
		try{
			if (userDataStore instanceof OZUDSDataActionRefEx) {
				// Delete passes only the destination side of the DAC item, the row to remove.
				String ret = ((OZUDSDataActionRefEx)userDataStore).deleteRow(crudFlag,
							dacItem.m_destination, dacItem.extArgument, context);
				setTrace(crudFlag, "delete", sTime, System.currentTimeMillis(), "true");
				return ret;

			} else if (userDataStore instanceof OZUDSDataActionRef) {
				String ret = ((OZUDSDataActionRef)userDataStore).deleteRow(crudFlag,
							dacItem.getDestinationFields(), dacItem.getDestinationValues(),
							dacItem.extArgument, context);
				setTrace(crudFlag, "delete", sTime, System.currentTimeMillis(), "true");
				return ret;

			} else if (userDataStore instanceof OZFrameworkUserDataStore) {
				OZFrameworkUserDataStore oZFudS = (OZFrameworkUserDataStore) userDataStore;
                String ret = "" + oZFudS.deleteRow(crudFlag, 
                             dacItem.getDestinationFields(), dacItem.getDestinationValues(), 
                             dacItem.extArgument);
				setTrace(crudFlag, "delete", sTime, System.currentTimeMillis(), "true");
				return ret;
				
			} else {
				throw PolicyExceptionFactory.createBindException(
					"delete function is not supported by UDS class");
			}
		} catch (OZUserDataStoreException exe) {
			setTrace(crudFlag, "delete", sTime, System.currentTimeMillis(), "false:"+exe.getMessage());
			throw PolicyExceptionFactory.createBindException(
				10103000, 
				this.getName(), exe.getMessage(), exe); 
		}
	}

	public String
	updateRow(String crudFlag, OZDACItem dacItem, Hashtable context)
	throws OZBindException
	{
		userDataStore = ((OZUDStore)dataStore).getUDS();
		if (userDataStore == null) {
			dataStore.init();
			userDataStore = ((OZUDStore)dataStore).getUDS();
		}		

		long    sTime = System.currentTimeMillis();
		
		try{
			// Update passes the destination before the source in every branch; the framework store
			// again gets no context.
			if (userDataStore instanceof OZUDSDataActionRefEx) {
				//update function declared in OZUDSDataActionRefEx object
				String ret = ((OZUDSDataActionRefEx) userDataStore).updateRow(crudFlag,
							 dacItem.m_destination,
							 dacItem.m_source,
							 dacItem.extArgument, context);
				setTrace(crudFlag, "update", sTime, System.currentTimeMillis(), "true");
				return ret;
				
			} else if (userDataStore instanceof OZUDSDataActionRef) {
				//update function declared in OZUDSDataActionRef object
				String ret = ((OZUDSDataActionRef) userDataStore).updateRow(crudFlag,
							 dacItem.getDestinationFields(),
							 dacItem.getDestinationValues(),
							 dacItem.getSourceFields(),
							 dacItem.getSourceValues(),
							 dacItem.extArgument, context);
				setTrace(crudFlag, "update", sTime, System.currentTimeMillis(), "true");
				return ret;
				
			} else if (userDataStore instanceof OZFrameworkUserDataStore) {
				//update function declared in OZFrameworkUserDataStore object
				OZFrameworkUserDataStore oZFudS = (OZFrameworkUserDataStore) userDataStore;
				
                String ret = "" + oZFudS.updateRow(crudFlag, 
                             dacItem.getDestinationFields(), dacItem.getDestinationValues(),
							 dacItem.getSourceFields(), dacItem.getSourceValues(), 
                             dacItem.extArgument);
				setTrace(crudFlag, "update", sTime, System.currentTimeMillis(), "true");
				return ret;
			} else {
				throw PolicyExceptionFactory.createBindException(
					"update function is not supported by UDS class");
			}
		} catch (OZUserDataStoreException exe) {
			setTrace("", "update", sTime, System.currentTimeMillis(), "false:"+exe.getMessage());
			throw PolicyExceptionFactory.createBindException(
				10103000, 
				this.getName(), exe.getMessage(), exe);
		}
	}

  public String
  getODIName() {
    return this.getDataModule().getODIFilename();
  }

  public String
  getDataSetName() {
    return this.getName();
  }

  public String
  getDataStoreName() {
    return this.getDataStore().getName();
  }

  /**
   * Collects current parameter values into a map keyed by field name, data fields first then calc
   * fields, so a calc field with the same name replaces the data field's entry; without a
   * parameter set the map is empty.
   */
  public HashMap
  getOZParam() {
    HashMap ret = new HashMap();
    
    OZDataSet param = this.getDataModule().getParameterSet();
    if (param == null) return ret;
    
    OZField[] params = param.getDataFields();
    OZField[] cParams = param.getCalcFields();
    
    for (int i = 0 ; i < params.length ; i++)
      ret.put(params[i].getFieldName(), 
        this.getDataModule().getParameterValue(
          params[i].getFieldName()));

    for (int i = 0 ; i < cParams.length ; i++)
      ret.put(cParams[i].getFieldName(), 
        this.getDataModule().getParameterValue(
        cParams[i].getFieldName()));

    return ret;
  }

  public String
  getIPAddress() {
    return this.getDataModule().getClientIP();
  }

  public HttpServletRequest
  getHttpRequest() {
    // The cast needs the module to be an OZDataModuleImpl, otherwise it throws ClassCastException.
    return ((OZDataModuleImpl)this.getDataModule()).http_request;
  }
  
  public HttpServlet
  getHttpServlet() {
    return ((OZDataModuleImpl)this.getDataModule()).http_servlet;
  }
  
  public String
  getUserID() {
    return this.getDataModule().getUserID();
  }
	
	public String
	getExecuteCommand() {
		return executeCommand;
	}
	
	public void
	setExecuteCommand(String command) {
		this.executeCommand = command;
	}
	
	public String
	getCRUDFlagName() {
		return crudFlagName;
	}
	
	public void
	setCRUDFlagName(String crudFlagName) {
		this.crudFlagName = crudFlagName;
	}
	
	public long
	getCommandExecuteTime() {
		return commandExecuteTime;
	}
	
	public void
	setCommandExecuteTime(long commandExecuteTime) {
		this.commandExecuteTime = commandExecuteTime;
	}
	
	public String
	getCommandState() {
		return commandState;
	}
	
	public void
	setCommandState(String commandState) {
		this.commandState = commandState;
	}
	
	/**
	 * The log manager is fetched once and cached; each call overwrites the trace fields, so they
	 * reflect only the latest operation, and nothing changes while logging is inactive.
	 */
	public
	void setTrace(String command, String crudFlagName, long sTime, long eTime, String state) {
		if(udlManager == null) {
			udlManager = ResourceManager.getInstance().getUDLManager();
		}
		if(udlManager.udlActive) {
			setExecuteCommand(command);
			setCRUDFlagName(crudFlagName);
			// Stores the elapsed time, not the timestamps.
			setCommandExecuteTime(eTime - sTime);
			setCommandState(state);
			udlManager.traceUserDefinedLog(this);
		}
	}
}
