/*
 * Holds an intermediate data module in memory, with type code 2. Supported operations are reading
 * the address, header and body size, writing raw bytes into rawData, closing it, and handing out
 * in-memory streams. File access, full serialization, body reads and writes and every real-time
 * cache write throw "unsupported". Hidden and shadow-source sets get a DOStream over a BAOStream,
 * kept in m_hiddenSetStream under "_" plus the set name.
 */
package oz.dm.intermediate;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import oz.dm.stream.BAOStream;
import oz.dm.stream.DMOutputStream;
import oz.dm.stream.DOStream;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;

public
final class IMemoryDataModule
    extends IDataModule
{

    public
    IMemoryDataModule(
    )
    throws
        IOException
    {
    }

    public
    int GetType(
    )
    {
        return 2;
    }

    public
    void Read(
        FileInputStream in
    )
    throws
        IOException
    {

        throw new IOException("unsupported");
    }

    public
    void Read(
        String fileName
    )
    throws
        IOException
    {

        throw new IOException("unsupported");
    }

    public
    void Write(
        FileOutputStream out
    )
    throws
        IOException
    {
        throw new IOException("unsupported");
    }

    public
    void Read(
        OZDataInputStream in
    )
    throws
        IOException
    {
        ReadAddress(in);
        ReadHeader(in);

        // Only the body size is read; the body itself is left in the stream because ReadBody is
        // unsupported.
        bodySize = in.readInt();
    }

    public
    void Write(
        OZDataOutputStream out
    )
    throws
        IOException
    {
        throw new IOException("unsupported");
    }

    public
    void ReadBody(
        OZDataInputStream in
    )
    throws
        IOException
    {
        throw new IOException("unsupported");
    }

    public
    void WriteBody(
        OZDataOutputStream out
    )
    throws
        IOException
    {
        throw new IOException("unsupported");
    }

    public
    void Write(
        OZDataOutputStream out, String dataSetName, int offset
    )
    throws
        IOException
    {
        throw new IOException("unsupported");
    }

    public
    void Write(
        byte[] buf, int length
    )
    throws
        IOException
    {
        // Writes the first length bytes of buf; rawData must have been set through SetOutputStream
        // or the superclass beforehand.
        rawData.write(buf, 0, length);
    }


    public
    void Close(
    )
    throws
        IOException
    {
        // There is no closed flag here, so each call closes rawData again.
        if ( rawData != null )
            rawData.close ();
    }

    public
    void SetOutputStream (
        DMOutputStream ostream
    )
    {
        rawData = ostream;
    }

    public
    DMOutputStream GetOutputStream(
        boolean hidden, String setName
    )
    {
        if (hidden == true) {
            // GetShadowSourceStream uses the same key, so a later call for the same set name
            // replaces the stream stored here.
            String streamName = "_" + setName;
            DOStream out = new DOStream(new BAOStream());
            m_hiddenSetStream.put(streamName, out);
            return out;
        }
        return rawData;
    }
    
    public
    DMOutputStream GetShadowSourceStream(String setName) throws IOException
    {
        String streamName = "_" + setName;
        DOStream out = new DOStream(new BAOStream());
        m_hiddenSetStream.put(streamName, out);
        return out;
    }

    public
    void cleanShadowSourceStream(
        String setName
    )
    {
        try {
            String streamName = "_" + setName;
            // Removing the entry drops the map's reference; if none was stored, out is null and
            // the exception is caught and logged at debug level.
            DOStream out = (DOStream) m_hiddenSetStream.remove(streamName);
            out.close();
            out = null;
        }
        catch (Exception ex) {
            cat.debug ("fail to clean GDS source stream of "+setName, ex);
        }

    }

    public
    void WriteRTCacheInt(
        int val
    )
    throws
        IOException
    {
        throw new IOException("unsupported");
    }

    public
    void WriteRTCacheUTF(
        String val
    )
    throws
        IOException
    {
        throw new IOException("unsupported");
    }

    public
    void WriteRTCacheShort(
        short val
    )
    throws
        IOException
    {
        throw new IOException("unsupported");
    }

    public
    void WriteRTCache(
        byte b[], int off, int len
    )
    throws
        IOException
    {
        throw new IOException("unsupported");
    }


    public
    void PrintInfo(
        PrintStream out
    )
    {
        out.println();
        out.println("<< Intermediate Memory DataModule >>");
        super.PrintInfo (out);
        out.println();
    }



}// end of class: IMemoryDataModule
