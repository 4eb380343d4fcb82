package oz.dm.meta;

import org.xml.sax.AttributeList;

import oz.Helper;
import oz.dm.OZBindException;
import oz.framework.policy.PolicyExceptionFactory;
import script.server.ScriptCompiler;

/**
 * Data field whose value is selected by an XPath expression.
 */

public class OZXMLExField extends OZBasicDataField implements OZTextable {

  /**
   * XPath string to select this field's value.
   */
  private String xpath;
  private String  useScript;
  private String condition;
  private int nodeType;
  private String typeName;
  private ScriptCompiler script = null;

  /** Get XPATH of this column. */
  public String getXPATH() {
    return xpath;
  }

  /** Set XPATH of this column. */
  public void setXPATH(String xpath) {
    this.xpath = xpath;
  }

  /** Get CONDITION of this column. */
  public String getCONDITION() {
    return condition;
  }

  /** Set CONDITION of this column. */
  public void setCONDITION(String condition) {
    this.condition = condition;
  }

    /** Get NODETYPE of this column. */
  public int getNODETYPE() {
    return nodeType;
  }

  /** Set NODETYPE of this column. */
  public void setNODETYPE(int nodeType) {
    this.nodeType = nodeType;
  }


  /** Get TYPENAME of this column. */
  public String getTYPENAME() {
    return typeName;
  }

  /** Set TYPENAME of this column. */
  public void setTYPENAME(String typeName) {
    this.typeName = typeName;
  }

  public String getUSESCRIPT(){
    return useScript;
  }

  public void setUSESCRIPT(String useScript){
    this.useScript = useScript;
  }

  /**
   * Reads this field's attributes from the element.
   */
  public void setAttr(AttributeList attributes) {
    super.setAttr(attributes);
    // SAX returns null for an attribute the element lacks, so the matching field becomes null.
    // completeText() can later replace the XPath with non-blank body text.
    xpath = attributes.getValue("XPATH");
    condition = attributes.getValue("CONDITION");
    typeName = attributes.getValue("TYPENAME");
    useScript = attributes.getValue("USESCRIPT");
  }


  /**
   * Returns script condition
   *
   */
  public String getScriptCondition(String ScriptFlag,String value) throws OZBindException {
  	
  	if ("true".equalsIgnoreCase(ScriptFlag)){
      try {
          // The compiled script is kept in this.script and replaced on each call.
          this.script = new ScriptCompiler(this.getDataModule(),null, getName(), value);
          this.script.parse();
          this.script.evaluate();
          return this.script.getResultString();
      }
      catch (Throwable e) {	      		
          String detail = "[Script : "+this.getCONDITION()+"] Error in compiling this script.";
          cat.error(Helper.msg(10101008, getDataModule().getODIFilename(), getName(), detail),e);
          throw PolicyExceptionFactory.createBindException(10101008, getName(), detail,e);
      }
       	 
 	   } 
   
    return value;
  }
  
  public int  getJavaScriptEventID(){
  	 return 4003;
  }
  

  
  //////////////////////////////////////////////////////////////////////
  // OZTextable interface
  //////////////////////////////////////////////////////////////////////
  private StringBuffer textBuffer = new StringBuffer();

  /**
   * Body text may arrive in several chunks, so they are appended in order.
   */
  public void addChars(char[] cdata, int start, int length) {
    textBuffer.append(cdata, start, length);
  }

  /**
   * Uses the collected body text, if any, as the XPath.
   */
  public void completeText() {
    // Whitespace-only text keeps the XPath taken from the attribute. Otherwise the trimmed text
    // becomes the XPath.
    String text = new String(textBuffer);
    if(text == null || text.trim().length() == 0) return;
    else setXPATH(text.trim());
  }

  /**
   * Returns the body text of this XML element.
   */
  public String GetText() {
    return textBuffer.toString();
  }

  public AttributeList getAttr() {
    // The current XPath is written back, so a value taken from body text appears in the returned
    // attributes.
    backupAttributeList.put("XPATH", xpath);
    return backupAttributeList;
  }
} // end of oz.dm.meta.OZXMLExField
