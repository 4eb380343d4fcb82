/*
 * Exposes the records of an XML document as rows of a ResultSetSkeleton by pulling StAX events one
 * at a time, never building a tree. After the node names are set, parse(InputStream) leaves the
 * shared reader on the first element inside the dataset element. getMetaData() then builds column
 * metadata either from a FIELDINFO block or by consuming the first record. next() gathers each
 * child element's text of a record into rowValues, which getString, getBinaryStream and getBlob
 * read. setDataFields supplies field types that decide which values next() checks as binary, and
 * first() re-parses from the start of the stream.
 */
package oz.dm.meta;

import com.ralreto.log4oz.OZLog;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import oz.Helper;
import oz.dm.OZBindException;
import oz.dm.meta.xmldtd.Base64;
import oz.framework.bind.DataBindConfigManager;
import oz.framework.log.OZLogManager;
import oz.framework.policy.PolicyExceptionFactory;
import oz.server.ResourceManager;
import oz.uds.ResultSetMetaSkeleton;
import oz.uds.ResultSetSkeleton;
import oz.util.SystemInfoUtil;
import oz.util.StringUtil;
import oz.util.StreamUtils;
import oz.version.OZSERVERFRAMEWORKVER;

/** 
 * <code>XMLResultSet.java</code> 클래스는 XML로 처리된 데이터를
 * ResultSet 처럼 사용할 수 있게 한다. XMLResultSet을 사용하려면, <code>parse()</code> 메쏘드를 통해
 * XMLResultSet을 구성해야 한다.<br>
 * <br>
 * XMLResultSet은 XML Stream에 대해 동작한다.
 * Record를 생성할 때는 Tag 명을 RecordNodeName 설정으로 지정한다.<br>
 */

public final class XMLResultSet extends ResultSetSkeleton{
    
    protected static final OZLog cat = OZLogManager.getLogger(
            OZSERVERFRAMEWORKVER.getLogVer() + ".dm.XMLResultSet");
                                
    /**
     * Must be set before parse(); its start tag marks where records begin, and with strictEndTag
     * its end tag stops record searches.
     */
    private String datasetNodeName;
    private String recordNodeName;
    
    /**
     * Shared cursor; parse(), getMetaData() and next() each continue from wherever the previous
     * call left it.
     */
    private XMLStreamReader reader;
    /**
     * Text of the current record's child elements keyed by local name; a child with no text never
     * gets an entry, so getString reports it like an absent field.
     */
    private Map rowValues = null;
    /**
     * Text of an ERROR element seen before the dataset, captured once by readText() and reported
     * by parse() when no dataset is found.
     */
    private String text = null;
    private InputStream input = null;
    /**
     * Set when makeMetaFromRecords() has already read the first record into rowValues, so the next
     * call to next() returns it without reading further.
     */
    private boolean rowPending = false;
    private boolean lastValueNull;
    private String resultName;
    /**
     * Number of records next() has completed, used only to number rows in error messages.
     */
    private int rowIndex;
    private Hashtable fieldTypes;
    private Hashtable fieldCategories;
    /**
     * When set, each text chunk has "\n\r" replaced by "\n" before it is stored.
     */
    private boolean legacyNewlines = false;
    /**
     * Read once in the static block, so every instance shares it and later changes to the
     * configuration flag do not reach this class.
     */
    private static boolean strictEndTag ;

    /**
     * XMLResultSet 객체를 생성한다.
     * @param resultName 결과셋 이름.
     */
    public XMLResultSet(String resultName){
        // The name appears in log messages and in the bind exceptions thrown by parse().
        this.resultName = resultName;
        rowValues = new HashMap();
    }
    
    /**
     * XMLResultSet 객체를 생성한다.
     */
    public XMLResultSet(){
        this("XMLSet");
        rowValues = new HashMap();
    }
    
    
    /**
     * XML 문서안에 구성되어 있는 DataSet 의 Tag 이름을 설정한다.
     * @param nodeName DataSet tag 의 이름.
     */
    public void setDatasetNodeName(String nodeName){     
        datasetNodeName = nodeName;
    }
    
    /**
     * XML 문서안에 구성되어 있는 DataSet 안에 Record에 해당하는 
     * Tag 이름을 설정한다.
     * @param nodeName Record tag 의 이름.
     */
    public void setRecordNodeName(String nodeName){
       recordNodeName = nodeName;
    }
    
    /**
     * Used only in log messages.
     */
    private String odiFilename = "";
    public void setODIFilename(String name) {
       odiFilename = name;
    }
    
    private String fileName = "";
    static {
       // Fetches the data-bind manager before reading the flag below.
       ResourceManager resources;
       resources = ResourceManager.getInstance();
       resources.getDataBindInfoManager();
       strictEndTag = DataBindConfigManager.isFileStoreXmlNew();
    }
    
    public void setFileName(String value) {
       fileName = value;
    }
    
    /*
     * 다음 시작 엘리먼트로 이동한다.
     */
    private void skipToNextElement() throws XMLStreamException {
        // Stops on the first START_ELEMENT or at the end of the stream; after the dataset start
        // tag, this lands on its first child.
        while(reader.hasNext()){
            if(reader.next() == XMLStreamReader.START_ELEMENT){
                break;
            }
        }        
    }   

    /**
     * Returns true at once if the reader already sits on the wanted start tag, so a record that
     * makeMetaFromRecords or parse left the cursor on is not skipped.
     */
    private boolean findElement(String name) throws XMLStreamException {


        if(isAtElement(name)){
            return true;
        }
        
        while(reader.hasNext()){

            int n = reader.next();
            if (n == XMLStreamReader.START_ELEMENT) {

                if (reader.getLocalName().equals(name)) {
                    return true;
                }
            }else if(strictEndTag && n == XMLStreamReader.END_ELEMENT){
                if(reader.getLocalName().equals(datasetNodeName)){
                    return false;
                }                    
            }
        }
        return false;
    }   
    
    private boolean isAtElement(String name) throws XMLStreamException {
                        
        if(reader.getEventType() == XMLStreamReader.START_ELEMENT){
            if(reader.getLocalName().equals(name)){
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps only the first text or CDATA chunk after the current position; once text is set, later
     * ERROR elements are ignored.
     */
    private void readText() throws XMLStreamException {
        if (text != null) {
            return;
        }    
        while(reader.hasNext()){
            switch (reader.next()) {
            case XMLStreamReader.CHARACTERS:
            case XMLStreamReader.CDATA:
                text = reader.getText();
                return;
            }
        }
    }

    /**
     * The stream must support mark/reset, because parse() and first() reset to this mark.
     */
    public void parse(InputStream input) throws OZBindException {
        this.input = input;
        // The mark sits at the current position, which is normally the start of the document.
        input.mark(0);
        parse();
    }
    
    /**
     * InputStream으로부터 XML 문서를 읽어 XMLResultSet을 구성한다.
     */
    public void parse() throws OZBindException {
        try {
            // Goes back to the start of the stream, which parse(InputStream) marked, for the
            // encoding retry below and when first() parses again, while the buffer still holds
            // it. The stream must support mark/reset, as a BufferedInputStream does.
            input.reset();
            // A Java version of 1.5 or lower turns on legacyNewlines for next().
            if (SystemInfoUtil.getJavaVersion() <= 1.5) {
                legacyNewlines = true;
            }
            XMLInputFactory factory = XMLInputFactory.newInstance();
            // With external entities disabled, entity references to outside resources are not
            // resolved.
            factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
            
            try {
                reader = factory.createXMLStreamReader(input);
            } catch (Exception e) {
                String exMsg = e.getMessage();
                
                // Only an invalid-encoding failure is retried; any other creation error is
                // rethrown and ends in the generic handler as code 10110003.
                if (exMsg.indexOf("Invalid encoding name") < 0) {
                    throw new Exception(exMsg);
                }
                
                // The encoding is taken between the first and last double quote, so a message
                // ending in Invalid encoding name "ABC" yields ABC.
                String encoding = exMsg.substring(
                        exMsg.indexOf("\"") + 1, exMsg.lastIndexOf("\""));
                
                cat.warn("Auto encoding error : " + exMsg + ", so that manual " + encoding + " encoding retry.");
                
                // Rewinds again because the failed attempt may already have consumed bytes.
                input.reset();
                reader = factory.createXMLStreamReader(input, encoding);
            }
            
            // Reads events until the dataset start tag appears; ERROR elements met on the way have
            // their text kept for the failure report.
            while(reader.hasNext()){
                reader.next();
                if(isAtElement(datasetNodeName)){
                    skipToNextElement();
                    return;
                }
                
                if(isAtElement("ERROR")){
                    readText();
                }
            }
            
            // An ERROR text takes precedence over the plain not-found message when the document
            // has no dataset.
            if(text != null){
                cat.error(Helper.msg(10110001, odiFilename, resultName, text));                
                throw PolicyExceptionFactory.createBindException(10110001, resultName, text);
            }
            
            throw new OZBindException("Not Found DataSet Node : " + datasetNodeName);
            
        } catch(IOException e){
            // Each handler closes the caller's stream before throwing, so a failed parse leaves
            // nothing for first() to re-read.
            if (input != null) {
                try { input.close(); } catch (IOException ex) { }
            }
            String msg = "Occured I/O error during read XML.";
            cat.error(Helper.msg(10110002, msg, odiFilename, resultName, fileName), e);
            throw PolicyExceptionFactory.createBindException(10110002, resultName, msg, e);
        } catch(XMLStreamException e){
            if (input != null) {
                try { input.close(); } catch (IOException ex) { }
            }
            String msg = "Invaild XML document. ";            
            cat.error(Helper.msg(10110003, msg, odiFilename, resultName, fileName), e);
            throw PolicyExceptionFactory.createBindException(10110003, resultName, msg, e);
        } catch(Exception e){
            if (input != null) {
                try { input.close(); } catch (IOException ex) { }
            }
            String msg = e.getMessage();            
            cat.error(Helper.msg(10110003, msg, odiFilename, resultName, fileName), e);
            throw PolicyExceptionFactory.createBindException(10110003, resultName, msg, e);
        }
    }
    
    
    /**
     * XMLResultSet을 종료한다.
     */
    public void close(){
        // Closes the stream before the reader and ignores any failure.
        try {
            if(input != null) {
                input.close();
            }
            
            if(reader != null) {
        	reader.close();
            }
        } catch (Exception e){
        }
    }
    
    /**
     * XML 문서에 'FIELDINFO' 노드에 있는 정보를 이용해, ResultSetMetaData를 반환한다.
     * 문서안에 'FIELDINFO' 노드가 없을 경우, 데이터의 첫번째 Record에서 필드이름을 읽어들여 
     * ResultSetMetaData 형태로 반환한다.
     * @exception SQLException 메타 정보를 만들 수 없거나 XML 문서를 읽는 중 오류가 발생한 경우.
     */
    public java.sql.ResultSetMetaData getMetaData() throws SQLException{        
        try {
            // The reader sits on FIELDINFO only when that is the dataset's first child and nothing
            // has advanced past it since parse(), so this must be called before next().
            if( !isAtElement("FIELDINFO")){
                return this.makeMetaFromRecords();
            }else{
                return this.makeMetaFromFieldInfo();
            }
        } catch(XMLStreamException xe){
        	throw new SQLException(xe.getMessage());
        }
    }
    
    /**
     * For numbers (category 1), a blank value such as "  " becomes "", while for other categories
     * the same "  " is kept and only null becomes "".
     */
    private String normalizeValue(int category, String str){
    	String val;
    	switch(category){
    	case 1: // special case for number type.
    		if(str != null && str.trim().length() != 0){
    			val = str;
    		}else{
    			val = "";
    		}
    		break;
    	default:
    		if(str == null){
    			val = "";
    		}else{
    			val = str;
    		}
    	}
    	return val;
    }

    /**
     * XML 문서의 다음 Record로 이동한다. 
     * 더 이상 Record가 없으면 false가 반환된다.
     */
    public final boolean next() throws SQLException{
    	// Hands back the record that makeMetaFromRecords() consumed; its values skip the binary
    	// check and normalization below.
    	if(rowPending){
    		rowPending = false;
    		return true;
    	}

        try {
            // Clearing first keeps fields of the previous record from leaking into one that lacks
            // them.
            rowValues.clear();
            String name = null;
            String text = null;
            
            if(findElement(recordNodeName)){
            	// begin parsing record
                while(reader.hasNext()){
                    int n = reader.next();
                    
                    // Each event starts from an empty string and appends to any stored value, so
                    // text split into several chunks is joined.
                    text = "";
                    switch (n) {
                    case XMLStreamReader.START_ELEMENT:
                        name = reader.getLocalName();
                        // A repeated child tag resets its stored value, so the last occurrence
                        // wins.
                        if (rowValues.get(name) != null) {
                            rowValues.put(name, "");
                        }
                    break;
                    case XMLStreamReader.END_ELEMENT:
                        name = null;
                        // Only the record's own end tag completes a row; end tags of children just
                        // clear the current name.
                        if(recordNodeName.equals(reader.getLocalName())){
                        	rowIndex++; 
                            return true;
                        }
                    break;
                    case XMLStreamReader.CHARACTERS:
                    case XMLStreamReader.CDATA:
                        // Text outside a named child, such as whitespace between elements once a
                        // child has closed, is ignored.
                        if (name != null && name.length() > 0) {
                            if (rowValues.get(name) != null) {
                                text = (String) rowValues.get(name);
                            }
                            // Requires setDataFields() to have run first, since getCategory()
                            // reads fieldCategories.
                            text = legacyNewlines ? text + StringUtil.replaceAll(reader.getText(), "\n\r", "\n") : text + reader.getText();
                            int cate = getCategory(name);
                            // A binary field (category 0) must start with a data-URI base64 prefix
                            // or a CDATA marker, checked on the text gathered so far.
                            if(cate == 0) {
                            	String str = text;
                            	if(!(str.startsWith("data:;base64,") ||
                            			str.startsWith("data:application/x-gzip-compressed;base64,") ||
                            			str.startsWith("<![CDATA["))){
									InputStream is = null;
									// rowIndex counts finished records, so adding one gives the
									// 1-based number of the record being read; an error in the
									// first record reports row 1.
									throw new SQLException(rowIndex+1 + " row of the data is not a binary type");
                            	}
                            }
                            rowValues.put(name, normalizeValue(cate, text));
                        }
                    break;
                    }
                }
            }
        } catch(XMLStreamException xe){
        	throw new SQLException(xe.getMessage());
        }
        
        return false;
    }
    
    /**
     * XML 문서를 다시 파싱한다.
     */
    public boolean first() throws SQLException{
    	// Rewinds to the marked start and positions inside the dataset again; it returns true even
    	// though no record has been read yet.
    	try {
			parse();
		} catch (Exception e) {
			throw new SQLException(e.getMessage());
		}
        return true;
    }
    
    /**
     * XML 문서의 현재 Record에서 fieldName에 해당하는 필드의 값을 반환한다.
     * @param fieldName Record에서 Tag의 이름이 fieldName인 필드의 값을 반환한다. 
     * @return fieldName에 해당하는 필드가 없을 경우 null을 반환한다. 필드가 있지만 값이 엠티일 경우 빈 문자열이 반환된다.
     */
    public final String getString(String fieldName) throws SQLException{
        // Tells an absent field (null, wasNull true) apart from a present one, whose stored value
        // is never null.
        if( !rowValues.containsKey(fieldName)){
            lastValueNull = true;
            return null;
        }
        
        lastValueNull = false;
        return (String) rowValues.get(fieldName);
    }
    
    /**
     * getString()와 같이 사용한다.
     * getString()로 읽은 값이 null 값일 경우, wasNull()이 true로 반환한다.
     * @return getString()으로 읽은 값이 null일 경우 true, null이 아닌 경우는 false로 반환한다.
     */
    public final boolean wasNull(){
	    return lastValueNull;
    }
    
    /**
     * Takes every start tag inside the first record as a column of type VARCHAR, in document
     * order, nested ones and repeats included, while filling rowValues with that record's text.
     */
    private ResultSetMetaData makeMetaFromRecords() throws SQLException{
    	cat.debug("XMLResultSet. Make information of fields");
    	
    	try {
			if(!findElement(recordNodeName)){
				throw new SQLException("Can't make meta-information. There is no record" );
			}
			
			List nameList = new ArrayList();
			List typeList = new ArrayList();
			
			String tagName = null;
			String text = "";
			while(reader.hasNext()){
				int n = reader.next();
				text = "";
				switch (n) {
				case XMLStreamReader.START_ELEMENT:
					tagName = reader.getLocalName();
					nameList.add(tagName);
					typeList.add("VARCHAR");
				break;
				case XMLStreamReader.END_ELEMENT:
					tagName = null;
					if(recordNodeName.equals(reader.getLocalName())){
						// Marks the consumed record so next() still returns it as the first row.
						rowPending = true;
						return new ResultSetMetaSkeleton(
								(String[])nameList.toArray(new String[0]),
								(String[])typeList.toArray(new String[0]));
					}
				break;
				case XMLStreamReader.CHARACTERS:
				case XMLStreamReader.CDATA:
					if (tagName != null && tagName.length() > 0) {
						if (rowValues.get(tagName) != null) {
							text = (String) rowValues.get(tagName);
						}
						text = text + reader.getText();
						rowValues.put(tagName, text);
					}
				break;
				}
			}
			
			// Reached when the stream ends inside the first record.
			throw new SQLException("Can't make meta-information. There is no End Tag of " + recordNodeName );
		} catch (XMLStreamException e) {
			throw new SQLException(e.getMessage());
		}
    }
    
    /**
     * Reads NAME and TYPE attributes of each FIELD element up to the FIELDINFO end tag, leaving
     * the reader there for next() to find records.
     */
    private ResultSetMetaData makeMetaFromFieldInfo() throws SQLException {
        cat.debug("XMLResultSet. Make information of fields from 'FIELDINFO' node");
        List nameList = new ArrayList();
        List typeList = new ArrayList();
        try {
            while(reader.hasNext()){
                switch (reader.next()) {
                case XMLStreamReader.START_ELEMENT:
                    String name = reader.getLocalName();
                    if ("FIELD".equals(name)) {
                        int attrCount = reader.getAttributeCount();
                        String typeName = null;
                        String fieldName = null;
                        for (int i=0; i<attrCount; i++) {
                            name = reader.getAttributeLocalName(i);

                            // Names and types go into separate lists in attribute order; an empty
                            // attribute value throws.
                            if ("NAME".equals(name)) {
                                fieldName = reader.getAttributeValue(i);
                                if (fieldName == null || fieldName.equals("")) {
                            		throw new SQLException("There is no attribute has name 'NAME' in FIELD node");
                            	}
                            	nameList.add(fieldName);
                            }
                            if ("TYPE".equals(name)) {
                                typeName = reader.getAttributeValue(i);
                                if (typeName == null || typeName.equals("")) {
                            		throw new SQLException("There is no attribute has name 'TYPE' in FIELD node");
                            	}
                                typeList.add(reader.getAttributeValue(i));
                            }
                        }
                    }
                break;
                case XMLStreamReader.END_ELEMENT :
                    // The metadata is complete once FIELDINFO closes; end tags of FIELD elements
                    // are passed over.
                    if ("FIELDINFO".equals(reader.getLocalName())) {
                        return new ResultSetMetaSkeleton(
                                (String[])nameList.toArray(new String[0]),
                                (String[])typeList.toArray(new String[0]));
                    }
                }
            }
            
            throw new SQLException("Can't make meta-information. There is no End Tag of TYPE");
        } catch(XMLStreamException xe){
        	throw new SQLException(xe.getMessage());
        }
    }
    
    /**
     * Picks the decoding by prefix: the gzip data URI is base64-decoded and then gunzipped, the
     * plain data URI is base64-decoded after its prefix, and any other value is base64-decoded
     * whole.
     */
    public InputStream getBinaryStream(String fieldName) throws SQLException{
    	String str = getString(fieldName);
    	if(str == null) return null;
    	try{
    		if(str.startsWith("data:application/x-gzip-compressed;base64,")){
    			return StreamUtils.gunzip(
    					new ByteArrayInputStream(Base64.decode(
    							str.substring("data:application/x-gzip-compressed;base64,".length()).getBytes())));
    		}else if(str.startsWith("data:;base64,")){
    			return new ByteArrayInputStream(Base64.decode(
    					str.substring("data:;base64,".length()).getBytes()));
    		}else{
    			return new ByteArrayInputStream(Base64.decode(str.getBytes()));
    		}
    	}catch(Exception ex){
			// Here rowIndex already counts the current record, so the third record reports row 3.
			throw new SQLException(rowIndex + " row of the data is not a binary type");
    	}
    }
    
    public Blob getBlob(String fieldName) throws SQLException{
    	// Sets only the wasNull() state; the returned value is null in both branches.
    	if( !rowValues.containsKey(fieldName)){
            lastValueNull = true;
            return null;
        }
        
        lastValueNull = false;
        return null;
    }
    
    /**
     * Field names must be non-null, since Hashtable rejects null keys; with repeated names the
     * later field replaces the earlier one.
     */
    public void setDataFields(OZField[] fields) {
    	fieldTypes = new Hashtable();
    	fieldCategories = new Hashtable();
    	for(int i=0; i < fields.length; i++){
    		fieldTypes.put(fields[i].getFieldName(), new Integer(fields[i].getFieldType()));
    		// The type must be stored before computeCategory() runs, because it reads fieldTypes.
    		fieldCategories.put(fields[i].getFieldName(), computeCategory(fields[i].getFieldName()));
    	}
    }
    
    // category 0: binary, 1: number, 2: string
    private Integer computeCategory(String fieldName){
    	// Maps a field's JDBC type to a category: for example INTEGER gives 1, VARBINARY gives 0,
    	// and VARCHAR, DECIMAL or a field with no recorded type give 2.
    	int intType = 2; // default to string category
    	if(fieldTypes.get(fieldName) == null){
    		return new Integer(intType);
    	}
    	
    	try {
    		intType = ((Integer)fieldTypes.get(fieldName)).intValue();
    	} catch(Exception e){
    		
    	}
    	
    	int category = 2;
    	switch(intType){
    	case java.sql.Types.BIGINT:
    	case java.sql.Types.DOUBLE:
    	case java.sql.Types.FLOAT:
    	case java.sql.Types.INTEGER:
    	case java.sql.Types.REAL:
    	case java.sql.Types.SMALLINT:
    	case java.sql.Types.TINYINT:
    		category = 1;
    		break;
    	case java.sql.Types.BINARY:
    	case java.sql.Types.VARBINARY:
    	case java.sql.Types.LONGVARBINARY:
    		category = 0; 
    		break;
    	default:
    		category = 2;
    	}
    	
    	return new Integer(category);
    }
    
    /**
     * Names outside the data fields count as strings, so next() applies no binary check to them.
     */
    private int getCategory(String fieldName){
    	if(fieldCategories.get(fieldName) == null){
    		return 2;
    	} else {
    		return ((Integer)fieldCategories.get(fieldName)).intValue();
    	}
    }
    
    /**
     * Only Types.BINARY counts here, unlike computeCategory(), which also treats VARBINARY and
     * LONGVARBINARY as binary; it requires setDataFields() to have run.
     */
    public boolean isBinary(String fieldName){
    	boolean isBin = false;
    	if(fieldTypes.get(fieldName) == null){
    		return false;
    	}else{
    		try{
    			if(Integer.parseInt(fieldTypes.get(fieldName).toString())
    					== Types.BINARY){
    				isBin = true;
    			}
    		}catch(Exception e){
    			isBin = false;
    		}
    	}
    	return isBin;
    }
    
    /**
     * Timing driver that parses the same file twenty times with the same instance and prints every
     * field value of every record.
     */
    public static void main(String[] args) throws java.lang.Exception {
        String filePath = "대용량10만2.xml";
        String rowName = "대용량10만";
        String rs = "TEST";
        String s = "";
        
        XMLResultSet xmlRS  = new XMLResultSet(rs);
        xmlRS.setDatasetNodeName("dataroot");
        xmlRS.setRecordNodeName(rowName);
        long t = new java.util.Date().getTime();
        long del = 0;
        // Each pass hands a fresh buffered stream to parse(), because earlier reads have consumed
        // the last one.
        for (int k = 0; k < 20; k++) {
            FileInputStream descriptor = new FileInputStream(filePath);
            xmlRS.parse(new BufferedInputStream(descriptor));
            
            s = "";
            ResultSetMetaData rsMetaData = xmlRS.getMetaData();
            int fields = rsMetaData.getColumnCount();
            while (xmlRS.next()) {
                for (int cou = 1; cou <= fields; cou++) {
                    s = xmlRS.getString(rsMetaData.getColumnName(cou));
                    System.out.println(s);
                    del++;
                }
            }
        }
        // Prints the elapsed milliseconds and the total number of values read.
        System.out.println("time: "+(( new java.util.Date().getTime() - t))+":"+del);
    }
}
