/*
 * Groups the data sets of one named data set with their field metadata, a protocol name and
 * optional string re-encoding. write emits the name, protocol, metadata, data set count and each
 * set; read2 consumes the same order and uses the protocol it has just read to choose the class
 * that parses each entry. decode returns strings unchanged unless two different, non-empty
 * encodings are set, in which case it converts them.
 */
package oz.dm.binded;

import java.io.IOException;
import java.util.Vector;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.util.StringUtil;

public final class BCSetList {

	private Vector dataSets;

	private String dataSetName;

	public boolean hidden;

	private BCMetaSet metaSet;

	private String protocolName;

	public boolean doSign;

	private boolean plain;

	private String encodeSet;

	private String decodeSet;

	public BCSetList() {
		this.dataSets = new Vector();
		metaSet = new BCMetaSet();
		plain = true;
	}

	public BCSetList(String _dataSetName) {
		this();
		this.dataSetName = _dataSetName;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public void setDoSign(boolean doSign) {
		this.doSign = doSign;
	}

	public void setFieldInfo(BCBasicField[] dataFields,
			BCBasicField[] calcFields) {
		this.metaSet.dataFields = dataFields;
		this.metaSet.calcFields = calcFields;
	}

	public void setEncodeSet(String encode) {
		this.encodeSet = encode;
		updateEncoding();
	}

	public void setDecodeSet(String decode) {
		this.decodeSet = decode;
		updateEncoding();
	}

	/**
	 * Each added set overwrites protocolName, so the list reports the protocol of the last set
	 * added.
	 */
	void addDataSet(BCDataSet dataset) {
		dataSets.addElement(dataset);
		this.protocolName = dataset.getProtocolName();
	}

	public int size() {
		return dataSets.size();
	}

	public BCDataSet getDataSet(int index) {
		return (BCDataSet) dataSets.elementAt(index);
	}

	public String getDataSetName() {
		return dataSetName;
	}

	public BCMetaSet getMetaSet() {
		return metaSet;
	}

	long getDataSize2() {
		int count = size();
		long ret = 0;
		for (int i = 0; i < count; i++) {
			BCDataSet dataSet = (BCDataSet) dataSets.elementAt(i);
			ret += dataSet.getDataSize();
		}

		return ret;
	}

	void write(OZDataOutputStream os) throws IOException {
		os.writeUTF2(dataSetName);
		os.writeUTF2(protocolName);
		metaSet.write(os);

		int count = size();
		os.writeInt(count);

		BCDataSet dataSet = null;
		for (int i = 0; i < count; i++) {
			dataSet = (BCDataSet) dataSets.elementAt(i);
			dataSet.send(os);
		}
	}

	/**
	 * Name and protocol are read before the data sets because createDataSet picks the class for
	 * each entry from the protocol just read.
	 */
	void read2(OZDataInputStream is) throws IOException, RuntimeException {
		this.dataSetName = is.readUTF2();
		this.protocolName = is.readUTF2();
		metaSet.read(is);

		BCDataSet dataset;
		int count = is.readInt();
		for (int i = 0; i < count; i++) {
			dataset = createDataSet();
			dataset.read(is);
		}
	}

	/**
	 * Null passes through; conversion happens only after updateEncoding has cleared plain.
	 */
	String decode(String str) {
		if (str == null)
			return null;

		if (plain)
			return str;

		return StringUtil.convertEncoding(str, encodeSet, decodeSet);
	}

	/**
	 * UTFSet maps to BCUTFSet and ByteArraySet to BCByteArraySet; a null or any other protocol
	 * throws RuntimeException.
	 */
	private BCDataSet createDataSet() throws RuntimeException {
		if (this.protocolName == null) {
			throw new RuntimeException("[OZ Internal Error]. Protocol is null");
		}

		if (this.protocolName.equals(BCUTFSet.PROTOCOL_NAME)) {
			return new BCUTFSet(this);
		} else if (this.protocolName.equals("ByteArraySet")) {
			return new BCByteArraySet(this);
		} else {
			throw new RuntimeException(
					"[OZ Internal Error]. Invalid Bind Streaming Protocol name : "
							+ this.protocolName);
		}
	}

	/**
	 * plain stays true unless both names are non-empty and differ: encode ISO-8859-1 with decode
	 * UTF-8 gives false, while equal names, or a null or empty one, give true.
	 */
	private void updateEncoding() {
		if (encodeSet == null || encodeSet.equals(""))
			plain = true;
		else {
			if (decodeSet == null || decodeSet.equals(""))
				plain = true;
			else {
				if (decodeSet.equals(encodeSet))
					plain = true;
				else
					plain = false;
			}
		}
	}

	public int GetDataSetCount() {
		return dataSets.size();
	}

	public String getProtocolName() {
		return protocolName;
	}
}
