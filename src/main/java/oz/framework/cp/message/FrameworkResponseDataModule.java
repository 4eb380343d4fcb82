/*
 * Carries data-module results and related metadata between peers, with the payload chosen by the
 * int type. 381 carries name/value parameters, 382 and 380/383 a serialized IDataModule, 389
 * DataInfo descriptors and 800 a streaming version; 384, a locally cached module, is only written.
 * read restores env, type and the matching payload. write sends the binary layout through
 * writeBody, or renders the module through servlet-side writers when the service type is "XML".
 * The compressed flag and, for 380/383, dmType decide whether module bytes go through GZIP or
 * block compression. write clears the module reference afterwards, so a second write finds no
 * module.
 */
package oz.framework.cp.message;

import com.ralreto.log4oz.OZLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.servlet.http.HttpServletRequest;

import oz.dm.Parameter;
import oz.dm.intermediate.IDataModule;
import oz.dm.intermediate.IDataModuleFactory;
import oz.framework.cp.io.CompressedBlockInputStream;
import oz.framework.cp.io.CompressedBlockOutputStream;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.log.OZLogManager;
import oz.framework.odm.DataInfo;
import oz.framework.ws.SoapResponseWriter;
import oz.framework.ws.DataServiceXmlWriter;
import oz.framework.ws.CsvWriter;
import oz.framework.ws.JsonDataModuleWriter;
import oz.server.OZServlet;
import oz.util.OZAttributeList;
import oz.version.OZSERVERFRAMEWORKVER;

public class FrameworkResponseDataModule extends OZCPResponseAbstract implements OZFrameworkConst {

    protected static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".FrameworkResponseDataModule");

    private IDataModule dataModule;
    /**
     * Read from the wire for 380, 382 and 383 and written for 380, 382, 383 and 384; when true,
     * module bytes travel compressed.
     */
    public  boolean compressed;

    /**
     * Chooses the IDataModuleFactory implementation and, when compressed, the codec: 1 means GZIP,
     * any other value means block compression.
     */
    protected int dmType;
    /**
     * For 380/383 the module body is exchanged only when this equals 17; otherwise just the header
     * fields travel.
     */
    protected int fetchMode;
    protected int dmStreaming;

    public int getDmType() { return dmType; }
    public void setDmType(int dmType) { this.dmType = dmType;}

    public int getFetchMode() { return fetchMode; }
    public void setFetchMode(int fm) { this.fetchMode = fm;}
    /**
     * These accessors read and write dmStreaming, the single int carried by type 800.
     */
    public int getDMVersion() { return dmStreaming; }
    public void setDMVersion(int dmVersion) { this.dmStreaming = dmVersion; }

    /**
     * When true, writeBody calls CleanUp on the module after closing it in the 380/383 fetch path.
     */
    private boolean invalidCaching = false;

    public void SetInvalidCaching(boolean invalidCaching)
    {
        this.invalidCaching = invalidCaching;

    }
    public boolean GetInvalidCaching()
    {
        return invalidCaching;
    }
    /**
     * Holds the bytes left on the possibly decompressed stream after a 380/383 module is read,
     * buffered in memory so they stay readable later.
     */
    public InputStream tmpIn = null;

    private Parameter[] parameters;

    /**
     * Checks every entry before storing anything, so a rejected array leaves the previous
     * parameters in place. A null name at index 2 gives "2th. parameter name is null", and a null
     * array fails on its length.
     */
    public void setParameters( Parameter[] parameters ) {
        int n = parameters.length;
        for( int i = 0; i < n; i++ ) {
            if( parameters[i].name == null )
                throw new IllegalArgumentException( i + "th. parameter name is null" );
            if( parameters[i].value == null )
                throw new IllegalArgumentException( i + "th. parameter value is null" );
        }
        this.parameters = parameters;
    }

    public Parameter[] getParameters() {
        return this.parameters;
    }

    protected int type;
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }

    private DataInfo[] dataInfo = null;
    public DataInfo[] getDataInfo()  { return dataInfo; }
    public void setDataInfo(DataInfo[] dataInfo) { this.dataInfo = dataInfo; }

	public FrameworkResponseDataModule() {
		this.setClassName("oz.framework.cp.message.FrameworkResponseDataModule");
	}

    public final void setDataModule(IDataModule dm) {
	    this.dataModule = dm;
	}
    public final IDataModule getDataModule() {
	    return dataModule;
    }

    /**
     * Used only by writeServlet: when set, the ozds.format servlet parameter picks CSV, JSON or
     * XML output; when null, SOAP output is used.
     */
    private HttpServletRequest httpRequest = null;
    public void setHttpRequest( HttpServletRequest httpRequest ) {
        this.httpRequest = httpRequest;
    }

    public void read(OZDataInputStream z) throws IOException {
        try {
            env.read(z);
            setType(z.readInt());
            int nSize = 0;
            switch (type) {
                case 381: // parameters
                    nSize = z.readInt();
                    // A negative count becomes an IOException, which the catch below logs and
                    // rethrows.
                    if( nSize < 0 ) {
                        throw new IOException( "Negative count of OZ parameter" );
                    }
                    List paramList = new ArrayList();
                    for( int i = 0; i < nSize; i++ ) {
                        Parameter param = new Parameter();
                        param.name = z.readString();
                        param.value = z.readString();
                        paramList.add(param);
                    }
                    // Stored as a typed array so writeBody can send it back using
                    // parameters.length.
                    parameters = (Parameter[])paramList.toArray(new Parameter[paramList.size()]);
                    break;
                
                case 382:
                    // peers from this protocol version on send a compression flag
                    if(env.getCPYourVersion() >= 20050126)
                    {                    
                        compressed = z.readBoolean();
                        if (compressed)
                        {
                            // Rewrapping z means dataModule.Read below sees decompressed bytes.
                            z = new OZDataInputStream(new java.util.zip.GZIPInputStream( z ));
                        }
                    }                    
                    // Type 382 always uses factory kind 1, whatever dmType holds.
                    dataModule = IDataModuleFactory.GetInstance(1);
                    dataModule.Read( z );
                    break;
                    
                case 380:
                case 383:
                    // Header order is compressed flag, dmType, then fetchMode, the same order
                    // WriteDMCommon and writeBody emit.
                    compressed = z.readBoolean();
                    setDmType(z.readInt());
                    fetchMode = z.readInt();

                    if(fetchMode == 17)
                    {
                        if (compressed)
                        {
                            cat.debug("Compressed data module");
                            // The codec must match the one writeBody chose for the same dmType:
                            // GZIP for 1, block compression otherwise.
                            if(getDmType() == 1)
                            {
                                z = new OZDataInputStream(new GZIPInputStream(z));
                            }
                            else
                            {
                                z = new OZDataInputStream(new CompressedBlockInputStream(z) );
                            }
                        }
                        dataModule = IDataModuleFactory.GetInstance(getDmType());
                        dataModule.Read( z );

                        // keep whatever follows the data module for later use
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        // copy reads until the stream reports its end, so everything after the
                        // module is kept, not just a fixed amount.
                        copy(z, bos);
                        tmpIn = new ByteArrayInputStream(bos.toByteArray());
                    }
                    break;
                    
                case 389: // data info
                    nSize = z.readInt();
                    if( nSize < 0 ) {
                        throw new IOException( "Negative count of data info" );
                    }
                    List infoList = new ArrayList();
                    for ( int i = 0; i < nSize; i++ ) {
                        // Fields arrive in the order writeBody sends them: name, type, array flag,
                        // output flag, direction, then the attribute list.
                        String p_name = z.readString();
                        String p_type = z.readString();
                        boolean p_array = z.readBoolean();
                        boolean p_output = z.readBoolean();
                        int p_direction = z.readInt();
                        
                        OZAttributeList attr = new OZAttributeList();
                        attr.read(z);
                        infoList.add(new DataInfo(p_name, p_type, p_array, p_output, attr, p_direction));
                    }
                    dataInfo = (DataInfo[])infoList.toArray(new DataInfo[infoList.size()]);
                    break;

                case 800:
                    dmStreaming = z.readInt();
                    break;

                // Unknown types leave everything except env and type unchanged.
                default: break;
            }

        } catch(IOException e) {
            cat.error("Error occured during reading Message via network", e);            
            throw e;
        }
    }

    /**
     * Moves bytes in 1024-byte chunks until read returns a negative value and returns the total.
     * For example, 2500 bytes arrive as reads of 1024, 1024 and 452 and the method returns 2500.
     * Neither stream is closed here.
     */
    public static int copy(InputStream from, OutputStream to)
        throws IOException
    {
        byte[] buf = new byte[1024];
        int total = 0;
        while (true) {
            int r = from.read(buf);
            if (r < 0)
                break;
            to.write(buf, 0, r);
            total += r;
        }
        return total;
    }


    /**
     * Emits the same header writeBody sends for 380/383, stopping before any module bytes, then
     * flushes.
     */
    public void WriteDMCommon(OZDataOutputStream z) throws IOException {
        z.writeString(getClassName());
        env.write(z);
        z.writeInt(this.getType());
        z.writeBoolean(compressed);
        z.writeInt(this.getDmType());
        z.writeInt(this.getFetchMode());
        z.flush();
    }

    public void write(OZDataOutputStream dos) throws IOException {
        
        if( getServiceType().equals("XML") )
            writeServlet(dos);
        else 
            writeBody(dos);
        // Runs after either path, so getDataModule returns null from here on.
        dataModule = null;
    }

    private void writeServlet(OZDataOutputStream z) throws IOException {
        OutputStream os = null;
        try {
            os = z.getOriginalOutputStream();
            switch (type) {
                case 380:
                case 383:
                    
                    // With a request present, the format parameter picks the writer, and a value
                    // matching none of CSV, JSON or XML writes nothing.
                    if (httpRequest != null) { 
                        String format = OZServlet.getServletParameter(httpRequest, "ozds.format");
                        if(format.equalsIgnoreCase("CSV"))
                        {
                            (new CsvWriter()).writeCsv(os, dataModule, httpRequest, env.getUser());
                        }
                        else if(format.equalsIgnoreCase("JSON"))
                        {
                            (new JsonDataModuleWriter()).writeResponse(os, dataModule, httpRequest);
                        }
                        else if(format.equalsIgnoreCase("XML"))
                        {
                            (new DataServiceXmlWriter()).writeResponse(os, dataModule, httpRequest);
                        }
                    }
                    else {
                        SoapResponseWriter xmlwriter = new SoapResponseWriter();
                        xmlwriter.writeModule(os, dataModule);
                    }
                    break;
                default: break;
            }
        } catch(IOException e) {
            cat.error("Error occured in writing Message on network", e);
            throw e;
        } finally {
            // Flushing in finally pushes out partial output even when a writer failed; a flush
            // exception is swallowed so it cannot replace the original IOException.
            try {
                if( os != null ) {
                    os.flush();
                }
            } catch(Exception e) {}
        }
    }

    private void writeBody(OZDataOutputStream z) throws IOException {
        try {
            z.writeString(getClassName());
            env.write(z);
            z.writeInt(this.getType());
            int nSize = 0;
            switch (type) {
                case 381: // parameters
                    // parameters must have been set; the count followed by each name/value pair
                    // mirrors the 381 read.
                    nSize = parameters.length;
                    z.writeInt(nSize);
                    for( int i = 0; i < nSize; i++ ) {
                        z.writeString(parameters[i].name);
                        z.writeString(parameters[i].value);
                    }
                    break;
                case 382:
                    if(env.getCPYourVersion() >= 20050126)
                    {                    
                        z.writeBoolean(compressed);
                        if (compressed)
                        {
                            // The module is compressed into an in-memory buffer first and then
                            // copied to z in one write, so z itself is never wrapped by the GZIP
                            // stream.
                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            FilterOutputStream fos = new GZIPOutputStream(bos);
                            OZDataOutputStream doz = new OZDataOutputStream(fos);
                            dataModule.Write(doz);
                            doz.flush();
                            fos.flush();
                            doz.close();
                            byte[] content = bos.toByteArray();
                            z.write( content, 0, content.length );
                        }
                        else                        
                            dataModule.Write(z);
                    }
                    else
                    {
                        dataModule.Write(z);
                    }
                    // Close runs after the module is sent, on both the compressed and the plain
                    // 382 paths.
                    dataModule.Close();
                    break;
                    
                case 380:
                case 383:
                    z.writeBoolean(compressed);
                    z.writeInt(this.getDmType());
                    z.writeInt(this.getFetchMode());

                    if(getFetchMode() == 17)
                    {
                        if (compressed)
                        {
                            // dmType 1 compresses through a memory buffer; other types stream
                            // straight into z through CompressedBlockOutputStream with no buffer.
                            if(this.getDmType() == 1)
                            {
                                cat.info("DataModule Compressed");
                                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                FilterOutputStream fos = new GZIPOutputStream(bos);
                                OZDataOutputStream doz = new OZDataOutputStream(fos);
                                dataModule.Write(doz);
                                doz.flush();
                                fos.flush();
                                doz.close();
                                byte[] content = bos.toByteArray();
                                z.write( content, 0, content.length );                            
                            }
                            else
                            {
                                try
                                {                                
                                    CompressedBlockOutputStream zos = new CompressedBlockOutputStream(z);
                                    OZDataOutputStream doz = new OZDataOutputStream(zos);                            
                                    dataModule.Write(doz);
                                    zos.finish();
                                }
                                catch(IOException e)
                                {
                                    // This failure is logged but not rethrown, so the module is
                                    // still closed and the message still flushed.
                                    cat.error("can not create ZIP Stream", e);
                                }                                                            
                            }
                        }
                        else
                        {
                            dataModule.Write(z);
                        }
                        
                        dataModule.Close();	    
                        // Close always runs after the body; CleanUp follows only when
                        // invalidCaching was set.
                        if(invalidCaching)
                            dataModule.CleanUp();
                    }
                    break;
                    
                case 389: // data info
                    // A null or empty array is sent as count 0, which read turns into an empty
                    // array.
                    if( dataInfo == null || dataInfo.length == 0 ) {
                        z.writeInt(0);
                    } else {
                        z.writeInt(dataInfo.length);
                        for (int i = 0; i < dataInfo.length; i++) {
                            z.writeString(dataInfo[i].name);
                            z.writeString(dataInfo[i].type);
                            z.writeBoolean(dataInfo[i].array);
                            z.writeBoolean(dataInfo[i].output);
                            z.writeInt(dataInfo[i].direction);
                            dataInfo[i].attributes.write(z);
                        }
                    }
                    break;

                case 800:
                    z.writeInt(dmStreaming);
                    break;

                // The header is the compressed flag, modified time, cache key and cache length;
                // then either a single int 0 when there is no module, or the buffered module bytes
                // handed to writeStream with the cache length.
                case 384: // local cache
                    z.writeBoolean(compressed);
                    z.writeLong(modifiedTime);
                    z.writeString(strLoaclCacheKey);
                    z.writeInt(nLoaclCacheLength);

                    if(dataModule == null)
                    {
                        z.writeInt(0);
                    }
                    else
                    {
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        if (compressed)
                        {
                            FilterOutputStream fos = new GZIPOutputStream(bos);
                            OZDataOutputStream doz = new OZDataOutputStream(fos);
                            dataModule.Write(doz);
                            doz.flush();
                            fos.flush();
                            doz.close();
                            byte[] dmTempBuffer = bos.toByteArray();                            
                        }
                        else
                        {
                            OZDataOutputStream doz = new OZDataOutputStream(bos);
                            dataModule.Write(doz);
                            doz.close();
                        }

                        // Both branches leave the module bytes in bos, GZIP-compressed or plain,
                        // before they are passed on.
                        writeStream(z,new ByteArrayInputStream(bos.toByteArray()), nLoaclCacheLength);
                        dataModule.Close();
                    }
                default: break;
            }
            z.flush();
        } catch(IOException e) {
            cat.error("Error occured in writing Message on network", e);
            throw e;
        }
    }


    /**
     * Key and length for the 384 local-cache layout; the length is also passed to writeStream.
     */
    protected String   strLoaclCacheKey;
    protected int      nLoaclCacheLength = 0;

    public String getLoaclCacheKey(){
        return strLoaclCacheKey;
    }

    public void setLoaclCacheKey(String key) {
        strLoaclCacheKey = key;
    }

    /**
     * Defaults to the object's creation time in milliseconds since the epoch and is sent as a long
     * in the 384 layout.
     */
    protected long modifiedTime = System.currentTimeMillis();
    public final long getModifiedTime()
    {
        return modifiedTime;
    }
    public final void setModifiedTime(long modifiedTime)
    {
        this.modifiedTime = modifiedTime;
    }
    public int getLoaclCacheLength()
    {
        return nLoaclCacheLength;
    }

    public void setLoaclCacheLength(int nLength)
    {
        nLoaclCacheLength = nLength;
    }

}
