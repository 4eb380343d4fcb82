/*
 * Turns an XML document into a row-and-column result set: a base XPath expression selects one node
 * per row, and each field's own XPath reads a column value from that row. getResultSet picks dom4j
 * or the standard JDK XPath API over a Xerces DOM, and both builders follow the same steps. They
 * resolve parameter placeholders through one shared parameter handler and append an optional
 * bracketed condition. For a detail set, they evaluate the path relative to the master set's
 * current node. init must run before any result set is built, because it creates the parameter
 * handler and compiles the condition script. The last result set built is kept so that detail sets
 * can read its current node.
 */
package oz.dm.meta;

import com.ralreto.jdbc.OZResultSet;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.AttributeList;

import oz.Helper;
import oz.dm.OZBindException;
import oz.dm.intermediate.IDataModule;
import oz.dm.meta.param._ParamterHandler;
import oz.dm.meta.xmldtd.OZDom4jTNSContext;
import oz.dm.meta.xmldtd.OZTNSContext;
import oz.framework.policy.PolicyExceptionFactory;
import script.server.ScriptCompiler;
import oz.util.StringUtil;
import oz.xml.ParserFactory;

/**
 * Data set whose rows are XPath node selections; as a textable component, element text can also
 * supply its base path.
 */
public class OZXMLExDataSet extends OZRSDataSet2 implements OZTextable{
    /**
     * JDK XPath object, created on the first Xerces call and reused afterwards; its namespace
     * context is set only at creation.
     */
    private XPath xpath = null;
    
    /**
     * Recompiled on every dom4j call, so it always holds the most recent base expression.
     */
    private org.dom4j.XPath dom4jXPath = null;
    /**
     * Built once from the data store's namespaces and shared by the base expression and every
     * field expression.
     */
    private OZDom4jTNSContext dom4jNamespaceContext = null; 
    
    /**
     * Detail sets read the current node of these two result sets; each is reset to null before a
     * rebuild, so a failed build leaves none behind.
     */
    private OZXMLExResultSet      xercesResultSet = null;
    private OZXMLExDom4jResultSet dom4jResultSet  = null;
    
    /**
     * Template form that may hold parameter placeholders; it comes from the BASEXPATH attribute or
     * from element text.
     */
    private String basePath;
    private String condition;
    private String useScript;
    /**
     * Path that is actually evaluated: the parsed base path, or for a detail set with an absolute
     * path, a "."-relative form.
     */
    private String realPath;
    /**
     * Parsed base path, which detail sets of this set read to strip their master's prefix.
     */
    private String parsedBasePath;
    private _ParamterHandler paramHandler;
    
    public String getBASEXPATH(){ return basePath; }
    public void setBASEXPATH( String value ){ basePath = value; }
    
    public String getCONDITION() { return condition; }
    public void setCONDITION(String condition) { this.condition = condition; }
    
    public String getUSESCRIPT() { return useScript; }
    public void setUSESCRIPT(String useScript) { this.useScript = useScript; }
    
    public String getRealPath() { return realPath; }
    public void setREALPATH(String path) { this.realPath = path; }

    /**
     * Compiled only when USESCRIPT is "true"; buildScriptedXPath uses its result string in place
     * of CONDITION.
     */
    private ScriptCompiler script = null;

    
    /**
     * Every detail set must be an OZXMLExDataSet for the copy into this typed array to succeed.
     */
    public OZXMLExDataSet[] getOZXMLExDetailSets(){
        OZXMLExDataSet[] rtnVal = new OZXMLExDataSet[detailSets.size()];
        detailSets.copyInto(rtnVal);
        return rtnVal;
    }

    /**
     * Names the parameter handler after the data set. When USESCRIPT is "true" in any letter case,
     * it also parses and evaluates CONDITION as a script. Any Throwable from that is logged and
     * rethrown as bind error 10101008.
     */
    public void init() throws OZBindException {
        paramHandler = new _ParamterHandler(getName());
        
        if("true".equalsIgnoreCase(getUSESCRIPT())){
            try{
                script = new ScriptCompiler(getDataModule(),null,getName(),getCONDITION());
    	        script.parse();
    	        script.evaluate();
            }catch(Throwable thr){
                String detail = "[Script : "+getCONDITION()+"] Error in compiling this script.";
                cat.error(Helper.msg(10101008, getDataModule().getODIFilename(),getName(),detail),thr);
                throw PolicyExceptionFactory.createBindException(10101008,getName(),detail,thr);
            }
        }
    }

    public void close() {
    }

    /**
     * Current node of the Xerces result set, used as the base of detail sets.
     */
    protected Node getCurrentXercesNode() {
        return ( null == xercesResultSet ? null : xercesResultSet.getCurrentNode() );
    }

    protected Element getCurrentDom4jElement() {
        return ( null == dom4jResultSet ? null : dom4jResultSet.getCurrentElement() );
    }
    
    /**
     * The data store's XMLParser setting wins; the global xpathParser property is used only when
     * that setting is empty or the store is another type. Only "DOM4J" in any case selects dom4j;
     * any other value, such as "XERCES", selects the Xerces path.
     */
    public ResultSet getResultSet(IDataModule aDataModule) throws OZBindException {
        String parserImpl = "";
        if(dataStore instanceof OZXMLExDataStore){
            parserImpl = ((OZXMLExDataStore)dataStore).getXMLParser();
        }
        if(StringUtil.isEmpty(parserImpl)){
            if("DOM4J".equalsIgnoreCase(ParserFactory.getProperties().xpathParser)){
                return createDom4jResultSet(aDataModule);
            }
            else{
                return createXercesResultSet(aDataModule);
            }
        }
        else{
            if("DOM4J".equalsIgnoreCase(parserImpl)){
                return createDom4jResultSet(aDataModule);
            }
            else{
                return createXercesResultSet(aDataModule);
            }
        }
    }
    
    /**
     * Creates the ResultSet using dom4j.
     */
    private ResultSet createDom4jResultSet(IDataModule aDataModule) throws OZBindException{
        Element baseNode = null;
        // The handler is shared, so setup and getParsedString must stay paired with nothing
        // between them.
        paramHandler.setup(getDataModule(),basePath);
        
        // basePath keeps its template form so every call parses it with the current parameters;
        // detail sets compare against the parsed value kept in parsedBasePath.
        parsedBasePath = paramHandler.getParsedString();
        realPath = parsedBasePath;
        
        // A detail set needs its master's current element; null means the master has no dom4j
        // result set or no current row. Masters of any other type are rejected with 10110000.
        if(masterSet instanceof OZXMLExDataSet){
            baseNode = ((OZXMLExDataSet)masterSet).getCurrentDom4jElement();
            if(null == baseNode){
                String msg = "Data binding per data set is not supported in xpath data set's detail set";
                cat.error(Helper.msg(10101000,getDataModule().getODIFilename(),getName(),msg));
                throw PolicyExceptionFactory.createBindException(10101000,getName(),msg);
            }
            
            // an absolute path is made relative to the master's base path
            if( '/' ==  realPath.charAt(0) ){
                // Example: master parsed "/root/order", this set "/root/order/item" gives "." +
                // "/item" = "./item", evaluated from the master's current element; this assumes
                // this path begins with the master's.
                realPath = "." + parsedBasePath.substring( ((OZXMLExDataSet)masterSet).parsedBasePath.length() );
            }
        }
        else if(null != masterSet){
            String msg = "Not supported master set type. ";
            cat.error(msg);
            throw PolicyExceptionFactory.createBindException(10110000,getName(),msg);
        }
        
        dom4jResultSet = null;
        try{
            // Load name & type -----------------------------------------------
            OZField[] fields = getDataFields();
            int      count = fields.length;
            String[] names = new String[count];
            String[] types = new String[count];
            String[] useScripts = new String[count];
            org.dom4j.XPath[] xpaths = new org.dom4j.XPath[count];
            
            // The data store must implement IXPath; a failed cast is caught below as error
            // 10110004.
            IXPath xDataStore = (IXPath)dataStore;

            // The namespace context is built once and reused; the base XPath is compiled on every
            // call so the current CONDITION and parameters are used.
            dom4jXPath = DocumentHelper.createXPath(buildScriptedXPath(realPath,getCONDITION()));
            
            if( dom4jNamespaceContext == null ){
                dom4jNamespaceContext = new OZDom4jTNSContext( xDataStore.getNamespace(),cat );
            }
            dom4jXPath.setNamespaceContext( dom4jNamespaceContext );
            
            // Each column gets a name, a type and an XPath compiled from the field's XPATH, plus
            // its bracketed condition, which may come from a script.
            for(int i=0;i<count;i++){
                OZXMLExField field = (OZXMLExField)fields[i];
                names[i] = field.getFieldName();
                types[i] = field.getTYPENAME();
                useScripts[i] = field.getUSESCRIPT();
                field.getCONDITION();
                
                String scriptedCondition = field.getScriptCondition(useScripts[i], field.getCONDITION());
                xpaths[i] = DocumentHelper.createXPath(buildXPath(field.getXPATH(),scriptedCondition));
                xpaths[i].setNamespaceContext( dom4jNamespaceContext );
            }
            
            // Create ResultSet -----------------------------------------------
            List xmlList = null;
            // Master sets search from the document root; detail sets search only under the
            // master's current element.
            if( null == baseNode ){
              xmlList = dom4jXPath.selectNodes(xDataStore.getDom4jSourceDocument());
            }else{
              xmlList = dom4jXPath.selectNodes(baseNode);
            }
            
            Iterator it = xmlList.iterator();
            
            dom4jResultSet = new OZXMLExDom4jResultSet(names,types,it,xpaths);
            
            return dom4jResultSet;
        }
        catch(Exception ex){
            String msg = "Fail to create ResultSet from XML Document.";
            cat.error(Helper.msg(10110004, getDataModule().getODIFilename(), getName(), msg),ex);
            throw PolicyExceptionFactory.createBindException(10110004,getName(),msg,ex);
        }
    }
    
    /**
     * Mirrors the dom4j builder, except that field XPaths stay uncompiled strings passed along
     * with the shared XPath object, and the base expression is evaluated once as a NODESET.
     */
    private ResultSet createXercesResultSet(IDataModule aDataModule) throws OZBindException{
        Node baseNode = null;
        paramHandler.setup(getDataModule(),basePath);
        
        parsedBasePath = paramHandler.getParsedString();
        realPath = parsedBasePath;
        
        if(masterSet instanceof OZXMLExDataSet){
            baseNode = ((OZXMLExDataSet)masterSet).getCurrentXercesNode();
            if(null == baseNode){
                String msg = "Data binding per data set is not supported in xpath data set's detail set";
                cat.error(Helper.msg(10101000,getDataModule().getODIFilename(),getName(),msg));
                throw PolicyExceptionFactory.createBindException(10101000,getName(),msg);
            }
            
            // an absolute path is made relative to the master's base path
            if( '/' ==  realPath.charAt(0) ){
                realPath = "." + parsedBasePath.substring( ((OZXMLExDataSet)masterSet).parsedBasePath.length() );
            }
        }
        else if(null != masterSet){
            String msg = "Not supported master set type. ";
            cat.error(msg);
            throw PolicyExceptionFactory.createBindException(10110000,getName(),msg);
        }
        
        xercesResultSet = null;
        try{
            // Load name & type -----------------------------------------------
            OZField[] fields = getDataFields();
            int      count = fields.length;
            String[] names = new String[count];
            String[] types = new String[count];
            String[] useScripts = new String[count];
            String[] xpaths = new String[count];
            
            // Conditions are bracketed onto each field path; for example, XPATH "price" with
            // condition "@cur='EUR'" gives "price[@cur='EUR']".
            for(int i=0;i<count;i++){
                OZXMLExField field = (OZXMLExField)fields[i];
                names[i] = field.getFieldName();
                types[i] = field.getTYPENAME();
                useScripts[i] = field.getUSESCRIPT();
                field.getCONDITION();
                
                String scriptedCondition = field.getScriptCondition(useScripts[i], field.getCONDITION());
                xpaths[i] = buildXPath(field.getXPATH(),scriptedCondition);
            }
            
            IXPath xDataStore = (IXPath)dataStore;
            // Namespaces are read from the data store only on the first call; later calls keep
            // that context.
            if( null == xpath ){
              xpath = XPathFactory.newInstance().newXPath();
              xpath.setNamespaceContext( new OZTNSContext( xDataStore.getNamespace(),cat ));
            }
            
            // Create ResultSet -----------------------------------------------
            NodeList xmlList = null;
            
            Node     baseNode_of_xpath = null;
            if( null == baseNode ){
                baseNode_of_xpath = xDataStore.getXercesSourceDocument();
            }
            else{
                baseNode_of_xpath = baseNode;
            }
            
            xmlList = (NodeList)xpath.evaluate(buildScriptedXPath(realPath,getCONDITION()),baseNode_of_xpath,XPathConstants.NODESET);
            
            xercesResultSet = new OZXMLExResultSet(names,types,xpaths,xmlList,xpath);
            
            return xercesResultSet;
        }
        catch(XPathExpressionException ex){
            String msg = "Fail to create ResultSet from XML Document.";
            cat.error(Helper.msg(10110004, getDataModule().getODIFilename(), getName(), msg),ex);
            throw PolicyExceptionFactory.createBindException(10110004,getName(),msg,ex);
        }
    }
    
    /**
     * Builds the base xpath; the condition is taken from the script result when USESCRIPT is set.
     */
    private String buildScriptedXPath( String basePath,String condition ) throws OZBindException{
        // Example: base "/root/item" with condition "@id='1'" gives "/root/item[@id='1']"; a null
        // or empty CONDITION adds no brackets. The emptiness check uses the raw condition, so a
        // script result replaces it only when CONDITION is non-empty. That replacement relies on
        // init having compiled the script.
        paramHandler.setup(dataStore.getDataModule(), basePath);
        StringBuffer path = new StringBuffer(paramHandler.getParsedString());
        
        if(condition!=null && condition.length()>0){
            path.append("[");
            if("true".equalsIgnoreCase(getUSESCRIPT())){
                condition = script.getResultString();
            }
            paramHandler.setup(dataStore.getDataModule(), condition);
            path.append(paramHandler.getParsedString());
            path.append("]");
        }
        
        return path.toString();
    }

    /**
     * Same as buildScriptedXPath but without script substitution; callers pass a condition that
     * already has any script result applied.
     */
    private String buildXPath( String xpath,String condition ) throws OZBindException{
        paramHandler.setup(dataStore.getDataModule(), xpath);
        StringBuffer path = new StringBuffer(paramHandler.getParsedString());
        
        if(condition!=null && condition.length()>0){
            path.append("[");
            paramHandler.setup(dataStore.getDataModule(), condition);
            path.append(paramHandler.getParsedString());
            path.append("]");
        }
        
        return path.toString();
    }
    
    /**
     * A null argument does nothing; otherwise the result set is closed and ozrst is cleared.
     */
    public void releaseOZResultSet( OZResultSet aResultSet )
    throws OZBindException
    {
        if(null == aResultSet){
            return;
        }
        
        releaseResultSet(aResultSet);
        ozrst = null;
    }
    
    /**
     * Close failures are swallowed so that releasing never throws.
     */
    public void releaseResultSet( ResultSet aResultSet ){
        try{
            aResultSet.close();
        }catch(SQLException ignored){}
    }
    
    /**
     * The superclass handles the shared attributes first; SAX AttributeList returns null for
     * absent names, so these fields may stay null.
     */
    public void setAttr(AttributeList atts)
    {
        super.setAttr(atts);
        basePath = atts.getValue("BASEXPATH");
        condition = atts.getValue("CONDITION");
        useScript = atts.getValue("USESCRIPT");
    }
    
    public int getODI_ClassID()
    {
        return OZComponent.OZXMLEXSET;
    }
    
    public int getJavaScriptEventID()
    {
        return 3007;
    }
    /**
     * SAX may deliver one text node in several chunks, so they are collected here until
     * completeText.
     */
    private StringBuffer textBuffer = new StringBuffer();
    /**
     * handles text automatically.
     *
     */
    public void addChars(char[] ch, int offset, int length)
    {
        textBuffer.append(ch, offset, length);
    }
    /**
     * Whitespace-only text leaves the base path unchanged; otherwise the trimmed text overrides
     * any BASEXPATH attribute. The buffer is not cleared, so GetText still returns the raw,
     * untrimmed text.
     */
    public void completeText()
    {
        String buff = new String(textBuffer);
        if(buff == null || buff.trim().length()==0)
            return;
        setBASEXPATH(buff.trim());
    }
    public String GetText(){ return textBuffer.toString(); }

    public AttributeList getAttr(){
      // BASEXPATH is written back so the saved attributes reflect the current path.
      backupAttributeList.put("BASEXPATH", basePath);
      return backupAttributeList;
    }    
}
