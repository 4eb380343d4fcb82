package oz.client.repository;

import com.ralreto.util.OZStreamUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import oz.OZException;
import oz.framework.cp.OZCPException;
import oz.framework.cp.client.OZFrameworkRepositoryAPI;
import oz.framework.cp.client.OZServletAPIImpl;
import oz.framework.cp.io.OZDataInputStream;
import oz.util.OZAttributeList;
import oz.util.file.DataArchive;
import oz.util.file.FilePathUtil;

public class RepositoryAgent {

	private int sourceType	;	// 1:from OZServer, 2:from Local, 3:from OZP
	private String server	;
	/**
	 * Used for TCP access only when no servlet is configured; it is 0 when the port attribute is
	 * absent.
	 */
	private int port		;
	/**
	 * When non-empty, servlet access wins over server and port in resolveFromSource,
	 * openRemoteStream and getBaseUrl.
	 */
	private String servlet	;
	private String ozpFilePath;
	private String user		;
	private String pass		;
	private String passEncrypted;
	private String localRootPath ;

	/**
	 * Every list passed to addAttributes is merged here; all settings and per-URL overrides are
	 * read from it.
	 */
	OZAttributeList attributes;
	
	/**
	 * Maps a URL string given to loadBytes to its CacheEntry; this class only puts entries and
	 * never removes them.
	 */
	Hashtable cache = null;
	
	public RepositoryAgent(){
		attributes = new OZAttributeList();
		cache = new Hashtable();
	}
	
	public void addAttributes(OZAttributeList attrs)
	{
		attributes.addAttributeList(attrs);
		// The settings are recomputed from the whole merged list on each call, not from attrs
		// alone.
		loadSettings();
	}

	private void loadSettings() {
		
		// sourceTypeOf maps a missing or unrecognised type to 2, the local source.
		sourceType = sourceTypeOf(attributes.get("repository_agent.type"));
		
		server			= attributes.get("repository_agent.ozserver.server");
		String tmpport	= attributes.get("repository_agent.ozserver.port");
		// A missing port becomes 0; a non-numeric one makes parseInt throw NumberFormatException.
		if(tmpport==null) tmpport = "0";
		port			= Integer.parseInt(tmpport);
		
		servlet			= attributes.get("repository_agent.ozserver.servlet");
		localRootPath	= attributes.get("repository_agent.local.root_path");
		ozpFilePath		= attributes.get("repository_agent.ozp.file_Path");
		user			= attributes.get("repository_agent.user");
		pass			= attributes.get("repository_agent.pass");
		passEncrypted	= attributes.get("repository_agent.pass_encrypted");
		
	}
	
	private String getFetchArg(String src)
	{
		String key = "repository_agent.item_fetch_src.args." + src;
		return attributes.get(key);
	}
	

	/**
	 * Resolves the location of a URL into the given RepositoryLocation object.
	 * 	If another URL is forced for it by configuration, that URL is resolved instead.
	 * 
	 * @param	url	String of url
	 * @param	loc	RepositoryLocation object(empty).Result location string will be assigned to this object.
	 * @return		source type code of the resolved URL
	 * @throws		OZCPException
	 */
	private int resolveSource(String url,RepositoryLocation loc) throws OZCPException
	{
		// parseUrl fills loc as a side effect and returns one of three things: -1 for a malformed
		// URL, 4 or 5 for a plain http or file URL, or a repository source type.
		int resType = parseUrl(url,loc);
		
		switch(resType){
			case -1:
				throw new OZCPException(12001001, 
					"Error: invalid OZURL '" + url + "'.\n" +
					"       OZURL must be one of following form.\n" +
					"\n" +
					"          ozp://category/itemname.xxx...\n" +
					"          file://c:\\my_folder\\myfile.xxx\n" +
					"          http://my_web_url\n" +
					"\n"
					);
			case	0:
			case	1: // FROM_OZSERVER
			case	2: // FROM_LOCAL
			case	3: // FROM_OZP
				// The forced URL is parsed into the same loc, so its fields overwrite those of the
				// first parse, and fields it leaves unset keep their earlier values. A forced URL
				// may only name a repository source; an http or file target is rejected.
				String forcedUrl = getFetchArg(url);
				if(forcedUrl==null || forcedUrl.length()==0) return resType;
				
				int forcedType = parseUrl(forcedUrl,loc);
				switch(forcedType){
					case	0:
					case	1: // FROM_OZSERVER
					case	2: // FROM_LOCAL
					case	3: // FROM_OZP
						return forcedType;
					default:
						throw new OZCPException(12001001, 
							"Error: invalid forced OZURL '" + forcedUrl + "'.\n" +
							"       OZURL must be one of following form.\n" +
							"\n" +
							"          ozp://category/itemname.xxx...\n" +
							"          file://c:\\my_folder\\myfile.xxx\n" +
							"          http://my_web_url\n" +
							"\n"
							);
				}
			// Plain http and file URLs are never redirected by an override and return their type
			// unchanged.
			case	4: // FROM_HTTP
			case	5: // FROM_FILE
			default:
		}
		
		return resType;
	}
	
	private int parseUrl(String url,RepositoryLocation loc) throws OZCPException
	{
		int	pos[] = new int[10];
		pos[0] = url.indexOf("://");
		int posCount=0;
		while (pos[posCount++] != -1)
			pos[posCount] = url.indexOf("://", pos[posCount-1]+3);
		// The loop stops one past the first -1 offset, so after this decrement posCount equals the
		// number of :// occurrences.
		posCount--;
		
		if(posCount == 0){
			return -1;
		}else if(posCount == 1 && !url.substring(0, 3).equalsIgnoreCase("ozp")){
			// Only the first four characters are compared, so https also gives 4 and any scheme
			// starting with file gives 5.
			if(url.length() > 4){
				String checkStr = url.substring(0, 4);
				if(checkStr.equalsIgnoreCase("http")){
					return 4;
				}
				if(checkStr.equalsIgnoreCase("file")){
					return 5;
				}
			}
			return -1;
		}else{			
			// Marks the end of the text after the last ://. When there is a directive, pos[1]
			// already holds the second ://, which ends the item path.
			pos[posCount] = url.length();
		}
		
		// Backslashes become forward slashes before the split. cat\sub\a.odi yields dirPath
		// /cat/sub and fileName a.odi, and a.odi alone yields dirPath /.
		String modifiedPath = replaceAll(url.substring(pos[0]+3, pos[1]), "\\", "/");
		if(modifiedPath.lastIndexOf("/") == -1){
			loc.dirPath = "/";
		}else{
			loc.dirPath = modifiedPath.substring(0, modifiedPath.lastIndexOf("/"));
			if(!loc.dirPath.startsWith("/")){
				loc.dirPath = "/" + loc.dirPath;				
			}
		}
		loc.fileName = modifiedPath.substring(modifiedPath.lastIndexOf("/") + 1, modifiedPath.length());
		
		if(posCount==1){
			// Without a directive the configured source decides; resolveFromSource throws for 0,
			// which is the value before addAttributes, and for 4 or 5.
			resolveFromSource(loc);
			return sourceType;
		}
		
		parseDirective(loc,url,pos);
		// parseDirective sets loc.sourceType as a name, which is mapped back to its code here.
		return sourceTypeOf(loc.sourceType);
	}

	/**
	 * Copies the configured source's settings into loc and builds resolvedPath with backslash
	 * separators. For local root C:/repo, dirPath /cat and fileName a.odi, C:/repo/cat\a.odi
	 * becomes C:\repo\cat\a.odi. With dirPath / the result is C:\repo\a.odi.
	 */
	private void resolveFromSource(RepositoryLocation loc) throws OZCPException {
		switch(sourceType){
			case	1:	//	FROM_OZSERVER = 1;
				loc.sourceType		= "FROM_OZSERVER";
				loc.user			= user;
				loc.pass			= pass;
				loc.localRootPath	= localRootPath;
				// Only one of servlet or server and port is set in loc; openStream uses TCP when
				// loc.servlet is null.
				if(servlet!=null && servlet.length()!=0){
					loc.servlet		= servlet;
				}else{
					loc.server		= server;
					loc.port		= String.valueOf(port);
				}
				// The server case also derives resolvedPath from the local root, in the same way
				// as FROM_LOCAL.
				String dPath = "";
				if(loc.dirPath.equals("/")){
					dPath = loc.localRootPath + loc.dirPath + loc.fileName;
				}else{
					dPath = loc.localRootPath + loc.dirPath + "\\" + loc.fileName;
				}
				loc.resolvedPath = replaceAll(dPath, "/", "\\");
				break;
			case	2:	//	FROM_LOCAL = 2;
				loc.sourceType	= "FROM_LOCAL";
				loc.localRootPath =	localRootPath;
				
				String tmpPath = ""; 
				if(loc.dirPath .equals("/")){
					tmpPath	= localRootPath + loc.dirPath + loc.fileName;
				}else{
					tmpPath	= localRootPath + loc.dirPath + "\\" + loc.fileName;
				}
				loc.resolvedPath	= replaceAll(tmpPath, "/", "\\");
				break;
			case	3:	//	FROM_OZP;
				loc.sourceType		= "FROM_OZP";
				loc.ozpFilePath		= ozpFilePath;
				String tmpOZPPath = "";
				if(loc.dirPath .equals("/")){
					tmpOZPPath = ozpFilePath + "_tmpfolder" + loc.dirPath + loc.fileName;
				}else{
					tmpOZPPath = ozpFilePath + "_tmpfolder" + loc.dirPath + "/" + loc.fileName;
				}
				tmpOZPPath = tmpOZPPath.substring(tmpOZPPath.indexOf("//")+2, tmpOZPPath.length());
				loc.resolvedPath	= replaceAll(tmpOZPPath, "/", "\\");
				break;
			default:
				// Reached for 0 before addAttributes, and for 4 or 5 when the configured type is
				// FROM_HTTP_DIRECT or FROM_FILE_DIRECT.
				throw new OZCPException(12001003,"Error: unknwon source type. '" + sourceType);
		}
	}
	
	private void parseDirective(RepositoryLocation loc,String url,int pos[]) throws OZCPException {
		
		// parse the source directive and its arguments
		String directive = url.substring(pos[1]+3,pos[2]);
		String sources = url.substring(pos[2]+3,url.length());

		if(directive.equalsIgnoreCase("ozptcp")){			
			
			// Expects user:pass@host:port. The user ends at the first colon, the password at the
			// first @ and the host at the last colon, so u:p@h:8000 gives u, p, h and 8000. A
			// missing : or @ makes substring throw StringIndexOutOfBoundsException.
			String userName = sources.substring(0, sources.indexOf(":"));
			String password = sources.substring(sources.indexOf(":")+1, (sources.indexOf(":")+1)+sources.indexOf("@")-userName.length()-1);
			String serverIP = sources.substring(sources.indexOf("@")+1, (sources.indexOf("@")+1)+sources.lastIndexOf(":")-sources.indexOf("@")-1);
			String portNumber = sources.substring(sources.lastIndexOf(":")+1, sources.length());
			
			loc.sourceType		= "FROM_OZSERVER";
			loc.user			= userName;
			loc.pass			= password;
			loc.server			= serverIP;
			loc.port			= portNumber;
			loc.localRootPath	= localRootPath;
				
			String dPath = "";
			if(loc.dirPath .equals("/")){
				dPath = loc.localRootPath + loc.dirPath + loc.fileName;
			}else{
				dPath = loc.localRootPath + loc.dirPath + "\\" + loc.fileName;
			}
			loc.resolvedPath = replaceAll(dPath, "/", "\\");
			
		}else if(directive.equalsIgnoreCase("ozphttp")){
			// Uses the same user:pass@ prefix as ozptcp; everything after the first @ becomes the
			// servlet address, and server and port stay unset.
			String userName = sources.substring(0, sources.indexOf(":"));
			String password = sources.substring(sources.indexOf(":")+1, (sources.indexOf(":")+1)+sources.indexOf("@")-userName.length()-1);
			String servletStr = sources.substring(sources.indexOf("@")+1, sources.length());
			
			loc.sourceType		= "FROM_OZSERVER";
			loc.user			= userName;
			loc.pass			= password;
			loc.servlet			= servletStr;
			loc.localRootPath	= localRootPath;
			
			String dPath = "";
			if(loc.dirPath .equals("/")){
				dPath = loc.localRootPath + loc.dirPath + loc.fileName;
			}else{
				dPath = loc.localRootPath + loc.dirPath + "\\" + loc.fileName;
			}
			loc.resolvedPath = replaceAll(dPath, "/", "\\");
			
		}else if(directive.equalsIgnoreCase("ozpfile")){
			
			loc.sourceType		= "FROM_OZP";
			loc.ozpFilePath		= sources;
			
			String tmpOZPPath = "";
			if(loc.dirPath .equals("/")){
				tmpOZPPath = loc.ozpFilePath + "_tmpfolder" + loc.dirPath + loc.fileName;	// ODI resource in OZP is located in the '_tmpfolder'
			}else{
				tmpOZPPath = loc.ozpFilePath + "_tmpfolder" + loc.dirPath + "/" + loc.fileName;
			}
			tmpOZPPath = tmpOZPPath.substring(tmpOZPPath.indexOf("//")+2, tmpOZPPath.length());
			loc.resolvedPath = replaceAll(tmpOZPPath, "/", "\\");
			
		}else if(directive.equalsIgnoreCase("ozplocal")){
            
			loc.sourceType		= "FROM_LOCAL";
			// The sources text becomes the local root, which openStream joins with getFullPath
			// instead of using resolvedPath.
			loc.localRootPath	= sources;
            
			String lPath = "";
			if(loc.dirPath .equals("/")){
				lPath = loc.localRootPath + loc.dirPath + loc.fileName;
			}else{
				lPath = loc.localRootPath + loc.dirPath + "\\" + loc.fileName;
			}
			loc.resolvedPath = replaceAll(lPath, "/", "\\");
			
		}else{
			// Any other directive is rejected; the directive names above are compared
			// case-insensitively.
			throw new OZCPException(12001003,
				"Error: unknown OZURL repository source directive. '" + url + "' -> '" + directive + "'");
		}
		
	}
	
	/**
	 * Maps the text after the last dot, case-insensitively, to an item type code, and treats a
	 * name without a dot as all extension. Several extensions share a code: jpg, tif, tiff, gif
	 * and png all give 30001. Any extension not listed gives 40000.
	 */
	public static synchronized int getTypeCode(String flName){
		
		String extStr = flName.substring(flName.lastIndexOf(".")+1, flName.length());
		
		if(extStr.equalsIgnoreCase("odi")){		// ODI
			return 10000;
		}else if(extStr.equalsIgnoreCase("ozr")){	// OZR
			return 20001;
		}else if(extStr.equalsIgnoreCase("oza")){	// OZA
			return 20000;
		}else if(extStr.equalsIgnoreCase("ozc")){	// OZC
			return 20002;
		}else if(extStr.equalsIgnoreCase("sdm")){	// SDM
			return 20002;
		}else if(extStr.equalsIgnoreCase("ozf")){	// OZF
			return 20003;
		}else if(extStr.equalsIgnoreCase("ozs")){	// OZS
			return 20004;
		}else if(extStr.equalsIgnoreCase("ozd")){	// OZD
			return 20004;
		}else if(extStr.equalsIgnoreCase("jpg")){	// image
			return 30001;
		}else if(extStr.equalsIgnoreCase("tiff")){
			return 30001;
		}else if(extStr.equalsIgnoreCase("tif")){
			return 30001;
		}else if(extStr.equalsIgnoreCase("gif")){
			return 30001;
		}else if(extStr.equalsIgnoreCase("png")){
			return 30001;
		}else if(extStr.equalsIgnoreCase("bmp")){	// bitmap
			return 30002;
		}else{
			return 40000;
		}
	}
	
	/**
	 * Connects by server and port when servlet is null or empty, otherwise through the servlet. It
	 * then requests the item by file name, type code and category, where callers pass the
	 * location's directory path as category.
	 */
	private InputStream openRemoteStream(String server,
			int port, String servlet, String user, String pass, String flName, int typeCode, String category, boolean isDirect) throws OZCPException {
		OZFrameworkRepositoryAPI remoteRepository = null;
		try{
			if(servlet == null || servlet.length() == 0){
				remoteRepository = new OZFrameworkRepositoryAPI(server, port, user, pass, true);
			}else{
				remoteRepository = new OZFrameworkRepositoryAPI(servlet, user, pass, true);
			}
			
			InputStream serverStream = null;
			if(isDirect){
				serverStream = remoteRepository.getDirectItem(flName, typeCode, category);
			}else{
				serverStream = remoteRepository.getDirectItem(flName, typeCode, category);
			}
			
			return serverStream;
					
		}catch(OZCPException e){
			throw e;
		}
	}
	

	/**
	 * Loads the resource data addressed by a URL.
	 * @param	url	String of url
	 * @param	fresh	true if cached data should be ignored.
	 * @return		resource data, or null if the URL is invalid
	 * @throws		OZCPException
	 */	
	public byte [] loadBytes(String url,boolean fresh) throws OZCPException
	{
		// Repository items are cached under the exact URL string given here. http and file URLs
		// are fetched anew on each call and never stored.
		RepositoryLocation loc = null;
		loc = new RepositoryLocation();
		int resolveResult;

		CacheEntry cached = getCached(url);
		// The cached array itself is returned, not a copy, so a caller that changes it changes the
		// cached data.
		if(fresh==false&&cached!=null) return cached.data;

		// Malformed URLs and unknown directives make resolveSource throw OZCPException.
		resolveResult = resolveSource(url,loc);
		switch(resolveResult){
			case -1:
				return null;
			case 4: //FROM_HTTP
				return fetchHttp(url);
				
			case 5: //FROM_FILE
				return readFile(getFile(url.substring(7, url.length())));
				
			default:
				CacheEntry entry = new CacheEntry();
				// fresh=true skips readLocation's own lookup. readLocation never writes the cache,
				// so the put below is what fills it.
				entry.data = readLocation(loc,true);
				cache.put(url, entry);
				return entry.data;
		}
	}

	/**
	 * Loads the resource data addressed by a URL, reading repository items through the servlet API.
	 * @param	url	String of url
	 * @param	fresh	true if cached data should be ignored.
	 * @return		resource data, or null if the URL is invalid
	 * @throws		OZCPException
	 */	
	public byte [] loadBytes(String url,boolean fresh,
		OZServletAPIImpl servletAPI, HttpServlet servlet, HttpServletRequest request) throws OZCPException
	{
		// Follows the same flow as the two-argument loadBytes, except repository items are read
		// through the servlet API and the given request.
		RepositoryLocation loc = null;
		loc = new RepositoryLocation();
		int resolveResult;
		
		CacheEntry cached = getCached(url);
		if(fresh==false&&cached!=null) return cached.data;

		resolveResult = resolveSource(url,loc);
		switch(resolveResult){
			case -1:
				return null;
			case 4: //FROM_HTTP
				return fetchHttp(url);
				
			case 5: //FROM_FILE
				return readFile(getFile(url.substring(7, url.length())));
				
			default:
				CacheEntry entry = new CacheEntry();
				// The result is stored under the same URL key, so a later two-argument loadBytes
				// call for that URL returns it too.
				entry.data = readLocationViaServlet(loc,true,servletAPI,servlet,request);
				cache.put(url, entry);
				return entry.data;
		}
	}
	
	
	
	
	/**
	 * read resource data from stream,
	 * the data to be read is requested by RepositoryLocation object.
	 * @param	loc	RepositoryLocation , the detailed resource location
	 * @param	fresh	true if cached data should be ignored.
	 * @return		byte [] ,resource data
	 * @throws		OZCPException
	 */	
	public byte [] readLocation(RepositoryLocation loc,boolean fresh) throws OZCPException
	{
		OZDataInputStream body=null;
		byte []bytes=null;

		// The lookup key is loc.toUrl(this), not the caller's URL, and it is computed even when
		// fresh is true.
		CacheEntry cached = getCached(loc.toUrl(this));
		if(fresh==false&&cached!=null) return cached.data;

		try{
			// openStream is called with isInstance false, so FROM_OZP archive reads are allowed.
			body = this.openStream(loc,false,false);

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte []buf = new byte[4096];
			int n;
			while((n = body.read(buf)) != -1) bos.write(buf, 0, n);
			bytes = bos.toByteArray();
			body.close();
			body=null;
	
			return bytes;
		}catch(IOException e){
			// I/O failures and OZException from openStream are both rewrapped as OZCPException
			// with the original message.
			throw new OZCPException(12001006,"Failed to read data from DataInputStream;"+e.getMessage());
		}catch(OZException e){
			throw new OZCPException(12001000,e.getMessage());
		}
	}

	/**
	 * read resource data through the servlet API,
	 * the data to be read is requested by RepositoryLocation object.
	 * @param	loc	RepositoryLocation , the detailed resource location
	 * @param	fresh	true if cached data should be ignored.
	 * @return		byte [] ,resource data
	 * @throws		OZCPException
	 */	
	private byte [] readLocationViaServlet(
			RepositoryLocation loc, boolean fresh, OZServletAPIImpl servletAPI, HttpServlet servlet, HttpServletRequest request) throws OZCPException
	{
		CacheEntry cached = getCached(loc.toUrl(this));
		if(fresh==false&&cached!=null) return cached.data;

		// Always passes type code 30001, the code getTypeCode gives for jpg, tif, gif and png,
		// whatever the file's extension, with the directory path as category.
		InputStream ins = servletAPI.getDirectItem(loc.fileName, 30001, loc.dirPath, servlet, request);
		
   	    return OZStreamUtil.getBytes(ins);
	}
	
	/**
	 * open inputstream to read resource data,
	 * the data to be read is requested by RepositoryLocation object.
	 *
	 * @param	loc			RepositoryLocation , the detailed resource location
	 * @param	isInstance	true if open as odi instance , false if the usage is not odi object. 
	 * @param	isOZPDirect not used
	 * @return				OZDataInputStream
	 * @throws				OZException
	 * @throws				OZCPException
	 */	
	public OZDataInputStream openStream(RepositoryLocation loc, boolean isInstance, boolean isOZPDirect) throws OZException, OZCPException, IOException
	{
		DataInputStream dis = null;
		InputStream ins = null;
		// The type code comes from the file extension and is only used in server requests.
		int typeCode = getTypeCode(loc.fileName);
		
		// A location that names its own source type, as set by parseDirective or
		// resolveFromSource, is opened with its own fields. Only a location without one uses the
		// agent's configured settings below.
		if(loc.sourceType != null && loc.sourceType.length() != 0){
			String srcType = loc.sourceType;
			if(srcType.equals("FROM_OZSERVER")){ // 1
				// A null servlet means a TCP location, so its port string must parse as an integer
				// or parseInt throws NumberFormatException.
				if(loc.servlet == null){
					ins = openRemoteStream(loc.server, Integer.parseInt(loc.port), "", loc.user, loc.pass, loc.fileName, typeCode, loc.dirPath, isInstance);
					return new OZDataInputStream(ins);
				}else{	// Do not need IP & Port
					ins = openRemoteStream("", 0, loc.servlet, loc.user, loc.pass, loc.fileName, typeCode, loc.dirPath, isInstance);
					return new OZDataInputStream(ins);
				}
			}else if(srcType.equals("FROM_OZP")){ // 3
				
				// Archive reads reject isInstance, while local reads ignore it.
				if(isInstance){
					throw new OZCPException(12001002, "Error: fetch local odi instance stream is not supported.");
				}
				
				String tmpPath = loc.ozpFilePath;				
				DataArchive oza = new DataArchive();
				// Loads the whole archive and reads the entry fully into memory before wrapping
				// the bytes in a stream.
				oza.load(tmpPath);
				byte[] bbb = null;
				bbb = oza.readEntry(loc.dirPath,loc.fileName);
				ByteArrayInputStream bis = new ByteArrayInputStream(bbb);
				dis = new DataInputStream(bis);
				return new OZDataInputStream(dis);
			}else if(srcType.equals("FROM_LOCAL")){ // 2
				String forOZStream = "";
				// Joins the root with getFullPath. Root C:/repo with /cat and a.odi gives
				// C:/repo//cat/a.odi, whose separators then become backslashes before openFile
				// normalizes the path.
				if(loc.localRootPath != null && loc.localRootPath.length() != 0){
					forOZStream = loc.localRootPath + "/" + loc.getFullPath();
				}else{
					forOZStream = loc.getFullPath();
				}
				dis = openFile(replaceAll(forOZStream,"/","\\"));
				return new OZDataInputStream(dis);
			}else{
				throw new OZCPException(12001003,"Error: unknwon source type: '" + srcType + "'");
			}
		}
		
		// Reached only when loc.sourceType is null or empty; the agent's configured source then
		// decides.
		switch(sourceType){
			case	1:	// FROM_OZSERVER
					try{
						ins = openRemoteStream(server, port, servlet, user, pass, loc.fileName, typeCode, loc.dirPath, isInstance);
					}catch (OZCPException e){
						throw e;
					}
					return new OZDataInputStream(ins);
			case	2:	// FROM_LOCAL
				// fix directory path (cut last slash)
				String dirPath = loc.dirPath;
				// Trims one trailing slash or backslash so the join with / does not double it;
				// /cat/ becomes /cat.
				if(dirPath.length() > 0){
					String lastChar = replaceAll(dirPath.substring(dirPath.length() - 1, dirPath.length()),"\\","/");
					if(lastChar.equals("/")){
						dirPath = dirPath.substring(0, dirPath.length() - 1);
					}
				}
				dis = openFile(replaceAll(localRootPath +dirPath+ "/" + loc.fileName,"/","\\"));
				return new OZDataInputStream(dis);
			case	3:	// FROM_OZP
				
				if(ozpFilePath == null) return new OZDataInputStream(ins);;
				
				DataArchive dataArchive = new DataArchive();
				dataArchive.load(ozpFilePath);
				byte[] bbb = null;
				bbb = dataArchive.readEntry(loc.dirPath,loc.fileName);
				ByteArrayInputStream bis = new ByteArrayInputStream(bbb);
				dis = new DataInputStream(bis);
				return new OZDataInputStream(dis);
			default:
				throw new OZCPException(12001003,"Error: unknwon source type. '" + sourceType);
		}
	}

	// ---------------------------------------------------------------------------------------------
	public String getBaseUrl() {
		
		String tmpUrl = "";
		
		switch(sourceType){
			case	1:
				if(servlet != null && servlet.length() != 0){
					tmpUrl = "://ozphttp://" + user + ":" + pass + "@" + servlet;
				}else{
					tmpUrl = "://ozptcp://" + user + ":" + pass + "@" + server + ":" + String.valueOf(port);
				} 
				break;
			case	2:
				tmpUrl = "://ozplocal://" + localRootPath;
				break;
			case	3:
				tmpUrl = "://ozpfile://file://" + ozpFilePath;
				break;
			default:;
		}
		
		return tmpUrl; 
	}
	
	/**
	 * Null and unknown names fall back to 2, so every result lies between 1 and 5.
	 */
	static public int sourceTypeOf(String typeStr)
	{
		int t=0;
		if(		typeStr == null) t=2;
		else if(typeStr.equals("FROM_OZSERVER")) t=1;
		else if(typeStr.equals("FROM_LOCAL"   )) t=2;
		else if(typeStr.equals("FROM_OZP"     )) t=3;
		else if(typeStr.equals("FROM_HTTP_DIRECT"     )) t=4;
		else if(typeStr.equals("FROM_FILE_DIRECT"     )) t=5;
		else t=2;
		
		return t;
	}
	
	/**
	 * Returns the File only if it exists, otherwise it throws 12001004. A NullPointerException
	 * from a null path is reported as an empty path string.
	 */
	public File getFile(String path) throws OZCPException
	{
		try{
			File f = new File(path);
	
			if(f.exists()) return f;
			throw new OZCPException(12001004,"Error: File could not be opened; "+path);
		}catch(NullPointerException e){
			throw new OZCPException(12001004,"Error: File path string is empty; " +e.getMessage());
		}
	}
	
	/**
	 * Sizes the buffer from file.length() cast to int, and rewraps every exception, not just I/O
	 * ones, with code 12001000.
	 */
	public byte[] readFile(File file) throws OZCPException
	{
		try{
	        FileInputStream fileIn = new FileInputStream(file);

	        int length = (int)file.length();
	        byte[] buff = new byte[length];

	        fileIn.read(buff, 0, length);
	        fileIn.close();
        
        	return buff;
		}catch(IOException e1){
			throw new OZCPException(12001000,e1.getMessage());
		}catch(Exception e2){
			throw new OZCPException(12001000,e2.getMessage());
		}
	}
	
	/**
	 * Non-empty paths go through FilePathUtil.normalizePath first, and the file is opened by
	 * absolute path. A missing file becomes OZCPException 12001004, and the caller must close the
	 * returned stream.
	 */
	public DataInputStream openFile(String path) throws OZCPException
	{
		try{
			// normalize path
			if(path != null && path.length() != 0){
				path = FilePathUtil.normalizePath(path);
			}
			
			FileInputStream fstr = new FileInputStream(new File(path).getAbsolutePath());
			DataInputStream dis = new DataInputStream(fstr);
			return dis;
			
	    }catch(FileNotFoundException e1){
	    	throw new OZCPException(12001004,"Can't find file; "+e1.getMessage());
	    }
	}

	/**
	 * With a Content-Length header, readFully reads exactly that many bytes and throws
	 * EOFException, reported as 12001006, if the body is shorter. When the length is unknown (-1),
	 * it reads to end of stream in 4096-byte chunks.
	 */
	public byte[] fetchHttp(String url) throws OZCPException
	{
		URL document = null; URLConnection connection = null;
        byte[] b = null;
        DataInputStream dis = null;

        try{
			document = new URL(url);
			connection = document.openConnection();
		}catch(MalformedURLException e1){
			throw new OZCPException(12001000,"Malformed URL Exception :  " + url+";"+e1.getMessage());
		}catch(IOException e2){
			throw new OZCPException(12001005,"Fail to open Connection :  " + url+";"+e2.getMessage());
		}
        
        int cl = connection.getContentLength();
        
        // A negative size would make the allocation throw, so it is clamped to 0 until the
        // unknown-length branch replaces b.
        b = new byte[cl < 0 ? 0 : cl];

		try{
			dis = new DataInputStream(connection.getInputStream());
			if(cl < 0){
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte []buf = new byte[4096];
				int n;
				while((n = dis.read(buf)) != -1) bos.write(buf, 0, n);
				b = bos.toByteArray();
			}else{
				dis.readFully(b);
			}
			dis.close();
		}catch(IOException e){
			throw new OZCPException(12001006,"Fail to read data from " + url+" InputStream ;"+e.getMessage());
		}

		return b;
	}
	
	/**
	 * Returns the entry stored under the exact URL string, or null when absent; no expiry or
	 * freshness check is made.
	 */
	public CacheEntry getCached(String url)
	{
		CacheEntry cached = (CacheEntry)cache.get(url);
		if(cached!=null) return cached;
		return null;
	}
	
	/**
	 * Replaces each literal match of src_str, scanning left to right and resuming after each
	 * match. Replacing / with \ in a/b/c gives a\b\c. Unlike String.replaceAll, backslashes in the
	 * arguments have no special meaning, and an empty src returns an empty string.
	 */
	public String replaceAll(String src, String src_str, String tar_str){
		String ttt = new String(src);
		StringBuffer sss = new StringBuffer();
		int pos=0;
		while(ttt.length() != 0){
			pos = ttt.indexOf(src_str);
			if(pos==-1){
				sss.append(ttt);
				break;
			}
			pos = pos+src_str.length();
			sss.append(ttt.substring(0,ttt.indexOf(src_str)));
			sss.append(tar_str);
			ttt = ttt.substring(pos);
		}
		ttt = new String(sss);
		return ttt;
	}
}
