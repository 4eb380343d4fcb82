/*
 * Turns a delimited text payload into an ArrResultSet, and reads a whole byte stream or character
 * stream into that text. Lines are split on the main divider and fields on the sub divider.
 * Subclasses turn on an error header line, a type line and reader-based reading by overriding the
 * hook methods. Subclasses supply getRawData, fetch the text with one of the getData methods and
 * pass it to getRawData_FromString.
 */
package oz.uds.string;

import java.io.ByteArrayOutputStream;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.StringTokenizer;

import oz.uds.OZUserDataStoreException;
import oz.uds.basic.DefaultUserDataStore;
import oz.uds.basic.UDSStringToken;
import oz.uds.rs.ArrResultSet;

public abstract class DefaultLongDataStore extends DefaultUserDataStore {
	
	/**
	 * Chunk size, in bytes or chars, for each read in the getData methods; it does not limit the
	 * total size read.
	 */
	protected static final int BUFF_SIZE = 1000;
	
	protected String getMainDiv() { return DIV1; }
	protected String getSubDiv() { return DIV2; }
	private static final String DIV1 = "\n";
	private static final String DIV2 = "\t";
	
	protected boolean haveType() { return false; }
	protected boolean isUseReader() { return false; }
	protected boolean haveHeader() { return false; }
	protected boolean checkError_InHeader(String error) throws OZUserDataStoreException{ return false; }
	
	private String encoding = "UTF8";
	protected String getEncoding() { return encoding; }
	protected void setEncoding(String enc) { this.encoding = enc; }
	public abstract Object getRawData(String sql) throws OZUserDataStoreException ;	
	/**
	 * Lines are consumed in order: optional header line, meta line, optional type line, then all
	 * remaining lines as data rows. For example, with no header or types, "a\tb\n1\t2" gives the
	 * meta line "a\tb" and hands "1\t2" to tokenData.
	 */
	protected Object getRawData_FromString(String result) throws OZUserDataStoreException{
		
		if (result == null || result.length() == 0){ 
			if (log) 
				log("데이터가 없음");
			throw new OZUserDataStoreException("[UDS]Data is Invalide");
		}
		
		if (log){
			log("========토큰 시작=======");
			log(result);
		}
		
		StringTokenizer tok = new StringTokenizer(result, getMainDiv());
		
		//헤더가 있는지를 체크하고 그에 따라 Header를 빼온다
		if (haveHeader() && tok.hasMoreTokens()){
			// StringTokenizer already drops empty lines, but a line holding only spaces or a
			// carriage return trims to empty, so such lines are skipped until a non-blank header
			// is found.
			String error = tok.nextToken().trim();
			while (error.length() == 0) error = tok.nextToken().trim();
			
			if ( checkError_InHeader(error) ){
				if (log) log("Error : " + error);
				throw new OZUserDataStoreException("Error : " + error);
			}				
		}
		
		//meta, type, data로 나눈다.
		String[] metas = null;
		String[] types = null;
		String[][] data = null;
		
		
		//meta data를 얻음
		if ( tok.hasMoreTokens() ){
			String temp = tok.nextToken().trim(); // 맨 첫줄은 Data의 메타 정보다.
			metas = UDSStringToken.split(getSubDiv(), temp, true);
		}
		
		//type을 얻음
		if ( haveType() && tok.hasMoreTokens() ){
			String temp = tok.nextToken().trim();
			types = UDSStringToken.split(getSubDiv(), temp, true);
		}
		
		//data를 얻음.
		data = UDSStringToken.tokenData(tok, getSubDiv(), false);

		// metaData, data 정보 출력
		if (log){
			log("## meta ##");
			print(metas);
			log("## type ##");
			print(types);
			log("## data ##");
			print(data);
		}

		// A payload with no meta line leaves metas null and is rejected here, while types may stay
		// null.
		if (metas == null || data == null){
			if (log) log("데이터가 없음");
			throw new OZUserDataStoreException("Data is Invalide");
		}
		else return new ArrResultSet(metas, types, data);	
	}
	
	protected String getData(InputStream in) throws OZUserDataStoreException, IOException {			
		byte[] buffer = new byte[BUFF_SIZE];
		int count;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		while ((count = in.read(buffer)) > -1){
			out.write(buffer, 0, count);
		}
		
		if(log){
			log("Encoding : " + getEncoding());
		}

		// Bytes are decoded only after the whole stream is read, so a multibyte character split
		// across two chunks still decodes correctly.
		return out.toString(getEncoding());
						
	}
	protected String getData(Reader in) throws OZUserDataStoreException, IOException{
		
		char[] buf = new char[BUFF_SIZE];
		int count;
		CharArrayWriter out = new CharArrayWriter();
		while ((count = in.read(buf)) > -1){
			out.write(buf, 0, count);
		}
		
		return out.toString();	
	}
}
