/*
 * Holds the user parameters as a one-row data set. It binds them either into a data-set group or
 * as framed bytes to an output stream, mirrored into the bind module's real-time cache. After
 * loading, endLoading turns the collected field vectors into arrays. Each bind path then runs
 * resolveMasterSet to copy every parameter value into its field, wraps the fields in a
 * ParameterResultSet and fills the intermediate data set field by field. Calculated fields are
 * added only when the service type is "XML", and SQL and I/O failures are logged and rethrown as
 * bind exceptions.
 */
package oz.dm.meta;

import oz.dm.stream.BAOStream;
import oz.dm.stream.DOStream;
import com.ralreto.jdbc.OZResultSet;

import java.io.IOException;
import java.io.PrintStream;
import java.sql.SQLException;

import org.xml.sax.AttributeList;

import oz.Helper;
import oz.dm.OZBindException;
import oz.dm.hc.HCDataSet;
import oz.dm.intermediate.IDataModule;
import oz.dm.intermediate.IDataSet;
import oz.dm.intermediate.IDataSetGrp;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.policy.PolicyExceptionFactory;

public final class OZParameterSet extends OZAbstractDataSet {

	/**
	 * Marker string read from NULLMARK. A parameter whose value equals it exactly is bound as
	 * null.
	 */
	private String nullMark;

	public void setAttr(AttributeList attr) {
		super.setAttr(attr);
		
		nullMark = attr.getValue("NULLMARK");
	}

	public void endLoading() {
		// Must run before any bind, since every bind path walks these arrays. copyInto throws
		// ArrayStoreException if a collected data field is not an OZParameterField.
		dataFields = new OZParameterField[_dataFlds.size()];
		_dataFlds.copyInto(dataFields);		
		
		calcFields = new OZCalculatedField[_calcFlds.size()];
		_calcFlds.copyInto(calcFields);		
	}
	
	/**
	 *  _debugWrite : deubg용 클라스 내용 시리얼라이즈
	 */
	public void _write(PrintStream out) {
		out.println("  <OZParameterSet> [NAME:"+getName()+"]");
		for( int i = 0; i  < dataFields.length; i++ ) {
			dataFields[i]._write(out);
		}
		out.println("  </OZPatameterSet>");
	}

	public final String getName() {
		// The name is fixed, so the invalid-set check and every log or error message use
		// "OZParam".
		return "OZParam";
	}

	public void bind(IDataModule bindModule) throws OZBindException {		
	  if( getDataModule().IsInvalidSet(getName()) ) return;
		// Values are set on the fields before the result set is built over the same array, so each
		// field already holds its parameter. A missing parameter stops the bind here, before
		// anything is written.
		resolveMasterSet();
		OZResultSet rs = null;
		IDataSetGrp ds_grp = GetIDataSetGrp(bindModule);
		IDataSet ds = GetIDataSet(); 
		// The output stream is chosen by the group's hidden flag and this set's name.
		ds.SetOutputStream(bindModule.GetOutputStream(ds_grp.GetHidden(),name));
		ds.setNumericDeciamlDisplayZero(getDataModule().getNumericDecimalDisplayZero());
		try{
			rs = new OZResultSet( new ParameterResultSet(dataFields) );
			ds.SetStartPosition();
			for( int i = 0; i  < dataFields.length; i++ ) {
				ds.fillData( rs, dataFields[i].getFieldName(), dataFields[i].getFieldType() );
			}
			if ("XML".equals(getDataModule().getServiceType())) {
				for( int i = 0; i  < calcFields.length; i++ ) {
					ds.fillData( calcFields[i].getWebServiceValue(), calcFields[i].getFieldName(), calcFields[i].getFieldType() );
				}
			}
			// A row is committed only when there is at least one field, so a set with no data or
			// calculated fields ends up with no row.
			if (dataFields.length > 0 || calcFields.length > 0) ds.next();
			ds.endup();
			endBind(ds);
			ds_grp.AddDataSet(ds);
			if (cat.isDebugEnabled()) cat.debug("<" + getDataModule().getODIFilename() + " Set Name : "+getName()+"> data-binding complete.");
			if (rs != null) rs.close();

		}catch( SQLException se ){
			String msg = "Fail to read data from User Parameter.";
			cat.error(
				Helper.msg(10101006, getDataModule().getODIFilename(), getName(), msg), se);
			throw PolicyExceptionFactory.createBindException(10101006,
				getName(), msg, se);
		}catch( IOException ioe ){
			String msg = "Occured I/O error for writing data to a buffer.";
			cat.error(
				Helper.msg(10101007, getDataModule().getODIFilename(), getName(), msg), ioe);
			throw PolicyExceptionFactory.createBindException(10101007,
				getName(), msg, ioe);
		}
		finally{
			rs = null;
		}
	}

	private void resolveMasterSet() throws OZBindException {
		// Copies the data module's value for each field name into that field, in field order. The
		// first name without a value aborts with a bind error, and earlier fields keep their new
		// values. Example: with nullMark "-" and a parameter value of "-", the field gets null,
		// while a value of "" stays an empty string.
		for( int i = 0; i  < dataFields.length; i++ ) {
			String val = getDataModule().getParameterValue(dataFields[i].getFieldName());
			if( val == null ){
				String msg = "[Paramter Name : "+dataFields[i].getFieldName()+"] Can't find the user parameter value.";
				cat.error(Helper.msg(10101013,getDataModule().getODIFilename(),getName(),msg));
				throw PolicyExceptionFactory.createBindException(10101013, getName(), msg);
			}
			if( nullMark != null ) {
				if( nullMark.equals(val) ) val = null;
			}
			dataFields[i].setValue(val);
		}
	}

	public void BindRealTimeReport(IDataModule bindMdl, OZDataOutputStream out) throws OZBindException {
		// Bind type 16 is recorded before the invalid-set check, so it is set even when the method
		// returns early. OZPivotingSet rebinds a source whose bind type is 16.
		setBindType(16);
	  if( getDataModule().IsInvalidSet(getName()) ) return;
	  startBind();
		resolveMasterSet();
		try{
			IDataSetGrp ds_grp = GetIDataSetGrp(bindMdl, out);
			IDataSet ds = GetIDataSet();
      ds.SetSetID(ds_grp.GetSetIDIndex());
      ds.setNumericDeciamlDisplayZero(getDataModule().getNumericDecimalDisplayZero());
			OZResultSet rs = new OZResultSet( new ParameterResultSet(dataFields) );

			BAOStream memout = new BAOStream();
			DOStream dout = new DOStream(memout);

			// Values go to an in-memory stream first, so the payload length is known before the
			// frame header is written.
			for( int i = 0; i  < dataFields.length; i++ ) {
				ds.fillDataRealTime( dout, rs, dataFields[i].getFieldName(), dataFields[i].getFieldType() );
			}
			if ("XML".equals(getDataModule().getServiceType())) {
				for( int i = 0; i  < calcFields.length; i++ ) {
					ds.fillDataRealTime( dout, calcFields[i].getWebServiceValue(), calcFields[i].getFieldName(), calcFields[i].getFieldType() );
				}
			}

			int len = memout.size();
			byte[] buff = memout.GetBytes();

			// The frame is byte 18, the set ID, the payload length, the payload (skipped when
			// empty), byte 19, then the set ID. The same frame is then written to the bind
			// module's real-time cache. Unlike bind, no ds.next() is issued.
			out.writeByte(18);
			out.writeInt(ds.GetSetID());
			out.writeInt(len);
			if( len > 0 ) out.write(buff,0,len);
			out.writeByte(19);
			out.writeInt(ds.GetSetID());
			bindMdl.WriteRTCacheByte((byte)18);
			bindMdl.WriteRTCacheInt(ds.GetSetID());
			bindMdl.WriteRTCacheInt(len);
			if( len > 0 ) bindMdl.WriteRTCache(buff,0,len);
			bindMdl.WriteRTCacheByte((byte)19);
			bindMdl.WriteRTCacheInt(ds.GetSetID());
      ds.endup();
      endBind(ds);
			memout.close(); memout = null;
			dout.close(); dout = null;
			buff = null;

			if (cat.isDebugEnabled()) cat.debug("<" + getDataModule().getODIFilename() + " Set Name : "+getName()+"> data-binding complete.");
			if (rs != null) rs.close();
		}catch( SQLException se ){
			String msg = "Fail to read data from User Parameter.";
			cat.error(
				Helper.msg(10101006, getDataModule().getODIFilename(), getName(), msg), se);
			throw PolicyExceptionFactory.createBindException(10101006,
				getName(), msg, se);
		}catch( IOException ioe ){
			String msg = "Occured I/O error for writing data to a buffer.";
			cat.error(
				Helper.msg(10101007, getDataModule().getODIFilename(), getName(), msg), ioe);
			throw PolicyExceptionFactory.createBindException(10101007,
				getName(), msg, ioe);
		}
	}

	public HCDataSet bindORGRealTimeForShadow(OZResultSet rs) throws OZBindException {
		// Shadow binding is not supported for this set, and every call throws.
		throw PolicyExceptionFactory.createBindException("unsupported");
	}

	public final void BindBatchApplication(IDataModule bindModule) throws OZBindException {
		bind(bindModule);
	}

	public final void BindRealTimeApplication(IDataModule bindMdl, OZDataOutputStream out) throws OZBindException {
		// Uses the same framing as BindRealTimeReport and differs only by the conditional flush
		// below.
		setBindType(16);
	  if( getDataModule().IsInvalidSet(getName()) ) return;
	  startBind();
		resolveMasterSet();
		try{
			IDataSetGrp ds_grp = GetIDataSetGrp(bindMdl, out);
			IDataSet ds = GetIDataSet();
			ds.SetSetID(ds_grp.GetSetIDIndex());
			ds.setNumericDeciamlDisplayZero(getDataModule().getNumericDecimalDisplayZero());
			OZResultSet rs = new OZResultSet( new ParameterResultSet(dataFields) );

			BAOStream memout = new BAOStream();
			DOStream dout = new DOStream(memout);

			for( int i = 0; i  < dataFields.length; i++ ) {
				ds.fillDataRealTime( dout, rs, dataFields[i].getFieldName(), dataFields[i].getFieldType() );
			}
			if ("XML".equals(getDataModule().getServiceType())) {
				for( int i = 0; i  < calcFields.length; i++ ) {
					ds.fillDataRealTime( dout, calcFields[i].getWebServiceValue(), calcFields[i].getFieldName(), calcFields[i].getFieldType() );
				}
			}

			int len = memout.size();
			byte[] buff = memout.GetBytes();

			out.writeByte(18);
			out.writeInt(ds.GetSetID());
			out.writeInt(len);
			if( len > 0 ) out.write(buff,0,len);
			out.writeByte(19);
			out.writeInt(ds.GetSetID());
			bindMdl.WriteRTCacheByte((byte)18);
			bindMdl.WriteRTCacheInt(ds.GetSetID());
			bindMdl.WriteRTCacheInt(len);
			if( len > 0 ) bindMdl.WriteRTCache(buff,0,len);
			bindMdl.WriteRTCacheByte((byte)19);
			bindMdl.WriteRTCacheInt(ds.GetSetID());
			ds.endup();
			endBind(ds);

			memout.close(); memout = null;
			dout.close(); dout = null;
			buff = null;

			if (cat.isDebugEnabled()) cat.debug("<" + getDataModule().getODIFilename() + " Set Name : "+getName()+"> data-binding complete.");
			// Flushes immediately only when a positive concurrent first-row count is configured.
			if (getConcurrentFirstRow() > 0) out.flush();
			if (rs != null) rs.close();
		}catch( SQLException se ){
			String msg = "Fail to read data from User Parameter.";
			cat.error(
				Helper.msg(10101006, getDataModule().getODIFilename(), getName(), msg), se);
			throw PolicyExceptionFactory.createBindException(10101006,
				getName(), msg, se);
		}catch( IOException ioe ){
			String msg = "Occured I/O error for writing data to a buffer.";
			cat.error(
				Helper.msg(10101007, getDataModule().getODIFilename(), getName(), msg), ioe);
			throw PolicyExceptionFactory.createBindException(10101007,
				getName(), msg, ioe);
		}
	}

	public void PrintInfo(PrintStream out) {
		out.println("<<OZParameterSet Info>>");
		super.PrintInfo(out);
		out.println("null string : " + nullMark);
		out.println("<</OZParameterSet Info>>");
		out.println();
	}

	public int getODI_ClassID() {
		return 400;
	}

}
