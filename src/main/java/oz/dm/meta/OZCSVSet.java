/*
 * Builds a CSVResultSet from a file or HTTP statement and copies its rows into the data module's
 * intermediate data set, using one of four binding modes. init() reads the parser settings from
 * the data source attributes, and getResultSet, which every bind method calls first, hands them to
 * a freshly parsed CSVResultSet. Each bind method fills every row's data fields, plus calculated
 * fields for the XML service type, then advances the data set and calls endup and endBind. The
 * real-time modes also write each row as a framed record to the parent stream and the real-time
 * cache. On SQL or I/O errors the result set is closed and a bind exception is thrown; on success
 * releaseResultSet also releases the statement.
 */
package oz.dm.meta;

import oz.dm.stream.BAOStream;
import oz.dm.stream.DOStream;
import com.ralreto.jdbc.OZResultSet;

import java.io.IOException;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.xml.sax.AttributeList;

import oz.Helper;
import oz.dm.OZBindException;
import oz.dm.intermediate.IDataModule;
import oz.dm.intermediate.IDataSet;
import oz.dm.intermediate.IDataSetGrp;
import oz.framework.bind.DataBindConfigManager;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.policy.PolicyExceptionFactory;
import oz.util.StringUtil;

/**
 * CSV File 형식을 Fetching할 수 있는 DataSet Class.
 * 입력 CSV File 형식을 읽을  수 있는 CSVResultSet을 생성한다.
 */

public final class OZCSVSet extends OZRSDataSet2 {

	/**
	 * Parser options that getResultSet copies into each new CSVResultSet; init() overwrites every
	 * one of them from the data source attributes.
	 */
	private boolean hasFieldType = false;
	private String nullMark;
	private String fieldDelimiter;
	private String characterSet;
	private String checkError;
	private String lineDelimiter;
	private boolean hasQuoter = false;

	public final void setCharacterSet(String characterSet) {
		this.characterSet = characterSet;
	}
	public final void setHasFieldType(boolean hasFieldType) {
		this.hasFieldType = hasFieldType;
	}
	public final void setHasQuoter(boolean hasQuoter) {
		this.hasQuoter = hasQuoter;
	}
	public final void setFieldDelimeter(String fieldDelimeter) {
		this.fieldDelimiter = fieldDelimeter;
	}
	public final void setNullMark(String nullMark) {
		this.nullMark = nullMark;
	}
	public final String getCharacterSet() {
		return characterSet;
	}
	public final boolean getHasFieldType() {
		return hasFieldType;
	}
	public final boolean getHasQuoter() {
		return hasQuoter;
	}
	public final String getFieldDelimeter() {
		return fieldDelimiter;
	}
	public final String getNullMark() {
		return nullMark;
	}
	public final String getCheckError() {
		return checkError;
	}
	public final void setCheckError(String checkError) {
		this.checkError = checkError;
	}
	public final String getLineDelimiter() {
		return lineDelimiter;
	}
	public final void setLineDelimiter(String lineDelimiter) {
		this.lineDelimiter = lineDelimiter;
	}

	/**
	 * 데이터 소스 속성에서 NULL 표시, 필드 구분자, 문자 인코딩, 필드 타입 지정 여부,
	 * 오류 처리 방법, 라인 구분자, 큰따옴표 사용 여부를 읽어 설정한다.
	 * "true" 여부는 대소문자를 구별하지 않는다.
	 */
	@SuppressWarnings("unchecked")
	public void init() throws OZBindException {
		// One-element array used as an out parameter: getDataSourceAttribute sets element 0, which
		// decides below whether the returned attributes or the statement's own attributes are
		// passed to setupDataSource.
		boolean[] haveControl = new boolean[1];
		// The attribute lookup key is "FILE" when the data store is an OZFileStore and "HTTP" for
		// any other store.
		StringBuffer sb = new StringBuffer(dataStore instanceof OZFileStore ? "FILE" : "HTTP");
		AttributeList attrs = ((OZAbstractDataStore)dataStore).getDataSourceAttribute(sb.toString(), getAttr(), haveControl);

		// Under the SAX AttributeList contract a missing attribute yields null, so absent string
		// settings stay null. The two boolean settings become false, because
		// "true".equalsIgnoreCase(null) is false.
		nullMark       = attrs.getValue("NULLMARK");
		// The attribute key is spelled FIELDDELIMETER, so data source definitions must use that
		// spelling for the delimiter to be picked up.
		fieldDelimiter = attrs.getValue("FIELDDELIMETER");
		characterSet   = attrs.getValue("CHARACTERSET");
		hasFieldType   = "true".equalsIgnoreCase(attrs.getValue("HASFIELDTYPE"));
		checkError     = attrs.getValue("CHECKERROR");
		lineDelimiter  = attrs.getValue("LINEDELIMITER");
		// Quoting is enabled by the HASDOUBLEQUOTES attribute; "TRUE", "True" or "true" all turn
		// it on.
		hasQuoter      = "true".equalsIgnoreCase(attrs.getValue("HASDOUBLEQUOTES"));
		
		((OZAbstractStatement)statement).setupDataSource(haveControl[0] ? attrs : statement.getAttr());
	}

	@SuppressWarnings("unchecked")
	public AttributeList getAttr() {
		// Merges the statement's attributes into backupAttributeList, which persists across calls.
		// The merged map is what init() passes to getDataSourceAttribute.
		AttributeList list = statement.getAttr();
		int len = list.getLength();
		for (int i = 0; i < len; i++) {
			// Any casing of NAME takes this branch, and it is stored only while
			// backupAttributeList has no non-empty value under the key "NAME". So the first name
			// recorded wins, while every other attribute is overwritten by the latest statement
			// value.
			if (list.getName(i).equalsIgnoreCase("NAME"))
			{
				if (StringUtil.isEmpty(backupAttributeList.get("NAME")))
					backupAttributeList.put(list.getName(i), list.getValue(i));
			}
			else {
				backupAttributeList.put(list.getName(i), list.getValue(i));
			}
		}

		return backupAttributeList;
	}

	/**
	 * DataSet을 만들기 위해 필요한 CSVResultSet을 생성한다.
	 * 이때, dataSet의 설정 값은 다음과 같다.
	 * 1. 필드 구분자
	 * 2. NULL 구분자
	 * 3. Character Set 지정
	 * 4. 첫 Row에 각 필드의 type이 정의되어 있는지에 대한 여부
	 * 5. 각 필드들이 큰따옴표(")로 구분되었는지에 대한 여부
	 * 6. Parse와 관련된 Exception이 발생했을 때의 처리 방법
	 * 7. 라인 구분자
	 */

	public ResultSet getResultSet(IDataModule odim) throws OZBindException {
		// The charset is pushed into the HTTP statement before getStream is called on the next
		// line.
		if (statement instanceof OZHTTPStatement) {
			((OZHTTPStatement)statement).setCharset(characterSet);
		}
		InputStream in = statement.getStream();
		CSVResultSet rs = new CSVResultSet(getName());
		rs.setHasFieldType(hasFieldType);
		// Both delimiters go through the data store's replaceParameter, so they may contain
		// parameter references. The null mark, charset and error mode are passed exactly as read
		// by init().
		rs.setFieldDelimeter(((OZAbstractDataStore)getDataStore()).replaceParameter(fieldDelimiter));
		rs.setNullMark(nullMark);
		rs.setCharacterSet(characterSet);
		rs.setCheckError(checkError);
		rs.setHasQuoter(hasQuoter);
		rs.setLineDelimiter(((OZAbstractDataStore)getDataStore()).replaceParameter(lineDelimiter));
		// The file name is the file path for file statements and the URL for HTTP statements; any
		// other statement type leaves it unset.
		if (statement instanceof OZFileStatement) {
			rs.setFileName(((OZFileStatement)statement).getFileName());
		} else if (statement instanceof OZHTTPStatement) {
			rs.setFileName(((OZHTTPStatement)statement).getURL());
		}
    rs.setODIFilename(getDataModule().getODIFilename());
		// parse is invoked on the stream before the result set is returned, so the bind loops
		// receive a result set that has already been given its input.
		rs.parse(in);

		return rs;
	}

	/**
	 * Success-path cleanup for all four bind methods: closes the result set, then releases the
	 * statement. If close throws, release is not reached and only a warning is logged.
	 */
	public void releaseResultSet(ResultSet rs) {
		try {
			if (rs != null)
				rs.close();
			statement.release();
		} catch (SQLException e) {
			cat.warn("<" + getName() + "> Error in closing ResultSet", e);
		}
	}

	/**
	 * Error-path cleanup: closes the result set only, leaving the statement untouched.
	 */
	private void closeResultSet(ResultSet rs) {
		try {
			if (rs != null)
				rs.close();
		} catch (SQLException e) {
			cat.warn("<" + getName() + "> Error in closing ResultSet", e);
		}
	}

	/**
	 * 생성한 CSVResultSet을 읽으면서 Data를 구성한다.
	 * 이때, Fetching하면서 오류가 발생하면, 발생한 Error를 처리한다.
	 */
	public void bind(IDataModule odim) throws OZBindException {

		// Sets the data module has flagged invalid are skipped entirely, before startBind runs.
		if (getDataModule().IsInvalidSet(name)) return;

    startBind();

		OZResultSet rs = null;
		IDataSet    ids = null;
		try {
			rs = new OZResultSet(getResultSet(odim));

      // The start time is taken only when debug logging is on, because only the debug completion
      // message reads it.
      long startMsec = 0;
			if(cat.isDebugEnabled()){
				startMsec = System.currentTimeMillis();
      }
      
      // When fields are dynamic, dataFields is rebuilt from the result set here, before fieldSize
      // is read from it below.
      if(dynamicFieldInfo) {
        makeDataFieldsFromResultSet(rs);
      }

			IDataSetGrp idsg = GetIDataSetGrp(odim);
			
			ids = GetIDataSet();
			ids.SetMetaSet(idsg.GetMetaSet());
			ids.SetOutputStream(odim.GetOutputStream(idsg.GetHidden(), name));
			ids.setNumericDeciamlDisplayZero(getDataModule().getNumericDecimalDisplayZero());

			OZDataSet[] detailSets = getDetailSets();

			// maxRow 0 means no limit. rs.next() is evaluated before the limit test, so with
			// maxRow 2 the third call still advances the cursor, then k < 2 fails and the loop
			// ends after two rows.
			int fieldSize = dataFields.length;
			int k = 0;
			int datSetCount = detailSets.length;
			boolean needCalcFields = ("XML".equals(getDataModule().getServiceType()));
			while (rs.next() && (maxRow == 0 || k <maxRow)) {
				k++;
				Object value = null;
				// Marks the start of a new row in the data set before any field of that row is
				// filled.
				ids.SetStartPosition();
				for (int j = 0; j < fieldSize; j++) {
					value = ids.fillData(rs, dataFields[j].getFieldName(), dataFields[j].getFieldType());
					// The filled value is also kept on the field object, so it still holds this
					// row's value when the detail sets bind later in the same iteration.
					dataFields[j].setValue(value);
				}

				//XML 서비스 타입일 경우에만 처리 함 
				if(needCalcFields)
				{
					// Calculated fields are filled only for the XML service type, and their values
					// come from getWebServiceValue rather than the result set.
					int calcFieldSize = calcFields.length;
					for (int j = 0; j < calcFieldSize; j++) {
						//웹서비스에서 처리되는 필드값을 바로 set함
						ids.fillData(calcFields[j].getWebServiceValue(), calcFields[j].getFieldName(), calcFields[j].getFieldType());
					}
				}

	      // Closes the current row; each detail set then binds once per master row against the
	      // same data module.
	      ids.next();
	      for (int a = 0; a < datSetCount; a++) {
	        detailSets[a].bind(odim);
	      }
			}

			// endup and endBind finish the data set before it is added to its group.
			ids.endup();
			endBind(ids);
			idsg.AddDataSet(ids);

			if (cat.isDebugEnabled()) {
        // The row count is glued to formatElapsedTime's suffix. For example, 120 rows in 35 ms
        // logs "..., 120rows, 35msec> data-binding complete."
        cat.debug("<" + getDataModule().getODIFilename() + " Set Name : " + getName() + ", " + k + formatElapsedTime(startMsec) + "> data-binding complete.");
      }

		} catch (SQLException ex) {
			// Logs and rethrows under code 10101006. The finally-style release below is not
			// reached because the exception leaves the method.
			if (rs != null)
				closeResultSet(rs);

			String m = "Fail to read data.";
			cat.error(Helper.msg(10101006, getDataModule().getODIFilename(), getName(), m), ex);
			throw PolicyExceptionFactory.createBindException(10101006, getName(), m, ex);
		} catch (IOException e) {
			if (rs != null)
				closeResultSet(rs);

			String m = "Occured I/O error for writing data to a buffer.";
			cat.error(Helper.msg(10101007, getDataModule().getODIFilename(), getName(), m), e);
			throw PolicyExceptionFactory.createBindException(10101007, getName(), m, e);
		}

		if (rs != null)
			releaseResultSet(rs);
	}

	/**
	 * Doc을 만들어주는 것이 아니고 전달인자인 DataModule에 Data와 관련된 Object Stream을 생성한다.
	 */

	public void BindBatchApplication(IDataModule odim) throws OZBindException {
		// Same flow as bind, but with no invalid-set check, no meta set, no setValue on fields and
		// no detail-set binding.
		startBind();

		OZResultSet rs = null;
		IDataSet    ids = null;
		try {
			rs = new OZResultSet(getResultSet(odim));

			long startMsec = 0;
			if(cat.isDebugEnabled()){
				startMsec = System.currentTimeMillis();
			}
			
      if(dynamicFieldInfo) {
        makeDataFieldsFromResultSet(rs);
      }
			
			IDataSetGrp idsg = GetIDataSetGrp(odim);
			ids = GetIDataSet();
			ids.SetOutputStream(odim.GetOutputStream(idsg.GetHidden(), name));
			ids.setNumericDeciamlDisplayZero(getDataModule().getNumericDecimalDisplayZero());

			int k = 0;
			int fieldSize = dataFields.length;
			boolean needCalcFields = ("XML".equals(getDataModule().getServiceType()));
			while (rs.next() && (maxRow == 0 || k <maxRow)) {
				k++;
				ids.SetStartPosition();
				for (int j = 0; j < fieldSize; j++) {
					ids.fillData(rs, dataFields[j].getFieldName(), dataFields[j].getFieldType());
				}
				
				//XML 서비스 타입일 경우에만 처리 함 
				if(needCalcFields)
				{
					int calcFieldSize = calcFields.length; 
					for (int j = 0; j < calcFieldSize; j++) 
					{
	 					//웹서비스에서 처리되는 필드값을 바로 set함
						ids.fillData(calcFields[j].getWebServiceValue(), calcFields[j].getFieldName(), calcFields[j].getFieldType());
					}
				}
				
        ids.next();
			}

			ids.endup();
			endBind(ids);
			idsg.AddDataSet(ids);

			if (cat.isDebugEnabled()) {
        cat.debug("<" + getDataModule().getODIFilename() + " Set Name : " + getName() + ", " + k + formatElapsedTime(startMsec) + "> data-binding complete.");
      }

		} catch (SQLException ex) {
			if (rs != null)
				closeResultSet(rs);

			String m = "Fail to read data.";
			cat.error(Helper.msg(10101006, getDataModule().getODIFilename(), getName(), m), ex);
			throw PolicyExceptionFactory.createBindException(10101006, getName(), m, ex);
		} catch (IOException e) {
			if (rs != null)
				closeResultSet(rs);

			String m = "Occured I/O error for writing data to a buffer.";
			cat.error(Helper.msg(10101007, getDataModule().getODIFilename(), getName(), m), e);
			throw PolicyExceptionFactory.createBindException(10101007, getName(), m, e);
		}

		if (rs != null)
			releaseResultSet(rs);
  }

	public void BindRealTimeReport(IDataModule odim, OZDataOutputStream parentStream) throws OZBindException {
		// The bind type is set before the invalid-set check, so it is recorded even for skipped
		// sets.
		setBindType(16);
		
		if (getDataModule().IsInvalidSet(name)) return;

    startBind();

		OZResultSet         rs   = null;
		IDataSet            ids  = null;
      
		try {
      // When flush-on-start is configured, whatever earlier sets wrote to the parent stream is
      // flushed before this set begins.
      if(getFlushOnStart()){
        /* 데이터셋 처리 전 바인드 시작 전에 스트림을 flush할 경우 */
        parentStream.flush();
        cat.info("<" + getDataModule().getODIFilename() + " Set Name : " + getName() + "> Flushed on start of data set binding.");
      }
      
  		// The group is obtained with the parent stream, before the result set is opened.
  		IDataSetGrp idsg = GetIDataSetGrp(odim, parentStream);
  		rs   = new OZResultSet(getResultSet(odim));

			long startMsec = 0;
			if(cat.isDebugEnabled()){
				startMsec = System.currentTimeMillis();
			}
        
      if(dynamicFieldInfo){
        makeDataFieldsFromResultSet(rs);
      }

  		ids = GetIDataSet();
  		// The set ID taken from the group is written into every row record and into the end
  		// marker.
  		ids.SetSetID(idsg.GetSetIDIndex());
  		ids.SetMetaSet(idsg.GetMetaSet());
  	
		  boolean isShadowSet = isShadowSetSource();
  		  		
  		// Shadow-source sets write to the per-name shadow stream; all others write to the
  		// real-time output stream.
  		if(isShadowSet) {
  			ids.SetOutputStream(odim.GetShadowSourceStream(getName()));
  		} else {
  			ids.SetOutputStream(odim.GetRTOutputStream());
  		}
  		ids.setNumericDeciamlDisplayZero(getDataModule().getNumericDecimalDisplayZero());
  		
  		OZDataSet[] detailSets = getDetailSets();

  		int k = 0;
  		int fieldSize    = dataFields.length;
  		int datSetCount  = detailSets.length;
  		
  		Object value  = null;
  		// One buffer serves every row. It is reset at the start of each row and wrapped in a new
  		// DOStream, so it only ever holds the current row's bytes.
  		BAOStream fis = new BAOStream();
			boolean needCalcFields = ("XML".equals(getDataModule().getServiceType()));
  		DOStream dos = null;
  		while (rs.next() && (maxRow == 0 || k <maxRow)) {
  			value = null;
  	  	// Only shadow sets mark row boundaries in the data set, since only they call ids.next
  	  	// after the row is built.
  	  	if (isShadowSet){
  	  		ids.SetStartPosition();
  			}
  	  	
  	  	fis.reset();
				dos = new DOStream(fis);
				for (int j = 0; j < fieldSize; j++) {
  				value = ids.fillDataRealTime(dos, rs, dataFields[j].getFieldName(), dataFields[j].getFieldType());
  				dataFields[j].setValue(value);
  			}

  			//XML 서비스 타입일 경우에만 처리 함 
				if(needCalcFields)
				{
					int calcFieldSize = calcFields.length;
					for (int j = 0; j < calcFieldSize; j++) {
						//웹서비스에서 처리되는 필드값을 바로 set함
						ids.fillDataRealTime(dos, calcFields[j].getWebServiceValue(), calcFields[j].getFieldName(), calcFields[j].getFieldType());
					}
				}
				
  			// Size and bytes are captured before the streams are closed.
  			int contentLength = fis.size();
        byte[] processedDetailBuffer = fis.GetBytes();

  			fis.close();
      	dos.close();
  			
  			if (isShadowSet){
        	// Shadow sets also store the serialized row in the data set and advance it.
        	ids.fillDataForShadowORG(processedDetailBuffer, 0, contentLength);
        	ids.next();
      	}
      
      // Each visible row becomes a record of byte 18, the set ID, the byte length, then the
      // payload only when the length is above 0. The identical sequence is mirrored to the
      // real-time cache; hidden sets write neither.
      if (!hidden) {
	  			// Send content length and binary content to the stream. 
	        parentStream.writeByte(18);
	        parentStream.writeInt(ids.GetSetID());
	        parentStream.writeInt(contentLength);
	        if(contentLength > 0)
	          parentStream.write(processedDetailBuffer, 0, contentLength);

          /* RealTimeCache에 추가 */
          odim.WriteRTCacheByte((byte) 18);
          odim.WriteRTCacheInt(ids.GetSetID());
          odim.WriteRTCacheInt(contentLength);
          if(contentLength > 0) {
            odim.WriteRTCache(processedDetailBuffer, 0, contentLength);
          }
	  		}
      	
      	// Contents가 완전히 생성되었으면, 자식 dataset을 처리한다.
  			for (int a = 0; a < datSetCount; a++) {
    				detailSets[a].BindRealTimeReport(odim, parentStream);
  			}
      	
      	k++;
  		}

      // After the last row, a visible set writes byte 19 and its set ID to both the parent stream
      // and the cache.
      if (!hidden) {
	  		parentStream.writeByte(19);
  			parentStream.writeInt(ids.GetSetID());
        
        /* RealTimeCache에 추가 */
        odim.WriteRTCacheByte((byte) 19);
        odim.WriteRTCacheInt(ids.GetSetID());
      }

      ids.endup();
  		endBind(ids);

      if(getFlushOnEnd()){
        /* 데이터셋 처리 후 바인드 종료 시 스트림을 flush할 경우 */
        parentStream.flush();
        cat.info("<" + getDataModule().getODIFilename() + " Set Name : " + getName() + "> Flushed on end of data set binding.");
      }
      
      if (cat.isDebugEnabled()) {
        cat.debug("<" + getDataModule().getODIFilename() + " Set Name : " + getName() + ", " + k + formatElapsedTime(startMsec) + "> data-binding complete.");
      }
  		
      // The number of rows bound is stored on the group for real-time shadow handling.
      idsg.rowCountForRealtimeShadow = k;
      
		} catch (SQLException ex) {
      if(rs != null) {closeResultSet(rs);}

      String m = "Fail to read data.";
			cat.error(Helper.msg(10101006, getDataModule().getODIFilename(), getName(), m), ex);
			throw PolicyExceptionFactory.createBindException(10101006, getName(), m, ex);
		} catch (IOException e) {
      if(rs != null) {closeResultSet(rs);}

      String m = "Occured I/O error for writing data to a buffer.";
			cat.error(Helper.msg(10101007, getDataModule().getODIFilename(), getName(), m), e);
			throw PolicyExceptionFactory.createBindException(10101007, getName(), m, e);
		}

    if(rs != null) {releaseResultSet(rs);}
	}
	
	public void BindRealTimeApplication(IDataModule odim, OZDataOutputStream parentStream) throws OZBindException {
		setBindType(16);
		
		if (getDataModule().IsInvalidSet(name)) return;

    startBind();

		OZResultSet rs  = null;
		IDataSet    ids = null;
		try {
  		// Unlike the report variant, the result set is opened before the group is obtained, and
  		// there is no flush on start or end.
  		rs   = new OZResultSet(getResultSet(odim));
        
			long startMsec = 0;
			if(cat.isDebugEnabled()){
				startMsec = System.currentTimeMillis();
			}
      if(dynamicFieldInfo) {
        makeDataFieldsFromResultSet(rs);
      }
  		
      IDataSetGrp idsg = GetIDataSetGrp(odim, parentStream);
      
  		ids = GetIDataSet();
  		ids.SetSetID(idsg.GetSetIDIndex());
  		ids.SetMetaSet(idsg.GetMetaSet());
  	
  		boolean isShadowSet = isShadowSetSource();
  		
  		if (isShadowSet) {
  			ids.SetOutputStream(odim.GetShadowSourceStream(getName()));
  		} else {
  			ids.SetOutputStream(odim.GetRTOutputStream());
  		}
  		ids.setNumericDeciamlDisplayZero(getDataModule().getNumericDecimalDisplayZero());
  		
  		OZDataSet[] detailSets = getDetailSets();

  		int k = 0;
  		int fieldSize    = dataFields.length;
  		int datSetCount  = detailSets.length;
			// A per-set value of 0 falls back to the global concurrent-first-row setting.
			int firstFlush   = getConcurrentFirstRow();
      
      // 설정 값이 없는 경우
			if (firstFlush == 0) 
				firstFlush = DataBindConfigManager.getConcurrentFirstRow();
      
  		Object value  = null;
  		BAOStream fis = new BAOStream();
			boolean needCalcFields = ("XML".equals(getDataModule().getServiceType()));
  		DOStream dos = null;
  		while (rs.next() && (maxRow == 0 || k <maxRow)) {
  			value = null;
  	  	if (isShadowSet){
  	  		ids.SetStartPosition();
  			}
  	  	
  	  	fis.reset();
				dos = new DOStream(fis);
				for (int j = 0; j < fieldSize; j++) {
  				value = ids.fillDataRealTime(dos, rs, dataFields[j].getFieldName(), dataFields[j].getFieldType());
  				dataFields[j].setValue(value);
  			}
  			//XML 서비스 타입일 경우에만 처리 함 
				if(needCalcFields)
				{
					int calcFieldSize = calcFields.length; 
					for (int j = 0; j < calcFieldSize; j++) 
					{
	 					//웹서비스에서 처리되는 필드값을 바로 set함
		  				ids.fillDataRealTime(dos, calcFields[j].getWebServiceValue(), calcFields[j].getFieldName(), calcFields[j].getFieldType());
					}
				}
  			int contentLength = fis.size();
        byte[] processedDetailBuffer = fis.GetBytes();

  			fis.close();
      	dos.close();
  			
  			if (isShadowSet){
        	ids.fillDataForShadowORG(processedDetailBuffer, 0, contentLength);
        	ids.next();
      	}
      
      if (!hidden) {
	  			// Send content length and binary content to the stream. 
	        parentStream.writeByte(18);
	  			parentStream.writeInt(ids.GetSetID());
	          parentStream.writeInt(contentLength);
	        if(contentLength > 0)
	          parentStream.write(processedDetailBuffer, 0, contentLength);

          /* RealTimeCache에 추가 */
          odim.WriteRTCacheByte((byte) 18);
          odim.WriteRTCacheInt(ids.GetSetID());
          odim.WriteRTCacheInt(contentLength);
          if(contentLength > 0){
            odim.WriteRTCache(processedDetailBuffer, 0, contentLength);
          }
      }
      	
      k++;
      // Flushes once, when exactly firstFlush rows have been written. With firstFlush 50, the
      // flush happens after row 50's record; with fewer rows, or a limit of 0 or below, it never
      // happens here.
      if(k == firstFlush) {
        parentStream.flush();
        cat.debug("<" + getDataModule().getODIFilename() + " Set Name : " + getName() + ", " + firstFlush + "> first flush");
      }
  		}

      if (!hidden) {
	  		parentStream.writeByte(19);
  			parentStream.writeInt(ids.GetSetID());
        
        /* RealTimeCache에 추가 */
        odim.WriteRTCacheByte((byte) 19);
        odim.WriteRTCacheInt(ids.GetSetID());
      }

      ids.endup();
  		endBind(ids);

      if (cat.isDebugEnabled()) {
        cat.debug("<" + getDataModule().getODIFilename() + " Set Name : " + getName() + ", " + k + formatElapsedTime(startMsec) + "> data-binding complete.");
      }
  		
		} catch (SQLException ex) {
      if(rs != null) {closeResultSet(rs);}
      
      String m = "Fail to read data.";
			cat.error(Helper.msg(10101006, getDataModule().getODIFilename(), getName(), m), ex);
			throw PolicyExceptionFactory.createBindException(10101006, getName(), m, ex);
		} catch (IOException e) {
      if(rs != null) {closeResultSet(rs);}
      
      String m = "Occured I/O error for writing data to a buffer.";
			cat.error(Helper.msg(10101007, getDataModule().getODIFilename(), getName(), m), e);
			throw PolicyExceptionFactory.createBindException(10101007, getName(), m, e);
		}
    
    if(rs != null) {releaseResultSet(rs);}
	}

  public int getODI_ClassID() {
    return OZComponent.OZCSVSET;
  }

  public int getJavaScriptEventID() {
    return 3005;
  }
  
  /**
   * Builds the "rows, <elapsed>msec" suffix for the debug completion log; it is only called when
   * debug logging set startMsec.
   */
  private String formatElapsedTime(long startMsec){
    StringBuffer elapsedTime = new StringBuffer();
    elapsedTime.append("rows, ");
    elapsedTime.append((System.currentTimeMillis() - startMsec));
    elapsedTime.append("msec");
    return elapsedTime.toString();
  }
}
