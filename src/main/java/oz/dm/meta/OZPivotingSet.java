/*
 * Pivots the rows of another data set, named by SOURCESET, into a new result set. endLoading looks
 * up that source and so must run before init, which reads STARTINDEX through the source's
 * data-source attributes. At bind time getResultSet binds the source if needed, copies its bound
 * data into an HCResultSet and wraps it in a PivotingResultSet keyed on the source's field names.
 */
package oz.dm.meta;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.xml.sax.AttributeList;

import oz.Helper;
import oz.dm.OZBindException;
import oz.dm.convert.ConvertI2HC;
import oz.dm.hc.HCAbstractDataSet;
import oz.dm.hc.HCResultSet;
import oz.dm.intermediate.IDataModule;
import oz.dm.intermediate.IDataSet;
import oz.framework.policy.PolicyExceptionFactory;
import oz.util.StringUtil;

public final class OZPivotingSet extends OZRSDataSet2 {
	
	private String sourceSetName;
	private int startIndex;
	public OZDataSet source;
	/**
	 * Kept so that releaseResultSet can close the underlying copy as well as the wrapper handed to
	 * the caller.
	 */
	private ResultSet resultSet;
	private int queryTimeout = 0;
	private boolean ignoreQueryError = false;

	public OZPivotingSet() {
	}

	public void init() throws OZBindException {
		boolean[] resolved = new boolean[1];
		
		// Attributes are resolved against the store as "FILE" for a file store and "HTTP"
		// otherwise. If resolution fails, the set's own attributes are used. parseInt below throws
		// NumberFormatException when STARTINDEX is absent or not a number.
		AttributeList attr = ((OZAbstractDataStore) dataStore).getDataSourceAttribute(dataStore instanceof OZFileStore ? "FILE" : "HTTP", source.getAttr(), resolved);
		
		if (!resolved[0]) attr = getAttr();			
		startIndex = Integer.parseInt(attr.getValue("STARTINDEX"));
	}

	public ResultSet getResultSet(IDataModule dataModule) throws OZBindException {
		resultSet = createSourceResultSet(dataModule);
		String[] pivotRowFld = resolveMasterSet();
		PivotingResultSet rs = new PivotingResultSet(resultSet, pivotRowFld);
		rs.setName(getName());
		rs.setStartIndex(startIndex);
		return rs;
	}
	public void releaseResultSet(ResultSet rs) {
		try {
			if (rs != null) rs.close();
			if (resultSet != null) resultSet.close();
		} catch (SQLException e) {
			cat.warn("<" + getName() + "> Error in closing ResultSet", e);
		}
	}


	public void setAttr(AttributeList attr) {
		super.setAttr(attr);
		sourceSetName = attr.getValue("SOURCESET");
		
		String queryTimeoutAttr = attr.getValue("QUERYTIMEOUT");
		if (queryTimeoutAttr != null) queryTimeout = StringUtil.parseIntOrDefault(queryTimeoutAttr, 0);
		
		String ignoreQueryErrorAttr = attr.getValue("IGNOREQUERYERROR");
		if (ignoreQueryErrorAttr != null) ignoreQueryError = StringUtil.parseBoolean(ignoreQueryErrorAttr);
	}

	public void endLoading() {
		super.endLoading();

		// A missing source is fatal at load time. A database query source also receives this set's
		// query timeout.
		source = getDataModule().getDataSet(sourceSetName);
		if(source == null) {
			String msg = "<" + getName() + "> Can't find the source data set has name '" + sourceSetName + "'";
			cat.error(msg);
			throw new RuntimeException(msg);
		} else if (source instanceof OZDBQuerySet) {
			((OZDBQuerySet) source).setQueryTimeout(queryTimeout);
		}

		source.setDynamicSourceSet(true);
	}

	private ResultSet createSourceResultSet(IDataModule bindModule) throws OZBindException {

		// state 1: binding, state 0: not yet bound
		if (source.getState() == 1) {
			String msg = "Source data set is binding now. So can't use source set.";
			cat.error(Helper.msg(10106005, msg, getDataModule().getODIFilename(), getName(), "SourceName : " + getSourceSetName()));
			throw PolicyExceptionFactory.createBindException(10106005, getName(), msg);
		}
		else if (source.getBindType() == 16 || source.getState() == 0) {
			// A source that is not yet bound, or was bound with bind type 16, is bound now through
			// the data module's bind module before being copied.
			if (cat.isDebugEnabled()) cat.debug("<" + getDataModule().getODIFilename() + " Set Name : "+getName()+"> Source dataset diden't bind yet. So bind now.");
			source.bind(getDataModule().getBindModule());
		}

		if (cat.isDebugEnabled()) cat.debug("<" + getDataModule().getODIFilename() + " Set Name : "+getName()+"> Copy source set.");
		// The source's bound intermediate data set is converted to an HC data set. An IOException
		// from the conversion becomes a bind exception carrying only its message.
		IDataSet ds = source.getBindSet();
		HCAbstractDataSet hcDataSet = null;
		try {
			ConvertI2HC i2hc = new ConvertI2HC();
			if(i2hc == null) {
				throw new IOException("out of memory");
			} else {
				hcDataSet = i2hc.Transe(ds, bindModule, source.getName());
			}
		} catch(IOException ioe) {
			throw PolicyExceptionFactory.createBindException(ioe.getMessage());
		}
		return new HCResultSet(hcDataSet);
	}

	private String[] resolveMasterSet() {
		// The pivot row fields are the source's data field names in their declared order.
		OZField[] flds = source.getDataFields();
		int len = flds.length;
		String[] pivotRowFld = new String[len];
		for (int i = 0; i < len; i++) {
			pivotRowFld[i] = flds[i].getFieldName();
		}
		return pivotRowFld;
	}

	public String getSourceSetName() {
		return sourceSetName;
	}
	public final void setSourceSetName( String ssn ) {
		sourceSetName = ssn;
	}

	public int getStartIndex() {
		return startIndex;
	}
	public void setStartIndex(int i) {
		startIndex = i;
	}
	
	public int getJavaScriptEventID() {
		return 3006;
	}

	public int getODI_ClassID() {
		return OZComponent.OZPIVOTINGSET;
	}

	public int getQueryTimeout() {
		int storeTimeout = 0;
		
		if (dataStore instanceof OZDBMS) {
			storeTimeout = ((OZDBMS) dataStore).getQueryTimeout();
		}
		
		// A nonzero timeout on this set wins; otherwise the DBMS store's value is used, or 0 when
		// the store is not a DBMS. Example: set 0 and store 30 give 30, while set 10 gives 10.
		return queryTimeout != 0 ? queryTimeout : storeTimeout;
	}
	
	public boolean getIgnoreQueryError() {
		boolean storeIgnoreQueryError = false;
		
		if (dataStore instanceof OZDBMS) {
			storeIgnoreQueryError = ((OZDBMS) dataStore).getIgnoreQueryError();
		}
		
		// Returns true when either this set or a DBMS store asks to ignore query errors, so the
		// store cannot turn off a set-level true.
		return ignoreQueryError ? ignoreQueryError : storeIgnoreQueryError;
	}
}
