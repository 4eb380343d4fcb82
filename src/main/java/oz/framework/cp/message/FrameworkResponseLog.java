/*
 * Response message carrying either a configuration string (type 406) or the raw bytes of a log
 * file (type 409). read takes the env block, an int type and then the matching payload. write
 * emits the class name, env, type and payload in that order, then flushes. Any other type carries
 * only env and type. read overwrites only the field that the type selects, so the other keeps its
 * earlier value.
 */
package oz.framework.cp.message;

import com.ralreto.log4oz.OZLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

public class FrameworkResponseLog extends OZCPResponseAbstract implements OZFrameworkConst {

    protected static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".FrameworkResponseLog");

    protected String strConfigure;
    protected byte[] file;

	public FrameworkResponseLog() {
		this.setClassName("oz.framework.cp.message.FrameworkResponseLog");
	}
    
    public String getConfigure() {
        return strConfigure;
    }

    public void setConfigure(String xml) {
        strConfigure = xml;
    }

    /**
     * Returns the stored array itself, so changes made by the caller show up in a later write.
     */
    public byte[] getBytes() {
        return file;
    }

    public void setBytes(byte[] bytes) {
        file = bytes;
    }

    protected int type;
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    
    public void read(OZDataInputStream z) throws IOException {
        try {
            env.read(z);

            setType(z.readInt());
            switch (type) {
                case 406: // configuration
                    strConfigure = z.readString();
                    break;

                case 409: // log file bytes
                    // The length prefix is checked before any bytes are read, so a negative value
                    // fails as an IOException that the catch logs and rethrows.
                    int length = z.readInt();
                    if( length < 0 ) {
                        throw new IOException( "Negative length of log file" );
                    }
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // Bytes are appended in arrival order, so when the loop completes file is
                    // exactly length bytes long.
                    for( int i = 0; i < length; i++ ) {
                        bos.write((byte)z.readByte());
                    }
                    file = bos.toByteArray();
                    break;
            }
        } catch(IOException e) {
            cat.error("Error occured during reading Message via network", e);
            throw e;
        }   
    }

    public void write(OZDataOutputStream z) throws IOException {
        try {
            z.writeString(getClassName());

            env.write(z);

            z.writeInt(this.getType());
            switch (type) {
                case 406: // configuration
                    // For type 406 the string is written as is, matching the single readString on
                    // the reading side.
                    z.writeString(strConfigure);
                    break;

                case 409: // log file bytes
                    // For type 409 file must be set; a 3-byte file is sent as int 3 followed by
                    // the three bytes, which read rebuilds one at a time.
                    z.writeInt(file.length);
                    for( int i = 0; i < file.length; i++ ) {
                        z.writeByte(file[i]);
                    }
                    break;
            }
            z.flush();
        } catch(IOException e) {
            cat.error("Error occured in writing Message on network", e);
            throw e;
        }
    }
}
