/*
 * Carries the result of one Query Designer service back to the client. fetchMessage sets the type
 * and the result fields that type needs, then calls write. write sends the class name, the
 * environment and the type, followed by a body whose layout the same type chooses. Data modules
 * are cleaned up once written, and several bodies end with JavaScript log text only for clients
 * whose version passes a check. read takes back only the environment and type, not the body.
 */
package oz.framework.cp.message.qd;

import com.ralreto.db.OZTableInfo;
import com.ralreto.log4oz.OZLog;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import oz.dm.intermediate.IDataModule;
import oz.dm.meta.OZField;
import oz.dm.meta.xmldtd.NodeEntry;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.message.OZCPResponseAbstract;
import oz.framework.log.OZLogManager;
import oz.util.OZAttributeList;
import oz.util.OZMap;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * Professional's QD(Query Designer) 서비스 처리 결과 메시지 클래스이다.<br>
 * <br>
 * DataModule, SDOM 등의 데이터를 처리한다.
 * <br>
 */
public class OZQDResponse extends OZCPResponseAbstract implements OZQDConst
{
    /**
     * OZQDResponse 의 인스턴스를 생성한다.<br>
     */
    public OZQDResponse()
    {
    	setClassName("oz.framework.cp.message.qd.OZQDResponse"); // QD message	
    }

    /**
    * <xmp>
    *  LOG4J logger's name. (Message class)
    * </xmp>
    */
    protected static final OZLog cat = OZLogManager.getLogger( OZSERVERFRAMEWORKVER.getLogVer() + ".OZQDResponse" );

    /**
     * write switches on this field directly, so setType must be called before write.
     */
    protected int m_type;
    /**
     * Prebuilt bytes for the table, procedure and DAMO function types, written out as they are.
     */
    private byte[] responseData;
    private OZField[] fieldList;
    private boolean connectivity;
    private IDataModule dataModule;
    private OZTableInfo tableInfo;
    private OZAttributeList attributes;
    private NodeEntry rootNode;
    private String[] candidates;
    private Hashtable fieldInfos;

    /**
     * Keyed results: for GET_MULTISET_META, names map to OZField arrays; for
     * GET_PREVIEW_MULTIDATA, names map to data modules; for GET_MULTIDATA_EX and
     * GET_MULTIDATA_OUTPUT, the keys "META" and "DATA" hold one map of each kind.
     */
    private OZMap multiSetResult;
    //log
    private String javaScriptLogs;

    public int getType(){
        return m_type;
    }

    public void setType(int type){
        m_type = type;
    }

    public void setResponseData(byte[] responseData) {
		this.responseData = responseData;
	}

    /**
     * Field 배열을 설정한다..<br/>
     * <br/>
     * @param fieldList
     */
    public void setFieldList(OZField[] fieldList) {
		this.fieldList = fieldList;
	}

    /**
     * 접속가능여부를 설정한다..<br/>
     * <br/>
     * @param connectivity
     */
    public void setConnectivity(boolean connectivity) {
		this.connectivity = connectivity;
	}

    /**
     * DataModule을 설정한다..<br/>
     * <br/>
     * @param dataModule
     */
    public void setDataModule(IDataModule dataModule) {
		this.dataModule = dataModule;
	}
	
    /**
     * TableInfo 를 설정한다..<br/>
     * <br/>
     * @param tableInfo
     */
    public void setTableInfo(OZTableInfo tableInfo) {
        this.tableInfo = tableInfo;
    }

    /**
     * Attribute 목록을 설정한다..<br/>
     * <br/>
     * @param attributes
     */
    public void setAttributes(OZAttributeList attributes) {
        this.attributes = attributes;
    }

    public void setRootNode(NodeEntry rootNode) {
        this.rootNode = rootNode;
    }

    /**
     * 라이브러리 분석 결과 후보들을 설정한다..<br/>
     * <br/>
     * @param candidates
     */
    public void setCandidates(String[] candidates) {
        this.candidates = candidates;
    }

    /**
     * SAP function들의 Field 들을 설정한다..<br/>
     * <br/>
     * @param fieldInfos
     */
    public void setFieldInfos(Hashtable fieldInfos) {
        this.fieldInfos = fieldInfos;
    }

    /**
     * MultiSetResult를 설정한다..<br/>
     * <br/>
     * @param multiSetResult
     */
    public void setMultiSetResult(OZMap multiSetResult) {
        this.multiSetResult = multiSetResult;
    }

    //log
    public void setJavaScriptLogs(String scriptLogs) {
       this.javaScriptLogs = scriptLogs;
    }

    /**
    * 응답메시지를 네트워크에 쓴다..<br/>
    * <br/>
    * @param outStream oz.framework.cp.io.OZDataOutputStream
    */
	public void write(OZDataOutputStream outStream) throws IOException
	{
		try {
			// Every type gets this header of class name string, environment and type. A type with
			// no case below sends only the header.
			outStream.writeString(this.getClassName());
			
			//서버환경변수
			this.env.write(outStream);

			// send a type of query service
			outStream.writeInt(this.getType());

			switch (m_type) {
                  case OZQDConst.GET_ALL_TABLE_INFO:
                  case OZQDConst.GET_PARTIAL_TABLE_INFO:
                  case OZQDConst.GET_PROCEDURE_INFO:
				  case OZQDConst.GET_PROCEDURE_INFOEX:
                  case OZQDConst.GET_PROCEDURE_OUTPUT:
                  case OZQDConst.GET_DAMO_FUNCTIONS:
                  // The bytes go out through outStream.write and no count is written here, so the
                  // receiver must know where they end.
                  outStream.write(this.responseData);
                  break;
                case OZQDConst.GET_TABLE_INFO:
                  this.tableInfo.write(outStream);
                  break;
                case OZQDConst.CHECK_CONNECTION:
                  outStream.writeBoolean(this.connectivity);
                  break;
                case OZQDConst.GET_FIELD_INFO:
                  outStream.writeInt(this.fieldList.length);
                  for (int i = 0 ; i < this.fieldList.length; i++) {
                    this.fieldList[i].write(outStream);
                  }
                  break;
                  
                case OZQDConst.GET_DATAMODULE:
                  // CleanUp runs after Write and its exceptions are dropped, so a cleanup failure
                  // cannot fail a response whose body is already on the stream.
                  dataModule.Write(outStream);

                  try {
                      dataModule.CleanUp();
                  } catch (Exception e) {
                      //ignore...
                  }
                  break;

                case OZQDConst.GET_PREVIEW_DATA:
                  dataModule.Write(outStream);
                  // 각각 차례대로 OZField를 쓴다.
                  outStream.writeInt(this.fieldList.length);
                  for (int i = 0 ; i < this.fieldList.length; i++) {
                      this.fieldList[i].write(outStream);
                  }
                  try {
                      dataModule.CleanUp();
                  } catch (Exception e) {
                      //ignore...
                  }

                  //log
                  if (this.env.getCPYourVersion() >= 20080505) {
                      // Appended only for clients whose getCPYourVersion passes the check above;
                      // an older client does not expect this trailing string.
                      outStream.writeString(this.javaScriptLogs);                       
                  }
                  break;
                // XML preview sends only the data module, with no field list or log text.
                case OZQDConst.GET_XML_PREVIEW:
                  dataModule.Write(outStream);
                  try {
                      dataModule.CleanUp();
                  } catch (Exception e) {
                      //ignore...
                  }
                  break;

                case OZQDConst.ANALYZE_LIBRARY:
                  // Candidate count first, then each candidate string in array order.
                  outStream.writeInt(this.candidates.length);
                  for(int i = 0; i < this.candidates.length; i++){
                      outStream.writeString(this.candidates[i]);
                  }
                  break;

                case OZQDConst.GET_SAP_FUNCTIONS:
                case OZQDConst.GET_SAP_PARAMS:
                case OZQDConst.GET_SAP_PARAMS_EX:
                case OZQDConst.GET_SAP_TABLE_PARAMS:

                  // All four SAP types start with the attribute list; only the two parameter types
                  // add the per-function field tables.
                  this.attributes.write(outStream);
                  if(m_type == GET_SAP_PARAMS || m_type == GET_SAP_PARAMS_EX){
                      outStream.writeInt(this.fieldInfos.size());
                      
                      Enumeration e = fieldInfos.keys();
                      while(e.hasMoreElements()){
                          // function 이름과 그 OZField 들을 쓴다.
                          outStream.writeInt(211);
                          String funcName = (String)e.nextElement();
                          outStream.writeInt(1);
                          outStream.writeString("NAME");
                          outStream.writeString(funcName);
                          OZField[] currentFieldInfo = (OZField[])fieldInfos.get(funcName);
						  int len = currentFieldInfo.length;
						  outStream.writeInt(len);
						  for(int i = 0; i < len; i++){
								// sap field
							  currentFieldInfo[i].write(outStream);
						  }						  
                      }
                  }
                  
                  break;
                  
              case OZQDConst.GET_XML_NODE_ENTRIES:
                  this.writeNodeTree(this.rootNode, outStream);
                  break;
                  
              case OZQDConst.GET_MULTISET_META:
                  // Layout: set count, then for each set the literal 217, pair count 2, NAME=set
                  // name, MULTIINDEX=position, then the field count and fields. If sets A and B
                  // iterate in that order, A gets MULTIINDEX "0" and B gets "1".
                  int size = multiSetResult.size();
                  int fCount = 0;
                  //MultiSet 갯수
                  outStream.writeInt(size);
                  for(Iterator itr = multiSetResult.keys();itr.hasNext();){
                	  outStream.writeInt(217);
                      String name = (String)itr.next();
                      //Value --> oz.dm.meta.OZField[]
                      OZField[] fields = (OZField[]) multiSetResult.get(name);
                      // Set Name (String)
                      outStream.writeInt(2);
                      outStream.writeString("NAME");
                      outStream.writeString(name);
                      outStream.writeString("MULTIINDEX");
                      outStream.writeString(fCount++ +"");
                      //OZField[] 의 길이
                      int len = fields.length;
                      outStream.writeInt(len);
                      for (int i = 0 ; i < len; i++) {
                          fields[i].write(outStream);
                      }
                  }
                  break;
              case OZQDConst.GET_PREVIEW_MULTIDATA:
                  // MultiSet 갯수
                  outStream.writeInt(multiSetResult.size());
                  for(Iterator itr = multiSetResult.keys();itr.hasNext();){
                      String key = (String)itr.next();
                      IDataModule dm = (IDataModule) multiSetResult.get(key);
                      dm.Write(outStream);
                  }
                  //log
                  if (this.env.getCPYourVersion() >= 20080505) {
                      outStream.writeString(this.javaScriptLogs);
                  }
                  break;
                             
              case OZQDConst.GET_MULTIDATA_EX:
                case OZQDConst.GET_MULTIDATA_OUTPUT:
              	  // The META map is written in the GET_MULTISET_META layout, with fCount (declared
              	  // in that case, since the switch shares one scope) reset to 0. The DATA map then
              	  // follows as a count and each data module.
              	  OZMap multiDataSetMap = (OZMap) this.multiSetResult.get("META");
              	  // MultiSet 갯수
              	  int multiSize = multiDataSetMap.size();
                  outStream.writeInt(multiSize);
                  
                  fCount = 0;
	                  for(Iterator itr = multiDataSetMap.keys();itr.hasNext();){
	                	  outStream.writeInt(217);
	                      String name = (String)itr.next();
	                      
	                      //Value --> oz.dm.meta.OZField[]
	                      OZField[] fields = (OZField[]) multiDataSetMap.get(name);
	                      
	                      // Set Name (String)
	                      outStream.writeInt(2);
	                      outStream.writeString("NAME");
	                      outStream.writeString(name);
	                      outStream.writeString("MULTIINDEX");
	                      outStream.writeString(fCount++ + "");
	                      
	                      //OZField[] 의 길이
	                      int len = fields.length;
	                      outStream.writeInt(len);
	                      for (int i = 0 ; i < len; i++) {
	                          fields[i].write(outStream);
	                      }
	                  }
	
	              multiDataSetMap = (OZMap) this.multiSetResult.get("DATA");
                  // MultiSet 갯수
                  outStream.writeInt(multiDataSetMap.size());
                  for(Iterator itr = multiDataSetMap.keys();itr.hasNext();){
                      String key = (String)itr.next();
                      IDataModule dm = (IDataModule) multiDataSetMap.get(key);
                      dm.Write(outStream);
                  }

                  //log
                  if (this.env.getCPYourVersion() >= 20080505) {
                      outStream.writeString(this.javaScriptLogs);
                  }
                  break;
              // Same body as GET_PREVIEW_DATA: data module, fields, cleanup, and log text gated by
              // client version.
              case OZQDConst.GET_DAMO_META_INFO:
              case OZQDConst.GET_TRANSACTION_QUERY:
                  dataModule.Write(outStream);
                  // 각각 차례대로 OZField를 쓴다.
                  outStream.writeInt(this.fieldList.length);
                  for (int i = 0 ; i < this.fieldList.length; i++) {
                      this.fieldList[i].write(outStream);
                  }
                  try {
                      dataModule.CleanUp();
                  } catch (Exception e) {
                      //ignore...
                  }

                  //log
                  if (this.env.getCPYourVersion() >= 20080505) {
                      outStream.writeString(this.javaScriptLogs);                    
                  }
                  break;
          }
			
			// Flushes once the whole body is written, so the client receives it in full.
			outStream.flush();

		} catch (IOException e) {
			// Only IOExceptions are logged here before being rethrown; other exceptions pass up
			// without this log.
			cat.error("Error occured in writing Message on network", e);
			throw e;
		}
	}

  /**
   * Writes the tree depth-first in pre-order: each node first, then each child subtree in index
   * order. A node with a child count of 0 or less stops the recursion after its own write. This
   * method writes no child count of its own, and the recursion depth equals the tree's depth.
   */
  private void writeNodeTree(NodeEntry node, OZDataOutputStream outStream) throws IOException{
    
    node.write(outStream);
    int childCount = node.getChildCount();
    if(childCount <= 0){
      return;
    }
    for(int i = 0; i < childCount; i++){
      writeNodeTree((NodeEntry)node.getChildAt(i), outStream);
    }
  }

    /**
    * Message 를 읽는다.<br/>
    * <br/>
    * @param inStream oz.framework.cp.io.OZDataInputStream
    */
  public void read(OZDataInputStream inStream) throws IOException
  {
	  try {
		  
		// Reads only the environment and type; neither the body that write produces nor the
		// leading class name is read by this method.
		this.env.read(inStream);
	    this.setType(inStream.readInt());

      } catch (IOException e) {
    	  cat.error("Error occured during reading Message via network", e);
    	  throw e;
      }
  }

}
