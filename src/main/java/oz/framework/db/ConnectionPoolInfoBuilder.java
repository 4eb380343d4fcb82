package oz.framework.db;

import com.ralreto.log4oz.OZLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import oz.framework.log.OZLogManager;
import oz.server.SortProperties;
import oz.version.OZSERVERFRAMEWORKVER;

public class ConnectionPoolInfoBuilder {

	/**
	 * 풀 지정을 위한 ConnectionPool정보를 가져온다.
	 * 
	 * @param vendorName		Oracle, MySQL과 같은 벤더명이다.
	 * @param alias			풀 별칭
	 * @param pool			설정데이터들, 형식은 {alias.자원명:벨류} 형태로 들어있다.
	 * @param vendor        벤더정보
	 * @return			풀 지정을 위한 ConnectionPool정보를 가져온다.
	 */
	public static ConnectionPoolInfo createConnectionPoolInfo(String vendorName, String alias, SortProperties pool, Vendor vendor) throws IllegalArgumentException {		
		OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".server.ConnectionPool-"+alias);

		ConnectionPoolInfo info = new ConnectionPoolInfo();

		info.setVendor(vendorName);
		info.setAlias(alias);

		info.setDoConnectionCheck(getConfigValue(alias, pool, "doConnectionCheck", "false").equalsIgnoreCase("true"));
		info.setAutoCommit(getConfigValue(alias, pool, "doAutoCommit", ""));
		info.setTestQueryString(getConfigValue(alias, pool, "testQueryString", ""));
		info.setInitSqls(getConfigValue(alias, pool, "initSqls", ""));
		info.setCloseSqls(getConfigValue(alias, pool, "closeSqls", ""));
		info.setSessionQuery(getConfigValue(alias, pool, "sessionQuery", ""));
		info.setEncodeCharSet(getConfigValue(alias, pool, "encodecharset", ""));
		info.setDecodeCharSet(getConfigValue(alias, pool, "decodecharset", ""));
		
		String trc = getConfigValue(alias, pool, "fetchrow", "0");
		// fetchrow가 지정되지 않으면 fetchsize 값을 사용한다.
		if("0".equals(trc)){
			trc = getConfigValue(alias, pool, "fetchsize", "0");
		}
		try {
			info.setFetchRow(Integer.valueOf(trc));
		} catch (NumberFormatException nfex) {
			logger.error("Invalid fetch row '"+trc+"'");
			// exception 발생한 경우 기본값 설정함.
			info.setFetchRow(5); 
		}

		String maxcons = getConfigValue(alias, pool, "maxconns", "5");
		try {
			info.setMaxConns(Integer.valueOf(maxcons));
		} catch (NumberFormatException nfex) {
			logger.error("Invalid maxconns value '"+maxcons+"'");
			// exception 발생한 경우 기본값 설정함.
			info.setMaxConns(5); 
		}

		String initconns = getConfigValue(alias, pool, "initconns", "0");
		try {
			info.setInitConns(Integer.valueOf(initconns));
		} catch (NumberFormatException nfex) {
			logger.error("Invalid initconns value '"+initconns+"'");
			// exception 발생한 경우 기본값 설정함.
			info.setInitConns(0); 
		}

		String logintimeout = getConfigValue(alias, pool, "timeout", "5");
		try {
			info.setTimeout(Integer.valueOf(logintimeout));
		} catch (NumberFormatException nfex) {
			logger.error("Invalid logintimeout value '"+logintimeout+"'");
			// exception 발생한 경우 기본값 설정함.
			info.setTimeout(5); 
		}
		
		String doConnectionCheckMinTime = getConfigValue(alias, pool, "doConnectionCheckMinTime", "0");
		try {
			info.setDoConnectionCheckMinTime(Integer.valueOf(doConnectionCheckMinTime));
		} catch (NumberFormatException nfex) {
			logger.error("Invalid doConnectionCheckMinTime value '"+doConnectionCheckMinTime+"'");
			// exception 발생한 경우 기본값 설정함.
			info.setDoConnectionCheckMinTime(0);
		}

		String doConnectionCheckMaxTime = getConfigValue(alias, pool, "doConnectionCheckMaxTime", "0");
		try {
			info.setDoConnectionCheckMaxTime(Integer.valueOf(doConnectionCheckMaxTime));
		} catch (NumberFormatException nfex) {
			logger.error("Invalid doConnectionCheckMaxTime value '"+doConnectionCheckMaxTime+"'");
			// exception 발생한 경우 기본값 설정함.
			info.setDoConnectionCheckMaxTime(0);
		}
		
		String querytimeout = getConfigValue(alias, pool, "querytimeout", "0");
		try {
			info.setQueryTimeout(Integer.valueOf(querytimeout));
		} catch (NumberFormatException nfex) {
			logger.error("Invalid querytimeout '"+querytimeout+"'");
			// exception 발생한 경우 기본값 설정함.
			info.setQueryTimeout(0); 
		}
		
		info.setIgnoreQueryError(getConfigValue(alias, pool, "ignoreQueryError", "false").equalsIgnoreCase("true"));

		// user, password는 빈 문자열을 기본값으로 둔다.
		HashMap items = new HashMap();
		items.put("user", "");
		items.put("password", "");
		
		// 벤더 item 값을 설정에서 가져온다. 없으면 빈 문자열.
		String key = null;
		for(Iterator it = vendor.getItems().keySet().iterator(); it.hasNext();){
			key = (String) it.next();
			// Every vendor item key gets an entry, empty if unset, so its placeholder in the URL
			// or driver format is always replaced.
			items.put(key, getConfigValue(alias, pool, key, ""));
		}
		
		try {
			String properties = getConfigValue(alias, pool, "props", "");
			// Key=value pairs from props override vendor items with the same key; user and
			// password below override props when non-empty.
			parseKeyValues(properties, items);

			String user = getConfigValue(alias, pool, "user", "");
			String password = getConfigValue(alias, pool, "password", "");
			
			if(user!=null && user.length()>0){
				items.put("user", user);
			}
			if(password!=null && password.length()>0){
				items.put("password", password);
			}
			
		} catch (Exception e) {
			// 오류는 무시하고 지금까지의 값으로 진행한다.
		}

		info.setItems(items);
		// Properties are built after all overrides so they match the values used in the URL.
		info.setProperties(VendorUtil.makeProperties(vendor.getItems(), items));

		String driver = vendor.getDriverFormat();
		String url = vendor.getURLFormat();
		String keyFormat = vendor.getKeyFormat();
		
		info.setDriver(VendorUtil.replaceKey(driver, items));
		info.setURL(VendorUtil.replaceKey(url, items));
		info.setKey(VendorUtil.replaceKey(keyFormat, items));
		
		logger.info("Loading properties is done.");
		
		return info;
	}

	/**
	 * 문자열에서 key=value pair를 분리해 HashMap에 넣는다.
	 * 
	 * @param values	문자열 ; 구분자를 가진다.
	 * @param dest 	분리한 객체를 HashMap에 넣는다. 
	 */
	private static void parseKeyValues(String values, Map dest) {
		if (values == null || values.length() == 0)
			return;

		// Empty tokens are skipped by StringTokenizer; tokens without "=" are ignored, and only
		// the first "=" splits, so values may contain "=".
		StringTokenizer st = new StringTokenizer(values, ";");

		int pos = 0;
		String token;
		String key;
		String value;

		while (st.hasMoreElements()) {
			token = (String) st.nextElement();
			pos = token.indexOf("=");
			if (pos == -1) {
				continue;
			}
			key = token.substring(0, pos);
			value = token.substring(pos + 1);

			dest.put(key, value);
		}
	}

	/**
	 * 풀 설정정보에서 값을 가져온다.<br>
	 * 값이 없고 key_encrypted 값이 있으면 복호화한 값을 반환한다.<br>
	 * 필요시 trim을 시켜 반환한다.<br>
	 * 
	 * @param alias	풀별칭
	 * @param pool	풀설정정보
	 * @param key 	가져오고자하는 property의 Key
	 * @param defaultValue key에 해당하는 값을 못가져올경우 기본값
	 * 
	 * @return	key에 대한  value
	 */
	public static String getConfigValue(String alias, SortProperties pool, String key, String defaultValue) {
		OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".server.ConnectionPool-"+alias);
		String value = pool.get(alias + "." + key);

		// A plain value takes precedence over the _encrypted one.
		if (value == null) {
			value = pool.get(alias + "." + key + "_encrypted");
			if(value != null){
				// An encrypted value is accepted only if its first decoded field equals the alias,
				// so it cannot be copied to another pool; otherwise the default is used.
				String info[] = Auth.denc(value);
				
				if(info[0]!=null && info[0].equals(alias)){
					return info[1].trim();
				}
				else{
					logger.error("encryped property '" + alias + "." + key+"' has illigal value!");
					return (defaultValue != null) ? defaultValue.trim() : "";
				}
			}
			else{
				return (defaultValue != null) ? defaultValue.trim() : "";
			}
		}
		return value.trim();
	}
}
