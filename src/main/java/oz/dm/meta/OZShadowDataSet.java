/*
 * Filters the rows of a subject data set through a boolean script and writes each accepted row to
 * an output data set. Each of the three bind paths fetches the subject set through the shadow
 * store and fires event 3003 so a script can supply the result set. It then maps output fields to
 * matching subject fields and loops while advance accepts a row and maxRow allows it. The normal
 * path writes through the data module's output stream, the real-time path frames each row onto a
 * stream, and the batch path skips detail sets. The rows each bind sees depend on state shared
 * across calls: lastRowNo, the cached script engine and the shadow store's end-up flag.
 */
package oz.dm.meta;

import oz.dm.stream.BAOStream;
import oz.dm.stream.DOStream;
import com.ralreto.jdbc.OZResultSet;

import java.io.IOException;
import java.io.PrintStream;
import java.sql.SQLException;
import java.util.HashMap;

import org.xml.sax.AttributeList;

import oz.Helper;
import oz.dm.OZBindException;
import oz.dm.hc.HCAbstractDataSet;
import oz.dm.hc.HCDataSet;
import oz.dm.hc.HCField;
import oz.dm.intermediate.IDataModule;
import oz.dm.intermediate.IDataSet;
import oz.dm.intermediate.IDataSetGrp;
import oz.framework.cp.OZCPException;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.policy.PolicyExceptionFactory;
import oz.script.js.Event;
import oz.script.js.OZJSResultSet;
import oz.script.js.OZJavaScriptException;
import script.server.ScriptCompiler;
import script.server.FieldReference;

/**
 * GetText is the OZTextable member; character content fed through addChars becomes the filter
 * script once completeText runs.
 */
public final class OZShadowDataSet extends OZAbstractDataSet implements
		OZTextable {
	/**
	 * Accumulates raw character chunks in arrival order; it is never cleared, so every addChars
	 * call appends to what came before.
	 */
	private StringBuffer text = new StringBuffer();
	/**
	 * When true, advance steps the subject cursor past rows this set has already taken, and
	 * reaching EOF marks the store ended; when false, each bind tests only the row the subject
	 * cursor is on.
	 */
	private boolean consumeRow;
	/**
	 * Boolean expression that evaluateCondition places inside an if-condition and compiles.
	 */
	private String script;
	/**
	 * Subject row number last tested by advance; each bind path resets it to -1 so its first
	 * advance tests the row the cursor already sits on.
	 */
	private int lastRowNo = -1;
	/**
	 * Compiled on the first evaluation and kept for every later row and bind, so the script in
	 * force at that moment is the one evaluated from then on.
	 */
	private ScriptCompiler scriptEngine;

	private HCDataSet subjectDataSet = null;

	protected OZShadowDataSet() {
	}

	/**
	 * Chunks must all arrive before completeText, which reads the whole buffer at once.
	 */
	public final void addChars(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	public final void completeText() {
		// Surrounding whitespace is dropped, e.g. "\n  A > 1 \n" becomes "A > 1".
		setQuery(new String(text).trim());
	}

	public final void setQuery(String query) {
		if (query.equals("false")) {
			script = "";
		}
		script = query;
	}

	public boolean useScript() {
		// Always true for this set type.
		return true;
	}

	public final void bind(IDataModule dm) throws OZBindException {
		// An invalid set returns before startBind, so nothing is written and neither event 3003
		// nor event 3007 fires.
		if (getDataModule().IsInvalidSet(name)) {
			return;
		} 

		startBind();

		OZShadowDataStore sds = (OZShadowDataStore) this.dataStore;

		// get the original dataStore from which this shadowStore is copied.
		HCDataSet data = sds.getSubjectHCDataSet(dm);
		// This runs before the try below, so a bind exception thrown while reading the event
		// result skips the finally that fires event 3007.
		boolean eventExecuted = ((OZDataModuleImpl) getDataModule())
				.fireScriptEvent(3003, this);
		OZResultSet scriptedRS = null;
		if (eventExecuted) {
			Throwable throwable = null;

			try {
				// The event result must be an OZJSResultSet; any Throwable, a failed cast
				// included, is logged and rethrown as code 25001000 unless the module ignores
				// script errors, in which case scriptedRS stays null.
				OZJSResultSet jsrs = (OZJSResultSet) getDataModule()
						.getScriptModule().getEventResult();
				scriptedRS = new OZResultSet(jsrs.getResultSet());
			} catch (Throwable e) {
				cat.error("<" + this.getName()
						+ "> Java Script Data Set JSResultSet error :"
						+ e.getMessage());
				if (!getDataModule().isIgnoreJavaScriptError())
					throw PolicyExceptionFactory.createBindException(
							25001000, this
									.getName(), e.getMessage());
			}
		}

		// The subject set's own result set is used when no event ran or when its failure was
		// ignored.
		if (scriptedRS == null)
			scriptedRS = new OZResultSet(data.getResultSet());
		long beginTime = System.currentTimeMillis();

		IDataSetGrp idsg = GetIDataSetGrp(dm);
		// The output set's type follows the subject set's protocol type; it shares the group's
		// meta set and gets a stream chosen by the group's hidden flag and this set's name.
		IDataSet idsTo = GetIDataSet(((HCAbstractDataSet) data).GetProtocolType());
		idsTo.SetMetaSet(idsg.GetMetaSet());
		idsTo.SetOutputStream(dm.GetOutputStream(idsg.GetHidden(), name));
		idsTo
				.setNumericDeciamlDisplayZero(getDataModule()
						.getNumericDecimalDisplayZero());

		OZDataSet[] details = getDetailSets();
		int columnCount = dataFields.length;
		int rowNo = 0;
		int detailCount = details.length;
		lastRowNo = -1;

		// Creates the shared trace map on first use and seeds this set's entry as {rows, elapsed
		// ms} = {0, 0}; the script is logged only when the entry is first created.
		if (cat.isDebugEnabled()) {
			if (sds.logTrace == null) {
				sds.logTrace = new HashMap();
			}

			if (sds.logTrace.get(getName()) == null) {
				sds.logTrace.put(getName(), new Integer[] { new Integer(0),
						new Integer(0) });
				cat.debug("<" + getDataModule().getODIFilename() + " Set Name : "
						+ this.getName() + "> Script is '" + script + "'");
			}
		}

		try {

			// Example: output fields [ID, TOTAL] against subject fields ID (type 1) and TOTAL
			// (type 2, text starting "ozjs:") give ID {-1,-1} and TOTAL {1,1}; entries left at -1
			// are read by name from scriptedRS.
			int[][] columnIndexes = new int[columnCount][2]; // [0]=orginal
																// column
																// index(if
																// any).
			// [1]=ozjs column index(if
			// any).

			HCField[] sourceFields = data.getFields();
			for (int i = 0; i < columnCount; i++) {
				columnIndexes[i][0] = -1;
				columnIndexes[i][1] = -1;
			}

			// The break means a subject field fills only the first output field with its name;
			// subject fields with no matching output field are ignored.
			for (int i = 0; i < sourceFields.length; i++) {

				// only source fields of type 2 are matched.
				if (sourceFields[i].getType() != 2) {
					continue;
				}

				for (int j = 0; j < columnCount; j++) {
					if (sourceFields[i].getFieldName().equals(
							this.dataFields[j].getFieldName())) {

						columnIndexes[j][0] = i; // original column index.(if
													// any)

						if (sourceFields[columnIndexes[j][0]].getString()
								.startsWith("ozjs:")) {
							columnIndexes[j][1] = i; // 'ozjs' column tag.(if
														// any)
						}

						break;
					}
				}

			}

			// Set only in this path, not in the real-time or batch paths.
			idsTo.setNeedNotEncode(true);
			// Only service type "XML" adds the calculated fields' web-service values to each row.
			boolean isWebService = "XML".equals((getDataModule()
					.getServiceType())) ? true : false;
			// advance runs before the maxRow test, so with maxRow 2 a third advance still runs
			// (evaluating the script, and moving the cursor when consumeRow is set) before the
			// loop exits; maxRow 0 means no limit.
			while (advance(data) && (maxRow == 0 || rowNo < maxRow)) {
				rowNo++;
				Object temp = null;
				Object obj = null;
				idsTo.SetStartPosition();

				for (int i = 0; i < columnCount; i++) {

					// A non-negative original index means the value is computed from the subject
					// field rather than read from the result set.
					if (columnIndexes[i][0] >= 0) {
						// this is a calculatedField

						try {

							obj = null;
							if (columnIndexes[i][1] >= 0) {
								// this is ozjs style calculatedField.

								try {

									// The event ID joins subject set name and field name, e.g.
									// "ORDERS.TOTAL"; the field object comes from the subject set
									// and is pointed at the subject data so it computes against
									// the current row.
									String cfIds = sds.getSubjectSetName()
											+ "."
											+ sourceFields[columnIndexes[i][0]]
													.getFieldName();
									OZCalculatedFieldEx cf = (OZCalculatedFieldEx) (getDataModule()
											.getDataSet(
													sds.getSubjectSetName()))
											.getField(
													sourceFields[columnIndexes[i][0]]
															.getFieldName());
									cf.setShowdowDataSet(data);
									boolean rtn = getDataModule()
											.getScriptModule()
											.executeScriptEvent(
													4001,
													cfIds, cf);
									// A handled event supplies the value; otherwise the field's
									// own value is used.
									if (rtn)
										obj = getDataModule().getScriptModule()
												.getEventResult();
									else
										obj = cf.value;

								} catch (OZJavaScriptException e) {
									// A script error is only logged, so obj stays null and the
									// field is written as null.
									cat.error("<"
											+ this.getName()
											+ "> Java Script "
											+ Event
													.getEventDescription(4001)
											+ " error :" + e.getMessage());
								} catch (OZCPException e) {
									throw PolicyExceptionFactory
											.createBindException(
													25001000,
													this.getName(), e
															.getMessage());
								}
							} else {
								// this is non-ozjs style calculatedField.
								obj = FieldReference.computeCalculatedField(
										getDataModule(), this.getName(), data,
										sourceFields[columnIndexes[i][0]],
										dataFields[i].getFieldName(),
										-1, -1);
							}

							// Both kinds of calculated value are written to the row here.
							idsTo.fillData(obj, dataFields[i]
									.getFieldName(), dataFields[i]
									.getFieldType());

						} catch (Exception e) {

							// Any Exception from the block above, computation or write, becomes a
							// bind exception with code 10106004 naming the subject set.
							throw PolicyExceptionFactory
									.createBindException(
											10106004,
											getName(),
											"shadow set '"
													+ getName()
													+ "' bind failed. calcualted field of orignal set '"
													+ data.getName()
													+ "' has runtime error", e);
						}

						// The value is kept on the data field as a string, e.g. Integer 42 becomes
						// "42"; null stays null.
						String newCFValue = obj == null ? null : obj
								.toString(); // newCFValue is the object of
												// calculated field datavalue
						dataFields[i].setValue(newCFValue); // update the
															// psuedo-field for
															// calculatedField
					} else {
						// fillData returns the value it read, which becomes the data field's
						// current value for this row.
						Object value = idsTo.fillData(scriptedRS, dataFields[i]
								.getFieldName(), dataFields[i].getFieldType());
						dataFields[i].setValue(value);
					}
				}

				// Web-service values are appended after all data fields, in calcFields order.
				if (isWebService) {
					int calcColCnt = this.calcFields.length;
					for (int caclindex = 0; caclindex < calcColCnt; caclindex++) {
						idsTo.fillData(calcFields[caclindex]
								.getWebServiceValue(),
								calcFields[caclindex].getFieldName(),
								calcFields[caclindex].getFieldType());
					}
				}
				// The row is closed before detail sets bind, so each detail binds against this
				// row's field values.
				idsTo.next();

				// detail set.
				for (int i = 0; i < detailCount; i++) {

					// Detail sets are bound once per accepted row.
					details[i].bind(dm);
				}

				data.EOF();
				// Once a consuming set reaches subject EOF the store is marked ended, and every
				// later advance through this store returns false at once.
				if (consumeRow && data.EOF()) {
					((OZShadowDataStore) dataStore).setEndUp();
				}

				// endup and endBind run at the end of each row iteration, not once after the loop.
				idsTo.endup();
				endBind(idsTo);
			}

			// The output set joins the group even when no row was accepted.
			idsg.AddDataSet(idsTo);
			if (cat.isDebugEnabled()) {

				// A set with no master logs the totals its details gathered, then its own row
				// count; a detail set instead folds this bind's rows into its trace entry.
				if (null == getMasterSetName()
						|| "".equalsIgnoreCase(getMasterSetName())) {

					for (int i = 0; i < detailCount; i++) {

						Integer[] logDetailTrace = (Integer[]) sds.logTrace
								.get(details[i].getName());
						if (logDetailTrace != null) {
							int logDetailRows = logDetailTrace[0].intValue();
							cat.debug("<" + getDataModule().getODIFilename()
									+ " Set Name : " + details[i].getName()
									+ ", "
									+ logDetailRows + formatElapsed(beginTime)
									+ "> data-binding complete.");
						}
					}

					cat.debug("<" + getDataModule().getODIFilename()
							+ " Set Name : " + this.getName() + ", "
							+ rowNo + formatElapsed(beginTime)
							+ "> data-binding complete.");
				} else {

					Integer[] logTrace = (Integer[]) sds.logTrace.get(this
							.getName());
					if (logTrace != null) {

						// Rows accumulate across binds while elapsed time is replaced, e.g. binds
						// of 2, 0 and 3 rows leave {5, time of the last bind}.
						int plusRows = logTrace[0].intValue();
						int totalRows = plusRows + rowNo;
						sds.logTrace
								.put(this.getName(), new Integer[] {
										new Integer(totalRows),
										new Integer((int) (System
												.currentTimeMillis() - beginTime)) });

						for (int i = 0; i < detailCount; i++) {
							Integer[] logDetailTrace = (Integer[]) sds.logTrace
									.get(details[i].getName());
							if (logDetailTrace != null) {
								int logDetailRows = logDetailTrace[0]
										.intValue();
								int logDetailElapseTime = logDetailTrace[1]
										.intValue();
								cat.debug("<" + getDataModule().getODIFilename()
										+ " Set Name : " + details[i].getName()
										+ ", " + logDetailRows
										+ normalizeSqlType(logDetailElapseTime)
										+ "> data-binding complete.");
							}
						}
					}
				}
			}

		} catch (SQLException se) {
			// Read failures map to code 10106002 and write failures to 10101007; whatever the
			// outcome, event 3007 fires from the finally.
			String errMsg = "Fail to read data from source dataset.";
			cat.error(Helper.msg(10106002,
					getDataModule().getODIFilename(), this.getName(), errMsg),
					se);
			throw PolicyExceptionFactory.createBindException(
					10106002, this.getName(),
					errMsg, se);
		} catch (IOException ioe) {
			String errMsg = "Occured I/O error for writing data to a buffer.";
			cat.error(Helper.msg(10101007,
					getDataModule().getODIFilename(), this.getName(), errMsg),
					ioe);
			throw PolicyExceptionFactory.createBindException(
					10101007, this.getName(), errMsg, ioe);
		} finally {
			((OZDataModuleImpl) getDataModule()).fireScriptEvent(
					3007, this);
		}
	}

	public HCDataSet bindORGRealTimeForShadow(OZResultSet prs)
			throws OZBindException {
		// Real-time binding of the subject through this set is not supported; every call throws.
		throw PolicyExceptionFactory.createBindException("unsupported");
	}

	/**
	 * Get real time report.
	 * 
	 * @param dm
	 *            IDataModule object
	 * @param dos
	 *            OZDataOutputStream object.
	 * @throws OZBindException
	 */
	final public void BindRealTimeReport(IDataModule dm, OZDataOutputStream dos)
			throws OZBindException {
		// The bind type is set before the invalid-set check, so it changes even when the method
		// returns early.
		setBindType(16);

		if (getDataModule().IsInvalidSet(name)) {
			return;
		} 

		startBind();

		// Unlike bind, the 3003 event handling sits inside this try, so event 3007 fires from the
		// finally even when that handling throws.
		try {
			// Flushing here pushes earlier sets' output to the client before this set starts.
			if (this.getFlushOnStart()) {
				dos.flush();
				cat.info("<" + this.getDataModule().getODIFilename()
						+ " Set Name : " + this.getName()
						+ "> Flushed on start of data set binding.");
			}

			OZShadowDataStore sds = (OZShadowDataStore) this.dataStore;

			// get the original dataStore from which this shadowStore is copied.
			HCDataSet data = sds.getSubjectRTHCDataSet(dm, dos); // Shadow
																	// Real
																	// Time
																	// HCDataSet
			boolean eventExecuted = ((OZDataModuleImpl) getDataModule())
					.fireScriptEvent(3003, this);
			OZResultSet scriptedRS = null;
			if (eventExecuted) {
				Throwable throwable = null;
				try {
					OZJSResultSet jsrs = (OZJSResultSet) getDataModule()
							.getScriptModule().getEventResult();
					scriptedRS = new OZResultSet(jsrs.getResultSet());
				} catch (Throwable e) {
					cat.error("<" + this.getName()
							+ "> Java Script Data Set JSResultSet error :"
							+ e.getMessage());
					if (!getDataModule().isIgnoreJavaScriptError())
						throw PolicyExceptionFactory.createBindException(
								25001000, this
										.getName(), e.getMessage());
				}
			}

			if (scriptedRS == null)
				scriptedRS = new OZResultSet(data.getResultSet());
			long beginTime = System.currentTimeMillis();

			IDataSetGrp idsGrup = GetIDataSetGrp(dm, dos);
			IDataSet idsTo = GetIDataSet(((HCAbstractDataSet) data).GetProtocolType()); // returned
																	// IDataSet
																	// instance
																	// conforms
																	// to
																	// data.getProtocolType()
			idsTo.SetSetID(idsGrup.GetSetIDIndex());
			idsTo.SetMetaSet(idsGrup.GetMetaSet());
			// Values go through the real-time output stream, while each finished row is also
			// framed onto dos below.
			idsTo.SetOutputStream(dm.GetRTOutputStream());
			idsTo.setNumericDeciamlDisplayZero(getDataModule()
					.getNumericDecimalDisplayZero());

			int rowNo = 0;
			int[][] columnIndexes = null;
			HCField[] sourceFields = null;
			Object temp = null;
			Object obj = null;

			if (cat.isDebugEnabled()) {
				if (sds.logTrace == null) {
					sds.logTrace = new HashMap();
				}

				if (sds.logTrace.get(getName()) == null) {
					sds.logTrace.put(getName(), new Integer[] {
							new Integer(0), new Integer(0) });
					cat.debug("<" + getDataModule().getODIFilename()
							+ " Set Name : " + this.getName()
							+ "> Script is '" + script + "'");
				}
			}

			int columnCount = 0;
			columnCount = dataFields.length;

			// columnIndexes is always null at this point, so the mapping is always built; it
			// follows the same rules as in bind.
			if (columnIndexes == null) {
				columnIndexes = new int[columnCount][2]; // [0]=orginal column
															// index(if any).
															// [1]=ozjs column
															// index(if any).
				sourceFields = data.getFields();

				for (int i = 0; i < columnCount; i++) {
					columnIndexes[i][0] = -1;
					columnIndexes[i][1] = -1;
				}
				for (int i = 0; i < sourceFields.length; i++) {
					// only source fields of type 2 are matched.
					if (sourceFields[i].getType() != 2) {
						continue;
					}
					for (int j = 0; j < columnCount; j++) {
						if (sourceFields[i].getFieldName().equals(
								this.dataFields[j].getFieldName())) {
							columnIndexes[j][0] = i; // original column index.(if
														// any)
							if (sourceFields[columnIndexes[j][0]].getString()
									.startsWith("ozjs:")) {
								columnIndexes[j][1] = i; // 'ozjs' column
															// tag.(if any)
							}
							break;
						}
					}
				}
			}

			OZDataSet[] details = getDetailSets();
			// One byte buffer is reused for every row; it is reset at the start of each row so its
			// size is that row's byte count.
			BAOStream ros = new BAOStream();
			int detailCount = details.length;
			int plusRows = 0;
			int totalRows = 0;
			lastRowNo = -1;
			boolean isWebService = "XML".equals((getDataModule()
					.getServiceType())) ? true : false;
			while (advance(data) && (maxRow == 0 || rowNo < maxRow)) {
				rowNo++;
				idsTo.SetStartPosition();

				ros.reset();
				// A fresh data stream over the reset buffer collects exactly this row's values.
				DOStream aos = new DOStream(ros);

				for (int i = 0; i < columnCount; i++) {

					if (columnIndexes[i][0] >= 0) {

						try {

							obj = null;
							if (columnIndexes[i][1] >= 0) {

								// this is ozjs style calculatedField.
								try {
									String cfIds = sds.getSubjectSetName()
											+ "."
											+ sourceFields[columnIndexes[i][0]]
													.getFieldName();

									OZCalculatedFieldEx cf = (OZCalculatedFieldEx) (getDataModule()
											.getDataSet(
													sds.getSubjectSetName()))
											.getField(
													sourceFields[columnIndexes[i][0]]
															.getFieldName());
									cf.setShowdowDataSet(data);
									boolean rtn = getDataModule()
											.getScriptModule()
											.executeScriptEvent(
													4001,
													cfIds, cf);

									if (rtn)
										obj = getDataModule().getScriptModule()
												.getEventResult();
									else
										obj = cf.value;
								} catch (OZJavaScriptException e) {
									cat.error("<"
											+ this.getName()
											+ "> Java Script "
											+ Event
													.getEventDescription(4001)
											+ " error :" + e.getMessage());
								} catch (OZCPException e) {
									throw PolicyExceptionFactory
											.createBindException(
													25001000,
													this.getName(), e
															.getMessage());
								}
							} else {

								// this is non-ozjs style calculatedField.
								obj = FieldReference.computeCalculatedField(
										getDataModule(), this.getName(), data,
										sourceFields[columnIndexes[i][0]],
										dataFields[i].getFieldName(),
										-1, -1);

								// In this path the value is written into the row buffer inside the
								// non-ozjs branch.
								idsTo.fillDataRealTime(aos, obj,
										dataFields[i].getFieldName(),
										dataFields[i].getFieldType());

							}

						} catch (Exception e) {

							throw PolicyExceptionFactory
									.createBindException(
											10106004,
											getName(),
											"shadow set '"
													+ getName()
													+ "' bind failed. calcualted field of orignal set '"
													+ data.getName()
													+ "' has runtime error", e);
						}

						String newCFValue = obj == null ? null : obj
								.toString(); // newCFValue is the object of
												// calculated field datavalue
						dataFields[i].setValue(newCFValue); // update the
															// psuedo-field for
															// calculatedField
					} else {

						Object value = idsTo.fillDataRealTime(aos, scriptedRS,
								dataFields[i].getFieldName(),
								dataFields[i].getFieldType());
						dataFields[i].setValue(value);

					}
				}

				if (isWebService) {
					int calcColCnt = this.calcFields.length;
					for (int i = 0; i < calcColCnt; i++) {
						idsTo.fillDataRealTime(aos,
								calcFields[i].getWebServiceValue(),
								calcFields[i].getFieldName(),
								calcFields[i].getFieldType());
					}
				}

				idsTo.next();

				// Size and bytes are captured after all fields and web-service values are written.
				int size = ros.size();
				byte[] out = ros.GetBytes();
				ros.close();
				aos.close();

				// Frame layout: marker 18, set ID, byte count, then that many bytes (none when the
				// count is 0); a hidden set writes no frames but still advances and binds its
				// details.
				if (!hidden) {
					dos.writeByte(18); // data row marker
					dos.writeInt(idsTo.GetSetID());
					dos.writeInt(size);
					if (size > 0)
						dos.write(out, 0, size);

					// The cache receives the same frame so the real-time output can be replayed.
					dm.WriteRTCacheByte((byte) 18); // data row marker
					dm.WriteRTCacheInt(idsTo.GetSetID());
					dm.WriteRTCacheInt(size);
					if (size > 0)
						dm.WriteRTCache(out, 0, size);
				}

				// Details bind after the frame is written, so their frames follow their master
				// row's frame on the stream.
				for (int i = 0; i < detailCount; i++) {
					details[i].BindRealTimeReport(dm, dos);
				}
				data.EOF();
				if (consumeRow && data.EOF()) {
					((OZShadowDataStore) dataStore).setEndUp();
				}

				idsTo.endup();
				endBind(idsTo);
			}

			// The end frame (marker 19 and set ID) is written once, even when no row was accepted.
			if (!hidden) {
				dos.writeByte(19); // data set end marker
				dos.writeInt(idsTo.GetSetID());
				dm.WriteRTCacheByte((byte) 19); // data set end marker
				dm.WriteRTCacheInt(idsTo.GetSetID());
			}

			// Flushing here delivers this set's frames before the next set begins.
			if (this.getFlushOnEnd()) {
				dos.flush();
				cat.info("<" + this.getDataModule().getODIFilename()
						+ " Set Name : " + this.getName()
						+ "> Flushed on end of data set binding.");
			}
			if (cat.isDebugEnabled()) {

				if (null == getMasterSetName()
						|| "".equalsIgnoreCase(getMasterSetName())) {

					for (int i = 0; i < detailCount; i++) {

						Integer[] logDetailTrace = (Integer[]) sds.logTrace
								.get(details[i].getName());
						if (logDetailTrace != null) {
							int logDetailRows = logDetailTrace[0].intValue();
							cat.debug("<" + getDataModule().getODIFilename()
									+ " Set Name : " + details[i].getName()
									+ ", "
									+ logDetailRows + formatElapsed(beginTime)
									+ "> data-binding complete.");
						}
					}

					cat.debug("<" + getDataModule().getODIFilename()
							+ " Set Name : " + this.getName() + ", "
							+ rowNo + formatElapsed(beginTime)
							+ "> data-binding complete.");
				} else {

					Integer[] logTrace = (Integer[]) sds.logTrace.get(this
							.getName());
					if (logTrace != null) {

						// Same folding as in bind: earlier rows plus this bind's rows, with
						// elapsed time replaced by this bind's.
						plusRows = logTrace[0].intValue();
						totalRows = plusRows + rowNo;
						sds.logTrace
								.put(this.getName(), new Integer[] {
										new Integer(totalRows),
										new Integer((int) (System
												.currentTimeMillis() - beginTime)) });

						for (int i = 0; i < detailCount; i++) {
							Integer[] logDetailTrace = (Integer[]) sds.logTrace
									.get(details[i].getName());
							if (logDetailTrace != null) {
								int logDetailRows = logDetailTrace[0]
										.intValue();
								int logDetailElapseTime = logDetailTrace[1]
										.intValue();
								cat.debug("<" + getDataModule().getODIFilename()
										+ " Set Name : " + details[i].getName()
										+ ", " + logDetailRows
										+ normalizeSqlType(logDetailElapseTime)
										+ "> data-binding complete.");
							}
						}
					}
				}
			}

		} catch (SQLException sqle) {
			String errMsg = "Fail to read data from source dataset.";
			cat.error(Helper.msg(10106002,
					getDataModule().getODIFilename(), this.getName(), errMsg),
					sqle);
			throw PolicyExceptionFactory.createBindException(
					10106002, this.getName(),
					errMsg, sqle);
		} catch (IOException ioe) {
			String errMsg = "Occured I/O error for writing data to a buffer.";
			cat.error(Helper.msg(10101007,
					getDataModule().getODIFilename(), this.getName(), errMsg),
					ioe);
			throw PolicyExceptionFactory.createBindException(
					10101007, this.getName(), errMsg, ioe);
		} finally {
			((OZDataModuleImpl) getDataModule()).fireScriptEvent(
					3007, this);
		}
	}

	/**
	 * Returns false when the store has ended; otherwise it may move the cursor, records the row
	 * number and returns the script's verdict. Example with the cursor on row 5: the first call
	 * tests row 5; the next call either returns false (no consumeRow) or moves to row 6 and tests
	 * it.
	 */
	private boolean advance(HCDataSet data) throws OZBindException {
		if (((OZShadowDataStore) this.dataStore).isEndUp()) {
			return false;
		}

		// When consumeRow is set and the cursor still sits on the row this set took last time,
		// that row is used up. The cursor moves one row forward before the test. Without
		// consumeRow, the current subject row is tested as it stands, once per bind.
		if (!consumeRow && lastRowNo == data.getRowNo2()) {
			return false;
		}
		if (consumeRow && lastRowNo == data.getRowNo2()) {
			// At EOF with the current row already taken, the cursor is left where it is.
			if (data.EOF()) {
				return false;
			}

			if (!data.next()) {
				// A failed move still records the row number reached, so the next call sees it as
				// already taken.
				lastRowNo = data.getRowNo2();

				return false;
			}
		}

		lastRowNo = data.getRowNo2();

		return evaluateCondition(data);
	}

	/**
	 * Compiles the script lazily into a condition wrapper and evaluates it against the given
	 * subject set, returning the boolean left in variable i.
	 */
	private boolean evaluateCondition(HCDataSet dataSet) throws OZBindException {
		boolean createScriptEngineFlag = false;

		if (scriptEngine == null) {
			try {
				// e.g. script "AMT > 100" becomes "boolean i; if(AMT > 100){ i=true; }else{
				// i=false;}".
				String expression = new String("boolean i; if(" + script
						+ "){ i=true; }else{ i=false;}");
				scriptEngine = new ScriptCompiler(getDataModule(), dataSet,
						"ShadowDataSet", expression);
				scriptEngine.parse();
				createScriptEngineFlag = true;
			} catch (Throwable e) {
				String errLog = "[Script : "
						+ script
						+ "] Error in compiling this script.";
				cat.error(Helper.msg(10101008,
						getDataModule().getODIFilename(), this.getName(),
						errLog), e);
				// Any compile failure is a bind exception with code 10101008, and scriptEngine
				// stays null, so the next call tries to compile again.
				throw PolicyExceptionFactory.createBindException(
						10101008, this.getName(),
						errLog, e);
			}
		}

		try {
			// A freshly compiled engine was already built with this data set. A reused engine only
			// needs its parser pointed at the current one.
			if (!createScriptEngineFlag) {
				scriptEngine.parser.dataSet = dataSet;
			}

			scriptEngine.evaluate();

			// The wrapper always assigns i, so a successful evaluate leaves a Boolean there.
			return ((Boolean) scriptEngine.getVariable("i")).booleanValue();
		} catch (Exception e) {
			e.printStackTrace();
			String errLog = "[GroupDataStore] Runtime error in script:"
					+ e.getMessage() + "\n" + script;
			cat.error(Helper.msg(25001000,
					getDataModule().getODIFilename(), this.getName(), errLog),
					e);
			// An Exception at evaluation maps to code 25001000; any other Throwable is caught
			// below and maps to 25001001.
			throw PolicyExceptionFactory.createBindException(
					25001000, this.getName(),
					errLog, e);
		} catch (Throwable e) {
			String errLog = "[Script : "
					+ script
					+ "] Runtime error in this script.";
			cat.error(Helper.msg(25001001,
					getDataModule().getODIFilename(), this.getName(), errLog),
					e);
			throw PolicyExceptionFactory.createBindException(
					25001001, this.getName(),
					errLog, e);
		}

	}

	public void setAttr(AttributeList alist) {
		super.setAttr(alist);
		// consumeRow is true only for "TRUE" in any case; a missing attribute or any other value
		// gives false.
		consumeRow = "TRUE".equalsIgnoreCase(alist
				.getValue("CONSUMESUBJECTSETROW")) ? true : false;
	}

	public AttributeList getAttr() {
		// The current script is stored under STATEMENT so the saved attributes carry the filter.
		backupAttributeList.put("STATEMENT", script);
		return backupAttributeList;
	}

	public void setConsumeRow(boolean consumeRow) {
		this.consumeRow = consumeRow;
	}

	public boolean getConsumeRow() {
		return this.consumeRow;
	}

	/**
	 * Prints a debug dump of this set: store, master, consumeRow, detail names, script, then each
	 * data and calculated field.
	 */
	public void _write(PrintStream ps) {
		ps.print("  " + "<ShadowDataSet" + " [NAME:" + getName() + "]");
		ps.print(" [DataStore:" + dataStore.getName() + "] ");
		ps.print(" [MasterSet:"
				+ ((masterSet == null) ? "" : masterSet.getName()) + "] ");
		ps.print(" [ConsumeRow:" + consumeRow + "] ");

		OZDataSet[] details = getDetailSets();
		for (int i = 0; i < details.length; i++) {
			ps.print("  [Detail " + i + ":" + details[i].getName() + "]");
		}
		ps.println("\n    " + "[script :" + script + "] ");
		for (int i = 0; i < this.dataFields.length; i++) {
			dataFields[i]._write(System.out);
		}
		for (int i = 0; i < this.calcFields.length; i++) {
			calcFields[i]._write(System.out);
		}
		ps.println("  </ShadowDataSet>");
	}

	// for batch application.
	public final void BindBatchApplication(IDataModule dm)
			throws OZBindException {

		// Unlike bind there is no invalid-set check, no detail binding and no shared trace map;
		// the field mapping and row loop follow the same rules.
		startBind();
		OZShadowDataStore sds = (OZShadowDataStore) this.dataStore;

		// get the original dataStore from which this shadowStore is copied.
		HCDataSet data = sds.getSubjectHCDataSet(dm);
		boolean eventExecuted = ((OZDataModuleImpl) getDataModule())
				.fireScriptEvent(3003, this);
		OZResultSet scriptedRS = null;
		if (eventExecuted) {
			Throwable throwable = null;

			try {
				OZJSResultSet jsrs = (OZJSResultSet) getDataModule()
						.getScriptModule().getEventResult();
				scriptedRS = new OZResultSet(jsrs.getResultSet());
			} catch (Throwable e) {
				cat.error("<" + this.getName()
						+ "> Java Script Data Set JSResultSet error :"
						+ e.getMessage());
				if (!getDataModule().isIgnoreJavaScriptError())
					throw PolicyExceptionFactory.createBindException(
							25001000, this
									.getName(), e.getMessage());
			}
		}

		if (scriptedRS == null)
			scriptedRS = new OZResultSet(data.getResultSet());
		long beginTime = System.currentTimeMillis();

		IDataSetGrp idsg = GetIDataSetGrp(dm);
		IDataSet idsTo = GetIDataSet(((HCAbstractDataSet) data).GetProtocolType());
		idsTo.SetMetaSet(idsg.GetMetaSet());
		idsTo.SetOutputStream(dm.GetOutputStream(idsg.GetHidden(), name));
		idsTo
				.setNumericDeciamlDisplayZero(getDataModule()
						.getNumericDecimalDisplayZero());

		int columnCount = dataFields.length;
		int rowNo = 0;
		lastRowNo = -1;

		if (cat.isDebugEnabled()) {

			cat.debug("<" + getDataModule().getODIFilename() + " Set Name : "
					+ this.getName() + "> Script is '" + script + "'");

		}

		try {

			int[][] columnIndexes = new int[columnCount][2]; // [0]=orginal
																// column
																// index(if
																// any).
			// [1]=ozjs column index(if
			// any).
			HCField[] sourceFields = data.getFields();
			for (int i = 0; i < columnCount; i++) {
				columnIndexes[i][0] = -1;
				columnIndexes[i][1] = -1;
			}

			for (int i = 0; i < sourceFields.length; i++) {

				// only source fields of type 2 are matched.
				if (sourceFields[i].getType() != 2) {
					continue;
				}

				for (int j = 0; j < columnCount; j++) {
					if (sourceFields[i].getFieldName().equals(
							this.dataFields[j].getFieldName())) {

						columnIndexes[j][0] = i; // original column index.(if
													// any)

						if (sourceFields[columnIndexes[j][0]].getString()
								.startsWith("ozjs:")) {
							columnIndexes[j][1] = i; // 'ozjs' column tag.(if
														// any)
						}

						break;
					}
				}

			}

			boolean isWebService = "XML".equals((getDataModule()
					.getServiceType())) ? true : false;
			while (advance(data) && (maxRow == 0 || rowNo < maxRow)) {
				rowNo++;
				Object temp = null;
				Object obj = null;
				idsTo.SetStartPosition();

				for (int i = 0; i < columnCount; i++) {

					if (columnIndexes[i][0] >= 0) {
						// this is a calculatedField

						try {

							obj = null;
							if (columnIndexes[i][1] >= 0) {
								// this is ozjs style calculatedField.

								try {

									String cfIds = sds.getSubjectSetName()
											+ "."
											+ sourceFields[columnIndexes[i][0]]
													.getFieldName();
									OZCalculatedFieldEx cf = (OZCalculatedFieldEx) (getDataModule()
											.getDataSet(
													sds.getSubjectSetName()))
											.getField(
													sourceFields[columnIndexes[i][0]]
															.getFieldName());
									cf.setShowdowDataSet(data);
									boolean rtn = getDataModule()
											.getScriptModule()
											.executeScriptEvent(
													4001,
													cfIds, cf);
									if (rtn)
										obj = getDataModule().getScriptModule()
												.getEventResult();
									else
										obj = cf.value;

								} catch (OZJavaScriptException e) {
									cat.error("<"
											+ this.getName()
											+ "> Java Script "
											+ Event
													.getEventDescription(4001)
											+ " error :" + e.getMessage());
								} catch (OZCPException e) {
									throw PolicyExceptionFactory
											.createBindException(
													25001000,
													this.getName(), e
															.getMessage());
								}
							} else {
								// this is non-ozjs style calculatedField.
								obj = FieldReference.computeCalculatedField(
										getDataModule(), this.getName(), data,
										sourceFields[columnIndexes[i][0]],
										dataFields[i].getFieldName(), -1,
										-1);

								// In this path the value is written inside the non-ozjs branch.
								idsTo.fillData(obj, dataFields[i]
										.getFieldName(), dataFields[i]
										.getFieldType());
							}

						} catch (Exception e) {

							// Calculated-field failures here use code 10106002 rather than the
							// 10106004 used by bind.
							throw PolicyExceptionFactory
									.createBindException(
											10106002,
											getName(),
											"shadow set '"
													+ getName()
													+ "' bind failed. calcualted field of orignal set '"
													+ data.getName()
													+ "' has runtime error", e);
						}

						String newCFValue = obj == null ? null : obj
								.toString(); // newCFValue is the object of
												// calculated field datavalue
						dataFields[i].setValue(newCFValue); // update the
															// psuedo-field for
															// calculatedField
					} else {
						Object value = idsTo.fillData(scriptedRS, dataFields[i]
								.getFieldName(), dataFields[i].getFieldType());
						dataFields[i].setValue(value);
					}
				}

				if (isWebService) {
					int calcColCnt = this.calcFields.length;
					for (int caclindex = 0; caclindex < calcColCnt; caclindex++) {
						idsTo.fillData(calcFields[caclindex]
								.getWebServiceValue(),
								calcFields[caclindex].getFieldName(),
								calcFields[caclindex].getFieldType());
					}
				}

				idsTo.next();
				// The same end-up rule as bind: a consuming set at subject EOF marks the store
				// ended.
				if (consumeRow && data.EOF()) {
					((OZShadowDataStore) dataStore).setEndUp();
				}

				idsTo.endup();
				endBind(idsTo);
			}

			// The output set joins the group after the loop, even with zero rows.
			idsg.AddDataSet(idsTo);
			if (cat.isDebugEnabled()) {

				cat.debug("<" + getDataModule().getODIFilename()
						+ " Set Name : " + this.getName() + ", "
						+ rowNo + formatElapsed(beginTime)
						+ "> data-binding complete.");

			}

		} catch (SQLException se) {
			String errMsg = "Fail to read data from source dataset.";
			cat.error(Helper.msg(10106002,
					getDataModule().getODIFilename(), this.getName(), errMsg),
					se);
			throw PolicyExceptionFactory.createBindException(
					10106002, this.getName(),
					errMsg, se);
		} catch (IOException ioe) {
			String errMsg = "Occured I/O error for writing data to a buffer.";
			cat.error(Helper.msg(10101007,
					getDataModule().getODIFilename(), this.getName(), errMsg),
					ioe);
			throw PolicyExceptionFactory.createBindException(
					10101007, this.getName(), errMsg, ioe);
		} finally {
			((OZDataModuleImpl) getDataModule()).fireScriptEvent(
					3007, this);
		}
	}

	@Override
	public String GetText() {
		// Returns the accumulated text untrimmed, unlike the script set by completeText.
		return text.toString();
	}

	public int getODI_ClassID() {
		return OZComponent.OZGROUPDATASET;
	}

	@Override
	public int getJavaScriptEventID() {
		// Matches the event ID fired at the start of each bind path.
		return 3003;
	}

	/**
	 * Form the result String into the elapsed (milliseconds)
	 */
	private String formatElapsed(long l) {
		// e.g. a begin time 250 ms ago yields "rows, 250msec", which follows the row count in the
		// log line.
		long eTime = System.currentTimeMillis() - l;
		return "rows, " + eTime + "msec";
	}

	private String normalizeSqlType(int logDetailRows) {
		// Formats an already measured elapsed time, e.g. 120 gives "rows, 120msec", for detail-set
		// trace entries.
		return "rows, " + logDetailRows + "msec";
	}

}
