/*
 * Turns a SOAP request body into a data-action transaction for the framework. read takes the first
 * body entry and finds its OZDATA child. It copies the ODINAME, CATEGORY, REFRESH, CACHEDMTYPE and
 * OZPARAMS values into the data-module request, then builds an OZDACItemSet from the OZDATAACTIONS
 * children and sets it on the DAC request. ParamElement and childElements walk child elements, and
 * readObject turns each SOURCE or DESTINATION value text into a typed Java object chosen by its
 * JDBC type code. Any failure while reading is rethrown as an OZWebServiceException carrying the
 * original message, and the three date formats are instance fields shared by every readObject call
 * on the same object.
 */
package oz.framework.ws.wrapper;

import com.ralreto.log4oz.OZLog;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.zip.GZIPInputStream;

import org.apache.soap.Envelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

import oz.dm.MasterParamList;
import oz.dm.MaxRowsOfSet;
import oz.framework.cp.message.FrameworkRequestDAC;
import oz.framework.cp.message.FrameworkRequestDataModule;
import oz.framework.dac.OZDACData;
import oz.framework.dac.OZDACItem;
import oz.framework.dac.OZDACItemSet;
import oz.framework.log.OZLogManager;
import oz.framework.ws.OZWebServiceException;
import oz.util.OZAttributeList;
import oz.util.StringUtil;
import oz.version.OZSERVERFRAMEWORKVER;

public class OZWS_DataActionEx  {
	
 	/**
 	 * Patterns readObject uses to parse DATE, TIME and TIMESTAMP values; the timestamp pattern
 	 * joins date and time with a literal T and has no fraction or zone part.
 	 */
 	private SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss");
	private SimpleDateFormat timeStamp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

	private static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.LOG_VERSION + ".OZWS_DataActionEx");

	/**
	 * Fixed SOAP operation name that this wrapper answers to.
	 */
	public String getOperationName() {
		return "requestDAC2";
	}

	/**
	 * Fills m_DAC and m_DM in place from the envelope. Required parts are the ODINAME text, the
	 * OZDATAACTIONS element, and each action's SETNAME text, TYPE element and field NAME texts.
	 * When one is missing, a plain Exception is thrown and wrapped at the end. CATEGORY, REFRESH
	 * and CACHEDMTYPE are optional and fall back to "/", "true" and "MEMORY".
	 */
	public void read(FrameworkRequestDAC m_DAC, FrameworkRequestDataModule m_DM, Envelope m_env) throws OZWebServiceException {
        try {
        	cat.debug("start DataActionEx WebService read.");

           	m_DAC.m_DACMethod = 1;
        	OZDACItemSet transaction = new OZDACItemSet();

        	// OZDATA Node.
        	Element el = (Element)m_env.getBody().getBodyEntries().elements().nextElement();
        	Element ozdata = WrapperUtil.getChildElement(el, "OZDATA");

        	// ODINAME
			Node odiNode = WrapperUtil.getChildElement(ozdata, "ODINAME");
			Text odiName = null;
			if (odiNode != null) {
				// A value is taken from the first child node only, so an empty element yields a
				// null item and counts as absent.
				odiName = odiNode.getChildNodes() != null ? (Text)odiNode.getChildNodes().item(0) : null;
			}
			String odi_name = "";
			if (odiName != null) {
				odi_name = odiName.getData();
				// The same ODI name is used both as the transaction type and as the data-module
				// item name.
				transaction.type = odi_name;
				m_DM.setItemName(odi_name);

				m_DM.setItemType(10000);
				m_DM.setCompress(false);
				m_DM.setFetchMode(17);

				// CATEGORY
				Node catNode = WrapperUtil.getChildElement(ozdata, "CATEGORY");
				Text catName = null;
				if (catNode != null) {
					catName = catNode.getChildNodes() != null ? (Text)catNode.getChildNodes().item(0) : null;
				}
				String cat_name = "/";
				if (catName != null) {
					cat_name = catName.getData();
				}
				// Category goes to both the transaction name and the module, defaulting to "/"
				// when CATEGORY is absent or empty.
				transaction.name = cat_name;
				m_DM.setCategoryName(cat_name);

				// REFRESH
				Node refNode = WrapperUtil.getChildElement(ozdata, "REFRESH");
				Text refresh = null;
				if (refNode != null) {
					refresh = refNode.getChildNodes() != null ? (Text)refNode.getChildNodes().item(0) : null;
				}
				String ref = "true";
				if (refresh != null) {
					ref = refresh.getData();
				}
				// A missing REFRESH keeps the default "true", so force refresh is on unless the
				// request turns it off.
				m_DM.setForceRefresh(StringUtil.parseBoolean(ref));

				// CACHEDMTYPE
				Node cmtNode = WrapperUtil.getChildElement(ozdata, "CACHEDMTYPE");
				Text cmt = null;
				if (cmtNode != null) {
					cmt = cmtNode.getChildNodes() != null ? (Text)cmtNode.getChildNodes().item(0) : null;
				}
				String cachedmtype = "MEMORY";
				if (cmt != null) {
					cachedmtype = cmt.getData();
				}
				// Only "FILE", in any letter case, selects 33; an absent, empty or other value
				// selects 32.
				if("FILE".equalsIgnoreCase(cachedmtype)){
					m_DM.setCachedDMType(33);
				} else {
					m_DM.setCachedDMType(32);
				}

				m_DM.setDmType(1);
				m_DM.setType(380);
				// OZPARAMS is parsed twice: here into module Parameter objects by ParamElement,
				// and below into the transaction's attribute list.
				m_DM.setParameters(ParamElement(ozdata));


				m_DM.setInvalidDataSetList(new String[0]);

				m_DM.setMaxRows(new MaxRowsOfSet[0]);

				// OZPARAMS
				Node odiparaNode = WrapperUtil.getChildElement(ozdata, "OZPARAMS");
				if (odiparaNode != null) {
					NodeList odiparaNodes = odiparaNode.getChildNodes();
					int odiparamLen = odiparaNodes.getLength();
					// Each OZPARAMS child element must have NAME text, while a missing VALUE is
					// stored as an empty string; text nodes between elements are skipped.
					OZAttributeList parmlist = new OZAttributeList();
					for (int i = 0 ; i < odiparamLen ; i++) {
						if (odiparaNodes.item(i) instanceof org.w3c.dom.Element) {
							Element odiparamEl = (Element)odiparaNodes.item(i);
							// NAME
							Node paramNode = WrapperUtil.getChildElement(odiparamEl, "NAME");
							Text paramText = null;
							String name = "";
							if (paramNode != null) {
								paramText = paramNode.getChildNodes() != null ? (Text)paramNode.getChildNodes().item(0) : null;
							}
							if (paramText == null) {
								throw new Exception("Parameter Name is null.");
							} else {
								name = paramText.getData();
							}
							// VALUE
							Node valNode = WrapperUtil.getChildElement(odiparamEl, "VALUE");
							Text valText = null;
							String value = "";
							if (valNode != null) {
								valText = valNode.getChildNodes() != null ? (Text)valNode.getChildNodes().item(0) : null;
							}
							if (valText != null) {
								value = valText.getData();
							}
							parmlist.put(name, value);
						}
					}
					transaction.attributes = parmlist;
				} else {
					// An absent OZPARAMS still gives the transaction an empty attribute list
					// rather than leaving it unset.
					transaction.attributes = new OZAttributeList();
				}
				// OZDATAACTIONS
				Node dataActionsNode = WrapperUtil.getChildElement(ozdata, "OZDATAACTIONS");
				if (dataActionsNode != null) {
					NodeList dataActionNodes = dataActionsNode.getChildNodes();
					int dataActionLen = dataActionNodes.getLength();
					// i walks every child node, but j counts only element children, so items are
					// packed from index 0. For example, the children [text, A, text, B, text] put
					// A at items[0] and B at items[1].
					OZDACItem[] items = new OZDACItem[dataActionLen];
					for (int i = 0, j = 0; i < dataActionLen; i++) {
						if (dataActionNodes.item(i) instanceof org.w3c.dom.Element) {
							items[j] = new OZDACItem();
							Element dataActionEl = (Element)dataActionNodes.item(i);
							// SETNAME
							Node setNameNode = WrapperUtil.getChildElement(dataActionEl, "SETNAME");
							Text setNameText = null;
							String setName = "";
							if (setNameNode != null) {
								setNameText = setNameNode.getChildNodes() != null ? (Text)setNameNode.getChildNodes().item(0) : null;
							}
							if (setNameText == null) {
								throw new Exception("Invalid set name is null.");
							} else {
								setName = setNameText.getData();
							}
							items[j].dsetName = setName;
							// TYPE
							Node typeNode = WrapperUtil.getChildElement(dataActionEl, "TYPE");
							Text typeText = null;
							String type = "";
							// The TYPE element itself must exist; if it is present but empty, the
							// type stays "" and falls through to the invalid-type exception below.
							if (typeNode == null) {
								throw new Exception("DAC Type is null.");
							} else {
								typeText = typeNode.getChildNodes() != null ? (Text)typeNode.getChildNodes().item(0) : null;
							}
							if (typeText != null) {
								type = typeText.getData();
							}
							// Matching ignores case, and the codes are not in listing order:
							// Delete maps to 1 and Update to 2.
							if ("Insert".equalsIgnoreCase(type)) {
								items[j].type = 0;
							} else if ("Update".equalsIgnoreCase(type)) {
								items[j].type = 2;
							} else if ("Delete".equalsIgnoreCase(type)) {
								items[j].type = 1;
							} else if ("RowUpdate".equalsIgnoreCase(type)) {
								items[j].type = 3;
							} else {
								throw new Exception("invalid DAC Type : [" + type + "]");
							}
							// EXTARG
							Node extArgNode = WrapperUtil.getChildElement(dataActionEl, "EXTARG");
							Text extArgText = null;
							if (extArgNode != null) {
								extArgText = extArgNode.getChildNodes() != null ? (Text)extArgNode.getChildNodes().item(0) : null;
							}
							// When EXTARG is absent or empty, extArgument is left at whatever
							// OZDACItem gives it by default.
							if (extArgText != null) {
								items[j].extArgument = extArgText.getData();
							}
							// SOURCE
							Node sourceNode = WrapperUtil.getChildElement(dataActionEl, "SOURCE");
							if (sourceNode != null) {
								// childElements drops text nodes, so sourceDatas has exactly one
								// slot per field element and no gaps.
								Element[] sourceNodes = childElements(sourceNode);
								int len = sourceNodes.length;
								OZDACData[] sourceDatas = new OZDACData[len];
								for (int inc = 0 ; inc < len ; inc++) {
									sourceDatas[inc] = new OZDACData();
									Element sourceEl = sourceNodes[inc];
									// NAME
									Node fnameNode = WrapperUtil.getChildElement(sourceEl, "NAME");
									Text fnameText = null;
									if (fnameNode != null) {
										fnameText = fnameNode.getChildNodes() != null ? (Text)fnameNode.getChildNodes().item(0) : null;
									}
									if (fnameText == null) {
										throw new Exception("Source FieldName is null.");
									}
									sourceDatas[inc].setFieldName(fnameText.getData());
									// TYPE
									Node ftypeNode = WrapperUtil.getChildElement(sourceEl, "TYPE");
									Text ftypeText = null;
									if (ftypeNode != null) {
										ftypeText = ftypeNode.getChildNodes() != null ? (Text)ftypeNode.getChildNodes().item(0) : null;
									}
									// An absent TYPE passes an empty string to getDataType, and
									// the code it returns then selects the readObject branch used
									// for VALUE.
									int sqlType = WrapperUtil.getDataType(ftypeText != null ? ftypeText.getData() : "");
									sourceDatas[inc].setFieldType(sqlType);
									// VALUE
									Node fvalueNode = WrapperUtil.getChildElement(sourceEl, "VALUE");
									Text fvalueText = null;
									if (fvalueNode != null) {
										fvalueText = fvalueNode.getChildNodes() != null ? (Text)fvalueNode.getChildNodes().item(0) : null;
									}
									// An absent or empty VALUE marks the field null and skips
									// conversion; otherwise the text is converted by readObject,
									// whose parse errors abort the whole read.
									if (fvalueText != null) {
										sourceDatas[inc].setIsNull(false);
										sourceDatas[inc].setFieldData(readObject(sqlType, fvalueText.getData()));
									} else {
										sourceDatas[inc].setIsNull(true);
									}
								}
								items[j].m_source = sourceDatas;
							}
							// DESTINATION
							Node destinationNode = WrapperUtil.getChildElement(dataActionEl, "DESTINATION");
							// Destination fields follow exactly the same NAME/TYPE/VALUE rules as
							// source fields and differ only in the error message.
							if (destinationNode != null) {
								Element[] destinationNodes = childElements(destinationNode);
								int len = destinationNodes.length;
								OZDACData[] destinationDatas = new OZDACData[len];
								for (int inc = 0 ; inc < len ; inc++) {
									destinationDatas[inc] = new OZDACData();
									Element sourceEl = destinationNodes[inc];
									// NAME
									Node fnameNode = WrapperUtil.getChildElement(sourceEl, "NAME");
									Text fnameText = null;
									if (fnameNode != null) {
										fnameText = fnameNode.getChildNodes() != null ? (Text)fnameNode.getChildNodes().item(0) : null;
									}
									if (fnameText == null) {
										throw new Exception("Destination FieldName is null.");
									}
									destinationDatas[inc].setFieldName(fnameText.getData());
									// TYPE
									Node ftypeNode = WrapperUtil.getChildElement(sourceEl, "TYPE");
									Text ftypeText = null;
									if (ftypeNode != null) {
										ftypeText = ftypeNode.getChildNodes() != null ? (Text)ftypeNode.getChildNodes().item(0) : null;
									}
									int sqlType = WrapperUtil.getDataType(ftypeText != null ? ftypeText.getData() : "");
									destinationDatas[inc].setFieldType(sqlType);
									// VALUE
									Node fvalueNode = WrapperUtil.getChildElement(sourceEl, "VALUE");
									Text fvalueText = null;
									if (fvalueNode != null) {
										fvalueText = fvalueNode.getChildNodes() != null ? (Text)fvalueNode.getChildNodes().item(0) : null;
									}
									if (fvalueText != null) {
										destinationDatas[inc].setIsNull(false);
										destinationDatas[inc].setFieldData(readObject(sqlType, fvalueText.getData()));
									} else {
										destinationDatas[inc].setIsNull(true);
									}
								}
								items[j].m_destination = destinationDatas;
							}
							// MASTERPARAMETERLIST
							Node mplNode = WrapperUtil.getChildElement(dataActionEl, "MASTERPARAMETERLIST");
							// Each child of MASTERPARAMETERLIST becomes one MasterParamList, and
							// each of that child's own child elements adds one parameter to it.
							if (mplNode != null) {
								Element[] mplNodes = childElements(mplNode);
								int mplLen = mplNodes.length;
								MasterParamList[] mplArray = new MasterParamList[mplLen];
								for (int mplInc = 0 ; mplInc < mplLen ; mplInc++) {
									mplArray[mplInc] = new MasterParamList();
									Element MPListEl = mplNodes[mplInc];
									Element[] plNodes = childElements(MPListEl);
									int plLen = plNodes.length;
									for (int plInc = 0 ; plInc < plLen ; plInc++) {
										Element plEl = plNodes[plInc];
										// NAME
										Node pNameNode = WrapperUtil.getChildElement(plEl, "NAME");
										Text pNameText = null;
										String pName = "";
										if (pNameNode != null) {
											pNameText = pNameNode.getChildNodes() != null ? (Text)pNameNode.getChildNodes().item(0) : null;
										}
										if (pNameText == null) {
											throw new Exception("Master Parameter FieldName is null.");
										} else {
											pName = pNameText.getData();
										}
										// TYPE
										Node pTypeNode = WrapperUtil.getChildElement(plEl, "TYPE");
										Text pTypeText = null;
										String pType = "";
										if (pTypeNode != null) {
											pTypeText = pTypeNode.getChildNodes() != null ? (Text)pTypeNode.getChildNodes().item(0) : null;
										}
										if (pTypeText != null) {
											pType = pTypeText.getData();
										}
										// VALUE
										Node pValueNode = WrapperUtil.getChildElement(plEl, "VALUE");
										Text pValueText = null;
										// Unlike other values, a missing master parameter VALUE
										// stays null rather than becoming an empty string.
										String pValue = null;
										if (pValueNode != null) {
											pValueText = pValueNode.getChildNodes() != null ? (Text)pValueNode.getChildNodes().item(0) : null;
										}
										if (pValueText != null) {
											pValue = pValueText.getData();
										}
										// Master parameter values are passed on as raw strings
										// together with their type code; readObject is not applied
										// here.
										int sqlType = WrapperUtil.getDataType(pType);
										mplArray[mplInc].Add(pName, pValue, sqlType);
									}
								}
								items[j].mpl = mplArray;
							} else {
								// A missing list still gets an empty array, so mpl is never left
								// null for a parsed action.
								items[j].mpl = new MasterParamList[0];
							}
							// j advances only after a fully parsed element, keeping it in step
							// with the filled slots of items.
							j++;
						}
					}
					transaction.items = items;
					// The transaction reaches m_DAC only after every action has parsed. m_DM has
					// already been partly filled by then, so a failure leaves the module set but
					// no transaction.
					m_DAC.setTransaction(transaction);
				} else {
					throw new Exception("OZDATAACTIONS child node is null.");
				}
			} else {
				throw new Exception("ODI name is null.");
			}
        	cat.debug("end DataActionEx WebService read.");
        } catch (Exception e) {
        	// Every exception, including number and date parse errors from readObject and cast
        	// errors on non-text first children, becomes an OZWebServiceException with code
        	// 22001030 and the original message.
        	throw new OZWebServiceException(22001030, e.getMessage());
        }
	}

    /**
     * Builds the module's parameter array from OZPARAMS, or an empty array when it is absent. NAME
     * text is required and a missing VALUE becomes "". Only element children are turned into
     * Parameter objects, stored in document order from index 0.
     */
    private oz.dm.Parameter[] ParamElement(org.w3c.dom.Element ozdata) throws org.w3c.dom.DOMException, Exception {
		// OZPARAMS
		Node odiparaNode = WrapperUtil.getChildElement(ozdata, "OZPARAMS");
		if (odiparaNode == null) return new oz.dm.Parameter[0];

		NodeList odiparaNodes = odiparaNode.getChildNodes();
		int odiparamLen = odiparaNodes.getLength();
		oz.dm.Parameter[] paramArray = new oz.dm.Parameter[odiparamLen];
		// The counter oz indexes only filled slots, while i covers all child nodes including text.
		for (int i = 0,oz = 0 ; i < odiparamLen ; i++) {
			if (odiparaNodes.item(i) instanceof org.w3c.dom.Element) {
				paramArray[oz] = new oz.dm.Parameter();
				Element odiparamEl = (Element)odiparaNodes.item(i);
				// NAME
				Node nameNode = WrapperUtil.getChildElement(odiparamEl, "NAME");
				Text nameText = null;
				if( nameNode != null ) {
					nameText = nameNode.getChildNodes() != null ? (Text)nameNode.getChildNodes().item(0) : null;
				}
				if (nameText == null) {
					throw new Exception("Parameter Name is null.");
				} else {
					paramArray[oz].name =  nameText.getData();
				}
				// VALUE
				Node valNode = WrapperUtil.getChildElement(odiparamEl, "VALUE");
				Text valText = null;
				if (valNode != null) {
					valText =  valNode.getChildNodes() != null ? (Text)valNode.getChildNodes().item(0) : null;
				}
				// Empty or absent VALUE becomes an empty string, matching the attribute list built
				// in read.
				paramArray[oz].value = valText != null ? valText.getData() : "";
				oz++;
			}
		}
		return paramArray;
    }

	/**
	 * Collects only the Element children of parent in document order, skipping text, comment and
	 * other node kinds; a parent with no element children gives an empty array.
	 */
	private static Element[] childElements(Node parent) {
		java.util.List list = new java.util.ArrayList();
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i) instanceof Element) {
				list.add(nodes.item(i));
			}
		}
		return (Element[])list.toArray(new Element[list.size()]);
	}

	/**
	 * Converts value text to an object chosen by the JDBC type code. Numeric and date branches
	 * throw on text they cannot parse, and any type not listed returns the text unchanged.
	 */
	private Object readObject(int jdbctype, String data) throws Exception {
		Object rtnObject = null;
		String gz = "data:application/x-gzip-compressed;base64,";
		String zip = "data:;base64,";
		byte[] b_data;
		GZIPInputStream gzipinput;
		ByteArrayOutputStream baoutput;
		BufferedOutputStream bos;
		byte buf[];
		int len;
		switch (jdbctype) {
		case java.sql.Types.BIGINT										://-5
		    rtnObject = new Long(data);
		    break;
		case java.sql.Types.BINARY: 				//-2
		case java.sql.Types.LONGVARBINARY: 			//-4
		case java.sql.Types.VARBINARY: 				//-3
		case java.sql.Types.BLOB: 					//2004
		
			// Binary text has three forms. With the gzip data-URI prefix it is base64-decoded and
			// then decompressed; with the bare data-URI prefix it is only decoded. Without either
			// prefix, the whole string is decoded as base64.
			if (data.startsWith(gz)) {
				b_data = oz.dm.meta.xmldtd.Base64.decode(data.substring(gz.length()).getBytes());
			
				gzipinput = new GZIPInputStream(new ByteArrayInputStream(b_data));
				baoutput = new ByteArrayOutputStream();
				bos = new BufferedOutputStream(baoutput);
				buf = new byte[1024];
				len = 0;
				// Copies in chunks of up to 1024 bytes until read reports end of stream with a
				// non-positive count.
				while ((len = gzipinput.read(buf, 0, buf.length)) > 0) {
					bos.write(buf, 0, len);
				}
				// BufferedOutputStream holds bytes until its buffer fills, so without this flush
				// toByteArray could miss the last part of the decompressed data.
				bos.flush();
				b_data = baoutput.toByteArray();
				rtnObject = b_data;
			} else if (data.startsWith(zip)) {
				b_data = oz.dm.meta.xmldtd.Base64.decode(data.substring(zip.length()).getBytes());
				rtnObject = b_data;
			} else {
				b_data = oz.dm.meta.xmldtd.Base64.decode(data.getBytes());
				rtnObject = b_data;
			}
			break;
		case java.sql.Types.BIT						://-7
		    // The Boolean string constructor gives true only for "true" in any case; any other
		    // text, such as "1" or "yes", gives false.
		    rtnObject = new Boolean(data);
		    break;
		case java.sql.Types.TINYINT					://-6
		    rtnObject = new Byte(data);
		    break;
		case java.sql.Types.DATE					://91
		    // DateFormat.parse reads from the start of the text and may ignore trailing
		    // characters, so extra text after the date does not cause a failure.
		    rtnObject = new java.sql.Date(date.parse(data).getTime());
		    break;
		case java.sql.Types.DECIMAL:			//3
		case java.sql.Types.NUMERIC:			//2
		    // BigDecimal keeps the scale written in the text, so "1.50" keeps two decimal places
		    // rather than becoming 1.5.
		    rtnObject = new BigDecimal(data);
		    break;
		case java.sql.Types.DOUBLE: 			//8
		case java.sql.Types.FLOAT: 			//6
		    rtnObject = new Double(data);
		    break;
		case java.sql.Types.REAL: 				//7
		    rtnObject = new	 Float(data);
		    break;
		case java.sql.Types.INTEGER: 			//4
		    rtnObject = new	 Integer(data);
		    break;
		case java.sql.Types.SMALLINT: 			//5
		    rtnObject = new	 Short(data);
		    break;
		case java.sql.Types.TIME: 				//92
	  	    rtnObject = new java.sql.Time(time.parse(data).getTime());
			break;
	  	case java.sql.Types.TIMESTAMP: 		//93
			// Because no fraction is in the pattern, any trailing fractional seconds in the text
			// are not read into the Timestamp.
			rtnObject = new java.sql.Timestamp(timeStamp.parse(data).getTime());
			break;
		default:
			// Types with no branch, such as character types, keep the raw text as their value.
			rtnObject = data;
		    break;
		}
		return rtnObject;
	}

}
