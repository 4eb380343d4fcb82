/*
 * Reads an input stream to its end in 10000-byte chunks and returns everything as one byte array,
 * or null when any read or close throws.
 */
package com.ralreto.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Stream Utility.<br>
 *
 */
public class OZStreamUtil {

    /**
     * Stream ByteArray.<br>
     * @param is InputStream
     * @return byte[]
     */
    public static byte[] getBytes(InputStream is) {
        BufferedInputStream bis = new BufferedInputStream(is);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int len = 0;
        byte[] buffer = new byte[10000];
        try {
            // read returns -1 only at end of stream, so the loop stops there and not on a
            // zero-length read.
            while((len=bis.read(buffer)) >= 0) {
                baos.write(buffer, 0, len);
            }
            bis.close();
        } catch (Throwable t) {
            return null;
        }
        return baos.toByteArray();
    }

}
