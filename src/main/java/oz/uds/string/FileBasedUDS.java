/*
 * Loads a delimited text file named by the processed command and parses it into an ArrResultSet.
 * The file name is appended to the root from getFileRoot, checked to stay under that root, read
 * whole and handed to the shared parser.
 */
package oz.uds.string;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.ResultSet;

import oz.uds.OZUserDataStoreException;
import oz.uds.rs.ArrResultSet;

public abstract class FileBasedUDS extends DefaultLongDataStore{

	
	public ResultSet getResultSet(String sql) throws OZUserDataStoreException{
		if (log)
			log("############### getResultSet ##################");

		
		return (ArrResultSet)this.getRawData(sql);
	}
	public Object getRawData(String sql) throws OZUserDataStoreException{
		String fileName = this.processCommand(sql);
		String root = this.getFileRoot();
		// This is plain concatenation, so a non-empty root needs its own trailing separator: root
		// "/data/" and name "a.txt" give "/data/a.txt".
		String fullPath = root + fileName;
		if (!isInsideRoot(root, fullPath)) {
			throw new OZUserDataStoreException("[UDS]FileNotFound : " + fileName);
		}
		String str = this.getData(fullPath);
		return getRawData_FromString(str);
	}
	
	/**
	 * With an empty root no check is made. Canonical paths resolve "..", so "/data/../etc/x"
	 * becomes "/etc/x" and fails the prefix test. The separator is appended for a directory root
	 * so that "/data" does not also accept "/data2/x".
	 */
	private boolean isInsideRoot(String root, String path) throws OZUserDataStoreException {
		if (root == null || root.trim().length() == 0) return true;
		try {
			String base = new File(root.trim()).getCanonicalPath();
			String target = new File(path.trim()).getCanonicalPath();
			if (root.endsWith("/") || root.endsWith("\\") || root.endsWith(File.separator)
					|| new File(root.trim()).isDirectory()) {
				if (!base.endsWith(File.separator)) base += File.separator;
			}
			return target.equals(base) || target.startsWith(base);
		} catch (IOException e) {
			throw new OZUserDataStoreException("[UDS]FileNotFound : " + e.getMessage());
		}
	}
	protected String getFileRoot(){ return ""; };

	
	protected String getData(String filePath) throws OZUserDataStoreException{
		
		InputStream fin = null;
		
		try{
			filePath = filePath.trim();
			
			if (log){
				log("========스트림 받기 시작=======");
				log("FileName : " + filePath );
			}
				
			// The stream is read to the end inside this try, so the file is closed in finally only
			// after its data is in memory.
			fin = new FileInputStream(filePath);
				
			if(isUseReader()){
				return getData(new BufferedReader(new InputStreamReader(fin, this.getEncoding())));
			}
			else{
				return getData(new BufferedInputStream(fin));
			}
		}catch (IOException e){
			e.printStackTrace(ps);
			throw new OZUserDataStoreException("[UDS]FileNotFound : " + e.getMessage());
		} finally{
			if (fin != null) 
				try{ fin.close(); fin= null; } catch(IOException ee){fin= null;}
		}
	}
	
	
}
