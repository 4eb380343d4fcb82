/*
 * Holds the four version bytes that the header writes and reads in order v1 to v4. The int
 * constructor keeps only each value's low byte.
 */
package com.ralreto.file;

public class VERSION_INFO	{
	public byte v1,v2,v3,v4;
	
	public VERSION_INFO()	{
	};
	
	public VERSION_INFO(byte _v1, byte _v2, byte _v3, byte _v4)	{
		v1 = _v1;
		v2 = _v2;
		v3 = _v3;
		v4 = _v4;
	}
	
	public VERSION_INFO(int _v1, int _v2, int _v3, int _v4)	{
		this((byte) _v1, (byte) _v2, (byte) _v3, (byte) _v4);
	}
}
