/*
 * Three int constants, LOCHEAD, CENHEAD and ENDHEAD, for the zip code.
 */
package com.ralreto.zip;

/**
 * infozip-zip<br>
 * infozip-utill<br>
 */
interface InfoZIP_Zip {
	public static final int LOCHEAD   = 26;
	public static final int CENHEAD   = 42;
	public static final int ENDHEAD   = 18;
}
