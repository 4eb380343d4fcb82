/*
 * Property response whose int type, written after the base fields, selects the payload: type 16
 * carries two property sets in fixed order and type 17 carries one. Any other type sends and reads
 * only the base fields and the type, leaving the property fields as they were.
 */
package oz.scheduler.cp.message;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.scheduler.cp.IMessageConst;
import oz.util.SortProperties;

public class OZSCHDResponseProperty extends OZSCHDResponseAbstract implements IMessageConst
{
    private int type;
    public OZSCHDResponseProperty()
    {
        setClassName("oz.scheduler.cp.message.OZSCHDResponseProperty");
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    private SortProperties property;
    public SortProperties getProperty()
    {
        return property;
    }

    public void setProperty(SortProperties property)
    {
        this.property = property;
    }


    private SortProperties[] properties = null;
    public SortProperties[] getProperties()
    {
        return properties;
    }

    public void setProperties(SortProperties[] properties)
    {
        this.properties = properties;
    }

    public void read(OZDataInputStream in) throws IOException
    {
        super.read(in);
        type = in.readInt();
        switch (type)
        {
        case 16:
            // Index 0 is read first and index 1 second, the same order write uses; write needs
            // both slots filled.
            properties = new SortProperties[2];
            properties[0] = readProperties(in);
            properties[1] = readProperties(in);
            break;
        case 17:
            property = readProperties(in);
            break;
        }
    }

    public void write(OZDataOutputStream out) throws IOException
    {
        super.write(out);
        out.writeInt(type);
        switch (type)
        {
        case 16:
            writeProperties(out, properties[0]);
            writeProperties(out, properties[1]);
            break;
        case 17:
            writeProperties(out, property);
            break;
        }
    }   
}
