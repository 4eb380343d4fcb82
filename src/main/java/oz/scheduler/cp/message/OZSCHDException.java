package oz.scheduler.cp.message;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;

/**
 * Response sent in place of the normal answer when the scheduler fails a request: the error code
 * and the message of the SchedulerException, after the header.
 */
public class OZSCHDException extends OZSCHDResponseAbstract
{
    private int errorCode;
    private String message = "";

    public OZSCHDException()
    {
        // The other constructor calls this one, so every instance carries this class name.
        setClassName("oz.scheduler.cp.message.OZSCHDException");
    }

    public OZSCHDException(int errorCode, String message)
    {
        this();
        this.errorCode = errorCode;
        // A null message becomes "", so write always has a string to send.
        this.message = message == null ? "" : message;
    }

    public int getErrorCode()
    {
        return errorCode;
    }

    public String getMessage()
    {
        return message;
    }

    public void read(OZDataInputStream in) throws IOException
    {
        // The header comes first, then the code and the message, in the order write puts them.
        super.read(in);
        errorCode = in.readInt();
        message = in.readString();
    }

    public void write(OZDataOutputStream out) throws IOException
    {
        super.write(out);
        out.writeInt(errorCode);
        out.writeString(message);
        out.flush();
    }
}
