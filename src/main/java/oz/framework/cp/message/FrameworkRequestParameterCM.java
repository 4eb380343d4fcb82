/*
 * Holds the item name, item type and category name of a parameter request and writes them out.
 * write emits the class name, environment and type, then, for types 381, 387, 390 and 391, those
 * three fields in the order that FrameworkRequestParameter.read expects, and flushes. read here
 * always throws, so decoding happens only through the subclass's override.
 */
package oz.framework.cp.message;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

public class FrameworkRequestParameterCM extends OZCPRequestAbstract implements
        OZFrameworkConst {
    protected static final OZLog cat = OZLogManager
            .getLogger(OZSERVERFRAMEWORKVER.getLogVer()
                    + ".FrameworkRequestParameterCM");

    /**
     * The item name, itemType and categoryName are sent only for types 381, 387, 390 and 391. For
     * other types they stay off the stream.
     */
    protected String itemName;

    protected int itemType;

    protected String categoryName;

    /**
     * Stores the subclass's class name, which write sends first.
     */
    public FrameworkRequestParameterCM() {
        setClassName("oz.framework.cp.message.FrameworkRequestParameter");
    }

    public String getItemName() {
        return this.itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getCategoryName() {
        return this.categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public int getItemType() {
        return this.itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void read(OZDataInputStream in) throws IOException {
        // Always fails, so an instance of this class itself can't decode a message.
        // FrameworkRequestParameter replaces this method.
        throw new IOException("valid read function FrameworkRequestParameterCM ..");
    }

    public void write(OZDataOutputStream out) throws IOException {
        try {
            out.writeString(this.getClassName());

            /*
             * F I E L D S E R I A L I Z A T I O N
             */
            env.write(out);
            out.writeInt(this.getType());

            switch (getType()) {
            case 381:
            case 387:
            case 390:
            case 391:
                // The name, item type and category order here must match
                // FrameworkRequestParameter.read.
                out.writeString(this.getItemName());
                out.writeInt(this.getItemType());
                out.writeString(this.getCategoryName());
                break;
            default:
                break;
            }

            out.flush();
        } catch (IOException ex) {
            cat.error("Error occured in writing Message on network", ex);
            throw ex;
        }
    }
}
