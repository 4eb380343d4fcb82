/*
 * Three int constants: CBSZ and the Unix and Win32 OS codes.
 */
package com.ralreto.zip;

/**
 * infozip-zip<br>
 * infozip-utill<br>
 */
interface InfoZIP_Tailor {
	public static final int CBSZ           = 16384;
	public static final int OS_CODE_UNIX   = 0x0300;
	public static final int OS_CODE_WIN32  = 0x0B00;
}
