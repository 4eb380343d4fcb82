package oz.uds.md;

import java.sql.ResultSet;

import oz.uds.OZUserDataStoreException;
import oz.uds.basic.DefaultUserDataStore;

/**
 * <p>
 * MD用の基底クラスです。<BR>
 * OFileBased, OURLBased 以外のMDドライバはこれを継承して開発します。
 * </p>
 * 
 */
public abstract class OtherBasicMDUds extends DefaultUserDataStore {

	/** MDのコア部分を担うヘルパーです */
	protected DefaultMDHelper core = null;
	
	/**
	 * コンストラクタです。
	 * @param core MDのコア部分を担うヘルパー
	 */
	protected OtherBasicMDUds(DefaultMDHelper core){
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
		// Uses the inherited log flag; the helper does the actual query with this store.
		if ( log )
			log("############### getResultSet ##################");
		
		return core.getResultSet(sql,this);
	}
	
	/**
	 * Always returns null; result sets are built only by the helper.
	 */
	protected  ResultSet getResultSet(Object rawData) throws OZUserDataStoreException{
		// このクラスでは結果を返さない
		return null; 
	}
		
	/**
	 *  指定された resultset を解放します。
	 */
	public void freeResultSet ( ResultSet resultset ) {
		// Order matters: the base class releases first, then the helper drops its reference.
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
