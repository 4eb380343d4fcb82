/*
 * Shared settings and byte transforms for a simple scrambled format. The security level, 0 to 2,
 * picks reversal, negation or both, and each transform is undone by repeating its steps in the
 * opposite order.
 */
package com.ralreto.sec.simple;

public class OZByteSort
{
	final String magic = "OZ";
	final int versionLength = 4;
	final int defaultVersion = 1;
	final int headerSize = 4;
	final int headerTag = 10;
	final int maxSecurityLevel = 2;
	
	protected OZByteSortVersionHeader versionHeader = new OZByteSortVersionHeader();
	protected int secLevel = 2;

	public OZByteSortVersionHeader getVersionHeader() {
		return versionHeader;
	}

	public int getSecurityLevel() {
		return secLevel;
	}

	protected byte[] getLevel0Data(byte[] srcData) {
		return reverseData(srcData);
	}

	protected byte[] getLevel1Data(byte[] srcData) {
		return negativeData(srcData);
	}
	
	/**
	 * Negates first, then reverses: {1, 2, -3} becomes {-1, -2, 3} and then {3, -2, -1}.
	 */
	protected byte[] getLevel2Data(byte[] srcData) {
		return reverseData( negativeData( srcData ));
	}

	protected byte[] reverseData(byte[] srcData) {
		int len = srcData.length;
		byte[] retData = new byte[len];
		for(int i = 0; i < len; i++)
			retData[len - 1 - i] = srcData[i];
		return retData;
	}
	
	protected byte[] negativeData(byte[] srcData) {
		byte[] retData = new byte[srcData.length];
		for(int i = 0; i < srcData.length; i++)
			retData[i] = (byte)(-1*srcData[i]);
		return retData;
	}
}
