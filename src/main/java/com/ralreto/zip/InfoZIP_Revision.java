/*
 * Major and minor revision numbers plus version and revision-date strings, as constants.
 */
package com.ralreto.zip;

/**
 * infozip-zip<br>
 * infozip-utill<br>
 */
interface InfoZIP_Revision {
    public static final int    Z_MAJORVER   = 2;
    public static final int    Z_MINORVER   = 3;
    public static final String VERSION      = "2.32";
        public    static final String REVDATE   = "June 19th 2006";
}
