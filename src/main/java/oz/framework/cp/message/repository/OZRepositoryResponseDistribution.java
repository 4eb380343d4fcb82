/*
 * Sends a byte payload to the client for type codes 407 and 408 as an int length followed by that
 * many bytes. Other codes carry only environment and type. write drains the stored InputStream
 * into memory to learn its length, writes length and bytes, then closes the source. read rebuilds
 * the payload as an in-memory ByteArrayInputStream. As in the other responses, the class name
 * written first must already have been consumed when read runs.
 */
package oz.framework.cp.message.repository;

import com.ralreto.log4oz.OZLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import oz.dm.MemoryOutputStream;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.message.OZCPResponseAbstract;
import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

public class OZRepositoryResponseDistribution extends OZCPResponseAbstract implements OZRepositoryConst
{
    private static final OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".OZRepositoryResponseDistribution"); 
    private int type;
    /**
     * write reads this stream to its end and closes it, so one response can send its payload only
     * once.
     */
    private InputStream inputStream;
    
    public OZRepositoryResponseDistribution()
    {
		super();
        setClassName("oz.framework.cp.message.repository.OZRepositoryResponseDistribution");
    }
    
    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }
    
    public InputStream getInputStream()
    {
        return inputStream;
    }
    
    public void setInputStream(InputStream inputStream)
    {
        this.inputStream = inputStream;
    }
    
    public void read(OZDataInputStream stream) throws IOException
    {
        
        try
        {
            env.read(stream);
            
            setType(stream.readInt());
            
            switch(type)
            {
                case 407  :
                case 408  :
                {
                    setInputStream(readInputStream(stream));
                    break;
                }
            }
        }
        catch(IOException e)
        {
            log.error("Error occured during reading Message via network", e);
            throw e;
        }
    }
    
    public void write(OZDataOutputStream stream) throws IOException
    {
        
        try
        {
            stream.writeString(this.getClassName());
            
            env.write(stream);
            
            stream.writeInt(getType());
            
            switch(type)
            {
                case 407  :
                case 408  :
                {
                    writeInputStream(stream, getInputStream());
                    break;
                }
            }

            stream.flush();
        }
        catch(IOException e)
        {
            log.error("Error occured in writing Message on network", e);
            throw e;
        }
    }
    
    private InputStream readInputStream(OZDataInputStream stream) throws IOException
    {
        // The length prefix written by writeInputStream; 0 gives an empty buffer, and the loop
        // below does not run.
        int len = stream.readInt();
        
        byte[] byteStream = new byte[len];
        // readLen is both the count of bytes read so far and the offset for the next read.
        // Example: with len 5000 and a first read returning 4096, the next call asks for 904 bytes
        // at offset 4096.
        int readLen = 0;
        // keep reading until the length-prefixed buffer is filled
        for(readLen=0; readLen<len; readLen += stream.read(byteStream, readLen, len-readLen));
        
        return new ByteArrayInputStream(byteStream);
    }
    
    private void writeInputStream(OZDataOutputStream stream, InputStream inputStream) throws IOException
    {
        // A null stream is sent as length 0, so the reader gets an empty ByteArrayInputStream
        // rather than null.
        if(inputStream == null)
            stream.writeInt(0);
                
        else
        {
            // The whole stream is buffered first because its length has to go out before its bytes
            // and is known only at end of stream; MemoryOutputStream is used through the
            // ByteArrayOutputStream type.
            ByteArrayOutputStream os = new MemoryOutputStream();
            byte[] buf = new byte[1024];
            int readLen = 0;
            // Example: a 2500-byte source is copied as 1024, 1024 and 452 bytes, and the read
            // returning -1 ends the loop; a length of 2500 is then written.
            while((readLen = inputStream.read(buf)) >= 0)
            {
                os.write(buf,0,readLen);
            }
            log.debug("Item Byte size: " + os.size());
            
            stream.writeInt(os.size());
            os.writeTo(stream);
            // The source is closed only after it has been copied in full. If copying fails, the
            // exception skips this close.
            inputStream.close();
        }
    }
    
	/**
	 * Returns only the simple class name in brackets, here "[OZRepositoryResponseDistribution] ";
	 * lastIndexOf gives -1 when there is no dot, so the whole name would then be used.
	 */
	public String toString()
	{
		StringBuffer ret = new StringBuffer();
        
        ret.append("[");
        ret.append(getClassName().substring(getClassName().lastIndexOf(".") + 1));
        ret.append("] ");
        
		return ret.toString();
	}
}
