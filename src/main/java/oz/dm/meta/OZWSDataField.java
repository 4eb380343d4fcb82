/*
 * Describes one result field of a web-service data set: its XPath, node type and type name, an
 * optional condition, and a flag telling whether a condition text is a script to run on the
 * server. getScriptCondition turns a condition text into its final value, either unchanged or as
 * the result of running it as a script.
 */
package oz.dm.meta;

import org.xml.sax.AttributeList;

import oz.Helper;
import oz.dm.OZBindException;
import oz.framework.policy.PolicyExceptionFactory;
import script.server.ScriptCompiler;

/**
 * <STRONG>메타객체</STRONG>
 */
public class OZWSDataField extends OZBasicDataField{
    private String xpath;
    private String useScript;
	private String condition;
    private int nodeType;
    private String typeName;
    
	/**
	 * Holds the compiler from the most recent scripted call; each such call replaces it.
	 */
	private ScriptCompiler script = null;	
	
    public String getXPATH() {
        return xpath;
	}
	
	public void setXPATH(String xpath) {
	    this.xpath = xpath;
	}
	public String getCONDITION() {
		return condition;
	}
	public void setCONDITION(String d) {
		condition = d;
	}	
	
	public int getNODETYPE() {
	    return nodeType;
	}
	public void setNODETYPE(int nodeType) {
	    this.nodeType = nodeType;
	}
	public String getTYPENAME() {
	    return typeName;
	}
	public void setTYPENAME(String typeName) {
	    this.typeName = typeName;
	}	
	public String getUSESCRIPT() {
		return useScript;
	}	
	public void setUSESCRIPT(String useScript) {
	    this.useScript = useScript;
	}
	public void setAttr(AttributeList atts){
		super.setAttr(atts);
		xpath    	= atts.getValue("XPATH");
		useScript  	= atts.getValue("USESCRIPT");
		condition  	= atts.getValue("CONDITION");
	    // NODETYPE is required; a missing or non-numeric value makes Integer.parseInt throw
	    // NumberFormatException.
	    nodeType  	= Integer.parseInt(atts.getValue("NODETYPE"));
	    typeName	= atts.getValue("TYPENAME");	    
	}
	
	/**
	 * The useScript argument, not the field of the same name, decides the path. Only the text
	 * true, in any letter case, sends strsql through parse, evaluate and getResultString. Any
	 * error there is logged and rethrown as bind exception 10101008; other flag values return
	 * strsql unchanged.
	 */
	public String getScriptCondition(String useScript,String strsql) throws OZBindException{	
					
		if ( "true".equalsIgnoreCase(useScript) ) {
			try {			    
				script = new ScriptCompiler(this.getDataModule(), null, this.getName(), strsql );				
				script.parse();
				script.evaluate();
				return script.getResultString();
			} catch(Throwable t) {
				String message = "[Script : " + this.getCONDITION() + 
			                  "] Error in compiling this script.";	
				cat.error(Helper.msg(10101008, this.getDataModule().getODIFilename(), 
					this.getName(), message), t);
				throw PolicyExceptionFactory.createBindException(10101008, this.getName(), message, t);
			} 				
		} else { 
			return strsql;
		}	
	}	
	
	public int getJavaScriptEventID() {
		return 4003;
	}	
}
