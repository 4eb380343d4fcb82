/*
 * Converts a bound module into intermediate form. For each set list, in index order and hidden
 * ones included, it builds a group with the name, protocol and copied field metadata. It also
 * builds one intermediate data set per bound data set and records each row's length and offset.
 * The raw record bytes all go into one shared buffer, which is handed to the target in a single
 * Write at the end. Offsets keep growing across groups, so every record position is absolute
 * within that whole buffer.
 */
package oz.dm.convert;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import oz.dm.Address;
import oz.dm.binded.BCBasicField;
import oz.dm.binded.BCDataModule;
import oz.dm.binded.BCDataSet;
import oz.dm.binded.BCMetaSet;
import oz.dm.binded.BCSetList;
import oz.dm.intermediate.IBasicDataModule;
import oz.dm.intermediate.IBasicField;
import oz.dm.intermediate.IByteArrayDataSet;
import oz.dm.intermediate.IDataModule;
import oz.dm.intermediate.IDataSet;
import oz.dm.intermediate.IDataSetGrp;
import oz.dm.intermediate.IMetaSet;
import oz.dm.intermediate.IUTFDataSet;

/**
 * Bind 프로토콜을 OZViewr 전용 standard 로 바꿔주는 클래스. Transe 기능만 제공함.
 */

public class ConvertBC2I {

	private BCDataModule source;

	private IDataModule target;

	public ConvertBC2I(BCDataModule _source, IDataModule _target) {
		this.source = _source;
		this.target = _target;
	}

	/**
	 * Null or empty field arrays leave the target's fields as they were instead of setting an
	 * empty array.
	 */
	private void convertMetaSet(BCMetaSet bcMetaSet, IMetaSet iMetaSet) {
		// process data field
		BCBasicField[] bcFields = bcMetaSet.getDataFields();
		if (bcFields != null && bcFields.length != 0) {
			IBasicField[] iFields = new IBasicField[bcFields.length];
			for (int fldx = 0; fldx < bcFields.length; fldx++) {
				iFields[fldx] = new IBasicField();
				convertField(bcFields[fldx], iFields[fldx]);
			}
			iMetaSet.SetDataFields(iFields);
		}

		// process calc field
		bcFields = bcMetaSet.getCalcFields();
		if (bcFields != null && bcFields.length != 0) {
			IBasicField[] iFields = new IBasicField[bcFields.length];
			for (int fldx = 0; fldx < bcFields.length; fldx++) {
				iFields[fldx] = new IBasicField();
				convertField(bcFields[fldx], iFields[fldx]);
			}
			iMetaSet.SetCalcFields(iFields);
		}
	}

	private void convertField(BCBasicField bcField, IBasicField iField) {
		iField.SetFmtType(bcField.getType());
		iField.SetFieldName(bcField.getFieldName());
		iField.SetFieldType(bcField.getFieldType());
		iField.SetExpr(bcField.getExpression());
	}

	/**
	 * Returns the offset just past this list's last record: starting at 40 with one set of rows 10
	 * and 5 and another of row 8, it assigns 40, 50 and 55 and returns 63.
	 */
	private int convertSetList(BCSetList slist, IDataSetGrp grp,
			int startOffset, ByteArrayOutputStream data) {
		BCDataSet dset = null;
		IDataSet idset = null;
		int rowCnt, rowLen;
		int rowpos = startOffset;
		byte[] rowData;
		int setCnt = slist.GetDataSetCount();
		for (int sx = 0; sx < setCnt; sx++) {
			dset = slist.getDataSet(sx);

			// Only ByteArraySet yields a byte-array set; every other protocol becomes a UTF set.
			if (dset.getProtocolName().equals("ByteArraySet"))
				idset = new IByteArrayDataSet();
			else
				idset = new IUTFDataSet();

			idset.SetRowCount(dset.GetRowCount());
			idset.SetRawDataSize(dset.GetRawDataSize());
			grp.AddDataSet(idset);

			rowCnt = dset.GetRowCount();
			for (int rx = 0; rx < rowCnt; rx++) {
				// The length is taken first because it sets both the slice requested from
				// GetRecordData and the amount rowpos advances.
				rowLen = dset.GetRecordLength(rx);
				idset.SetRecordInfo(rowLen, rowpos);
				rowData = dset.GetRecordData(rx, rowLen);
				if (rowData != null)
					data.write(rowData, 0, rowData.length);
				rowpos += rowLen;
			}
		}

		return rowpos;
	}

	/**
	 * Bind protocol is transfered to intermediate classes.
	 */
	public void Transe() throws IOException {
		// The header reuses the bound module's marker string with the default address version.
		target.SetAddress("OZBINDEDDATAMODULE", Address.DEFAULT_VERSION, "", 0);
		int grpCount = source.GetSetListCount();
		BCSetList slist = null;
		IDataSetGrp igrp = null;
		int startOffset = 0; // 각각의 data set id 는 모두 계산된 값이므로 증가만 되어야 한다.
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		for (int gx = 0; gx < grpCount; gx++) {
			slist = source.getSetList(gx);
			igrp = new IDataSetGrp();

			if (igrp == null)
				throw new IOException("out of memory");

			igrp.SetDataSetName(slist.getDataSetName());
			igrp.SetProtocolName(slist.getProtocolName());

			// transe metadata
			convertMetaSet(slist.getMetaSet(), igrp.GetMetaSet());

			// transe datasets
			startOffset = convertSetList(slist, igrp, startOffset, data);

			// add to module
			target.AddDataSetGrp(igrp);
		}

		// target must be an IBasicDataModule or the cast throws ClassCastException; an IOException
		// from Write is replaced by one with a fixed message.
		byte[] d = data.toByteArray();
		try {
			((IBasicDataModule) target).Write(d, d.length);
		} catch (IOException ei) {
			throw new IOException("Failed to create data module.");
		}
	}
}
