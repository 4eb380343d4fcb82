/*
 * Lets URL-based MD drivers answer SQL through a DefaultMDHelper given at construction. The string
 * getResultSet passes the SQL and this store to the helper. The raw-data overload yields null.
 * freeResultSet and close clean up the superclass first, then the helper.
 */
package oz.uds.md;

import java.sql.ResultSet;

import oz.uds.OZUserDataStoreException;
import oz.uds.basic.DefaultUserDataStore;
import oz.uds.basic.OURLBasedUds;

/**
 * 
 * MD用URLBaseドライバの基底クラスです。
 * </BR>
 */
public abstract class OURLBasedMDUds extends OURLBasedUds {
	
	/** MDのコア部分を担うヘルパーです */
	protected DefaultMDHelper core = null;
	
	/**
	 * コンストラクタです。
	 * @param core MDのコア部分を担うヘルパー
	 */
	protected OURLBasedMDUds(DefaultMDHelper core){
		super();
		this.core = core;
	}
	
	/**
	 * 指定されたSQLの検索をヘルパーに委譲し、その結果の ResultSet を返します。<BR>
	 * 
	 * @return 指定されたSQLを検索した結果のResultSet<br>
	 * @throws OZUserDataStoreException 各種例外
	 */
	public ResultSet getResultSet( String sql ) throws OZUserDataStoreException {
		if ( DefaultUserDataStore.log )
			log("############### getResultSet ##################");
		
		// core is not checked for null at construction, so a missing helper fails only at this
		// call.
		return core.getResultSet(sql,this);
	}
	
	protected ResultSet getResultSet(Object rawData) throws OZUserDataStoreException{
		// このクラスでは結果を返さない
		return null; 
	}
		
	/**
	 *  指定された resultset を解放します。
	 */
	public void freeResultSet ( ResultSet resultset ) {
		super.freeResultSet(resultset);
		// Both owners are asked to release the same resultset, superclass first.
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
