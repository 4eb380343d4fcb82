/*
 * Keeps an in-memory result set of column names and a row-major string table, read through a
 * cursor that starts before the first row. The constructor maps each name to its position, which
 * findIndex and getString(String) use to look columns up. An optional type array, held as strings
 * or as ints, feeds the ResultSetMetaData that getMetaData builds. Moving between rows only
 * changes index, and every getter reads data[index], so callers must place the cursor with next,
 * first or setIndex before reading. close drops all arrays, and calls that read data.length then
 * fail.
 */
package oz.uds.rs;

import java.io.Serializable;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;

/**
 * 項目名と文字列配列のデータを保持し、
 * 結果セットとしてアクセスできるようにするクラスです。<Br>
 *
 */
public class ArrResultSet extends DefaultResultSet implements Serializable{


	/**
	 * データ部分を格納します。<br>
	 */
	public String data[][];

	/**
	 * 項目名を格納します。<br>
	 */
	public String meta[];
    
	/**
	 * フィールドのデータ型を文字列で格納します。
	 */
    private String type_s[];

    /**
	 * フィールドのデータ型をintで格納します。
	 */
    private int type_i[];
	
	/**
	 * カレントレコード位置を保持します。<br>
	 */
	private int index;
	
	/**
	 * 名前で見つからなかった場合に順に返す列の位置を保持します。<br>
	 * getstringの名前指定を補佐するのに使用されます。<br>
	 */
	private int colIndex;
	
	/**
	 * 項目名からメタレコード数値へのマップを保持しています。<br>
	 */
	private HashMap map;
	
	/**
	 * コンストラクタです。<br>
	 * 項目名とデータから結果セットを作成します。
	 */
	public ArrResultSet( String meta[] , String data[][] ) {
		this.meta = meta;
		this.data = data;
		// -1 means before the first row. A colIndex of -1 makes the first unknown-name lookup
		// return column 0.
		index = -1;
		colIndex = -1;
		if ( meta != null ) {
			map = new HashMap();
			// Later duplicates overwrite earlier ones: meta {"a","b","a"} maps "a" to 2. With null
			// meta, map stays null, and findIndex checks meta first.
			for ( int i = 0; i < meta.length; i++ )
				map.put ( meta[i] , new Integer ( i ) );
		}
	}
	
	/**
	 * コンストラクタです。<br>
	 * 項目名、データ型(文字列)、データから結果セットを作成します。<br>
	 * 作成された結果セットは初期時点ではカレント位置が先頭の手前にあるため、
	 * 必ずnextメソッド等で位置を調整する必要があります。<br>
	 */
	public ArrResultSet(String meta[] , String meta_type[] , String data[][]) {
		this(meta, data);
        // Only the string types are kept. getMetaData checks type_s before type_i.
        type_s = meta_type;
	}

    public ArrResultSet(String meta[] , int meta_type[] , String data[][]) {
		this(meta, data);
        type_i = meta_type;
	}
    
    /**
     * リソースの開放を行います。
     */
    public void close() throws SQLException {
        data = null;
        meta = null;
        map = null;
        type_s = null;
        type_i = null;
    }
	/** 
	 * レコードインデクスを返します。<br>
	 */
	public int getIndex() {
		return index;
	}
	/**
	 * レコードインデクスを設定します。<Br>
	 * @param index レコードインデクス
	 */
	public void setIndex ( int index ) {
		// Out-of-range values are ignored. With 3 rows, setIndex(3) leaves the cursor where it
		// was.
		if ( index > -1 && index < data.length ) this.index = index;
	}
	/**
	 * データ部分を返します。<br>
	 */
	public String[][] getData() {
		return data;
	}
	/**
	 * メタ部分を返します。<br>
	 */
	public String[] getMeta() {
		return meta;
	}
	/**
	 * カレントレコード位置を次に進めます。<br>
	 */
	public boolean next() {
		index += 1;
		// At the end the cursor steps back onto the last row instead of past it. With 2 rows,
		// index 1 goes to 2, back to 1, and next returns false.
		if ( index < data.length ) return true;
		else {
			index -= 1;
			return false;
		}
	}

	/**
	 * カレントレコード位置を前に戻します。<br>
	 */
	public boolean previous() {
		index -= 1;
		// Stepping back from the first row (or from before it) leaves the cursor at -1 and
		// returns false.
		if ( index > -1 ) return true;
		else {
			index = -1;
			return false;
		}
	}

	/**
	 * カレントレコード位置を先頭の位置の手前に持って行きます。<br>
	 */
	public void beforeFirst() {
		index = -1;
	}

	/**
	 * カレントレコード位置を最終レコードの位置の後に持って行きます。<br>
	 */
	public void afterLast() {
		index = data.length;
	}

	/**
	 * カレントレコード位置を先頭に持って行きます。<br>
	 */
	public boolean first() {
		index = 0;
		// Returns true even with no rows. Reads at index 0 then hit the catch blocks and give
		// null.
		return true;
	}
	
	/**
	 * カレントレコード位置を最終レコードに持って行きます。<br>
	 */
	public boolean last() {
		// With no rows this sets -1, the before-first position.
		index = data.length - 1;
		return true;
	}	
	
	/**
	 * カレントレコード位置が結果セットの先頭位置よりも手前にあるかどうかを判定します。<br>
	 * @return 先頭の手前に位置するなら true
	 */
	public boolean isBeforeFirst() {
		if ( index < 0 ) return true;
		else return false;
	}
		
	/**
	 * カレントレコード位置が結果セットの最終位置よりも後ろにあるかどうかを判定します。<br>
	 * @return 最終の後ろに位置するなら true
	 */
	public boolean isAfterLast() {
		// next never moves past the last row, so this is true only after afterLast.
		if ( index > data.length - 1 ) return true;
		else return false;
	}
	
	/**
	 * カレントレコード位置が先頭行に位置しているかどうかを判定します。<br>
	 * @return 先頭行に位置しているなら true
	 */
	public boolean isFirst() {
		if ( index == 0 ) return true;
		else return false;
	}

	/**
	 * カレントレコード位置が最終行に位置しているかどうかを判定します。<br>
	 * @return 最終行に位置しているなら true
	 */
	public boolean isLast() {
		if ( index == data.length - 1 ) return true;
		else return false;
	}
	
	/**
	 * 現在のカーソルの指す位置のデータを文字列型で取得します。<br>
	 * @param index 列のインデックス　１から数える
	 * @return 指定されたindexに位置するフィールドの値を文字列として返します
	 */
    public String getString( int index ) {
    	// Columns count from 1. Zero, a negative column, an out-of-range column or a cursor off
    	// any row all give null.
    	if ( index > 0 ) try { return data[ this.index ][ index - 1 ]; } catch ( Exception e ) { return null; }
    	else return null;
    }

	/**
	 * 現在のカーソルの指す位置のデータを文字列型で取得します。<br>
	 * 取得位置はレコード中の項目名を指定することで指定します。<br>
	 * 指定された名前が見つからない場合は、内部の列位置を一つ進め、
	 * その位置の値を返します。<br>
	 * @param name 名前
	 * @return 指定されたnameに位置するフィールドの値を文字列として返します
	 */
    public String getString( String name ) {
		// An unknown name advances colIndex, which neither next nor this method resets. On a
		// 3-column row, unknown names return columns 0, 1 and 2, then null.
		int chk = findIndex ( name );
		if ( chk > -1 ) {
			try {
				return data [ index ] [ chk ];
			} catch ( Exception e ) {
				return null;
			}
		} else {
			colIndex += 1;
			// This length check sits outside try, so the cursor must be on a row here.
			if ( colIndex < data [ index ].length ) {
				try {
					return data [ index ] [ colIndex ];
				} catch ( Exception e ) {
					return null;
				}
			} else return null;
		}
	}
    
	/**
	 * 指定された項目名から配列に対応するインデクスを求めます。<br>
	 * @return 指定された項目名から配列が既定する項目のインデクスを求めます
	 * @param columnName 検査する項目名<br>
	 */
	public final int findIndex ( String columnName ) {
		// With null meta the map was never built, so -1 is returned before it is read.
		if ( meta == null ) return -1;
		Object chk = map.get ( columnName );
		if ( chk != null ) return ( ( Integer ) chk ).intValue();
		else return -1;
	}
	
    /**
     * メタ情報を取得します。
     */
    public ResultSetMetaData getMetaData() {
        // String types win over int types. With neither, the meta carries names only.
        if ( type_s != null ) return new ArrResultSetMeta ( meta, type_s ); 
		else if ( type_i != null ) return new ArrResultSetMeta ( meta, type_i );
        else return new ArrResultSetMeta ( meta );  
    }
	
	/**
     * メタ情報を取得します。<br>
     * 指定された columns 配列の項目名ごとに、データテーブルが持っている meta から
     * 対応するデータ型を求めてメタ情報を作ります。<br>
     * データ型を文字列で持つ場合、見つからない項目があれば null を返します。<br>
     * 個々の columns 中の列挙順にメタは作られます。<br>
     * 同じものを指定された場合にはまとめた結果とならず重複して抽出されることに注意。<br>
	 * @param columns 検索するフィールド名。 columns 中の列挙順にメタは作られる
	 */
	public ResultSetMetaData getMetaData(String[] columns) {
        if ( type_s != null ) {
            String chk[] = new String[columns.length];
            int j;
            for ( int i = 0; i < columns.length; i++ ) {
				for ( j = 0; j < meta.length; j++ ) {
					if ( meta[j].equals ( columns[i] ) ) {
                        chk[i] = type_s[j];
                        break;
					}
				}
                // One unmatched column voids the whole result: columns {"a","x"} without "x" in
                // meta return null.
                if ( chk[i] == null ) return null;
			}
            return new ArrResultSetMeta ( columns, chk );
        } else if ( type_i != null ) {
            // Unmatched columns here keep the int array's default 0 instead of returning null.
            int chk[] = new int[columns.length];
            int j;
            for ( int i = 0; i < columns.length; i++ ) {
				for ( j = 0; j < meta.length; j++ ) {
					if ( meta[j].equals ( columns[i] ) ) {
                        chk[i] = type_i[j];
                        break;
					}
				}
			}
            return new ArrResultSetMeta ( columns, chk );
        } else return new ArrResultSetMeta ( columns );
	}
	
}
