/*
 * One member of a group of data sets that read consecutive result sets produced by a single
 * statement. The member with index 0 is the host: it runs the real query through the superclass.
 * The other members delegate init and close to the group's host and, in getResultSet, move the
 * host's statement on with getMoreResults. The group's shared activated flag ensures only the
 * first init or close in a group does the work. QDBindBatchApplication copies rows from a result
 * set, or from a script event's result, into an IDataSet and adds it to the group.
 */
package oz.dm.meta;

import com.ralreto.jdbc.OZResultSet;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;

import org.xml.sax.AttributeList;

import oz.Helper;
import oz.dm.OZBindException;
import oz.dm.intermediate.IDataModule;
import oz.dm.intermediate.IDataSet;
import oz.dm.intermediate.IDataSetGrp;
import oz.framework.policy.PolicyExceptionFactory;
import oz.script.js.OZJSResultSet;

/**
 * RDB MultiResultSet 수행 방식
 *
 */
public class OZRDBMultiDataSet extends OZDBQuerySet implements IMultiDataSet {
	private String groupName = null;
	/**
	 * Stays -1 until MULTIINDEX is parsed, and is set back to -1 when that value is not an
	 * integer; 0 marks the host.
	 */
	private int index = -1;
	private OZMultiDataSetGroup group;

	public int getIndex() {
		return index;
	}

	public void setIndex(int i) {
		index = i;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String string) {
		groupName = string;
	}

	public OZMultiDataSetGroup getGroup() {
		return group;
	}

	public void setGroup(OZMultiDataSetGroup group) {
		this.group = group;
	}

	/*
	 * @see OZDBQuerySet#init()
	 */
	public void init() throws OZBindException {
		// Once any member has activated the group, later init calls in the group do nothing.
		if (group.IsActivated()) {
			return;
		}

		try {
			if (0 == index) {
				if (cat.isDebugEnabled())
					cat.debug("Initializing multi data set's host data set");

				super.init();
			} else {
				// A non-host member initializes the host rather than itself, so the host's
				// statement is what later members read from.
				group.getHostDataSet().init();
			}
		} finally {
			// Set in finally, so the group counts as activated even when init throws, and other
			// members will not retry until close resets it.
			group.setActivated(true);
		}
	}

	public int getJavaScriptEventID() {
		return 3009;
	}

	/*
	 * @see OZAbstractComponent#setAttr(org.xml.sax.AttributeList)
	 */
	public void setAttr(AttributeList attr) {
		super.setAttr(attr);

		String strValue = attr.getValue("MULTIINDEX");
		try {
			setIndex(Integer.parseInt(strValue));
		} catch (Exception e) {
			cat.error("Invalid multi data set index - " + strValue);
			setIndex(-1);
		}

		setGroupName(attr.getValue("MULTISETNAME"));
	}

	/*
	 * @see OZDBQuerySet#close()
	 */
	public void close() {
		if (!group.IsActivated()) {
			return;
		}

		try {
			if (0 == index) {
				super.close();
			} else {
				group.getHostDataSet().close();
			}
		} finally {
			// Clearing the flag lets the next init reopen the host's query.
			group.setActivated(false);
		}
	}
	
	public ResultSet getResultSet() throws OZBindException {
		try {
			long fromTime = System.currentTimeMillis();
			if (0 != index) {
				OZRDBMultiDataSet hostDataSet = ((OZRDBMultiDataSet)group.getHostDataSet());
				// At fetch unit 383, the host's result set is fetched again and index result sets
				// are skipped. For index 2: i=0 closes the host's result and moves to result 1;
				// i=1 closes result 1 and moves to result 2, which is returned.
				if (getDataModule().getFetchUnit() == 383) {
					ResultSet rs = hostDataSet.getResultSet();
					for(int i=0; i < index; i++) {
						if (null != rs) {
							rs.close();
							rs = null;
						}
						if (hostDataSet.stmt.getMoreResults()) {
							rs = hostDataSet.stmt.getResultSet();
						} else {
							throw new SQLException("There is no more result sets");
						}
					}
					
					return rs;
				}else {
					// Here each call advances the host's statement by exactly one result, so
					// members must ask in index order and only once each.
					if (hostDataSet.stmt.getMoreResults()) {
						long toTime = System.currentTimeMillis();
						if (cat.isDebugEnabled())
							cat.debug("<"+getDataModule().getODIFilename() + " Set Name : " + getName() + ", " +(toTime - fromTime) + "msec> "+"Success to get next result set. ");
						return hostDataSet.stmt.getResultSet();
					} else {
						throw new SQLException("There is no more result sets");
					}
				}
			} else {
				return super.getResultSet();
			}
		} catch (SQLException sqle) {
			// If the module is not in QD execution and query errors are ignored, getArrResultSet
			// is returned instead of an exception.
			if(!getDataModule().getIsQDExecute() && getIgnoreQueryError()==true)
				return getArrResultSet();
			
			String Message = "Fail to get MultiResultSet :" + sqle.getMessage();
			throw PolicyExceptionFactory.createBindException(10102007, getName(), Message, sqle);
		}
	}

	/*
	 * @see OZDataSet#getODI_ClassID()
	 */
	public int getODI_ClassID() {
		return OZComponent.OZMULTIDATASET;
	}

	public void QDBindBatchApplication(OZDataSet QDDataSet, IDataModule oRet, Object[] oQueryResult) throws OZBindException {
		startBind();

		OZResultSet oResultSet = null;
		try {
			OZDataModuleImpl oDM = (OZDataModuleImpl) getDataModule();
			// When script event 3003 fires, the script's result set replaces the caller's in
			// oQueryResult[0]; a failure there is rethrown unless JavaScript errors are ignored.
			if (oDM.fireScriptEvent(3003, this)) {
				try {
					oResultSet = new OZResultSet(((OZJSResultSet) getDataModule().getScriptModule().getEventResult()).getResultSet());
					oQueryResult[0] = oResultSet;
				} catch (Throwable e) {
					cat.error("<" + getName() + "> " + "Java Script Data Set JSResultSet error :" + e.getMessage());
					if (getDataModule().isIgnoreJavaScriptError() == false)
						throw PolicyExceptionFactory.createBindException(25001000, getName(), e.getMessage());
				}
			}
			if (oResultSet == null)
				oResultSet = new OZResultSet((ResultSet) oQueryResult[0]);

			long lFromTime = System.currentTimeMillis();
			// Rebuilding the fields must happen before nFieldCount reads dataFields.length.
			if (dynamicFieldInfo)
				makeDataFieldsFromResultSet(oResultSet);

			IDataSetGrp iDataSetGrp = GetIDataSetGrp(oRet);
			IDataSet iRDS = GetIDataSet();
			iRDS.SetOutputStream(oRet.GetOutputStream(iDataSetGrp.GetHidden(), name));
			iRDS.setNumericDeciamlDisplayZero(getDataModule().getNumericDecimalDisplayZero()); 

			int nReadRow = 0;
			int nFieldCount = dataFields.length;
			
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int iColumnCount = oMeta.getColumnCount();
			
			// 컬럼 label을 키로만 넣어두고, 필드명이 있으면 필드명으로, 없으면 label로 꺼낸다.
			HashMap h=new HashMap(); 
			// Only the keys matter: they are the set of column labels used to look fields up.
			for(int k=0;k<iColumnCount;k++)	
				h.put(oMeta.getColumnLabel(k+1),null);			
			
			boolean isXmlService = "XML".equals(this.getDataModule().getServiceType());
			while (oResultSet.next()) {
				// A maxRow of 0 means no limit; with maxRow 100, reading stops after 100 rows.
				if (0 != maxRow && nReadRow >= maxRow)
					break;
				nReadRow++;

				iRDS.SetStartPosition();
				for (int i = 0; i < nFieldCount; i++) {
					Object o = null;
					// A field whose name matches a label is read by that name. Otherwise it is
					// read by the label at the same position, so field 3 named "AMT" with no such
					// column reads column 3's label.
					if(h.containsKey( dataFields[i].getFieldName())) 
						o = iRDS.fillData(oResultSet, dataFields[i].getFieldName(), dataFields[i].getFieldType());
					else
						o = iRDS.fillData(oResultSet, oMeta.getColumnLabel(i+1), dataFields[i].getFieldType());

					dataFields[i].setValue(o);
				}
				
				// Calculated fields are written only for the XML service type, after the row's
				// data fields.
				if(isXmlService) {
					for (int i=0, len=calcFields.length; i<len; i++) {
						iRDS.fillData(calcFields[i].getWebServiceValue(), calcFields[i].getFieldName(), calcFields[i].getFieldType());
					}
				}
				iRDS.next();
			}
			// The data set is finished, bind bookkeeping runs, and only then is the set added to
			// the group.
			iRDS.endup();
			endBind(iRDS);
			iDataSetGrp.AddDataSet(iRDS);
			
			
			if (cat.isDebugEnabled()) {
				cat.debug("<" + getDataModule().getODIFilename() + " Set Name : " + getName() + ", " + nReadRow + getExecuteTime(lFromTime) + "> data-binding complete.");
			}
		} catch (SQLException sqle) {			
			String Message = "Fail to read data from java.sql.ResultSet of UDS or DBMS:" + sqle.getMessage();
			cat.error(oz.Helper.msg(10101006, getDataModule().getODIFilename(), getName(), Message), sqle);
			throw PolicyExceptionFactory.createBindException(10101006, getName(), Message, sqle);
		} catch (IOException ioe) {			
			String Message = "Occured I/O error for writing data to a buffer.";
			cat.error(oz.Helper.msg(10101007, getDataModule().getODIFilename(), getName(), Message), ioe);
			throw PolicyExceptionFactory.createBindException(10101007, getName(), Message, ioe);
		} finally {
			((OZDataModuleImpl) getDataModule()).fireScriptEvent(3007, this);
		}		
	}	
}
