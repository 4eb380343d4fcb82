/*
 * Echoes its command back as data: a parameter string of comma-separated key=value pairs becomes a
 * single-row result set. The keys become the columns and the values become that row.
 */
package oz.uds.basic;

import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.StringTokenizer;

import oz.uds.OZUserDataStore;
import oz.uds.OZUserDataStoreException;

public class Mirror implements OZUserDataStore {
	
	public void init() throws OZUserDataStoreException {}

	public ResultSet getResultSet(String param) throws OZUserDataStoreException {
		
		try{
			
			Properties props = parseParam(param);
			
			String[] meta = new String[props.size()];
			String[] data = new String[props.size()];
			
			int i = 0;
			// i is bumped when the name is stored, so i - 1 is the slot just filled. Column order
			// follows propertyNames, not the order of the input.
			for(Enumeration e = props.propertyNames();e.hasMoreElements();){
				meta[i++] = (String)e.nextElement();
				data[i - 1] = props.getProperty(meta[i - 1]);
			}
			
			return new MirrorResultSet(meta,data);
		}
		catch(Exception e){
			// Any failure, including a null param rejected by the tokenizer, is rethrown with its
			// message only.
			throw new OZUserDataStoreException(e.getMessage());
		}
	}

	public void freeResultSet(ResultSet rs){}

	public void close(){}
	
	//	EmployeeNumber=125
	private Properties parseParam(String param){
		
		// StringTokenizer skips empty tokens, so ",,a=1," yields one pair. "a" gives key a with
		// value "", and "a=b=c" keeps b and drops c.
		StringTokenizer mainToken = new StringTokenizer(param,",");
		
		Properties properties = new Properties();
		
		while(mainToken.hasMoreTokens()){
			
			StringTokenizer subToken = new StringTokenizer(mainToken.nextToken(),"=");
			
			String key = null,
			value = null;
			
			if(subToken.hasMoreTokens())
				key = subToken.nextToken();
			
			if(subToken.hasMoreTokens())
				value = subToken.nextToken();
			else
				value = "";
			
			// value is never null at this point, so only a missing key skips the pair.
			if(key != null && value != null)
				properties.setProperty(key,value);
		}
		
		return properties;
	}
}
