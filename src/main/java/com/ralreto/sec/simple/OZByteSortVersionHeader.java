package com.ralreto.sec.simple;

/**
 * The four version bytes that OZByteSortWriter writes after the header tag.
 */
public class OZByteSortVersionHeader
{
	/**
	 * Each part is 1 unless the four-argument constructor sets it.
	 */
	public int version0 = 1;
	public int version1 = 1;
	public int version2 = 1;
	public int version3 = 1;

	public OZByteSortVersionHeader() {
	}

	public OZByteSortVersionHeader(int version0, int version1, int version2, int version3) {
		this.version0 = version0;
		this.version1 = version1;
		this.version2 = version2;
		this.version3 = version3;
	}
}
