package oz.uds.rs;

import java.sql.SQLException;

/**
 * テンポラリーArrResultSet用のメタクラスです。<br>
 * 
 */
public class ArrResultSetMeta extends DefaultResultSetMeta {
    /**
     * 項目名を設定します。
     */
	protected String meta[];
    
    /**
     * フィールドのデータ型を文字列で格納します。
     */
	protected String type_s[];
    
    /**
     * フィールドのデータ型をintで格納します。
     */
	protected int type_i[];

    /**
     * コンストラクタです。
     * @param meta 項目名
     */
    public ArrResultSetMeta(String meta[]) {
        this.meta = meta;
    }

    /**
     * コンストラクタです。
     * @param meta 項目名
     * @param meta_type フィールドのデータ型を文字列で格納します。
     */
    public ArrResultSetMeta(String meta[], String[] meta_type) {
        this.meta = meta;
		type_s = meta_type;
    }

    /**
     * コンストラクタです。
     * @param meta 項目名
     * @param meta_type フィールドのデータ型をintで格納します。
     */
    public ArrResultSetMeta(String meta[], int[] meta_type) {
        this.meta = meta;
		type_i = meta_type;
    }

	/**
     * このResultSetが保有するカラムの数を取得します。
     * @return カラムの数。
	 */
    public int getColumnCount() throws SQLException {
        // Throws NullPointerException if the meta array is null.
        return meta.length;
    }

	/**
     * カラム名を取得します。
     * @param column カラムのインデックス 1からカラム数までの最大値が指定できる。
     * @return カラム名。
	 */
    public String getColumnName(int column) throws SQLException {
		// Valid columns run from 1 to the column count; for 3 columns, 1 to 3 are accepted and 0
		// or 4 throw.
		if (0 < column && column < this.getColumnCount() + 1) {
            return meta[column - 1];
		}
		throw new SQLException();
    }

    /**
     * カラムのラベルを取得します。カラム名と同じです。
     * @param column カラムのインデックス
     * @return カラム名。
	 */
    public String getColumnLabel(int column) throws SQLException {
        return this.getColumnName(column);
    }

	/**
     * カラムのデータ型を取得します。<br>
     * 範囲外の場合やデータ型を持たない場合は VARCHAR を返します。<br>
     * 
     * @param column カラムのインデックス
     * @return カラムのデータ型。
	 */
    public int getColumnType(int column) throws SQLException {
        if ( type_s != null ) {
			if (0 < column && column < type_s.length + 1) {
	            // The type name is mapped to a java.sql.Types constant by the parent class.
	            return getDataType(type_s[column - 1]);
			} else return java.sql.Types.VARCHAR;
        } else if ( type_i != null ) {
            // Out-of-range or untyped columns fall back to VARCHAR instead of throwing, unlike
            // getColumnName.
            if (0 < column && column < type_i.length + 1) {
	            return type_i[column - 1];
			} else return java.sql.Types.VARCHAR;
        } else return java.sql.Types.VARCHAR;
    }
}
