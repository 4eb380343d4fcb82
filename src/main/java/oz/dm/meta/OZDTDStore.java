/*
 * A data store for XML data described by a DTD. Each registered OZDTDSet becomes one DataSetWindow
 * in a group that getDSWG builds lazily, with one NodeEntry per field. initialize resolves
 * parameters in a copy of that group's paths, runs FormWrite on it and passes it to the
 * OZDTDImplement made by createObject. At design time, initDesignTimeEnvironment parses the DTD
 * into a DOC and getNodeEntries walks its node tree.
 */
package oz.dm.meta;

import java.io.InputStream;
import java.util.Vector;

import org.apache.xerces.parsers.AbstractDOMParser;
import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.xml.sax.AttributeList;
import org.xml.sax.InputSource;

import oz.Helper;
import oz.dm.OZBindException;
import oz.dm.meta.param._ParamterHandler;
import oz.dm.meta.xmldtd.DOC;
import oz.dm.meta.xmldtd.DOCFactory;
import oz.dm.meta.xmldtd.DataSetWindow;
import oz.dm.meta.xmldtd.DataSetWindowGrp;
import oz.dm.meta.xmldtd.FormWrite;
import oz.dm.meta.xmldtd.NodeEntry;
import oz.dm.meta.xmldtd.XMLUtil;
import oz.framework.policy.PolicyExceptionFactory;
import oz.uds.OZMultiSetDataStore;
import oz.uds.OZUserDataStoreException;
import oz.util.StringUtil;
import oz.xml.XMLInputWrapper;

public class OZDTDStore extends OZMSIDataStore
{
	/**
	 * Resolves parameters inside path strings for getDynamicValue and initDesignTimeEnvironment.
	 */
	private _ParamterHandler paramHandler=new _ParamterHandler(this.getName());
	private  String dynamicValue;
   	private String xmlUrl;
   	private String designTimeXmlUrl;
	private String dtdPath;
	private DataSetWindowGrp dswGroup;
	/**
	 * Registered OZDTDSet objects in registration order; makeDSWG turns each into a window.
	 */
	private Vector dataSets = new Vector();
	private String designTimeDtdPath;
	private int classId;
	
	/**
	 * The implementation is told whether the data module is in design time.
	 */
	protected void createObject(){		
   		store = new OZDTDImplement(getDataModule().isDesignTime());   		
	}
	
	public OZMultiSetDataStore getMSDS(){
		return null;
	}

	public OZDTDImplement getDTDImplement(){
		return (OZDTDImplement)store;
	}  	

   /**
    * Works on a copy of the group, so the resolved paths do not replace the cached group built
    * from this store's attributes. A failing init is logged and rethrown as a bind exception with
    * the same message code.
    */
   protected void initialize() throws OZBindException{    
         	try {                             
                DataSetWindowGrp g= getDSWG().copyMe();
	        g.setXMLURI(this.getDynamicValue(g.getXMLURI()));
	        g.setDesignTimeXMLURI(this.getDynamicValue(g.getDesignTimeXMLURI()));
	        g.setDTDPath(this.getDynamicValue(g.getDTDPath()));
	        FormWrite fw= new FormWrite();
		    fw.SetDataSetWindowGrp(g);
		    fw.SetDocument();			    	
		   	((OZDTDImplement)store).init(g); 
         	} catch (OZUserDataStoreException e) {
	        	cat.error(Helper.msg(10110006, 
	        		"Occured Exception for invocating init() method.",
	        		getDataModule().getODIFilename(), getName(), this.xmlUrl), e);
	        	throw PolicyExceptionFactory.createBindException(
	        		10110006,
	        		getName(), e.getMessage(), e);
         	}
                
     }    
	
	public void addDataSet(OZDTDSet set)
	{
		dataSets.addElement(set);
	}
	
	/**
	 * Built on first use and cached; sets registered through addDataSet after that call are not in
	 * the cached group.
	 */
	public DataSetWindowGrp getDSWG(){
		if(dswGroup == null){
			makeDSWG();
		}
		return dswGroup;
	}
	
	/**
	 * Windows follow the order of dataSets. Each field must be an OZDTDField and becomes a movable
	 * NodeEntry with its name, types, unique name, node type and depth.
	 */
	public void makeDSWG(){
		dswGroup = new DataSetWindowGrp();
		dswGroup.setXMLURI(this.xmlUrl);
		dswGroup.setDesignTimeXMLURI(this.designTimeXmlUrl);
		dswGroup.setDTDPath(this.dtdPath);
		dswGroup.setDesignTimeDTDPath(this.designTimeDtdPath);
		int size = dataSets.size();
		for(int i=0;i<size;i++){
			OZDTDSet set = (OZDTDSet)dataSets.elementAt(i);
			DataSetWindow dsw = new DataSetWindow(this.dswGroup);
			dsw.SetName(set.getName());
			dsw.SetMasterSetName(set.getMasterName());
			OZField[] fields = set.getDataFields();
			int fsize = fields.length;
			for(int j=0;j<fsize;j++){
				OZDTDField field = (OZDTDField)fields[j];
				NodeEntry e = new NodeEntry();
				e.name = field.getFieldName();
				e.dataTypeName = field.getTypeName();
				e.dataType = field.getType();
				e.uniqueName = field.getFieldUniqueName();
				e.nodeType = field.getNodeType();
				e.depth = (short)field.getDepth();
				e.isMovable=true;
				dsw.add(e);
			}
			this.dswGroup.Add(dsw);
		}
	}
	
   	 /**
   	  * Stores s in dynamicValue before setup and throws if the field no longer equals s
   	  * afterwards; otherwise returns the handler's parsed string.
   	  */
   	 protected final String getDynamicValue(String s) throws OZBindException
    	{
    	   	dynamicValue=s;
        	paramHandler.setup(this.getDataModule(), s);
    		
    		if (!s.equals(dynamicValue)) {
    			throw new RuntimeException("[OZ Internal Error] Parsing String is invalid");
    		}
    		
    		return paramHandler.getParsedString();
    	}	

   	public String getXmlUrl(){
   		return xmlUrl;
   	}
   	
   	public void setXmlUrl(String xUrl){
   		xmlUrl = xUrl;
   	}
	
	
   	public String getDtdPath(){
   		return dtdPath;
   	}
   	
   	public void setDtdPath(String dPath){
   		dtdPath = dPath;
   	}
       	public String getDesignTimeXmlUrl(){
     		return designTimeXmlUrl;
     	}
   	
     	public void setDesignTimeXmlUrl(String url){
     		designTimeXmlUrl = url;
     	}
        	public String getDesignTimeDTDPATH(){
     		return designTimeDtdPath;
     	}
   	
     	public void setDesignTimeDTDPATH(String dPath){
     		designTimeDtdPath = dPath;
     	}

   	
   	public int getJavaScriptEventID()
	{
		return 0x00;
	}
	
   	public void setAttr(AttributeList attr)
	{
		super.setAttr(attr);
		xmlUrl = attr.getValue("XMLURL");
		designTimeXmlUrl = attr.getValue("DESIGNTIMEXMLURL");
		dtdPath = attr.getValue("DTDPATH");
		designTimeDtdPath = attr.getValue("DESIGNTIMEDTDPATH");	
	}

	private DOC doc = null;

	public OZDTDStore(int ozid) { this.classId = ozid; }
	public int getODI_ClassID() { return this.classId; }	
	
	/**
	 * The design-time DTD path wins when it is not empty. The DOM parse has validation and
	 * external DTD and entity loading turned off and continues after fatal errors. Of its result
	 * this method uses only the root element name, which goes to a DOC whose kind depends on
	 * whether classId equals OZComponent.OZDTDSTORE.
	 */
	public void initDesignTimeEnvironment() throws Exception {
		String xmlPath = ((!StringUtil.isEmpty(this.designTimeDtdPath))? 
				this.designTimeDtdPath : this.dtdPath);
		this.paramHandler.setup(this.getDataModule(), xmlPath);
		xmlPath = this.paramHandler.getParsedString();
		InputStream stream = XMLUtil.GetContent2(xmlPath);		
		
		DOMParser parser = new DOMParser();
        parser.setFeature("http://apache.org/xml/features/dom/defer-node-expansion", true);
        parser.setFeature("http://apache.org/xml/features/continue-after-fatal-error", true);
        parser.setFeature("http://apache.org/xml/features/dom/include-ignorable-whitespace", true);
        parser.setFeature("http://xml.org/sax/features/validation", false);
        parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
        parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

		parser.parse( new InputSource( new XMLInputWrapper(stream)) );
		Document mydoc= ((AbstractDOMParser)parser)
						.getDocument();
		this.doc = DOCFactory.GetInstance(
						((this.classId == OZComponent.OZDTDSTORE) ? 1 : 2));
		this.doc.SetExtraInfo(xmlPath, 
			mydoc.getDocumentElement().getNodeName());		
		this.doc.DoParse();		
	}
	
	/**
	 * Needs initDesignTimeEnvironment to have set doc. Returns the root after expanding the whole
	 * tree; the child count gathered in counter is not returned.
	 */
	public NodeEntry getNodeEntries() throws Exception {
		NodeEntry root = this.doc.GetRootNode();		
		int[] counter = { 0 };
		this.exploreTree(root, counter);
		return root;
	}
	
	/**
	 * Depth-first: every node receives the DOC, and each non-leaf node is expanded once before its
	 * children are visited. The one-element array lets all recursive calls add to one count.
	 */
	private void exploreTree(NodeEntry e, int[] counter) {
		e.SetDOC(this.doc);		
		if (e.isLeaf()) return;
		if (!e.isExplored()) e.explore();
		int childNum = e.getChildCount();
		counter[0] += childNum;		
		for (int i = 0; i < childNum; i ++) {
			this.exploreTree((NodeEntry)e.getChildAt(i), counter);
		}
	}	
}
