/*
 * Handles one Query Designer request on the server. read decodes the environment, a service type,
 * a payload and then only the fields that type needs. fetchMessage dispatches on the same type to
 * an OZDataFactory built from that payload and the servlet context. The result goes on an
 * OZQDResponse of the same type, which is written to the stream before the service is marked OK.
 * Any failure is logged, mapped to an error code, recorded with setServiceFail and rethrown as
 * OZCPException. read must run first, because the factory and every case use the fields it fills.
 */
package oz.framework.cp.message.qd;

import com.ralreto.db.OZTableInfo;
import com.ralreto.log4oz.OZLog;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import oz.OZException;
import oz.XMLException;
import oz.dm.meta.OZDataFactory;
import oz.dm.meta.OZDataFactoryErrorConst;
import oz.dm.meta.OZField;
import oz.framework.cp.OZCPException;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.message.OZCPMessageAbstract;
import oz.framework.cp.message.OZCPRequestAbstract;
import oz.framework.log.OZLogManager;
import oz.util.OZAttributeList;
import oz.util.StreamUtils;
import oz.util.StringUtil;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * Professional's QD(Query Designer) 서비스 메시지 클래스이다.<br>
 * <br>
 * {@link oz.framework.cp.message.qd.OZQDConst}의 서비스 타입에 따라 처리되어진다.<br>
 * <br>
 */
public final class OZQDRequest extends OZCPRequestAbstract implements OZQDConst
{
    /**
     * OZQDRequest 의 인스턴스를 생성한다.<br>
     * @see oz.framework.cp.message.OZCPRequestAbstract
     */
	public OZQDRequest()
	{
		setClassName("oz.framework.cp.message.OZQDRequest"); // QD message
	}

	/**
	 * Data set or module name used by the preview, field-info, multi-set, DAMO meta and
	 * transaction cases; it stays empty when the type's read branch does not set it.
	 */
	private String                  name = "";	
    private String              targetName = "";
    /**
     * Row limit for previews; it is 0 until read sets it and is passed to the factory unchanged.
     */
    private int                previewRows = 0;
    /**
     * Filled by read for most types. For a type whose branch never reads it, such as
     * GET_PROCEDURE_INFO or GET_DAMO_FUNCTIONS, the factory receives this empty list.
     */
    private OZAttributeList      attributes = new OZAttributeList();
    /**
     * Second attribute list, read and used only for GET_TRANSACTION_QUERY, where it follows the
     * general attributes on the wire.
     */
    private OZAttributeList transactionAttributes = new OZAttributeList();
    /**
     * Bytes read right after the type for every request and handed to the OZDataFactory
     * constructor.
     */
    private byte[]               payload;
    /**
     * For GET_TABLE_INFO this instance is filled from the stream, passed into the factory, and the
     * same object is then put on the response.
     */
    private OZTableInfo         tableInfo = new OZTableInfo();
    private String          procedureName = "";
    /**
     * Read only for GET_TABLE_INFO and passed to the factory wrapped in a one-element boolean
     * array.
     */
    private boolean          withDetail;
    private String                 filter;
    private String         parameterFilter;
    private String       tableParamFilter;
    private int               libraryMode;
    private String            libraryName;
  
    /**
     * Flag and column list read only for GET_PARTIAL_TABLE_INFO; columnNames stays null for every
     * other type.
     */
    private boolean 			partialFlag = false;
	private String[]			columnNames = null;
	
	/**
	 * Read for GET_PROCEDURE_INFOEX and GET_PROCEDURE_OUTPUT; GET_DAMO_FUNCTIONS also passes it to
	 * the factory but never reads it, so it gets the empty default.
	 */
	private String 			ownerName = "";
	
	/**
	 * Read only for GET_MULTIDATA_OUTPUT and forwarded to that case's preview call.
	 */
	private boolean         withData = false;
    
/**
	* <xmp>
	*  LOG4J logger's name. (Message class)
	* </xmp>
	*/
    protected static final OZLog cat = OZLogManager.getLogger( OZSERVERFRAMEWORKVER.getLogVer() + ".OZQDRequest" );
 
    /**
     * Service를 처리하고, 그 결과를 OZQDResponse에 담아서 OZDataOutputStream 으로 
     * 전달한다. 
     * @see oz.framework.cp.message.OZCPRequestAbstract
     * @param outStream OZDataOutputStream
     * @param httpServlet
     * @param req
     * @exception OZCPException
     */  
    public void fetchMessage(OZDataOutputStream outStream, 
    	                     HttpServlet httpServlet, 
    	                     HttpServletRequest req) throws OZCPException
    {
      	try {
          
      		cat.debug("Reading Message is successfully completed");

      		OZQDResponse response = new OZQDResponse();

      		// The factory is built once per call from the session id, the payload, the client IP,
      		// the servlet objects and the environment's user, so payload must already be filled by
      		// read.
      		OZDataFactory factory = new OZDataFactory(this.sID, this.payload, getClientIP(), httpServlet, req, this.env.getUser());

      		cat.debug("Function Type [" + OZCPMessageAbstract.getQDTypeName(this.getType()) + "]");
          
      		// The response carries the same type, and that type decides how OZQDResponse.write
      		// lays out the body.
      		response.setType(this.getType());

            // One-element arrays act as out-parameters: the factory stores the JavaScript log text
            // in jsLogs[0] and the field array in fields[0], and the cases then copy these onto
            // the response.
            String[] jsLogs = new String[1];
            translateEnv(response.getEnvironment());
            // receives the field list from the factory
            Object[] fields = new Object[1];

          
            // Each case calls one factory method with the fields read for that type and stores the
            // result in the response field that OZQDResponse.write emits for the same type.
            switch(this.getType())
            {
                // ADO data set types are rejected. The throw lands in the catch below, which logs
                // it, records the failure and rethrows it.
                case OZQDConst.GET_ADODATASET_META:
                    throw new OZCPException(10903000,
                    		"Requested service is not supported int this version");
                        
                case OZQDConst.GET_ADODATASET:
                      throw new OZCPException(10903000,
                    		"Requested service is not supported int this version ");
    
                case OZQDConst.GET_DATAMODULE:
                    // The factory's data module is flagged with setIsQDSDMExecute(true) before
                    // getDataModule(attributes) builds the module that is sent back.
                    factory.getDataModule().setIsQDSDMExecute(true);
                      response.setDataModule(factory.getDataModule(attributes));
                    break;
                    
                case OZQDConst.GET_PREVIEW_DATA:
                    response.setDataModule(factory.getPreviewData(name, previewRows, attributes, fields, true, jsLogs));
                    response.setFieldList((OZField[])fields[0]);
                    //log
                    response.setJavaScriptLogs(jsLogs[0]);
                    break;

                case OZQDConst.GET_FIELD_INFO:
                    response.setFieldList(factory.getFieldInfo(name));
                    break;

                case OZQDConst.GET_MULTISET_META:
                    response.setMultiSetResult(factory.getMultiDataSetMeta(name, attributes));
                    break;
                  
                case OZQDConst.GET_MULTIDATA_EX:
                    response.setMultiSetResult(factory.getMultiDataSetMetaPreview(name, previewRows, attributes, jsLogs));
                    response.setJavaScriptLogs(jsLogs[0]);
                    break;
                    
                case OZQDConst.GET_MULTIDATA_OUTPUT:
                    response.setMultiSetResult(factory.getMultiDataSetMetaPreview(name, previewRows, attributes, this.withData, jsLogs));
	                    response.setJavaScriptLogs(jsLogs[0]);
	                    break;  	                    
                  
                case OZQDConst.GET_PREVIEW_MULTIDATA:
                    response.setMultiSetResult(factory.getMultiDataSetPreview(name, previewRows, attributes, jsLogs));
                    response.setJavaScriptLogs(jsLogs[0]);
                    break;
                    
                case OZQDConst.GET_ALL_TABLE_INFO:
                    response.setResponseData(factory.getAllTableInfo(this.targetName, this.attributes));
                    break;

                case OZQDConst.GET_PARTIAL_TABLE_INFO:
		    		response.setResponseData(factory.getPartialTableInfo(this.targetName, this.attributes, this.partialFlag, this.columnNames));
		    		break;

                case OZQDConst.GET_TABLE_INFO:
                    // The factory works on the tableInfo read from the request, and that same
                    // object is then returned on the response.
                    factory.getTableInfo(this.targetName, this.attributes,
                                        new boolean[]{this.withDetail}, this.procedureName, this.tableInfo);
                    response.setTableInfo(this.tableInfo);
                    break;

                case OZQDConst.GET_PROCEDURE_INFO:
                    response.setResponseData(factory.getProcedureInfo(this.targetName, this.attributes, this.procedureName));
                    break;

                case OZQDConst.GET_PROCEDURE_INFOEX:
	           		response.setResponseData(factory.getProcedureInfoEx(this.targetName, this.attributes, this.procedureName, this.ownerName));
	         		break;

                case OZQDConst.GET_PROCEDURE_OUTPUT:
    	           		response.setResponseData(factory.getProcedureOutput(this.targetName, this.attributes, this.procedureName, this.ownerName));
    	         		break;

                case OZQDConst.GET_DAMO_META_INFO:
                    response.setDataModule(factory.getDamoMetaInfo(name, previewRows, attributes, fields, true, jsLogs));
                    response.setFieldList((OZField[])fields[0]);
                    response.setJavaScriptLogs(jsLogs[0]);
                    break;

                case OZQDConst.GET_DAMO_FUNCTIONS:
                    response.setResponseData(factory.getDamoFunctions(this.targetName, this.attributes, this.procedureName, this.ownerName));
                    break;

                case OZQDConst.GET_TRANSACTION_QUERY:
                    response.setDataModule(factory.getTransactioSet(name, previewRows, attributes, transactionAttributes, fields, true, jsLogs));
                    response.setFieldList((OZField[])fields[0]);
                    response.setJavaScriptLogs(jsLogs[0]);
                    break;
                    
                case OZQDConst.CHECK_CONNECTION: // 접속 체크를 한다.
                    response.setConnectivity(factory.checkConnection(this.targetName, this.attributes));
                    break;
      
                case OZQDConst.GET_SAP_PARAMS:
                    // The factory fills attrList and metaInfos as out-parameters. The EX case
                    // below reuses these locals because a switch shares one scope.
                    OZAttributeList[] attrList = new OZAttributeList[1];
                    Hashtable[] metaInfos  = new Hashtable[1];
                    factory.getFunctionParameters(this.targetName, parameterFilter, attrList, metaInfos);
                    response.setAttributes(attrList[0]);
                    response.setFieldInfos(metaInfos[0]);
                    break;

                case OZQDConst.GET_SAP_PARAMS_EX:
                  attrList = new OZAttributeList[1];
                  metaInfos  = new Hashtable[1];
                  factory.getFunctionParametersEx(this.targetName, parameterFilter, attrList, metaInfos);
                  response.setAttributes(attrList[0]);
                  response.setFieldInfos(metaInfos[0]);
                  break;
                  
                case OZQDConst.GET_SAP_TABLE_PARAMS:
                    response.setAttributes(factory.getTableParameters(this.targetName,
                                                             this.parameterFilter,
                                                             this.tableParamFilter));
                    break;
      
                case OZQDConst.GET_SAP_FUNCTIONS:
                    // Function names become a name-to-position list written as strings; for
                    // example ["F1","F2"] gives F1="0" and F2="1".
                    List functionNames = factory.getFunctions(targetName, filter);
                    
                    // function 이름 -> 순번 Map을 생성한다.
                    OZAttributeList map = new OZAttributeList();
                    for(int i = 0; i < functionNames.size(); i++){
                        map.put((String)functionNames.get(i), i+"");
                    }
                    response.setAttributes(map);
                    break;
      
                case OZQDConst.ANALYZE_LIBRARY:
                    String[] candidates = factory.analyzeLibrary(this.libraryMode, this.libraryName);
                    response.setCandidates(candidates);
                    break;

                case OZQDConst.GET_XML_NODE_ENTRIES:
                    response.setRootNode(factory.getNodeEntries(this.targetName, this.attributes));
                    break;
                                  
                case OZQDConst.GET_XML_PREVIEW:
                    response.setDataModule(factory.getXmlPreview(attributes));
                    break;
              
                // Unknown codes fail here in the same way as the ADO types.
                default:
                    throw new OZCPException(10903000, 
                    		"Requested service is not supported in this version");
            }
           
        	// setServiceOK runs only after the whole response is written. An exception during
        	// writing skips it and goes to the catch.
        	response.write(outStream);          
        	setServiceOK();
            
        } catch(Exception e) {
      	
      		cat.error("Exception occured during fetching", e);
      		// The code starts as IDE_GENERAL. It is replaced by the code an OZException carries,
      		// or by a constant picked from the exception's class, with the checks tested in the
      		// order written.
      		int ec = OZDataFactoryErrorConst.IDE_GENERAL;
      
      		if (e instanceof OZException) {
      			ec = ((OZException)e).getCode();		
      		} else if (e instanceof IOException) {
      			ec = OZDataFactoryErrorConst.IDE_IOEXCEPTION;
      		} else if (e instanceof FileNotFoundException) {
      			ec = OZDataFactoryErrorConst.IDE_FILENOTFOUNDEXCEPTION;
      		} else if (e instanceof EOFException) {
      			ec = OZDataFactoryErrorConst.IDE_EOFEXCEPTION;
      		} else if (e instanceof SQLException) {
      			ec = OZDataFactoryErrorConst.IDE_SQLEXCEPTION;
      		} else if (e instanceof MalformedURLException) {
      			ec = OZDataFactoryErrorConst.IDE_MALFORMEDURLEXCEPTION;
      		} else if (e instanceof XMLException) {
      			ec = OZDataFactoryErrorConst.IDE_XMLEXCEPTION;
      		} else if (e instanceof Exception) {
      			ec = OZDataFactoryErrorConst.IDE_EXCEPTION;
      		}      	
      		
      		cat.debug("ERRORCODE[" + ec + "] :"+e.toString());
      	
      		// The code, message and full stack-trace text are recorded before the OZCPException is
      		// thrown with the same code.
      		setServiceFail(ec, e.getMessage(), StringUtil.stackTraceToString(e) );
      
      	throw new OZCPException(ec, e.toString());
      }
    }

    // nothing to write for a request
    public void write(OZDataOutputStream outStream)
    {
    }

    public void read(OZDataInputStream in) throws IOException
    {
      	// The wire order is fixed: environment, service type, payload bytes, then the
      	// type-specific fields below. Each branch must read in exactly the order the sender wrote.
      	this.env.read(in);
      
      	this.setType(in.readInt());
      	this.payload = StreamUtils.readBytes(in);

    	// Every code in OZQDConst has a branch. An unknown type reads nothing past the payload and
    	// is rejected later by fetchMessage's default case.
    	switch(this.getType())
    	{   		
	    	case OZQDConst.GET_SAP_FUNCTIONS:
	    		this.targetName = in.readString();
              	this.filter     = in.readString();
              	
	    		break;
	    	case OZQDConst.GET_SAP_PARAMS:
	    	case OZQDConst.GET_SAP_PARAMS_EX:
              	this.targetName      = in.readString();
              	this.parameterFilter = in.readString();
              	
              	break;
	    	case OZQDConst.GET_SAP_TABLE_PARAMS:
              	this.targetName       = in.readString();
              	this.parameterFilter  = in.readString();
              	this.tableParamFilter = in.readString();
              	
              	break;
                
            case OZQDConst.GET_XML_NODE_ENTRIES:
            case OZQDConst.CHECK_CONNECTION:
            case OZQDConst.GET_ALL_TABLE_INFO:

	    		this.targetName = in.readString();
              	this.attributes.read(in);
              	break;
              	
	    	// These types send the attributes before the name and row count, whereas
	    	// GET_PREVIEW_DATA below sends the name and row count first. Swapping either order
	    	// desynchronises the stream.
	    	case OZQDConst.GET_MULTIDATA_EX:
	    	case OZQDConst.GET_PREVIEW_MULTIDATA:
	    	case OZQDConst.GET_ADODATASET:
	    		this.attributes.read(in);  
	    		this.name         = in.readString();
	    		this.previewRows  = in.readInt();	    							 
	    		break;
	    	
	    	case OZQDConst.GET_XML_PREVIEW:
	    	case OZQDConst.GET_DATAMODULE:
	    		this.attributes.read(in);
              	break;
              	
            case OZQDConst.GET_FIELD_INFO:
            	this.name = in.readString();
              	break;
              	
            // Only the target name arrives here; procedureName and ownerName keep their empty
            // defaults when fetchMessage passes them on.
            case OZQDConst.GET_DAMO_FUNCTIONS:
            	this.targetName = in.readString();
            	break;
              	
            case OZQDConst.GET_MULTISET_META:
	    		this.attributes.read(in);    	 
	    		this.name = in.readString();
	        	break;
	        	
	        case OZQDConst.GET_MULTIDATA_OUTPUT:
           		this.attributes.read(in);
	    		this.name = in.readString();
	    		this.previewRows  = in.readInt();
	    		this.withData = in.readBoolean();     		
           		break;           	
              	
	    	case OZQDConst.GET_ADODATASET_META:
	    		this.attributes.read(in);    	 
	    		this.name = in.readString();
	        	break;
	        	
            case OZQDConst.GET_PREVIEW_DATA:
            case OZQDConst.GET_DAMO_META_INFO:
              	this.name = in.readString();
              	this.previewRows = in.readInt();
              	this.attributes.read(in);
              	break;
              	
            case OZQDConst.ANALYZE_LIBRARY:
              	this.libraryMode = in.readInt();
              	this.libraryName = in.readString();
              	break;
              	
            // tableInfo reads itself from the stream between procedureName and the detail flag, so
            // its own encoding must match the sender's.
            case OZQDConst.GET_TABLE_INFO:
	    		this.targetName = in.readString();
              	this.attributes.read(in);
              	this.procedureName = in.readString();
                this.tableInfo.read(in);
                this.withDetail = in.readBoolean();
	           break;
	           
	        // No attributes are read for this type, so the factory gets the empty list created
	        // with the instance.
	        case OZQDConst.GET_PROCEDURE_INFO:
	           	this.targetName = in.readString();
          	   	this.procedureName = in.readString();
          	    break;
          	     	   	
          	case OZQDConst.GET_PROCEDURE_INFOEX:
	           	this.targetName = in.readString();
        	   	this.procedureName = in.readString();
	            this.ownerName = in.readString();
	    		break;
           	case OZQDConst.GET_PROCEDURE_OUTPUT:
               	this.targetName = in.readString();
        	   	this.procedureName = in.readString();
	            this.ownerName = in.readString();
	            this.attributes.read(in);
	    		break;      	   	
          	case OZQDConst.GET_PARTIAL_TABLE_INFO:
              	this.targetName = in.readString();
              	this.attributes.read(in);
              	this.partialFlag = in.readBoolean();
          	 	// A negative count is rejected with an IOException, and zero yields an empty
          	 	// array; for example, a count of 2 reads two strings into a two-element
          	 	// columnNames.
          	 	int columnCount = in.readInt();
          	 	if (columnCount < 0)
          	 		throw new IOException("Invalid column count: " + columnCount);
          	 	List readNames = new ArrayList();
        	 	for(int i=0;i<columnCount;i++)
        	 		readNames.add(in.readString());
        	 	this.columnNames = (String[]) readNames.toArray(new String[readNames.size()]);
        	 	break;
          	 	
            // Two attribute lists follow the name and row count: the general one first, then the
            // transaction one.
            case OZQDConst.GET_TRANSACTION_QUERY:
            	this.name         = in.readString();
                this.previewRows  = in.readInt();
            	this.attributes.read(in);
            	this.transactionAttributes.read(in);
            	break;            	
    	}
    }
}
