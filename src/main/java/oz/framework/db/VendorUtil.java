/*
 * Reads vendor definitions from dbconfig.xml into Vendor objects and supplies the string and
 * property helpers that turn a vendor plus pool settings into connection values. loadXML opens the
 * file through openConfigStream, which skips a leading byte order mark. It then walks each vendor
 * element with getChildElement and returns the vendors keyed by upper-cased name.
 * createConnectionPoolInfo uses makeProperties to split user items into JDBC properties and
 * replaceKey to fill the {key} placeholders in the driver, URL and key formats. The logger is an
 * instance field, so only the instance methods loadXML and openConfigStream log.
 */
package oz.framework.db;

import com.ralreto.log4oz.OZLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

import oz.dm.OZBindException;
import oz.framework.log.OZLogManager;
import oz.server.ResourceManagerException;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.xml.ParserFactory;

public class VendorUtil {
	private OZLog logger=
		OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".OZDBConfigManager");

	/**
	 * 주어진 문자열(source)에서 치환문자열을 일괄치환한다.<br>
	 * 예를 들어 source가 "hello {name}"일 때 {name}부분은 치환문자열이다.
	 * 
	 * @param source	문자열
	 * @param replacements	치환문자열을 제공하며
	 * {name:first, age:10} 상태의 HashMap 형태를 가진다.
	 * 
	 * @return	치환문자열로 치환한다.
	 */
	public static String replaceKey(String source, HashMap replacements) {
		String replaceText = source;

		String key = null;

		int arrow = -1;
		for (Iterator it = replacements.keySet().iterator(); it.hasNext();) {
			key = (String) it.next();

			do {
				arrow = indexOfPlaceholder(replaceText, key, 0);
				if (arrow > -1) {
					// The cut skips key.length()+2 characters, the key plus its two braces:
					// "{host}" found at index 9 resumes the text at index 15. A null map value is
					// concatenated as the text "null".
					replaceText =
						replaceText.substring(0, arrow)
							+ (String) replacements.get(key)
							+ replaceText.substring(arrow + key.length() + 2);
				}
			} while (arrow > -1);
		}

		return replaceText;
	}
	
	/**
	 * 사용자가 dbconfig.xml에 지정한 속성셋팅값을 properties 객체에 셋팅하여 반환한다.
	 * 
	 * @param vendorItems 벤더에 지정된 Item들 
	 * @param useritems 사용자가 지정한 Item들
	 * 
	 * @return	vendorItems중 속성지정을 사용하는것으로 지정되어 있거나 속성지정을 자동으로
	 * 지원하지 않는 필드를 useritems에서 찾아서 값을 추출함.
	 */
	public static Properties makeProperties(HashMap vendorItems, HashMap useritems) {
		Properties props = new Properties();
		List useProperties = new ArrayList();
		
		Iterator iterator = vendorItems.values().iterator();
		VendorItem item = null;
		String key = null;
		
		// Items flagged useProperty become properties with the user's value. Every vendor item
		// key, flagged or not, is remembered so the second loop leaves it out.
		while(iterator.hasNext()){
			item = (VendorItem)iterator.next();
			if(item.useProperty){
				// Properties is a Hashtable and throws NullPointerException on a null value, so
				// each flagged key needs a non-null entry in useritems.
				props.setProperty(item.key, (String)useritems.get(item.key));
			}
			useProperties.add(item.key);
		}
		
		// User items with no vendor item of the same key, for instance entries parsed from the
		// props setting, pass through unchanged as properties.
		for(Iterator it = useritems.keySet().iterator(); it.hasNext();){
			key = (String) it.next();
			if(useProperties.contains(key)==false){
				props.put(key, (String) useritems.get(key));
			}
		}
		
		return props;
	}
	
	/**
	 * {key} 형태의 문자열 위치를 찾는다.
	 * 
	 * @param line		문자열 
	 * @param key 		위치를 찾고자 하는 Key
	 * @param fromIndex 찾기를 시작할 인덱스 
	 * 
	 * @return	찾고자 하는 문자열 {key}의 위치 인덱스단위.
	 */
	private static int indexOfPlaceholder(String line, String key, int fromIndex) {
		// The braces are part of the match, so a bare key in the text is never replaced.
		return line.indexOf("{" + key + "}", fromIndex);
	}

	/**
	 * dbconfig.xml파일을 로딩하여 HashMap 객체로 설정 데이터를 반환한다.
	 * 
	 * @param configFile	설정정보를 가진 dbconfig.xml의 경로
	 * 
	 * @return	HashMap객체로 설정 데이터를 반환한다.
	 * @exception	ResourceManagerException	설정값 로딩 실패시 발생.
	 */
	public HashMap loadXML(String configFile) throws ResourceManagerException {
		HashMap vendorTable = new HashMap();
		InputStream ins = null;
		try {
			logger.info("Loading dbconfig.xml");

			File file = new File(configFile);
			if (!file.exists()) {
				String msg = "dbconfig.xml is not found.";
				logger.error(msg);
				throw new ResourceManagerException(10201000, null, msg);
			}

			DocumentBuilder parser = ParserFactory.getDOM10Parser();
			
			// The stream is opened only after the existence check, and the finally block closes it
			// once parsing is done, whatever the outcome.
			ins = openConfigStream(file);

			Document doc = parser.parse(ins);

			// find driver root
			Element driver = (Element) doc.getChildNodes().item(0);
			// The document's first child node is taken as the root. If it is not an element, for
			// example a leading comment, the cast fails and the load is reported as a format
			// error.
			NodeList vendors = driver.getChildNodes();

			int size = vendors.getLength();

			NodeList vendorInfos = null;
			Element vendorInfo = null;
			Element element = null;
			Element infoNode = null;

			Vendor vendor = null;
			for (int i = 0; i < size; i++) {
				// Whitespace text and comments between vendor elements are skipped.
				if (vendors.item(i) instanceof Element) {
					vendor = new Vendor();

					vendorInfo = (Element) vendors.item(i);

					String vendorName = vendorInfo.getAttribute("NAME").toUpperCase();

					// getAttribute gives an empty string for a missing NAME, so such a vendor is
					// skipped with a warning.
					if (vendorName == null || "".equals(vendorName)) {
						logger.warn("VendorName is null");
						continue;
					}
					vendor.setName(vendorName);

					element = VendorUtil.getChildElement(vendorInfo, "DRIVER");

					// DRIVER is required: its attribute is read without a null check, so a vendor
					// lacking it fails the whole load as a format error. SUPPORTFUNCTION is true
					// only for the text true, in any case.
					String supportFunction = element.getAttribute("SUPPORTFUNCTION");
					vendor.setSupportFunction("true".equalsIgnoreCase(supportFunction));

					infoNode = VendorUtil.getChildElement(element, "JAVA");
					// A missing JAVA element under DRIVER or URL drops just this vendor. An empty
					// JAVA element gives item(0) of null and so an empty format.
					if (infoNode == null) {
						logger.warn("[" + vendorName + "] DRIVER is null.");
						continue;
					}
					Text drvstr = (infoNode.getChildNodes() != null) ? (Text) infoNode.getChildNodes().item(0) : null;
					vendor.setDriverFormat((drvstr == null ? "" : drvstr.getData()));

					element = VendorUtil.getChildElement(vendorInfo, "URL");
					infoNode = VendorUtil.getChildElement(element, "JAVA");
					if (infoNode == null) {
						logger.warn("[" + vendorName + "] URL is null.");
						continue;
					}
					Text urlstr = (infoNode.getChildNodes() != null) ? (Text) infoNode.getChildNodes().item(0) : null;
					vendor.setURLFormat((urlstr == null ? "" : urlstr.getData()));
					
					element = VendorUtil.getChildElement(vendorInfo, "HANDLER");
					infoNode = VendorUtil.getChildElement(element, "JAVA");
					// HANDLER and PARAMETER_FLAG are optional. Without their JAVA element the
					// setter is not called at all, so the defaults below apply only to an empty
					// JAVA element.
					if (infoNode != null) {
						Text handlerClass = (infoNode.getChildNodes() != null) ? (Text) infoNode.getChildNodes().item(0) : null;
						//핸들러클래스가 셋팅되어 있지 않으면 제네릭 핸들러클래스를 기본처리핸들러로 지정한다.
						vendor.setHandlerClass((handlerClass == null ? "com.ralreto.db.OZGeneralHandler" : handlerClass.getData()));
					}
					
					element = VendorUtil.getChildElement(vendorInfo, "PARAMETER_FLAG");
					infoNode = VendorUtil.getChildElement(element, "JAVA");
					if (infoNode != null) {
						Text paramflag = (infoNode.getChildNodes() != null) ? (Text) infoNode.getChildNodes().item(0) : null;
						//파라메터 플래그가 셋팅되어 있지 않으면 물음표로 기본 설정한다.
						vendor.setParamFlag((paramflag == null ? "?" : paramflag.getData()));
					}
					
					// The key format starts with the upper-cased name and {user}, then gains one
					// ^{key} per ITEM in document order. Vendor MYDB with items host and port
					// gives MYDB^{user}^{host}^{port}, which replaceKey later fills to
					// MYDB^app^db1^1521.
					String keyFormat = vendorName + "^{user}";

					infoNode = VendorUtil.getChildElement(vendorInfo, "ITEMS");
					// ITEMS is required here, since its child list is read without a null check.
					vendorInfos = infoNode.getChildNodes();

					Element info = null;
					VendorItem vendorItem = null;
					for (int j = 0; j < vendorInfos.getLength(); j++) {
						if (vendorInfos.item(j) instanceof Element) {
							if (vendorInfos.item(j).getNodeName().equals("ITEM")) {
								info = (Element) vendorInfos.item(j);
								vendorItem = new VendorItem();
								
								String key = info.getAttribute("KEY");
								String useProperty = info.getAttribute("USE_PROPERTY");

								keyFormat = keyFormat + "^{" + key + "}";

								vendorItem.key = key;
								
								// Only the text true, in any case, turns useProperty on; a missing
								// attribute reads as empty and gives false.
								if("true".equalsIgnoreCase(useProperty)){
									vendorItem.useProperty = true;
								}
								else{
									vendorItem.useProperty = false;
								}
								
								vendor.addItem(vendorItem);
							}
						}
					}

					vendor.setKeyFormat(keyFormat);

					//Field Type 설정을 위한 부분
					element = VendorUtil.getChildElement(vendorInfo, "ADDITIONAL");
					// getChildElement returns null for a null parent, so a vendor without
					// ADDITIONAL skips this section and the next two.
					infoNode = VendorUtil.getChildElement(element, "FIELDTYPES");
					if(infoNode!=null){						
						vendorInfos = infoNode.getChildNodes();
						
						Element node = null;
						for (int j = 0; j < vendorInfos.getLength(); j++) {
							if (vendorInfos.item(j) instanceof Element) {
								if (vendorInfos.item(j).getNodeName().equals("FIELDTYPE")) {
									node = (Element) vendorInfos.item(j);									
									String name = node.getAttribute("NAME");
									Text text = (node.getChildNodes() != null) ? (Text) node.getChildNodes().item(0) : null;
									String value = (text==null ? "" : text.getData());
									// Field type names and values are upper-cased, unlike INFO and
									// DBESCAPESTRING entries, which keep their case.
									vendor.addFieldTypeConv(name.toUpperCase(), value.toUpperCase());
								}
							}
						}
					}

					//추가 정보를 위한 부분
					element = VendorUtil.getChildElement(vendorInfo, "ADDITIONAL");
					infoNode = VendorUtil.getChildElement(element, "INFOS");
					if(infoNode!=null){						
						vendorInfos = infoNode.getChildNodes();
						
						Element node = null;
						for (int j = 0; j < vendorInfos.getLength(); j++) {
							if (vendorInfos.item(j) instanceof Element) {
								if (vendorInfos.item(j).getNodeName().equals("INFO")) {
									node = (Element) vendorInfos.item(j);									
									String name = node.getAttribute("KEY");
									Text text = (node.getChildNodes() != null) ? (Text) node.getChildNodes().item(0) : null;
									String value = (text==null ? "" : text.getData());
									vendor.addAddInfo(name, value);
								}
							}
						}
					}
					
					//EscapeStrings Handling를 위한 부분
					element = VendorUtil.getChildElement(vendorInfo, "ADDITIONAL");
					infoNode = VendorUtil.getChildElement(element, "DBESCAPESTRINGS");
					if(infoNode!=null){						
						vendorInfos = infoNode.getChildNodes();
						
						Element node = null;
						for (int j = 0; j < vendorInfos.getLength(); j++) {
							if (vendorInfos.item(j) instanceof Element) {
								if (vendorInfos.item(j).getNodeName().equals("DBESCAPESTRING")) {
									node = (Element) vendorInfos.item(j);									
									String name = node.getAttribute("KEY");
									Text text = (node.getChildNodes() != null) ? (Text) node.getChildNodes().item(0) : null;
									String value = (text==null ? "" : text.getData());
									vendor.addExpression(name, value);
								}
							}
						}						
					}

					logger.debug(vendor.toString());

					// The key is the upper-cased name, so a later vendor with the same name
					// replaces an earlier one.
					vendorTable.put(vendorName, vendor);
				}
			}

			return vendorTable;
		} catch (Exception e) {
			// Failures in lookup or parsing, such as a missing required element, land here and are
			// rethrown as ResourceManagerException with a format-error message.
			logger.error(e.getMessage());
			throw new ResourceManagerException(19001000, null, "dbconfig.xml format is wrong : " + e.getMessage());
		} finally {
			try {
				// A close error is ignored: by then the table is built or another exception is
				// already on its way out.
				if (ins != null)
					ins.close();
			} catch (IOException ignore) {
			}
			ins = null;
		}
	}

	/**
	 * 자식 엘리먼트를 가져온다.
	 * 
	 * @param node	부모 엘리먼트
	 * @param tag	찾고자 하는 자식 엘리먼트의 태그명
	 * 
	 * @return	tag 이름을 가진 첫 번째 자식 엘리먼트. node가 null이거나 없으면 null을 반환한다.
	 */
	public static Element getChildElement(Element node, String tag){
		// A null parent gives null, so calls chain as getChildElement(getChildElement(x, a), b)
		// without checks in between.
		if( node ==  null){
			return null;
		}
		
		NodeList nl2 = node.getChildNodes();
		// Only direct children are searched, and the first element whose name matches exactly,
		// case included, is returned.
		for(int j=0; j<nl2.getLength(); j++){
			if(nl2.item(j) instanceof Element){
				node = (Element)nl2.item(j);
				if(tag.equals(node.getNodeName())){
					return node;
				}
			}
		}
		return null;
	}
	
	/**
	 * dbconfig.xml 파일의 스트림을 연다.
	 * 
	 * 파일 앞에 BOM(UTF-8, UTF-16 little/big endian)이 있으면 이를 건너뛰고,
	 * 없으면 스트림을 처음 위치로 되돌린다.
	 */
	private InputStream openConfigStream(File file) throws OZBindException {
		InputStream ins = null;
		try {
			ins = new BufferedInputStream(new FileInputStream(file));
			// mark(3) covers the longest mark checked, three bytes, so reset can return to the
			// start after hasByteOrderMark has read up to three bytes.
			ins.mark(3);
			// When a mark is found the stream stays past it: two bytes for UTF-16, three for
			// UTF-8.
			if (!hasByteOrderMark(ins)) {
				ins.reset();
			}
			return ins;
		} catch (IOException ex) {
			// The half-opened stream is closed here because the caller gets no stream to close on
			// failure.
			if (ins != null) {
				try {
					ins.close();
				} catch (IOException e) {
				}
			}
			logger.error(ex.getMessage());
			throw new ResourceManagerException(19001000, null, "dbconfig.xml format is wrong : " + ex.getMessage());
		}
	}	
	
	
	/**
	 * Reads two bytes, and a third only if they are no UTF-16 mark, then reports whether they form
	 * one of the three marks. The constants are signed byte values because Java bytes range from
	 * -128 to 127.
	 */
	private boolean hasByteOrderMark(InputStream ins) throws IOException {		
		final int BLOCK_SIZE = 2;
		byte block[] = new byte[BLOCK_SIZE];
		
		// Fewer than two bytes read, as with an empty or one-byte file, means no mark, and the
		// caller resets.
		if (BLOCK_SIZE > ins.read(block, 0, BLOCK_SIZE))
			return false;		
		//#### Utf-16 Little Endian encoding 방식
		if(-1 ==  block[0] && -2 == block[1]) {
			if (logger.isDebugEnabled()) 
				logger.debug("Stream is composed of UTF-16 little endian");
			
			//#### skip BOM
			return true;			
		} 
		//#### Utf-16 Big Endianng encoding 방식
		else if(-2 ==  block[0] && -1 ==  block[1]) {
			if (logger.isDebugEnabled())
				logger.debug("Stream is composed of UTF-16 big endian");
			
			//#### skip BOM
			return true;
		}
		
		//#### UTF-8 BOM 확인을 위해 3번째 바이트를 읽는다.
		byte blockAndByte = (byte) ins.read(); 				
		// read() returns 0 to 255 or -1. After the byte cast, both end of stream and 255 become
		// -1, and either way the result is false, as the UTF-8 test below would also give.
		if(-1 == blockAndByte)
			return false;
		
		//#### Utf-8 encoding 방식
		if (-17 == block[0] && -69 == block[1] && -65 == blockAndByte) { 
			if (logger.isDebugEnabled())
				logger.debug("Stream is composed of UTF-8");			
			return true;
		}	
		
		return false;
	}	
}
