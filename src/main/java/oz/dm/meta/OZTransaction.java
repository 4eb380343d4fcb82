/*
 * Runs named transaction sets of its parent data module and commits or rolls back all of them
 * together. setParent must come first because it sets module and registers this transaction.
 * setDataActionModuler must supply the builder before ExecuteTransaction runs. ExecuteTransaction
 * surrounds each run with script events 7003 and 7004, initializes each data store once, maps the
 * caller's object to parameters and returns the set's JSON.
 */
package oz.dm.meta;

import com.ralreto.log4oz.OZLog;

import java.io.PrintStream;
import java.sql.SQLException;
import java.util.Vector;

import oz.dm.OZBindException;
import oz.framework.cp.OZCPException;
import oz.framework.dac.DataTransactionBuilder;
import oz.framework.log.OZLogManager;
import oz.script.js.OZJavaScriptException;
import oz.version.OZSERVERFRAMEWORKVER;

public class OZTransaction extends OZAbstractComponent
{
	private static final OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".Transaction");

	private String inputData;

	private DataTransactionBuilder dataAction;
	public OZDataModule module;

	public OZTransaction()
	{
		super();
	}

	public void init() throws OZBindException
	{
		//아무것도 하지 않는다.
	}

	public void free()
	{
		//아무것도 하지 않는다.
	}

	public String getInputData()
	{
		return inputData;
	}

	public void setInputData(String inputData)
	{
		this.inputData = inputData;
	}

	public void setDataActionModuler(DataTransactionBuilder dataAction)
	{
		this.dataAction = dataAction;
	}

	public void _write(PrintStream out)
	{
	      out.println("  <OZTransaction [NAME:"+getName()+"]");
	}



	/**
	 * 자신의 정보를 출력한다.
	 */
	public void PrintInfo(PrintStream out)
	{
	      out.println("<<OZTransaction Info>>");
		  super.PrintInfo(out);
	      out.println("<</OZTransaction Info>>");
	      out.println();
	}

	public int getODI_ClassID()
	{

		return OZComponent.OZTRANSACTION;
	}

	public int getJavaScriptEventID()
	{
		return	 5001;
	}




    /**
     * Stores that ExecuteTransaction has already initialized. contains uses equals, so each store
     * gets init once per transaction object, and nothing here clears the list.
     */
    Vector storeList = new Vector();
	public Vector getStoreList() {
		return storeList;
	}

    /**
     * Script errors at the pre and post events are only logged and never stop the run. Events fire
     * only when the module has a script module.
     */
    public Object ExecuteTransaction(String tsName, Object obj) throws OZCPException {

		boolean canJS = false;

		if(module.getScriptModule()!=null){
		 	canJS = true;
		}

		try
		{
			if(canJS)
			{
				module.getScriptModule().executeScriptEvent(7003,tsName,module.getTransactionSet(tsName));
			}
		}
		catch(OZJavaScriptException js)
		{
			log.error("<"+module.getName()+"> "+"Java Script TransactionSet OnPreExecuteTransaction error :"+js.getMessage());
		}

		OZTransactionSet txSet;
		 OZDataStore dStore;

		 dStore = (OZAbstractDataStore) module.getTransactionSet(tsName).getDataStore();

		 // The store is initialized before parameters are built, so a set's first run prepares its
		 // store.
		 if (!storeList.contains(dStore)) {
			 storeList.add(dStore);
			 dStore.init();
		 }
		 // The parameters come from dataAction.buildStatement using module, the set and obj, so a
		 // null dataAction would fail here.
		 txSet = module.getTransactionSet(tsName);
		 txSet.getQuery();
		 //전달된 파라메터를 매핑 해놓는다.
		 txSet.setParameters(dataAction.buildStatement(module, txSet, obj));


		 // The result is taken before the post event, so the 7004 script runs after the JSON
		 // already exists.
		 Object json = txSet.getJSON();
		try
		{
			if(canJS)
			{
				module.getScriptModule().executeScriptEvent(7004,tsName,module.getTransactionSet(tsName));
			}
		}
		catch(OZJavaScriptException js)
		{
			log.error("<"+module.getName()+"> "+ "Java Script TransactionSet OnPostExecuteTransaction error :"+js.getMessage());
		}

		return json;
	 }

	/**
	 * Each set's store must be an OZDBMS or the cast fails. The commit runs only when a connection
	 * exists and passes the store's auto-commit flag. The rollback flag is cleared even without a
	 * connection, and an SQLException while restoring auto-commit is ignored.
	 */
	public void CommitTransaction() throws OZBindException {
		OZTransactionSet[] oZTransactionSets = this.module.getTransactionSets();
		OZDBMS dbd;
		 for (int i = 0; i < oZTransactionSets.length; i++) {
			 dbd = (OZDBMS)oZTransactionSets[i].getDataStore();
			 if(dbd.getDBConnection() != null) {
				 dbd.commit((dbd).getAutoCommit());
			 }
			 oZTransactionSets[i].setRollback(false);
			 // The auto-commit setting is put back after the commit when a connection exists.
			 try {
					 if(dbd.getDBConnection() != null)
					 (dbd).getDBConnection().setAutoCommit((dbd).getAutoCommit());
			 }
			 catch (SQLException ex1) {
			 }

		 }
	}


	/**
	 * Mirrors CommitTransaction but rolls back each connected store. The rollback flag is still
	 * cleared and auto-commit is restored in the same way.
	 */
	public void RollbackTransaction() throws OZBindException {
		 OZTransactionSet[] oZTransactionSets = this.module.getTransactionSets();
		 OZDBMS dbd;
		 for (int i = 0; i < oZTransactionSets.length; i++) {
			 dbd = (OZDBMS)oZTransactionSets[i].getDataStore();
			 if(dbd.getDBConnection() != null) {
				 dbd.rollback((dbd).getAutoCommit());
			 }
			 oZTransactionSets[i].setRollback(false);
			 try {
					 if(dbd.getDBConnection() != null)
					 (dbd).getDBConnection().setAutoCommit((dbd).getAutoCommit());
			 }
			 catch (SQLException ex1) {
			 }
		 }
	 }

    /**
     * aParentObj must be an OZDataModule or the cast fails. Registering here is what lets the
     * module find this transaction.
     */
    public void setParent(OZComponent aParentObj)
    {
      module = (OZDataModule) aParentObj;
      module.addTransaction(this);
    }

	  public final OZDataModule getDataModule()
	  {
	    return module;
	  }
}
