/*
 * Carries a directory listing back to the client: write sends the superclass header, then an int
 * count, then each FileInfo in turn, and read consumes the same fields in the same order. The two
 * methods must stay mirrored, because the stream holds no field names and no other lengths.
 */
package oz.scheduler.cp.message;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.scheduler.FileInfo;
import oz.scheduler.cp.IMessageConst;

/**
 * Answer to an OZSCHDRequestFileInfo: the entries of a directory, written as a count followed by
 * each entry.
 */
public class OZSCHDResponseFileInfo extends OZSCHDResponseAbstract implements IMessageConst
{
    /**
     * Starts empty, so a response that is never filled is written as a count of zero.
     */
    private FileInfo[] fileInfo = new FileInfo[0];

    public OZSCHDResponseFileInfo()
    {
        setClassName("oz.scheduler.cp.message.OZSCHDResponseFileInfo");
    }

    public FileInfo[] getFileInfo()
    {
        return fileInfo;
    }

    public void setFileInfo(FileInfo[] fileInfo)
    {
        this.fileInfo = fileInfo;
    }

    public void read(OZDataInputStream in) throws IOException
    {
        super.read(in);
        int len = in.readInt();
        if (len < 0)
            throw new IOException("invalid element count: " + len);
        fileInfo = new FileInfo[len];
        for (int i = 0; i < len; i++)
        {
            fileInfo[i] = new FileInfo();
            fileInfo[i].read(in);
        }
    }

    public void write(OZDataOutputStream out) throws IOException
    {
        super.write(out);
        out.writeInt(fileInfo.length);
        for (int i = 0; i < fileInfo.length; i++)
        {
            fileInfo[i].write(out);
        }
    }
}
