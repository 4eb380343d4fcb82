/*
 * Fetches a delimited text payload over HTTP and parses it into an ArrResultSet. getRawData builds
 * the URL from getURLString plus the processed command and optionally URL-encodes its query. It
 * then either sends a GET or, for POST, splits at the first '?' and writes the query as the
 * request body. The response is read whole, decompressed for gzip or deflate, and passed to the
 * shared parser. Subclasses pick the base URL, method and encoding by overriding the three hooks
 * at the end.
 */
package oz.uds.string;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.sql.ResultSet;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import oz.uds.OZUserDataStoreException;
import oz.uds.basic.UDSStringToken;
import oz.uds.rs.ArrResultSet;

public abstract class URLBasedUDS extends DefaultLongDataStore {
	
	/**
	 * Every failure, including an OZUserDataStoreException from below, is rethrown as a new
	 * OZUserDataStoreException carrying only the message. With logging on, the total time is also
	 * logged.
	 */
	public ResultSet getResultSet(String sql) throws OZUserDataStoreException{
					
		try{
			if (log){
				long start = System.currentTimeMillis();
				log("############### getResultSet ##################");
				ArrResultSet arr = (ArrResultSet) getRawData(sql);
				long end = System.currentTimeMillis();
				log("(getResultSet Total) elapsed Time(TimeMillis) : " + (end - start));
				return arr;
			}
			else return (ArrResultSet) getRawData(sql);
		}catch(Exception e){if (log) e.printStackTrace(ps); throw new OZUserDataStoreException(e.getMessage());}
	}
	public Object getRawData(String sql) throws OZUserDataStoreException{
		
		sql = this.processCommand(sql);
				
		URLConnection con = null;
				
		if (isPost()){
			sql = getURLString() + sql;
			try{
				if (isUrlEncoding())
					sql = URLEncode(sql);
			}catch(Exception e){
				if (log) e.printStackTrace(ps);
				throw new OZUserDataStoreException(e.getMessage());
			}
			int idx = sql.indexOf("?");
			if (idx < 0){
				con = this.makeURLConnection(sql, true, true);
			}
			else {
				con = this.makeURLConnection(sql.substring(0, idx), true, true);
				this.putData(con, sql.substring(idx+1));
			}
		}
		else{	
			sql = getURLString()+sql;
			
			try{
				if (isUrlEncoding())
					sql = URLEncode(sql);
			}catch(Exception e){
				if (log) e.printStackTrace(ps);
				throw new OZUserDataStoreException(e.getMessage());
			}

			if (log){
				long start = System.currentTimeMillis();
			
				con = this.makeURLConnection(sql, true, false);
				
				long end = System.currentTimeMillis();
				log("(make Connection) elapsed Time(TimeMillis) : " + (end - start));
			}else
				con = this.makeURLConnection(sql, true, false);
		}

		if (log){
			long start1 = System.currentTimeMillis();			
			String str = getData(con);			
			long end1 = System.currentTimeMillis();
			log("(get Data) elapsed Time(TimeMillis) : " + (end1 - start1));
			
			long start2 = System.currentTimeMillis();			
			Object obj = getRawData_FromString(str);
			long end2 = System.currentTimeMillis();
			log("(create interal Data Object) elapsed Time(TimeMillis) : " + (end2 - start2));
			
			return obj;
		}else return getRawData_FromString(getData(con));		
	}
	
	/**
	 * openConnection does not contact the server; the request goes out when putData or getData
	 * first asks for the output or input stream. The form content type is set for both GET and
	 * POST.
	 */
	protected URLConnection makeURLConnection(String sql, boolean input, boolean output) throws OZUserDataStoreException {
		if (log){
			log("========연결 시작=======");
			log(sql);
		}
		URLConnection con = null;	
		try{
			con = (new URL(sql)).openConnection();
			
			con.setDoOutput(output);
			con.setDoInput(input);
			con.setUseCaches(false);
			con.setRequestProperty("Content-type", "application/x-www-form-urlencoded");

		}catch(MalformedURLException e){
			throw new OZUserDataStoreException("[UDS]URL Error : " + e.getMessage());
		}catch (Exception e) {
			throw new OZUserDataStoreException("[UDS]" + e.getMessage() );
		}
		if (con == null) throw new OZUserDataStoreException("[UDS]Can not make connection");
		return con;		
	}

	
	protected void putData(URLConnection con, String sql) throws OZUserDataStoreException{
		
		if (log){
			log("========스트림 보내기 시작=======");
			log(sql);
		}
		if (sql == null || sql.length() < 1) return;
		DataOutputStream out = null;
		try {
			out = new DataOutputStream(new BufferedOutputStream(con.getOutputStream()));   		
			// writeBytes keeps only the low eight bits of each char, so the body is expected to be
			// ASCII, as URL encoding yields.
			out.writeBytes(sql);
		}catch(IOException e){
			if (log) e.printStackTrace(ps);
			throw new OZUserDataStoreException("[UDS]URL Error : " + e.getMessage());
		}
		finally{
			if(out != null) try{ out.close(); out = null;  }catch(IOException e){out = null;}
		}
	}
	/**
	 * doffset is passed as the number of bytes to write, starting at offset within data.
	 */
	protected void putData(URLConnection con, byte[] data, int offset, int doffset) throws OZUserDataStoreException{
		
		if (log) log("========스트림 보내기 시작=======");
		
		BufferedOutputStream bout = null; 
		try { 
			bout = new BufferedOutputStream(con.getOutputStream());			
			
			bout.write(data, offset, doffset); 
		
		}catch(IOException e){
			if (log) e.printStackTrace(ps);
			throw new OZUserDataStoreException("[UDS]URL Error : " + e.getMessage());
		}
		finally{
			if(bout != null) try{ bout.close(); bout = null;  }catch(IOException e){bout = null;}
		}
	}

	protected String getData(URLConnection con) throws OZUserDataStoreException{
		
	
		InputStream in = null;

		try {
			if (log) log("========스트림 받기 시작=======");

			in = con.getInputStream();
			
			// A Content-Encoding other than gzip, x-gzip or deflate is taken as the charset name
			// and stored with setEncoding. It therefore also applies to later calls on this
			// instance.
			String contentEncoding = con.getContentEncoding();
			if (contentEncoding != null) {
				if (contentEncoding.equalsIgnoreCase("gzip") || contentEncoding.equalsIgnoreCase("x-gzip"))
					in = new GZIPInputStream(in);
				else if (contentEncoding.equalsIgnoreCase("deflate"))
					in = new InflaterInputStream(in);
				else
					setEncoding(contentEncoding);
			}

			if (log) log("ContentType : " + con.getContentType());
			
			if(isUseReader()){
				return getData(new BufferedReader(new InputStreamReader(in, this.getEncoding())));
			}
			else{
				return getData(new BufferedInputStream(in));
			}
				
		}catch (IOException e){
			if (log) e.printStackTrace(ps);
			throw new OZUserDataStoreException("[UDS]URL Error : " + e.getMessage());
		}finally{
			if(in != null) try{ in.close(); in  = null;}catch(IOException e){ in = null;}
		}
	}

	/**
	 * Text up to and including the first '?' is kept as is. The rest is split on '&', and the key
	 * and value of each pair are encoded with URLEncoder's default-charset encode. Pairs without
	 * '=' are left out, so "p?a=1 2&b" becomes "p?a=1+2".
	 */
	protected String URLEncode(String data) throws Exception{
		if (log){
			log("======== URL Encoding =======");
			log("before : " + data);
		}

		String add1stPart = "";		
		int idx = data.indexOf("?");
		String reStr = "";
		if (idx >= 0){
			add1stPart = data.substring(0, idx+1);
			data = data.substring(idx+1);
		}		
		String[] datas = UDSStringToken.split("&", data, false);
		// When the split yields no pairs, only the kept prefix is returned.
		if (datas.length == 0) return add1stPart;

		int eq = datas[0].indexOf('=');
		if(eq >= 0) reStr += URLEncoder.encode(datas[0].substring(0, eq)) + "=" + URLEncoder.encode(datas[0].substring(eq+1));

		for(int i = 1; i < datas.length; i++){
			eq = datas[i].indexOf('=');
			if(eq >= 0) reStr += "&" + URLEncoder.encode(datas[i].substring(0, eq)) + "=" + URLEncoder.encode(datas[i].substring(eq+1));
		}

		if (log) log("after : " + add1stPart+reStr);		
		return add1stPart+reStr;
	}
	
	/**
	 * The defaults are an empty base URL, GET and no URL encoding; subclasses override these to
	 * change the request.
	 */
	protected String getURLString(){ return ""; };
	protected boolean isPost(){ return false; }
	protected boolean isUrlEncoding(){ return false; }
	
	
	
}
