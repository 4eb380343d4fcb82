/*
 * Exposes a calculated field's extended form to scripts: besides its name and type, it reads
 * values from the row of the data set it belongs to and writes its own result through
 * SetFieldData. Each function forwards to the wrapped OZCalculatedFieldEx. GetDataModule instead
 * builds a script wrapper for the owning data module through that module's Event.
 */
package oz.script.js.wrapper;

import oz.dm.meta.OZCalculatedFieldEx;
import oz.dm.meta.OZComponent;
import oz.dm.meta.OZScriptModule;
import oz.script.js.Event;
import oz.uds.ResultSetMetaSkeleton;

import ozs.org.mozilla.javascript.ScriptableObject;

/* JavaScript This 객체의 Wrapper Class */
public class This_CalculatedFieldEx extends ScriptableObject {

	private OZCalculatedFieldEx m_source = null;


	public String getClassName() {
		return "This_CalculatedFieldEx";
	}

	public void jsConstructor(Object src) {
		// The argument must be an OZCalculatedFieldEx or the cast throws; until then, m_source is
		// null.
		m_source = (OZCalculatedFieldEx) src;
	}


	/* function list */
	

	public String jsFunction_GetFieldName() {
		return(m_source.getFieldName());
	}


	public String jsFunction_GetFieldType() {
		return(ResultSetMetaSkeleton.typeName(m_source.getFieldType()));
	}

	public String jsFunction_GetDataSetName() {
		return(m_source.getDataSetName());
	}

	public int jsFunction_GetDataSetRowIndex() {
		return(m_source.getDataSetRowIndex());
	}

	public Object jsFunction_GetDataSetValue(String fieldName) {
	    // Reads another field of the current data-set row by name, while IsDataSetValueNull below
	    // checks the same field for null.
	    return(m_source.getDataSetValue(fieldName));
	}

	public void jsFunction_SetFieldData(Object value) {
        // Hands the script's result to the field as an untyped object, with no conversion here.
        m_source.setFieldData(value);
	}

	public boolean jsFunction_IsDataSetValueNull(String fieldName) {
	    return(m_source.IsDataSetValueNull(fieldName));
	}

    /**
     * same as this.OZDataSet.OZDataModule
     * @return this.OZDataSet.OZDataModule
     */
    public Object jsFunction_GetDataModule() {
        try {
            // The data module is fetched twice: once to reach its script module and once as the
            // component to wrap, keyed by its own event ID.
            OZScriptModule  ozScript    = m_source.getDataModule().getScriptModule();
            OZComponent comp = m_source.getDataModule();
            Event           event       = ozScript.getEvent();
            return( event.createWrapperClass(
                 comp.getJavaScriptEventID(),
                comp,
                ozScript.getContext(),
                ozScript.getScriptableObject() ) );
        } catch ( Exception ex ) {
            // Any failure reaches the script as null rather than an exception.
            return( null );	
        }
    }

}
