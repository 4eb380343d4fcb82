package oz.uds.rs;

import com.ralreto.log4oz.OZLog;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

import oz.framework.log.OZLogManager;
import oz.uds.ResultSetMetaSkeleton;
import oz.uds.ResultSetSkeleton;
import oz.util.DelimitedLineReader;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * 
 * CSV(Comma Serperted Values)をResultSetとして
 * アクセスするためのクラスです。CSVファイルの１レコードは、レコード区切り文字で
 * 区切られた１行であることが前提となっています。最初の空でない行がフィールド名、
 * フィールド型を持つ場合はその次の行がフィールド型となります。<BR>
 *
 */
public final class CSVResultSet extends ResultSetSkeleton {
	private static OZLog cat = OZLogManager.getLogger ( (OZSERVERFRAMEWORKVER.getLogVer() + ".CSVResultSet") );
	
	public static final String KEY_FIELD_DELIM		= "FIELD_DELIM";
	public static final String KEY_LINE_DELIM		= "LINE_DELIM";
	public static final String KEY_ENCODING_CHARSET = "ENC_CHARSET";
	public static final String KEY_HAS_FIELDTYPE	= "HAS_FIELDTYPE";
	public static final String KEY_NULLMARK			= "NULLMARK";
	public static final String KEY_CHECK_ERROR 		= "CHECK_ERROR";
	
	public static final String FIELD_DELIMETER_TAB			= "TAB";
	public static final String FIELD_DELIMETER_NULL			= "NULL";
	public static final String FIELD_DELIMETER_SPACE		= "SPACE";
	public static final String FIELD_DELIMETER_COMMA		= "COMMA";
	public static final String FIELD_DELIMETER_COLON		= "COLON";
	public static final String FIELD_DELIMETER_SEMICOLON	= "SEMICOLON";
	
	private String charset;  // キャラクタセット 
	private String fieldDelimeter;  // フィールド区切り文字
	private String lineDelimeter;  // レコード区切り文字
	private String nullMark;  // NULL値を表す文字
	private boolean hasFieldType;  // フィールド型を設定しているか？
	private boolean checkNull;  
	private String checkError;  // この文字列で始まる行をエラーとみなす
	private BufferedReader reader; // CSVファイルを読み込むリーダー
	private String names[];  // 各フィールドの名前
	private HashMap nameMap;
	private String values[];
	private int fldsize;  // フィールド数
	private boolean wasNull;
	private String typeRow;  // フィールド型が書かれた行
	private int lineno;  // 現在何行目まで読み込んだか
	
	public CSVResultSet(InputStream is , Properties sysprop) throws Exception {
		// 区切りとなる文字のデフォルト設定
		setFieldDelimeter(",");  
		setLineDelemeter("\n");
		
		if(sysprop != null){
			Enumeration keys = sysprop.keys();
			while(keys.hasMoreElements()){
				String key = (String)keys.nextElement();
				if(KEY_FIELD_DELIM.equalsIgnoreCase(key))
					setFieldDelimeter(sysprop.getProperty(key));
				else if(KEY_LINE_DELIM.equalsIgnoreCase(key))
					setLineDelemeter(sysprop.getProperty(key));
				else if(KEY_ENCODING_CHARSET.equalsIgnoreCase(key))
					setCharacterSet(sysprop.getProperty(key));
				else if(KEY_HAS_FIELDTYPE.equalsIgnoreCase(key))
					setHasFieldType("true".equalsIgnoreCase(sysprop.getProperty(key)));
				else if(KEY_NULLMARK.equalsIgnoreCase(key))
					setNullMark(sysprop.getProperty(key));
				else if(KEY_CHECK_ERROR.equalsIgnoreCase(key))
					setCheckError(sysprop.getProperty(key));
			}
		}
		// ファイルを読み込むreaderの生成
		try{
			if("\n".equals(lineDelimeter)){
				if(charset != null && ! charset.trim().equals(""))
					reader = new BufferedReader(new InputStreamReader(is, charset)); 
				else
					reader = new BufferedReader(new InputStreamReader(is));
			}else{
				if(charset != null && ! charset.trim().equals(""))
					reader = new DelimitedLineReader(new InputStreamReader(is, charset), lineDelimeter.toCharArray());
				else
					reader = new DelimitedLineReader(new InputStreamReader(is), lineDelimeter.toCharArray());
			}
		}catch(UnsupportedEncodingException uee){
			if(is != null)
				is.close();
			String errMsg = "Character Set '" + charset + "' is NOT supported :";
			cat.error(errMsg + uee.getMessage(), uee);
			throw uee;
		}
		init();
	}

	// 各フィールドの名称、型情報を初期化する
	private void init() throws Exception{
		try{
		makeFieldNames(); // フィールドの名前の設定
		if(hasFieldType)
			typeRow = readRow(); // フィールドの型情報設定した行
		}catch(IOException ioe){
			close();
			String errMsg = "[Line Number : " + (lineno + 1) + "] "
						  + "Occured I/O error in reading CSV File." ;
			cat.error(errMsg + ioe.getMessage() ,ioe);
			throw ioe;
		}		
	}
	
	/**
	 * Readerなど関連するファイルをクローズします。
	 */
	public void close(){
		try{
			if(reader != null)
				reader.close();
			names = null;
			nameMap = null;
			values = null;
		}catch(IOException io) {
			cat.warn("CVSResultSet. Fail to close Inputstream", io);
		}
	}
	/** Not support. Only forward only method. */
	public boolean first() throws SQLException {
		throw new SQLException("Not support this method.");
	}
	
	/**
	 * metaを返します。CSVファイルにフィールドの型情報がない場合は、
	 * デフォルトの型 (VARCHAR)が設定されます。
	 */
	public ResultSetMetaData getMetaData() throws SQLException{
		String types[];
		if (! hasFieldType) {  // フィールドに型情報がない場合、デフォルトの型を設定
			types = new String[fldsize];
			for( int i = 0 ; i < fldsize; i++)
				types[i] = "VARCHAR";
		}else 
			types = getTokens(typeRow, fldsize);
		return new ResultSetMetaSkeleton(names,types);
	}
	
	/**
	 * 次の行を返します。
	 */
	public boolean next() throws SQLException{
		try{
			String row = readRow(); 
			if(row == null || row.trim().equals(""))
				return false;
			
			values = getTokens(row, fldsize);
			return true;
		}catch(IOException ioe){
			String errMsg = "[Line Number : " + (lineno + 1) + "] "
							+ "Occured I/O error in reading CSV File.";
			cat.error(errMsg,ioe);
			close();
			throw new SQLException(errMsg + " : " + ioe.getMessage());
		}
	}
	
	public String getString(String name) throws java.sql.SQLException {
		int idx = getFieldIndex(name);
		if(idx < 0){
			close();
			throw new SQLException("[Field Name : " + name +"] "
								 + "Can't find this field");
		}
		return getString(idx);
	}
	
	public String getString(int index) throws java.sql.SQLException {
		try{
			String value = values[index-1];
			if (checkNull)
				return (wasNull = value.equals(nullMark) ? true : false) ? null : value;
			else
				return value;
		} catch(Exception ex){
			close();
			cat.error(ex.getMessage(),ex); 
			throw new SQLException(ex.getMessage());
		}
	}
	
	// 現在行の値を返す
	public String[] getValues(){
		return values;
	}
	
	// フィールド名を返す
	public String[] getNames(){
		return names;
	}
	
	public boolean wasNull(){
		return wasNull;
	}
	public InputStream getBinaryStream(String coloumName) 
		throws java.sql.SQLException{
		close();
		throw new SQLException("Not support this method");
	}
	public Blob getBlob(String coloumName) throws java.sql.SQLException{
		close();
		throw new SQLException("Not support this method");
	}
	public Clob getClob(String coloumName) throws java.sql.SQLException{
		close();
		throw new SQLException("Not support this method");
	}
	/*************************************************************************
	 ***************************** プライベートメソッド *************************
	 ************************************************************************/
	private void makeFieldNames() throws Exception{
		String line;
		
		nameMap = new HashMap();
		while(true){
			line = readRow(); // 目的物のCSVファイルを読み込む行
			if(line == null){
				String errMsg = "Fail to get field names. EOF encounted";
				cat.error(errMsg);
				close();
				throw new Exception(errMsg);
			}
			if(checkError != null && ! checkError.trim().equals("") && line.startsWith(checkError)){
				String errMsg = "[" + line + "] " + "Reported error by check error. ";
				cat.error(errMsg);
				close();
				throw new Exception(errMsg);
			}
			if(line.trim().length() == 0) // ブランクの行は無視
				continue;
			names = getTokens(line);   // フィールド Nameを決める
			fldsize = names.length;
			for (int i = 1; i <= fldsize ; i++) 
				nameMap.put(names[i - 1], new Integer(i));
			break; // 無事にフィールド名を取得したのでこのループを抜ける。
		}
	}

	// 今回読み込んだ行をトークンに分ける（重複したフィールド名はエラー）
	private String[] getTokens(String line) throws Exception{
		String field;
		Vector flds = new Vector();
		int len = line.length();
		int index = 0;
		int next = 0;
		do {
			next = line.indexOf(fieldDelimeter, index);
			if (next < 0) { next = len; } // EOL の場合
			field = line.substring(index, next);
			if (flds.contains(field)){
				String errMsg = "Field Name[" + field + "] is duplicated.";
				cat.error(errMsg);
				close();
				throw new Exception(errMsg);
			}else
				flds.addElement(field);
			index = next + fieldDelimeter.length();
		} while (index < len);
		
		String ret[] = new String[flds.size()];
		flds.copyInto(ret);
		return ret;
	}
	
	// フィールド型情報 & 実データを行から分離する
	private String[] getTokens(String line, int fldsize) 
		throws java.sql.SQLException{
		String ret[] = new String[fldsize];
		int len = line.length();
		int index = 0;
		int next = 0;
		for (int i = 0; i < fldsize; i++) {
			if (index > len) {
				String errMsg = "[Line : " + (lineno + 1) + "] "
						  + 	"Need " + fldsize + " values. "
						  +		"But this line has only "
						  +		i + " values" ;
				close();
				cat.error(errMsg);
				throw new SQLException(errMsg);
			}
			next = line.indexOf(fieldDelimeter, index);
			
			if (next < 0) { next = len; } // EOL の場合
			ret[i] = line.substring(index, next);
			index = next + fieldDelimeter.length();
		}
		return ret;
	}

	private String readRow() throws IOException{
		String row = reader.readLine();
		lineno += 1;
		return row;
	}
	
	private int getFieldIndex(String name){
		if(name == null){
			close();
			throw new RuntimeException("OZ Ineternal Error. Name is null");
		}
		if(nameMap != null){
			Object obj = nameMap.get(name);
			if(obj != null)
				return ((Integer)obj).intValue();
		}
		return -1;
	}
	
	private void setCharacterSet(String val){
		charset = val;
	}
	
	private void setNullMark(String val){
		nullMark = val;
		checkNull = nullMark != null && ! nullMark.equals("");
	}
	
	private void setCheckError(String val){
		checkError = val;
	}
	
	private void setHasFieldType(boolean val){
		hasFieldType = val;
	}
	
	private void setFieldDelimeter(String val){
		if(val != null && ! "".equals(val)){
			if(val.equals(FIELD_DELIMETER_TAB))
				fieldDelimeter = "\t";
			else if(val.equals(FIELD_DELIMETER_NULL))
				fieldDelimeter = "\u0000";
			else if(val.equals(FIELD_DELIMETER_SPACE))
				fieldDelimeter = " ";
			else if(val.equals(FIELD_DELIMETER_COMMA))
				fieldDelimeter = ",";
			else if(val.equals(FIELD_DELIMETER_COLON))
				fieldDelimeter = ":";
			else if(val.equals(FIELD_DELIMETER_SEMICOLON))
				fieldDelimeter = ";";
			else
				fieldDelimeter = val;
		}else{
			close();
			throw new RuntimeException("OZ Internal Error. Field Delimeter is null");
		}
	}
	
	private void setLineDelemeter(String val){
		if(val != null && ! "".equals(val))
			lineDelimeter = val;
		else
			throw new RuntimeException("OZ Internal Error. Line Delimeter is null");
	}
	// テスト用
	public static void main(String[] args) throws Exception{
		Properties prop = new Properties();
		
		prop.put(KEY_FIELD_DELIM,"|");
		prop.put(KEY_LINE_DELIM,"$OZ$"); // "\n"ではないID文字列
		prop.put(KEY_HAS_FIELDTYPE,"true");
		prop.put(KEY_NULLMARK,"null");
		prop.put(KEY_ENCODING_CHARSET,"");
		CSVResultSet res = null;
		try{
			res = new CSVResultSet(
					new FileInputStream("d:/line1.csv"),prop);
			String sql = "";
			ResultSetMetaData resMeta = res.getMetaData();
			int colmCount = resMeta.getColumnCount();
			int count = 0;
			while(res.next()){
				for(int i = 1; i <= colmCount; i++){
					String colmName = resMeta.getColumnName(i);
					String value = res.getString(colmName);
					System.out.print(value  + ", ");
				}
				System.out.println("");
				count = count + 1;
			} 
		res.close();
		}catch(Exception e){ e.printStackTrace();}
	}
}
