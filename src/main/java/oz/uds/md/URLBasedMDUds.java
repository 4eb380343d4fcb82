/*
 * Base for MD drivers built on the string URL-based store; SQL queries go to a DefaultMDHelper
 * given at construction. With logging on, getResultSet times the helper call and logs the elapsed
 * milliseconds. Any exception, including an OZUserDataStoreException from the helper, is rethrown
 * as a new OZUserDataStoreException. freeResultSet and close clean up the superclass before the
 * helper.
 */
package oz.uds.md;

import java.sql.ResultSet;

import oz.uds.OZUserDataStoreException;
import oz.uds.basic.DefaultUserDataStore;
import oz.uds.string.URLBasedUDS;

/**
 * 
 * MD用URLBaseドライバの基底クラスです。
 * </BR>
 */
public abstract class URLBasedMDUds extends URLBasedUDS {

	/** MDのコア部分を担うヘルパーです */
	protected DefaultMDHelper core = null;
	
	/**
	 * コンストラクタです。
	 * @param core MDのコア部分を担うヘルパー
	 */
	protected URLBasedMDUds(DefaultMDHelper core){
		super();
		this.core = core;
	}

	/**
	 * 指定されたSQLの検索をヘルパーに委譲し、その結果の ResultSet を返します。<BR>
	 * </BR>
	 * @param sql 発行するSQL文字列
	 * @return 指定されたSQLを検索した結果のResultSet
	 * @throws OZUserDataStoreException 各種例外
	 */
	public ResultSet getResultSet( String sql ) throws OZUserDataStoreException {
		try {
			if ( DefaultUserDataStore.log ) {
				long			start;
				long			end;
		
				// Elapsed time is end minus start: a call starting at 1000 ms and ending at 1250
				// ms logs 250.
				start = System.currentTimeMillis();
				log ( "############### getResultSet ##################" );
				ResultSet		resultset;
				resultset = core.getResultSet(sql,this);
				
				end = System.currentTimeMillis();
				log ( "(getResultSet) elapsed Time(TimeMillis) : " + (end - start));
				
				return resultset;
			}else
				return core.getResultSet(sql,this);
		}catch (Exception ex){
			if ( DefaultUserDataStore.log )
				ex.printStackTrace ( DefaultUserDataStore.ps );
				
			// Only the message survives the rewrap; the stack trace is printed to
			// DefaultUserDataStore.ps, and only when logging is on.
			throw new OZUserDataStoreException( ex.getMessage() );
		}
	 }
		
	/**
	* 指定された resultset を開放します。<BR>
	* @param resultset 開放対象のresultset<br>
	*/
	public void freeResultSet ( ResultSet resultset ) {
		super.freeResultSet(resultset);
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
