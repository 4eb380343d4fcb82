/*
 * Data set that gathers OZIncludeField entries for a data module. Setting its parent attaches it
 * to that data store and registers it with the data module as the include set. After loading,
 * endLoading copies the collected fields into the array that getIncludeFields returns. Its name is
 * fixed and bind does nothing.
 */
package oz.dm.meta;

import com.ralreto.jdbc.OZResultSet;

import java.io.PrintStream;

import org.xml.sax.AttributeList;

import oz.dm.OZBindException;
import oz.dm.hc.HCDataSet;
import oz.dm.intermediate.IDataModule;
import oz.framework.policy.PolicyExceptionFactory;

public class OZIncludeSet extends OZAbstractDataSet{
    
    private OZIncludeField[] includeFields;
    
    public void setAttr(AttributeList attlist){
        super.setAttr(attlist);
    }
    
    public void _write(PrintStream outs){
        outs.println("  <OZIncludeSet>"+" [NAME:"+getName()+"]");
        for(int i=0; i< dataFields.length; i++)
            dataFields[i]._write(outs);
        outs.println("  </OZIncludeSet>");
    }
    
    public final String getName() {
        return "includeSet";
    }
    
    public void bind(IDataModule idm) throws OZBindException{
        // nothing to do.
    }
    
    /**
     * The parent must be an OZDataStore or the cast fails.
     */
    public void setParent(OZComponent ozcomp)
    {
        super.dataStore = (OZDataStore)ozcomp;
        getDataModule().setIncludeSet(this);
    }
    
    public HCDataSet bindORGRealTimeForShadow(OZResultSet rs)
    throws OZBindException{
        // Always throws; this set does not support that binding.
        throw PolicyExceptionFactory.createBindException("unsupported");
    }
    
    public int getODI_ClassID(){
        return OZComponent.OZINCLUDESET;
    }
    
    /**
     * Until this runs, getIncludeFields returns null.
     */
    public void endLoading(){
        includeFields = new OZIncludeField[_dataFlds.size()];
        _dataFlds.copyInto(includeFields);
    }
    
    public OZIncludeField[] getIncludeFields(){
        return includeFields;
    }
}
