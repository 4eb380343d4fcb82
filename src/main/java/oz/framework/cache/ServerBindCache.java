/*
 * Caches server-bind results as files on disk, keyed by the request's server parameters.
 * writeCache turns the parameters into a sorted key string and folds its hash into a six-character
 * file name. It writes the key, a timestamp, each repository item's update time, the result bytes
 * and the session attributes to a temp file, renames that file into place and records its path in
 * an in-memory table. readCache rebuilds the same key and finds the file through that table. It
 * returns the bytes only if the stored key matches, no item has changed, the entry is within its
 * valid time and the client's own copy is not fresh enough.
 */
package oz.framework.cache;

import com.ralreto.log4oz.OZLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.log.OZLogManager;
import oz.framework.repositoryex.info.IOZItemInfo;
import oz.server.ResourceManager;
import oz.util.StringUtil;
import oz.util.file.FilePathUtil;
import oz.version.OZSERVERFRAMEWORKVER;

public class ServerBindCache {

	OZLog logger = OZLogManager.getLogger( OZSERVERFRAMEWORKVER.getLogVer() + ".OZServerBindCache" );

	/**
	 * Maps each hashed file key to its cache file path; only writeCache fills it and clear empties
	 * it, so readCache finds only files written through this instance since the last clear, even
	 * when older files remain on disk.
	 */
	private Hashtable cacheFiles = new Hashtable();

	/**
	 * Builds a key that does not depend on parameter order: the TreeMap sorts the keys in natural
	 * order, and each key is lowercased and followed by '=', its value and '$OZ$'. For {B=2, a=1}
	 * the sort puts "B" before "a", giving "b=2$OZ$a=1$OZ$"; an empty table gives an empty string.
	 * Values are looked up by each key's toString, so the keys are expected to be Strings.
	 */
	private String buildCacheKey(Hashtable inout) {
		Set set = Collections.synchronizedSortedMap( new TreeMap( inout )).keySet();
		Iterator iter = set.iterator();
		StringBuffer key = new StringBuffer();
		String s_;
		while ( iter.hasNext() ){
			s_ = iter.next().toString();
			key.append( s_.toLowerCase() );
			key.append( "=" );
			key.append( inout.get( s_ ) );
			key.append( "$OZ$" );
		}
		return key.toString();
	}

	/**
	 * 캐쉬 키를 파일 이름으로 쓸 hash값으로 변경함.
	 * -hash value of a Java String will be same over all the implementations/executions
	 * -32768~32767
	 */
	private String hashToFileKey(String key) {
		int hash; // convert to a signed short
		hash = key.hashCode();
		short shortHash;
		// XORs the high 16 bits into the low 16 and keeps a signed short, so distinct keys can
		// share a file name; readCache handles this by comparing the full key stored in the file.
		shortHash = (short)(hash^(hash>>16));
		StringBuffer hashedKey = new StringBuffer();

		// The first character marks the sign: "0" for a positive value, "1" for zero or a negative
		// value, after which the magnitude is used.
		if ( shortHash > 0 )
			hashedKey.append( "0" );
		else {
			hashedKey.append( "1" );
			shortHash = (short)Math.abs( shortHash );
		}
		// Left-pads the magnitude to five digits, so 42 becomes "000042", -7 becomes "100007" and
		// 0 becomes "100000"; getCacheFilePath needs at least four characters.
		int len = (shortHash + "").length();
		switch (len) {
			case 1 :
				hashedKey.append( "0000" );
				hashedKey.append( shortHash );
				break;
			case 2 :
				hashedKey.append( "000" );
				hashedKey.append( shortHash );
				break;
			case 3 :
				hashedKey.append( "00" );
				hashedKey.append( shortHash );
				break;
			case 4 :
				hashedKey.append( "0" );
				hashedKey.append( shortHash );
				break;
			default :
				hashedKey.append( shortHash );
		}
		return hashedKey.toString();
	}

	/**
	 * 캐쉬 파일은 키 앞 네 자리로 만든 디렉토리 구조 아래에 저장함.
	 * ex) cache/01/23/012345.serverbind_cache
	 * @throws IOException
	 */
	private String getCacheFilePath(String cacheKey) throws IOException {
		String cachePath = ResourceManager.getInstance().getCacheFramworkManager().cacheFilePath;
		// The first two and next two characters become nested directories, so "100007" is stored
		// as <cachePath>/10/00/100007.serverbind_cache; missing directories are created, and an
		// IOException is thrown if that fails.
		String dir1 = cacheKey.substring( 0,2 );
		String dir2 = cacheKey.substring( 2,4 );
		String pathName = FilePathUtil.normalizePath( (cachePath + "/" + dir1 + "/" + dir2) );
		File dir = new File(pathName);

		if (!dir.exists()){
			if ( !dir.mkdirs()) //directories could not be created
				throw new IOException( "Server bind cache directory does not created :" + dir.getAbsolutePath() );
		}
		pathName = pathName + "/" + cacheKey + ".serverbind_cache";
		return pathName;
	}

	/**
	 * 임시 저장소
	 * @throws IOException
	 */
	private File createTempCacheFile(String cacheKey) throws IOException {
		String cachePath = ResourceManager.getInstance().getCacheFramworkManager().cacheFilePath;
		String dir1 = cacheKey.substring( 0,2 );
		String dir2 = cacheKey.substring( 2,4 );
		String pathName = FilePathUtil.normalizePath( (cachePath + "/" + dir1 + "/" + dir2) );
		File dir = new File(pathName);

		if (!dir.exists()){
			if ( !dir.mkdirs()) //directories could not be created
				throw new IOException( "Server bind cache directory does not created :" + dir.getAbsolutePath() );
		}
		// The temp file goes in the same directory as the final file, so writeCache can move it
		// into place with a rename.
		return File.createTempFile( "oz_", "_temp", dir );
	}

	/**
	 * 파일을 찾아서 리턴함.
	 */
	private String findCachedFile(String cacheKey) {
		// Returns the recorded path only while its file still exists; a path whose file has gone
		// is dropped from the table so later lookups stop checking it.
		if ( cacheFiles.containsKey( cacheKey ) ) {
			String str = cacheFiles.get( cacheKey ).toString();
			File file = new File( str.toString() );
			if ( file.exists() )
				return str;
			else {
				cacheFiles.remove( cacheKey );
				return null;
			}
		} else
			return null;
	}

	/**
	 * ServerBind 서버바인딩
	 * @param lastModified ( return 파일의 마지막 업데이트 시간 ) -1 이 return되면 WebCache사용 (payload null)
	 * @return ( return cache out 내용 )
	 */
	public byte[] readCache(Hashtable serverparams, HttpServletRequest request, long[] lastModified) {
		String cacheKey;
		String cacheKey_;
		String cacheFile;

		// The valid time comes from a request parameter in seconds: 0 forces regeneration by
		// reporting a miss, a negative or unparsable value falls back to the configured
		// serverBindValidTime, and the result is converted to milliseconds.
		int cachingTime = -1;
		String cacheValue = request.getParameter( "ozservercachevalidtime" );
		if ( cacheValue != null )
			try {
				cachingTime = Integer.parseInt( cacheValue.toString() );
			} catch (Exception e) {
				cachingTime = -1;
			}

		if ( cachingTime == 0 ) {
			logger.debug( "ServerBind cache valid time is zero. Created the cache." );
			return null; // cacheTime으로 강제 캐쉬생성.
		}

		if ( cachingTime < 0 )
			cachingTime = ResourceManager.getInstance().getCacheFramworkManager().serverBindValidTime;
		cachingTime = ( cachingTime * 1000 );

		cacheKey = buildCacheKey( serverparams );
		cacheKey_ = hashToFileKey( cacheKey );
		cacheFile = findCachedFile( cacheKey_ );
		if ( cacheFile == null ){
			logger.debug( "ServerBind Cache is not exist." );
			return null;
		}

		FileInputStream fis = null;
		OZDataInputStream dis = null;
		try {
		    fis = new FileInputStream( cacheFile );
			dis = new OZDataInputStream ( new BufferedInputStream( fis ) );
			// Fields are read in exactly the order writeCache writes them; the version number is
			// read and not checked.
			dis.readInt(); // VER

			String key = dis.readString();
			// Different parameter sets can hash to the same file, so the full stored key must
			// match before the entry is used.
			if ( !key.equals( cacheKey ) ){
				logger.debug( "ServerBind cache key is not equals." );
				return null;
			}

			long lastmodified = dis.readLong();
			int itemCount = dis.readInt();
			String[] itemid = new String[itemCount];
			long[] updateTime = new long[itemCount];
			// Each stored item's update time is compared with its current update time, looked up
			// as user "guest"; any difference means the result is stale and is reported as a miss.
			for( int i = 0; i < itemCount; i++ ){
				itemid[i] = dis.readString();
				updateTime[i] = dis.readLong();
				long updtime = 0;
				updtime = ResourceManager.getInstance().getRepositoryAdapter().getOZRepositoryItem().getItemInfo( "guest", itemid[i] ).getUpdateTime();
				if ( updateTime[i] != updtime ) {
					logger.debug( "ServerBind this item has been changed :" + itemid[i] );
					return null;
				}
			}

			/**
			 * WebCache 해당 파일이 변경되지 않았다면, 누가 서버를 호출해도, 다른 WebCache로 처리하도록
			 * Null로 리턴한다.
			 * return null ,  use the WebCache
			 */
			// cache checktime & byte
			long nowTime = System.currentTimeMillis();
			String ifnonematch = request.getHeader( "If-None-Match" );
			String ifmodifiedsince;
			long ifmodifiedsince_ = -1;
			// An If-None-Match value is read as a timestamp: the text from index 2 up to the first
			// '-' is parsed as a long, so "ab1500-x" gives 1500, and without a '-' no client time
			// is taken. If-Modified-Since is consulted only when If-None-Match is empty.
			if (!StringUtil.isEmpty( ifnonematch ) ) {
				int idx_ = ifnonematch.indexOf( "-" );
				if (-1 < idx_){
					ifnonematch = ifnonematch.substring( 2,idx_ );
					ifmodifiedsince_ = StringUtil.parseLong( ifnonematch );
				}
			} else {
				if ( !StringUtil.isEmpty( request.getHeader( "If-Modified-Since" )) ) {
					// The servlet's own Last-Modified (Date.toGMTString) has no weekday; a standard
					// HTTP date starts with one.
					DateFormat df = new SimpleDateFormat( request.getHeader( "If-Modified-Since" ).indexOf( ',' ) < 0
							? "d MMM yyyy HH:mm:ss zzz" : "EEE, d MMM yyyy HH:mm:ss zzz", Locale.US);
					ifmodifiedsince = request.getHeader( "If-Modified-Since" ) ;
					try {
						// An unparsable date leaves the client time at -1, so only the file's age
						// is checked.
						ifmodifiedsince_ = df.parse( ifmodifiedsince ).getTime();
					} catch (Exception e) {
						ifmodifiedsince_ = -1;
					}
				}
			}

			// With cachingTime 60000 ms, a client copy 30 s old is still fresh, so lastModified[0]
			// = -1 and null tell the caller to rely on the client's cache. A client copy 90 s old
			// with a file 40 s old falls through and the file data is served, and a file 70 s old
			// is a timeout.
			if ( ifmodifiedsince_ >= 0 ) { // WebCache검사한다.
				if ( (nowTime - ifmodifiedsince_) <= cachingTime ) {
					lastModified[0] = -1;
					/**
					 * 이때 ServerBind는 제외하고 WebCache에 의지..Null을 리턴.
					 */
					logger.debug( "ServerBind WebCache used." );
					return null;
				} else if ( (nowTime - lastmodified) > cachingTime ) {
					logger.debug( "ServerBind Cache timeout." );
					return null;
				}
			} else {
				if ( (nowTime - lastmodified) > cachingTime ) {
					logger.debug( "ServerBind Cache timeout." );
					return null;
				}
			}

			// 데이터는 파일에 기록된 길이(readInt)만큼만 읽는다.
			int datalen = dis.readInt();
			byte[] rdata = new byte[ datalen ];
			dis.read( rdata );

			//Session
			int sessionCnt = dis.readInt();
			// Session attributes saved with the result are restored as byte arrays into the
			// request's session, which getSession creates if there is none.
			if ( sessionCnt > 0 ) {
				HttpSession session = request.getSession();
				byte[] bytes = null;
				String key2 = null;
				for ( int i = 0; i < sessionCnt; i++ ) {
					key2 = dis.readString();
					bytes = new byte[dis.readInt()];
					dis.read( bytes );
					session.setAttribute( key2, bytes );
				}
			}
			logger.debug( "use the cache file :" + cacheFile );
			// On a hit the caller gets the time stored in the entry, the time writeCache ran.
			lastModified[0] = lastmodified;
			return rdata;
		} catch (Throwable e) {
			logger.error( "Server Bind Cache Error : " + e.getMessage(), e );
			return null;
		} finally {
			if ( dis != null )
				try {
					dis.close();
				} catch (Exception e2) {
				}
			if ( fis != null )
				try {
					fis.close();
				} catch (Exception e2) {
				}
		}
	}

	/**
	 * ServerBind 결과를 캐쉬 파일로 저장한다.
	 * @param lastModified 저장된 시간을 리턴, 실패하면 -1
	 */
	public void writeCache(Hashtable serverparams, Vector itemInfoArrays, byte[] rdata, long[] lastModified, Hashtable sessionAttr) {
		// One timestamp serves as the header value, the caller's lastModified and the file's
		// modification time, so all three agree.
		long lastModified_ = System.currentTimeMillis();
		File tempFile = null;
		String cacheKey = buildCacheKey( serverparams );
		String hashedKey = hashToFileKey( cacheKey );
	    FileOutputStream fos = null;
		OZDataOutputStream dos = null;
		String realFileName = null;
		try {
			realFileName = getCacheFilePath( hashedKey ); // hashedKey 앞 네 자리로 만든 디렉토리에 저장할 파일 경로.
			tempFile = createTempCacheFile( hashedKey );
			// The path is recorded before writing, and the catch block removes it again if writing
			// fails.
			cacheFiles.put( hashedKey, realFileName );
			fos = new FileOutputStream( tempFile ); // temp 파일에 쓴다. FileNotFoundException
			dos = new OZDataOutputStream( new BufferedOutputStream( fos ));
			dos.writeInt( 20100801 ); // ver
			dos.writeString( cacheKey ); // cacheKey
			dos.writeLong( lastModified_ ); // lastModified

			// Each Vector element is an array of item infos; the arrays are flattened so every
			// item's ID and update time can be written under one count for readCache's staleness
			// check.
			Vector<IOZItemInfo[]> vector = itemInfoArrays;
			IOZItemInfo[] arrayi = null;
			int iteminfosize = 0;
			/**
			 * 리퍼지토리 아이템 개수 카운팅
			 */
			for ( int i = 0; i < vector.size(); i++ )
				iteminfosize = iteminfosize + vector.elementAt( i ).length;

			IOZItemInfo[] ozItemInfos = new IOZItemInfo[ iteminfosize ];
			int j = 0;
			for ( int ij = 0; ij < vector.size(); ij++ ) {
				arrayi = vector.elementAt( ij );
				for ( int ji = 0; ji < arrayi.length; ji++ ) {
					ozItemInfos[j] = arrayi[ji];
					j++;
				}
			}
			dos.writeInt( ozItemInfos.length );
			for ( int i = 0; i < ozItemInfos.length; i++ ) {
				dos.writeString( ozItemInfos[i].getItemID() );
				dos.writeLong( ozItemInfos[i].getUpdateTime() );
			}
			// The length prefix lets readCache size its buffer; the session count follows and is
			// written as 0 when there are no attributes, so the reader always finds a count.
			dos.writeInt( rdata.length );
			dos.write( rdata );
			if ( sessionAttr != null && sessionAttr.size() > 0 ) {
				// Session save
				dos.writeInt( sessionAttr.size() );
				String key2 = null;
				byte[] bytes = null;
				Enumeration ek = sessionAttr.keys();
				while( ek.hasMoreElements() ){
					// Keys must be Strings and values byte arrays, or the casts throw and the
					// catch block abandons the write.
					key2 = (String)ek.nextElement();
					bytes = (byte[]) sessionAttr.get( key2 );
					dos.writeString( key2 );
					dos.writeInt( bytes.length );
					dos.write( bytes );
				}
			} else
				dos.writeInt( 0 ); // session이 0인 경우도 카운팅.
			dos.flush();
			// Closing flushes the buffered stream into the temp file before it is renamed.
			dos.close();

			// This is set before the move, so the caller receives the write time even if the move
			// step throws; exceptions in that step are ignored.
			lastModified[0] = lastModified_; // return..

			// save
			try {
				File realFile = new File( realFileName );
				// Any existing entry is deleted first so that the renamed temp file can take its
				// place.
				if ( realFile.exists() )
				    realFile.delete();
				tempFile.renameTo( realFile );
			    // set last modified
				File writedFile = new java.io.File( realFileName );
				writedFile.setLastModified( lastModified_ );
			} catch (Exception e) {
			}

		} catch(Throwable e2) {
			logger.error( "ServerBind cache does not registered." + e2.getMessage(), e2 );
			if ( cacheFiles.containsKey( hashedKey ) )
				cacheFiles.remove( hashedKey );
			// -1 tells the caller that nothing was cached.
			lastModified[0] = -1; // cache write error
		} finally {
			if ( dos != null ) {
				try {
					dos.close();
				} catch (Exception e2) {
				}
			}
			if ( fos != null ) {
				try {
					fos.close();
				} catch (Exception e2) {
				}
			}
			if ( tempFile != null ) {
				try {
					// After a successful rename the temp path no longer exists; after a failure
					// this removes the partial file.
					tempFile.delete(); // 임시파일 삭제.
				} catch (Exception e3) {
				}
			}
		}
	}

	/**
	 * 등록된 캐쉬 파일 목록을 비운다.
	 */
	public void clear() {
		// Forgets the recorded paths only; the files stay on disk, but readCache cannot reach them
		// until writeCache records them again.
		cacheFiles.clear();
	}
}
