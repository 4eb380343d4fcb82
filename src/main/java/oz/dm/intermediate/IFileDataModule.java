/*
 * Keeps an intermediate data module's raw bytes in a file on disk. It serializes the module as
 * address, header, the file's byte length, records and then the file contents. Records go to
 * rawData, an FOStream on fileName; SetConcurrentFlag adds a second stream, rawRTData, on a newly
 * generated rtFileName. Hidden and shadow-source sets get their own files named fileName + "_" +
 * setName, kept in m_hiddenSetStream, and CleanUp closes the streams and deletes both main files.
 */
package oz.dm.intermediate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.RandomAccessFile;

import oz.client.OZInformation;
import oz.dm.hc.FileManager;
import oz.dm.stream.DMOutputStream;
import oz.dm.stream.FOStream;
import oz.framework.cache.CacheManager;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;

public
final class IFileDataModule
    extends IDataModule
{
    private String fileName = null;
    private String rtFileName = null;
    /**
     * Set by Close so that a second Close does not flush or close rawData again.
     */
    private boolean closed = false;
    
    public
    IFileDataModule(
    )
    throws
        IOException
    {
    }

    public
    IFileDataModule(
        String fileName, boolean usingOutputStream
    )
    throws
        IOException
    {
        FileManager fm = new FileManager ();
        if (fileName != null) {
            this.fileName = new String (fileName);
        }
        else {
            // Without a given name, a new file name is generated under the data module cache path.
            this.fileName = fm.CreateFileName (CacheManager.getDmCacheFilePath ());
        }
        // No file stream is opened when usingOutputStream is false; rawData then stays as set
        // elsewhere, for instance by SetOutputStream.
        if (usingOutputStream && rawData == null) {
            rawData = new FOStream(this.fileName);
           
            if ( rawData == null )
                throw new IOException ("out of memory");
        }
    }
    
    public
    int GetType(
    )
    {
        // Type code 3 marks the file-backed module; the memory module returns 2.
        return 3;
    }

    public
    String GetFileName(
    )
    {
        return fileName;
    }
    
    public
    String GetRTFileName(
    )
    {
        return rtFileName;        
    }

    public
    String GetCachedFileName(
    )
    {
        // In concurrent mode the main file is deleted as a side effect, with any IOException
        // ignored, so only the real-time file remains; call this only when the main file is no
        // longer needed.
        if ( concurrentFlag == true ){
            try {
                CleanUp (fileName);
            }
            catch (IOException ex) {}
            return rtFileName;
        }
        else {
            return fileName;
        }
    }

    public
    void ReadRecords(
        OZDataInputStream in, int readMode
    )
    throws
        IOException
    {
        if (readMode == 2) {
            // records follow the data already written
            int offset = rawData.size();
            for ( int i = 0; i < dataSetGrpList.size(); i++ ) {
                IDataSetGrp grp = (IDataSetGrp)dataSetGrpList.elementAt(i);
                offset += grp.ReadRecords(in, offset);
            }
        }
        else {
            for ( int i = 0; i < dataSetGrpList.size(); i++ )
                ((IDataSetGrp)dataSetGrpList.elementAt(i)).ReadRecords(in);
        }
        
    }

    public
    void Read(
        OZDataInputStream in
    )
    throws
        IOException
    {
        ReadAddress (in);
        ReadHeader (in);
        
        // Only the body size is read; the body itself is not, since ReadBody is unsupported here.
        bodySize = in.readInt();
    }

    public
    void Write(
        OZDataOutputStream out
    )
    throws
        IOException
    {
        WriteAddress (out);
        WriteHeader (out);
        
        // The length comes from the file on disk, and WriteBody copies the same file, so bytes
        // still buffered in rawData are left out of both; flush or close rawData first.
        RandomAccessFile raf = new RandomAccessFile (fileName, "r");
        int size = (int)raf.length ();
        
        raf.close ();
        
        out.writeInt(size);
        
        WriteRecords (out);
        WriteBody (out);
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
        RandomAccessFile raf = new RandomAccessFile (fileName, "r");
        
        // Copies the file in chunks of at most 4096 bytes: a 10000-byte file is read as 4096, 4096
        // and 1808 bytes.
        int size = (int)raf.length ();

        byte[] buf = new byte[4096];
        
        if ( buf == null )
            throw new IOException ("out of memory");
        
        while ( size > 0 ) {
            int bytesRead =
                raf.read (
                    buf, 0, (size >= 4096 ? 4096 : size)
                );
            
            // A negative count means the file ended before the length measured above was reached.
            if ( bytesRead < 0 )
                throw new IOException ("read data error");

            out.write(buf, 0, bytesRead);
            size -= bytesRead;
        }
        
        raf.close ();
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
    void Read(
        String fileName
    )
    throws
        IOException
    {

        throw new IOException("unsupported");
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
    void Write(
        FileOutputStream out
    )
    throws
        IOException
    {
        OZDataOutputStream ozos = new OZDataOutputStream(out);

        WriteAddress (ozos);
        WriteHeader (ozos);

        // When this throws, the address and header have already been written to the stream.
        if ( rawData == null )
            throw new IOException("raw data is null");

        // This overload takes the length from rawData.size() instead of the file length, so the
        // two must agree for the count to match the bytes WriteBody copies.
        int size = rawData.size ();
        ozos.writeInt(size);
        
        WriteRecords (ozos);
        WriteBody (ozos);
        
        ozos.close ();
    }

    public
    void Write(
        byte[] buf, int length
    )
    throws
        IOException
    {
        rawData.write (buf, 0, length);
    }

    public
    void Close(
    )
    throws
        IOException
    {
        if ( rawData != null && ! closed ){
            // Flushes first so buffered records reach the file before the stream closes.
            rawData.flush ();
            rawData.close ();
            closed = true;
        }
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
        // Hidden sets get a separate file stream; if it cannot be created the error is swallowed
        // and the shared rawData stream is returned instead.
        if (hidden) {
            FOStream out = null;
            try {
                String streamName = fileName + "_" + setName;
                out = new FOStream(streamName);
                m_hiddenSetStream.put(streamName, out);
                return out;
            }
            catch (IOException ex) {
                 m_hiddenSetStream.remove(setName);
                 if (out != null) {
                     try {
                        out.close ();
                     }
                     catch (Exception ee) {
                     }
                }
            }
        }
        return rawData;
    }

    public
    DMOutputStream GetShadowSourceStream (
        String setName
    )
    throws
        IOException
    {
        FOStream out = null;
        try {
            // Unlike GetOutputStream, a failure here is rethrown rather than falling back to
            // rawData.
            String streamName = getShadowSourceStreamFilename (setName);
            out = new FOStream(streamName);    
            m_hiddenSetStream.put(streamName, out);
            return out;
        }
        catch (IOException ex) {
            m_hiddenSetStream.remove (setName);
            if (out != null) {
                try {
                    out.close ();
                }
                catch (Exception ee) {
                }
            }
            throw ex;
        }
    }
    
    public
    String getShadowSourceStreamFilename(
        String setName
    )
    {
        // With fileName "/tmp/a.dm" and set "S" the result is "/tmp/a.dm_S"; GetOutputStream and
        // cleanShadowSourceStream build the same name.
        return fileName + "_" + setName;
    }

    public
    void cleanShadowSourceStream(
        String setName
    )
    {
        String streamName = fileName + "_" + setName;
        // When no stream was registered under this name, os is null and the resulting exception is
        // caught below and only logged; the file is still deleted if it exists.
        DMOutputStream os = (DMOutputStream) m_hiddenSetStream.get(streamName);
        try {
            os.close();
        }
        catch (Exception ex) {
            cat.debug ("Can't close "+ streamName, ex);
        }
        File f = new File (streamName);
        // A failed delete is only logged at debug level.
        if (f.exists () && f.delete () == false)
            cat.debug ("Fail to delete "+streamName);
    }


    public
    void SetConcurrentFlag(
    )
    throws
        IOException
    {
        // The superclass state is set before the real-time file is created.
        super.SetConcurrentFlag ();

        FileManager fm = new FileManager ();
        // The real-time file name is generated relative to the working directory.
        fm.SetDirRoot (OZInformation.getWorkingDir ());
        rtFileName = fm.CreateFileName (CacheManager.getDmCacheFilePath ());
        
        // An existing rawRTData is kept; only the first call opens a stream on a generated name.
        if ( rawRTData == null ) {
            rawRTData = new FOStream(rtFileName);
            
            if ( rawRTData == null )
                throw new IOException ("out of memory");
        }            
    }
    
    public
    void SetOutputFileName(
        String fileName
    )
    {
        this.fileName = fileName;   
    }
    
    public
    void WriteCachedDataToOutputStream(OZDataOutputStream out) throws IOException {
        
        
        byte buf[] = new byte[4096];
        int n, totalSize=0;
        
        while ( true) {
            // Copies the cached data stream until read returns zero or a negative count, flushing
            // out after each chunk.
            n = super.cachedDataStream.read (buf, 0, 4096);
            totalSize += n;
            if ( n <= 0) {
                break;
            }
            out.write(buf, 0, n);           
            out.flush();
        }
    }
    
    
    public
    void WriteCachedData(
        OZDataOutputStream out, int type
    )
    throws
        IOException
    {
        
        // Type 17 writes the full module exactly as Write(OZDataOutputStream) does; any other type
        // writes only the raw bytes.
        if (type == 17) {
            WriteAddress (out);
            WriteHeader (out);
        
            RandomAccessFile raf = new RandomAccessFile (fileName, "r");
            int size = (int)raf.length ();
      
            raf.close ();
      
            out.writeInt(size);
        
            WriteRecords (out);
            WriteBody (out);
        }
        else {
            byte[] buf = null;
            // Without concurrent mode the main raw stream is sent; in concurrent mode the
            // real-time stream is sent and then closed, so it takes no further writes.
            if ( concurrentFlag == false ){
                rawData.flush ();
                buf = rawData.GetBytes ();
            }
            else {
                rawRTData.flush ();
                buf = rawRTData.GetBytes ();
                rawRTData.close ();
            }
            out.write(buf);
            out.flush();
        }
    }
    
    public
    void CleanUp(
    )
    throws 
       IOException 
    {
        
        String fileName = this.fileName;
      
        // A null fileName returns before the real-time file is looked at, so rtFileName is then
        // left in place.
        if (fileName == null) return;

        try {
            File f = new File (fileName);
            if (f.exists ()) {
                // The stream is closed before the delete, and only when the file exists.
                if (rawData != null) rawData.close ();
                boolean success = f.delete ();
                // A failed delete only logs a warning; a SecurityException becomes an IOException,
                // which also skips the real-time file.
                if (!success) 
                    cat.warn ("Fail to delete "+ fileName);
            }
        }
        catch (SecurityException e) {
            throw new IOException ("Fail to delete "+fileName+": "+e.getMessage ());
        }
            
        fileName = this.rtFileName;        
        if (fileName == null) return;
        
        try {
            File f = new File (fileName);
            if (f.exists ()) {
                if (rawRTData != null) rawRTData.close ();
                boolean success = f.delete ();
                if (!success) {
                    cat.warn ("Fail to delete "+ fileName);
                }
            }
        }
        catch (SecurityException e) {
            throw new IOException ("Fail to delete "+fileName+": "+e.getMessage ());
            
        }
    }

    public
    void CleanUp(
        String fileName
    )
    throws
       IOException
    {
        // Closes rawData whichever file name is given, so rawData must not be written after this
        // call.
        if (fileName == null) return;

        try {
            File f = new File (fileName);
            if (f.exists ()) {
                if (rawData != null) rawData.close ();
                boolean success = f.delete ();
                if (!success) {
                    cat.warn ("Fail to delete "+ fileName);
                }
            }
        }
        catch (SecurityException e) {
            throw new IOException ("Fail to delete "+this.fileName+": "+e.getMessage ());
        }
        fileName = null;
    }

    
    public
    void PrintInfo(
        PrintStream out
    )
    {
        out.println();
        out.println("<< Intermediate File DataModule >>");
        super.PrintInfo (out);
        out.println();
    }


}// end of class: IFileDataModule
