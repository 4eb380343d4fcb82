/*
 * Declares how a data module is read and written piece by piece: address, header, records and body
 * each in their own call, plus low-level writes into the real-time cache.
 */
package oz.dm.intermediate;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;

public
interface IIO
{
    public
    void ReadAddress(
        OZDataInputStream in
    )
    throws
        IOException;

    public
    void ReadHeader(
        OZDataInputStream in
    )
    throws
        IOException;

    /**
     * readMode is left to the implementer; IFileDataModule treats 2 as placing records after the
     * raw data already written and any other value as a plain sequential read.
     */
    public
    void ReadRecords(
        OZDataInputStream in, int readMode
    )
    throws
        IOException;

    public
    void WriteAddress(
        OZDataOutputStream out
    )
    throws
        IOException;

    public
    void WriteHeader(
        OZDataOutputStream out
    )
    throws
        IOException;

    /**
     * This overload names one group and one set index so that only part of the header is written.
     */
    public
    void WriteHeader(
        OZDataOutputStream out, String dataSetGrpName, int dataSetIdx
    )
    throws
        IOException;

    public
    void WriteRecords(
        OZDataOutputStream out
    )
    throws
        IOException;

    public
    void ReadBody(
        OZDataInputStream in
    )
    throws
        IOException;

    public
    void WriteBody(
        OZDataOutputStream out
    )
    throws
        IOException;

    // public versions of low-level methods of real-time reading

    public
    void WriteRTCacheInt(
        int val
    )
    throws
        IOException;

    public
    void WriteRTCacheUTF(
        String val
    )
    throws
        IOException;

    public
    void WriteRTCacheShort(
        short val
    )
    throws
        IOException;

    public
    void WriteRTCache(
        byte[] b, int off, int len
    )
    throws
        IOException;
}
