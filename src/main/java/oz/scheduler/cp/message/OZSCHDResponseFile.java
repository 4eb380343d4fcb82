/*
 * Carries file content as a raw byte array for types 13, 14 and 15, sent as a length followed by
 * the bytes. Other types send only the header and the type.
 */
package oz.scheduler.cp.message;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.scheduler.cp.IMessageConst;

public class OZSCHDResponseFile extends OZSCHDResponseAbstract implements IMessageConst {
    public OZSCHDResponseFile() {
        setClassName("oz.scheduler.cp.message.OZSCHDResponseFile");
    }

    private byte[] bytes;

    public byte[] getBytes() {
        return bytes;
    }

    public void setBytes(byte[] pBytes) {
        bytes = pBytes;
    }

    private int type;

    public int getType() {
        return type;
    }

    public void setType(int toType) {
        type = toType;
    }

    public void read(OZDataInputStream in) throws IOException {
        super.read(in);
        int len = 0;
        setType(in.readInt());
        switch (type) {
            case 13:
            case 14:
            case 15:
                len = in.readInt();
                bytes = new byte[len];
                // A single read may deliver fewer than len bytes, so pos advances by each count
                // until the array is full.
                for (int pos = 0; pos < len; pos += in.read(bytes, pos, len - pos));
                break;
            default:
                break;
        }
    }

    public void write(OZDataOutputStream out) throws IOException {
        super.write(out);
        out.writeInt(getType());
        switch (type) {
            case 13:
            case 14:
            case 15:
                // bytes must be set for these types. A zero-length array sends only the length 0.
                out.writeInt(bytes.length);
                out.write(bytes, 0, bytes.length);
            default:
                break;
        }
    }

}
