/*
 * Lets file-based MD drivers answer SQL through a DefaultMDHelper passed in at construction.
 * getResultSet(String) hands the SQL and this store to that helper. The raw-data overload returns
 * null, so results come only from the helper. freeResultSet and close run the superclass cleanup
 * first, then the helper's.
 */
package oz.uds.md;

import java.sql.ResultSet;

import oz.uds.OZUserDataStoreException;
import oz.uds.basic.DefaultUserDataStore;
import oz.uds.basic.OFileBasedUds;

/**
 * 
 * MD用FileBaseドライバ基底クラスです。
 * 
 */
public abstract class OFileBasedMDUds extends OFileBasedUds {

	/** MDのコア部分を担うヘルパーです */
	protected DefaultMDHelper core = null;
	
	/**
	 * コンストラクタです。
	 * @param core MDのコア部分を担うヘルパー
	 */
	protected OFileBasedMDUds(DefaultMDHelper core){
		super();
		this.core = core;
	}

	/**
	 * 指定されたSQLの検索をヘルパーに委譲し、その結果の ResultSet を返します。<BR>
	 * 
	 * @return 指定されたSQLを検索した結果のResultSet<br>
	 * @throws OZUserDataStoreException 各種例外
	 */
	public ResultSet getResultSet(String sql) throws OZUserDataStoreException{
		if ( DefaultUserDataStore.log ) log("############### getResultSet ##################");
		// The constructor does not check core, so a store built with a null helper fails here with
		// NullPointerException.
		return core.getResultSet(sql,this);
	}
		
	protected ResultSet getResultSet(Object rawData) throws OZUserDataStoreException{
		// このクラスでは結果を返さない
		return null; 
	}
		
	/**
	* 指定された resultset を開放します。<BR>
	* @param resultset 開放対象のresultset<br>
	*/
	public void freeResultSet ( ResultSet resultset ) {
		super.freeResultSet(resultset);
		// The superclass releases its part before the helper, so the resultset is offered to both
		// owners in turn.
		core.freeResultSet(resultset);
	}

	/**
	 * すべてのリソースを開放します。
	 */
	public void close(){
		super.close();
		core.close();
	}
}
