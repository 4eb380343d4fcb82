/*
 * Describes a web-service data set: a base XPath, insert, update and delete row query texts, a
 * description, and the DACs registered through addWSDAC as each child calls setParent. It serves
 * as a metadata holder only. Every binding and result-set method throws an OZBindException with a
 * not supported message, while init, close and releaseOZResultSet do nothing.
 */
package oz.dm.meta;

import com.ralreto.jdbc.OZResultSet;

import java.util.Vector;

import org.xml.sax.AttributeList;

import oz.dm.OZBindException;
import oz.dm.hc.HCDataSet;
import oz.dm.intermediate.IDataModule;
import oz.framework.cp.io.OZDataOutputStream;

/**
 * <STRONG>메타객체</STRONG>
 */
public class OZWSSet extends OZAbstractDataSet{
	/**
	 * DACs in registration order; several may share the same DAC type.
	 */
	private Vector wsdacs = new Vector();
	private String baseXpath;
    private String insertRowQuery;
    private String updateRowQuery;
    private String deleteRowQuery;
    private String description;

    public String getBASEXPATH() {
    	return baseXpath;
    }
    public void setBASEXPATH(String baseXpath) {
        this.baseXpath = baseXpath;
    }  
	
	public String getInsertRowQuery() {
	    return insertRowQuery;
	}
	public void setInsertRowQuery(String d) {
	    this.insertRowQuery = d;
	}	
	
	public String getUpdateRowQuery() {
	    return updateRowQuery;
	}
	public void setUpdateRowQuery(String d) {
	    this.updateRowQuery = d;
	}	
	
	public String getDeleteRowQuery() {
	    return deleteRowQuery;
	}
	public void setDeleteRowQuery(String d) {
	    this.deleteRowQuery = d;
	}	
    
    public String getDescription() {
    	return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }  	

	public void addWSDAC(OZWSDAC dac) {
		wsdacs.add(dac);
	}
	/**
	 * 하나의 OZWSSet에 딸려 있는 DAC들을 배열형태로 반환한다
	 */
	public OZWSDAC[] getWSDAC() {
		// Copies the current list into a new array sized by getWSDACSize, so DACs added later do
		// not change it.
		OZWSDAC[] w = new OZWSDAC[getWSDACSize()];
		wsdacs.copyInto(w);
		return w;
	}
	
	
	/**
	 * set특성에 dac객체가 존재하는 수를 리턴한다.
	 */
	public int getWSDACSize() {
		return wsdacs.size();
	}	
	
	/**
	 * Returns the first DAC, in registration order, whose type equals dactype, or null if none
	 * matches. With two DACs of type 1, the one added first is returned.
	 */
	public OZWSDAC getWSDAC(int dactype) {
		OZWSDAC wsdac = null;
		for(int i = 0; i < wsdacs.size(); i++) {
			wsdac = (OZWSDAC)wsdacs.elementAt(i);
			if(wsdac.getDACTYPE() == dactype) {
				return wsdac;
			}
		}
		return null;
	}
	public void setAttr(AttributeList atts){
		super.setAttr(atts);		
		// Each attribute is read as text and is null when absent; nothing is validated here.
		baseXpath    	  	= atts.getValue("BASEXPATH");
		insertRowQuery    	= atts.getValue("INSERT_ROW_QUERY");
		deleteRowQuery    	= atts.getValue("DELETE_ROW_QUERY");
		updateRowQuery    	= atts.getValue("UPDATE_ROW_QUERY");			
		description  		= atts.getValue("DESCRIPTION");
	}
	
	public void init() throws OZBindException {}
	public void close() {}
	
	/**
	 * Binding through this class always fails with OZBindException, as do the other bind and
	 * result-set methods below, apart from releaseOZResultSet.
	 */
	public void bind(IDataModule module) throws OZBindException {		
		
		throw new OZBindException("not supported...");		
	}
	
	public void BindRealTimeReport(IDataModule module,
				OZDataOutputStream stream) throws OZBindException	{
		throw new OZBindException("not supported...");
	}
	
	public void BindRealTimeApplication(IDataModule module,
				OZDataOutputStream stream)	throws OZBindException{
		throw new OZBindException("not supported...");
	}
	
	public void BindBatchApplication(IDataModule module) throws OZBindException	{
		throw new OZBindException("not supported...");
	}
	
	public OZResultSet getOZResultSet(OZShadowDataStore dataStoreBase) throws OZBindException {
		throw new OZBindException("not supported...");
	}
	
	
	public void releaseOZResultSet(OZResultSet rs) throws OZBindException {
	}		
	
	public HCDataSet bindORGRealTimeForShadow(OZResultSet rs)  throws OZBindException {
		throw new OZBindException("not supported...");
	}
	
	public int getODI_ClassID() {
		return OZComponent.OZWSSET;
	}
}
