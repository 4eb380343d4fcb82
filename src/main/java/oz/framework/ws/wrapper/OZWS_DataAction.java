/*
 * Turns a SOAP request body into an OZDACItemSet transaction and attaches it to a
 * FrameworkRequestDAC. read walks the OZDATA element and reads a required ODI name, an optional
 * category, optional parameters and a required OZDATAACTIONS list. Each action gives one OZDACItem
 * with a set name, an operation type, an optional extended argument, source and destination field
 * lists, and master parameter lists. Field text is converted by readObject according to the type
 * code that WrapperUtil.getDataType returns, and dropNulls compacts arrays whose slots for
 * non-element children stayed empty. Any exception thrown while parsing is rethrown as
 * OZWebServiceException.
 */
package oz.framework.ws.wrapper;

import com.ralreto.log4oz.OZLog;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.zip.GZIPInputStream;

import org.apache.soap.Envelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

import oz.dm.MasterParamList;
import oz.dm.meta.xmldtd.Base64;
import oz.framework.cp.message.FrameworkRequestDAC;
import oz.framework.dac.OZDACData;
import oz.framework.dac.OZDACItemSet;
import oz.framework.log.OZLogManager;
import oz.util.OZAttributeList;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * @exclude
 */
public class OZWS_DataAction {
	/**
	 * The three formatters turn DATE, TIME and TIMESTAMP text into values in readObject. They are
	 * instance fields, so every read call on one object shares the same formatter objects.
	 */
	private SimpleDateFormat date      = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat time      = new SimpleDateFormat("HH:mm:ss");
	private SimpleDateFormat timeStamp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	
	/**
	 * Used only for the start and end debug messages in read.
	 */
	private static final OZLog cat    = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.LOG_VERSION + ".OZWS_DataAction");
	
	/**
	 * The first body entry must be an Element, and the request data is read from its OZDATA child.
	 * A missing ODI name, action list, set name, action type or field name throws, and so does an
	 * unknown action type. The transaction is handed to dac only after everything has parsed.
	 */
	public void read(FrameworkRequestDAC dac, Envelope adapterEnvelope) throws oz.framework.ws.OZWebServiceException {
		try {
			cat.debug("start DataAction WebService read.");
			
			// This is set before any parsing, so it stays set even when read later fails and no
			// transaction is attached.
			dac.m_DACMethod = 1;
			
			OZDACItemSet transaction = new OZDACItemSet();

			// Only the first body entry is read, and any further entries are ignored.
			Element bodyEntry = (Element)adapterEnvelope.getBody().getBodyEntries().elements().nextElement();
			
			Element transactionElement = WrapperUtil.getChildElement(bodyEntry, "OZDATA");
			
			// get ODI name.
			Node odiNameRoot = WrapperUtil.getChildElement(transactionElement, "ODINAME");
			
			Text odiNameElement = null;
			
			// The first child node is taken as the element's text. An element with no children
			// gives null from item(0), which is treated like a missing element.
			if(odiNameRoot != null) 
				odiNameElement = (odiNameRoot.getChildNodes() != null ? (Text)odiNameRoot.getChildNodes().item(0) : null);
			
			String tempStr = "";
			
			if(odiNameElement != null) 
				transaction.type = odiNameElement.getData();
			else
				throw new Exception("ODI name is null.");

			// get Category name.
			Node categoryRoot = WrapperUtil.getChildElement(transactionElement, "CATEGORY");
			
			Text categoryElement = null;
			
			if(categoryRoot != null)
				categoryElement = (categoryRoot.getChildNodes() != null ? (Text)categoryRoot.getChildNodes().item(0) : null);
			
			// The category defaults to "/" when CATEGORY is missing or empty.
			tempStr = "/";
			
			if(categoryElement != null)
				tempStr = categoryElement.getData();
			
			transaction.name = tempStr;

			// get transaction parameters.
			Node parameterRoot = WrapperUtil.getChildElement(transactionElement, "OZPARAMS");
			
			// Parameters are optional. Without OZPARAMS the transaction gets an empty attribute
			// list (see the else branch), never null.
			if(parameterRoot != null) {
				NodeList parameterList = parameterRoot.getChildNodes();
				int paramListSize = parameterList.getLength();
				
				Element parameter;
				
				Text nameElement;
				String name;
				
				Text valueElement;
				String value;
				
				OZAttributeList ozParams = new OZAttributeList();
				
				for(int i=0; i<paramListSize; i++) {
					// Only element children count as parameters, so whitespace text nodes between
					// them are skipped.
					if(parameterList.item(i) instanceof Element) {
						parameter = (Element)parameterList.item(i);
						
						Node nameListRoot = WrapperUtil.getChildElement(parameter, "NAME");
						
						name = "";
						tempStr = "";
						
						nameElement = null;
						
						if(nameListRoot != null)
							nameElement = (nameListRoot.getChildNodes() != null ? (Text)nameListRoot.getChildNodes().item(0) : null);
						
						if(nameElement != null)
			            	name = nameElement.getData();
						else
							throw new Exception("Parameter Name is null.");
						
						Node valueListRoot = WrapperUtil.getChildElement(parameter, "VALUE");
						
						// A parameter with no VALUE text is stored with an empty string, while a
						// missing NAME aborts the whole read.
						value = "";
			            valueElement = null;
			            
			            if(valueListRoot != null)
			        		valueElement = (valueListRoot.getChildNodes() != null ? (Text)valueListRoot.getChildNodes().item(0) : null);
			        	
			            if(valueElement != null)
			        		value = valueElement.getData();
			            
						ozParams.put(name, value);
					}
				}
				
				transaction.attributes = ozParams;
			} else {
				transaction.attributes = new OZAttributeList();
			}
			
			// get dataset modification data.
			Node ozdACtionsRoot = WrapperUtil.getChildElement(transactionElement, "OZDATAACTIONS");
			
			if(ozdACtionsRoot != null) {
				// set data modification list.
				NodeList ozDAActionList = ozdACtionsRoot.getChildNodes();
				int ozDAActionListSize = ozDAActionList.getLength();
				
				// The array is sized by every child node, text nodes included, but dacItemIndex
				// advances only for elements. Items are therefore packed at the front and trimmed
				// after the loop. For example, three action elements separated by whitespace give
				// 7 child nodes, dacItemIndex ends at 3, and the array is cut to length 3.
				oz.framework.dac.OZDACItem[] dacItemList = new oz.framework.dac.OZDACItem[ozDAActionListSize];
				int dacItemIndex = 0;
				
				for(int idx=0; idx<ozDAActionListSize; idx++) {
					if(ozDAActionList.item(idx) instanceof Element) {
						dacItemList[dacItemIndex] = new oz.framework.dac.OZDACItem();
						
						Element ozDAction = (Element)ozDAActionList.item(idx);
			
						// get DataSet name.
						Node setNameRoot = WrapperUtil.getChildElement(ozDAction, "SETNAME");
						
						Text setNameElement = null;
						
						if(setNameRoot != null)
							setNameElement = (setNameRoot.getChildNodes() != null ? (Text)setNameRoot.getChildNodes().item(0) : null);
						
						if(setNameElement != null)
							dacItemList[dacItemIndex].dsetName = setNameElement.getData();
						else
							throw new Exception("Invalid set name is null.");
					
						// set DAC operation.
						Node actionRoot = WrapperUtil.getChildElement(ozDAction, "TYPE");
						
						Text actionElement = null;
						
						// TYPE itself is required. An empty TYPE element leaves tempStr as "",
						// which then fails every match below.
						if(actionRoot == null) {
							throw new Exception("DAC Type is null.");
						}
							
						tempStr = "";
						
						actionElement = (actionRoot.getChildNodes() != null ? (Text)actionRoot.getChildNodes().item(0) : null);
						
						if(actionElement != null)
							tempStr = actionElement.getData();
						
						// Matching ignores case, so "insert" and "INSERT" both give 0. Update maps
						// to 2 and Delete to 1, which is not the order in which they are tested.
						if("Insert".equalsIgnoreCase(tempStr)) {
							dacItemList[dacItemIndex].type = 0;
						} else if("Update".equalsIgnoreCase(tempStr)) {
							dacItemList[dacItemIndex].type = 2;
						} else if("Delete".equalsIgnoreCase(tempStr)) {
							dacItemList[dacItemIndex].type = 1;
						} else if("RowUpdate".equalsIgnoreCase(tempStr)) {
							dacItemList[dacItemIndex].type = 3;
						} else {
							throw new Exception("invalid DAC Type : [" + tempStr + "]");
						}
						
						// get DAC extended parameter.
						Node extArgRoot = WrapperUtil.getChildElement(ozDAction, "EXTARG");
						
						Text extArgElement = null;
						
						if(extArgRoot != null)
							extArgElement = (extArgRoot.getChildNodes() != null ? (Text)extArgRoot.getChildNodes().item(0) : null);
						
						// When EXTARG is absent, extArgument is left as the new item has it.
						if(extArgElement != null)
		            		dacItemList[dacItemIndex].extArgument = extArgElement.getData();
						
						// set source data.
						Node sourceRoot = WrapperUtil.getChildElement(ozDAction, "SOURCE");
						
						// SOURCE is optional. Without it, m_source is never assigned here.
						if(sourceRoot != null) {
							NodeList sourceDataList = sourceRoot.getChildNodes();
							int sourceListSize = sourceDataList.getLength();
							
							// Unlike the action list, slots are indexed by child position, so
							// non-element children leave null gaps that dropNulls removes. For
							// example, children [text, field, text, field, text] give [null, d,
							// null, d, null], and two fields remain.
							OZDACData[] sourceData = new OZDACData[sourceListSize];
							
							Element data;
							
							Text nameElement;
							Text typeElement;
							Text valueElement;
							int    fieldType;
							Object fieldData;
							
							for(int i=0; i<sourceListSize; i++) {
								if(!(sourceDataList.item(i) instanceof Element)) continue;
								sourceData[i] = new OZDACData();
								
								data = (Element)sourceDataList.item(i);
								
								// set source data field name.
								Node sourceFieldNameRoot = WrapperUtil.getChildElement(data, "NAME");
								
								nameElement = null;
								
								if(sourceFieldNameRoot != null)
									nameElement = (sourceFieldNameRoot.getChildNodes() != null ? (Text)sourceFieldNameRoot.getChildNodes().item(0) : null);
								
								if(nameElement != null)
									sourceData[i].setFieldName(nameElement.getData());
								else
									throw new Exception("Source FieldName is null.");
			            		
			            		// set source data field type.
			            		Node sourceFieldTypeRoot = WrapperUtil.getChildElement(data, "TYPE");
								
			            		typeElement = null;
			            		
			            		if(sourceFieldTypeRoot != null)
									typeElement = (sourceFieldTypeRoot.getChildNodes() != null ? (Text)sourceFieldTypeRoot.getChildNodes().item(0) : null);
								
			            		// A missing or empty TYPE passes "" to getDataType.
			            		tempStr = (typeElement != null ? typeElement.getData() : "");
			            		
			            		fieldType = WrapperUtil.getDataType(tempStr);
			            		
			            		sourceData[i].setFieldType(fieldType);
			            		
			            		// set source data field value.
			            		Node sourceFieldValueRoot = WrapperUtil.getChildElement(data, "VALUE");
								
			            		valueElement = null;
			            		
			            		if(sourceFieldValueRoot != null)
									valueElement = (sourceFieldValueRoot.getChildNodes() != null ? (Text)sourceFieldValueRoot.getChildNodes().item(0) : null);
			        		
		            			// A missing or empty VALUE marks the field null and leaves its
		            			// data unset. Otherwise the text is converted by readObject, and a
		            			// conversion error ends the whole read through the catch below.
		            			if(valueElement != null) {
			            			sourceData[i].setIsNull(false);
			            			fieldData = readObject(fieldType, valueElement.getData());
			            			sourceData[i].setFieldData(fieldData);
			            		} else {
			            			sourceData[i].setIsNull(true);
			            		}
							}
							
							dacItemList[dacItemIndex].m_source = dropNulls(sourceData);
						}
			
						// set destination data.
						Node destinationRoot = WrapperUtil.getChildElement(ozDAction, "DESTINATION");
						
						// Parsed the same way as SOURCE, with the same position-indexed gaps and
						// null handling.
						if(destinationRoot != null) {
							NodeList destinationDataList = destinationRoot.getChildNodes();
							int sourceListSize = destinationDataList.getLength();
							
							OZDACData[] destinationData = new OZDACData[sourceListSize];
							
							Element data;
							
							Text nameElement;
							Text typeElement;
							Text valueElement;
							int    fieldType;
							Object fieldData;
							
							for(int i=0; i<sourceListSize; i++) {
								if(!(destinationDataList.item(i) instanceof Element)) continue;
								destinationData[i] = new OZDACData();
								
								data = (Element)destinationDataList.item(i); 
								
								// set destination data field name.
			            		Node destFieldNameRoot = WrapperUtil.getChildElement(data, "NAME");
								
			            		nameElement = null;
			            		
			            		if(destFieldNameRoot != null)
									nameElement = (destFieldNameRoot.getChildNodes() != null ? (Text)destFieldNameRoot.getChildNodes().item(0) : null);
								
			            		if(nameElement != null)
									destinationData[i].setFieldName(nameElement.getData());
			        			else
			        				throw new Exception("Destination FieldName is null.");
			            		
			            		// set destination data field type.
			            		Node destFieldTypeRoot = WrapperUtil.getChildElement(data, "TYPE");
								
			            		typeElement = null;
			            		
			            		if(destFieldTypeRoot != null)
									typeElement = (destFieldTypeRoot.getChildNodes() != null ? (Text)destFieldTypeRoot.getChildNodes().item(0) : null);
		            		
		            			tempStr = (typeElement != null ? typeElement.getData() : "");
			            		
		            			fieldType = WrapperUtil.getDataType(tempStr);
			            		destinationData[i].setFieldType(fieldType);
			            		
			            		// set destination data field value.
			            		Node destFieldValueRoot = WrapperUtil.getChildElement(data, "VALUE");
								
			            		valueElement = null;
			            		
			            		if(destFieldValueRoot != null)
									valueElement = (destFieldValueRoot.getChildNodes() != null ? (Text)destFieldValueRoot.getChildNodes().item(0) : null);
		            		
		            			if(valueElement != null) {
			            			destinationData[i].setIsNull(false);
			            			fieldData = readObject(fieldType, valueElement.getData());
			            			destinationData[i].setFieldData(fieldData);
			            		} else {
			            			destinationData[i].setIsNull(true);
			            		}
							}
							
							dacItemList[dacItemIndex].m_destination = dropNulls(destinationData);
						}
			
						// set master parameters.
						Node masterParameterListRoot = WrapperUtil.getChildElement(ozDAction, "MASTERPARAMETERLIST");
						
						// Each element child of MASTERPARAMETERLIST becomes one MasterParamList.
						// Each element child inside that becomes one Add call with its name, raw
						// text value and type code.
						if(masterParameterListRoot != null) {
							NodeList masterParameterList = masterParameterListRoot.getChildNodes();
							int masterParamListSize = masterParameterList.getLength();
							
							MasterParamList[] masterlist = new MasterParamList[masterParamListSize];
							
							Element parameterList;
							Element parameter;
							
							Text nameElement;
							String name;
							
							Text typeElement;
							String type;
							
							Text valueElement;
							String value;
							
							for(int j = 0; j < masterParamListSize; j++) {
								if(!(masterParameterList.item(j) instanceof Element)) continue;
								masterlist[j] = new MasterParamList();
								
								parameterList = (Element)masterParameterList.item(j);
								NodeList variableList = parameterList.getChildNodes();
								
								int variableListSize = variableList.getLength();
								
								for(int i = 0; i < variableListSize; i++) {
									if(!(variableList.item(i) instanceof Element)) continue;
									parameter = (Element)variableList.item(i);
									
			                        Node masterFieldNameRoot = WrapperUtil.getChildElement(parameter, "NAME");
									
									nameElement = null;
									name        = "";
									
									if(masterFieldNameRoot != null)
										nameElement = (masterFieldNameRoot.getChildNodes() != null ? (Text)masterFieldNameRoot.getChildNodes().item(0) : null);
									
									if(nameElement != null)
										name = nameElement.getData();
			        				else
			        					throw new Exception("Master Parameter FieldName is null.");
			        				
			        				Node masterFieldTypeRoot = WrapperUtil.getChildElement(parameter, "TYPE");
			        				
			        				typeElement = null;
									type        = "";
									
									if(masterFieldTypeRoot != null)
										typeElement = (masterFieldTypeRoot.getChildNodes() != null ? (Text)masterFieldTypeRoot.getChildNodes().item(0) : null);
									
									if(typeElement != null)
										type = typeElement.getData();
									
			                        Node masterFieldValueRoot = WrapperUtil.getChildElement(parameter, "VALUE");
									
									valueElement = null;
									// A master parameter with no VALUE text is added with a null
									// value, unlike OZPARAMS entries, which default to "".
									value        = null;
									
									if(masterFieldValueRoot != null)
										valueElement = (masterFieldValueRoot.getChildNodes() != null ? (Text)masterFieldValueRoot.getChildNodes().item(0) : null);
									
									if(valueElement != null)
										value = valueElement.getData();
			
									// The value is passed as text, and only its type code is
									// resolved. A missing TYPE passes "" to getDataType.
									masterlist[j].Add(name, value, WrapperUtil.getDataType(type));
								}
							}
							
							dacItemList[dacItemIndex].mpl = dropNulls(masterlist);
						} else {
							// An absent list gives an empty array, so mpl is never null for a
							// parsed item.
							dacItemList[dacItemIndex].mpl = new MasterParamList[0];
						}
						
						dacItemIndex++;
					}
				}
				
				// drop the slots left empty by non-element child nodes.
				if(dacItemIndex < ozDAActionListSize) {
					oz.framework.dac.OZDACItem[] trimmedList = new oz.framework.dac.OZDACItem[dacItemIndex];
					System.arraycopy(dacItemList, 0, trimmedList, 0, dacItemIndex);
					dacItemList = trimmedList;
				}
				
				transaction.items = dacItemList;
			} else {
				throw new Exception("OZDATAACTIONS child node is null.");
			}
			
			dac.setTransaction(transaction);
			
			cat.debug("end DataAction WebService read.");
		} catch(Exception ex) {
			// Every exception from parsing ends here, including the ones thrown above for missing
			// data and readObject conversion failures. Only its message is carried into the new
			// exception.
			throw new oz.framework.ws.OZWebServiceException(22001030, ex.getMessage());
		}
	}

	/**
	 * Builds the Java value for one field from its text, chosen by the java.sql.Types code.
	 * Numeric cases use the wrapper constructors, so malformed text throws NumberFormatException.
	 * BIT yields true only for "true" in any case and false for anything else. FLOAT and DOUBLE
	 * both give Double. Character types and any unlisted code return the text unchanged.
	 */
	private Object readObject(int fieldTypeV, String fieldValueV) throws java.lang.Exception {
		switch(fieldTypeV) {
			case java.sql.Types.DECIMAL:
			case java.sql.Types.NUMERIC:
				return new BigDecimal(fieldValueV);
			case java.sql.Types.BIT:
				return new Boolean(fieldValueV);
			case java.sql.Types.TINYINT:
				return new Byte(fieldValueV);
			case java.sql.Types.SMALLINT:
				return new Short(fieldValueV);
			case java.sql.Types.INTEGER:
				return new Integer(fieldValueV);
			case java.sql.Types.BIGINT:
				return new Long(fieldValueV);
			case java.sql.Types.REAL:
				return new Float(fieldValueV);
			case java.sql.Types.FLOAT:
				return new Double(fieldValueV);
			case java.sql.Types.DOUBLE:
				return new Double(fieldValueV);
			case java.sql.Types.VARCHAR:
			case java.sql.Types.LONGVARCHAR:
			case java.sql.Types.CHAR:
			case java.sql.Types.CLOB:				
				return fieldValueV;
			case java.sql.Types.LONGVARBINARY:
			case java.sql.Types.VARBINARY:
			case java.sql.Types.BINARY:
			case java.sql.Types.BLOB:			
				// Binary text has three accepted forms. With the gzip data prefix, the rest is
				// Base64-decoded and then gunzipped. With the plain data prefix, the rest is only
				// Base64-decoded. Otherwise the whole text is Base64-decoded.
				String gzipdecode = "data:application/x-gzip-compressed;base64,";
				String decode = "data:;base64,";
				if ( fieldValueV.startsWith(gzipdecode)){					
					fieldValueV = fieldValueV.substring(gzipdecode.length()) ;
					byte fvfva[] =Base64.decode(fieldValueV.getBytes());
					GZIPInputStream zip = new GZIPInputStream(new ByteArrayInputStream(fvfva));
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					BufferedOutputStream bos = new BufferedOutputStream(baos); 
					byte[] buf = new byte[1024];
					int len=0;
					// Bytes are copied in chunks of up to 1024 until read returns -1 at the end of
					// the gzip stream.
					while ((len = zip.read(buf,0,buf.length))>0){
						bos.write(buf,0,len);
					}
					// The flush is needed because BufferedOutputStream keeps up to 8192 bytes in
					// its own buffer. Without it, toByteArray could miss the tail of the data.
					bos.flush();
					return baos.toByteArray();
					
				}else if ( fieldValueV.startsWith(decode)){
					fieldValueV = fieldValueV.substring(decode.length()) ;
					return Base64.decode(fieldValueV.getBytes());
				}else{
					return Base64.decode(fieldValueV.getBytes());
				}

			// The text must match yyyy-MM-dd, or a ParseException is thrown. The parsed instant
			// uses the formatter's time zone, which is the JVM default.
			case java.sql.Types.DATE:
				return new Date(date.parse(fieldValueV).getTime());
			case java.sql.Types.TIME:
				return new Time(time.parse(fieldValueV).getTime());
			case java.sql.Types.TIMESTAMP:
				// The pattern has a literal T and no fractional seconds or zone, so the resulting
				// Timestamp has zero nanoseconds.
				return new java.sql.Timestamp(timeStamp.parse(fieldValueV).getTime());
			default:
				return fieldValueV;
		}
	}

	/**
	 * Copies the non-null elements in their original order. Arrays.copyOf(items, 0) makes a
	 * zero-length array with the same runtime component type, so toArray returns the right array
	 * type. For example, [null, a, null, b] becomes [a, b], and an array of only nulls becomes an
	 * empty array.
	 */
	private static <T> T[] dropNulls(T[] items) {
		java.util.List<T> kept = new java.util.ArrayList<T>();
		for(T item : items)
			if(item != null) kept.add(item);
		return kept.toArray(java.util.Arrays.copyOf(items, 0));
	}
}
