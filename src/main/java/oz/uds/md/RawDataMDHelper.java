/*
 * Treats the raw data as an ArrResultSet and wraps it, with the temporary result, in an
 * MDResultSet. It also adjusts the inherited useField list against the ArrResultSet column names
 * before a search.
 */
package oz.uds.md;

import java.io.PrintStream;
import java.sql.ResultSet;

import oz.uds.basic.Properties;
import oz.uds.rs.ArrResultSet;

/**
 * 
 * データソースから取得したArrResultSetをそのままテンポラリーテーブルに登録／検索します。
 * 
 */
public class RawDataMDHelper extends DefaultMDHelper {

	/**
	 * コンストラクタです。
	 * @param flag ログを表示すか否か
	 * @param ps ログ表示用のPrintStream
	 * @param isContain null値をテーブルに登録するかどうか
	 */
	public RawDataMDHelper( boolean flag , PrintStream ps, boolean isContain ) {
		super( flag , ps , isContain);
	}

	protected  ResultSet getResultSet( Object rawData, ResultSet tempRS, String[] useField, Properties prop){
		// rawData must be an ArrResultSet and tempRS an MDResultSet, or the casts throw
		// ClassCastException.
		return new MDResultSet((ArrResultSet)rawData, (MDResultSet)tempRS ,useField,prop);
	}
	
	/** 
	 * テンポラリーなResultSetに登録されている内容をMDドライバでの検索のuseFieldにより、補正します。<BR>
	 * MDドライバ毎に独自のuseField検索をやりたい場合はこのメソッドをオーバライドします。<BR>
	 * "*"で始まる場合は全項目を、"!"で始まる場合は先頭の"!"を外して項目を補正します。<BR>
	 */
	protected void reFindUseField(){
		// Only the first entry is checked: {"*"} is replaced by every column name, and an empty
		// array throws ArrayIndexOutOfBoundsException.
		if ( useField[ 0 ].startsWith( "*" ) )
			useField = ((ArrResultSet)rawData).getMeta();
		else if ( useField[ 0 ].startsWith( "!" ) ){
			// The "!" is stripped in place, so {"!code"} becomes {"code"} before changeUseField
			// receives the column names.
			useField[ 0 ] = useField[ 0 ].substring ( 1 );
			changeUseField ( ((ArrResultSet)rawData).getMeta() );
		}
	}
		
}
