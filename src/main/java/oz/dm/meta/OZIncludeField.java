/*
 * Field described only by attributes: setAttr reads a server file name, a category and an OZ URL,
 * and _write prints the first two for inspection. The value getters return fixed results (type 1,
 * never null, an empty string, zeros, false, null dates and times), so the field holds no data
 * value of its own.
 */
package oz.dm.meta;

import java.io.PrintStream;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

import org.xml.sax.AttributeList;

public class OZIncludeField extends OZAbstractField{

    private String serverFileName	= "";
    private String category			= "";
    private String ozUrl			= "";

    public OZIncludeField(){
    }

    public String getServerFileName(){
        return serverFileName;
    }

    public String getCategory(){
        return category;
    }

    public String getOZURL() {
        return ozUrl;
    }

    public void setOZURL(String string) {
        ozUrl = string;
    }

    /**
     * Prints the name and server file name on one line, then the category with no line end, so the
     * next output continues that line.
     */
    public void _write(PrintStream outs){
        outs.print("    <OZIncludeField>");
		outs.print(" [NAME:"+getName()+"]");

        outs.println("  [serverFileName:"+getServerFileName()+"]");
		outs.print("  [catagory:"+getCategory()+"]");
    }

    /**
     * Each attribute overwrites its field only when present, so a missing one keeps the earlier
     * value, "" by default.
     */
    public void setAttr(AttributeList attlist){
        super.setAttr(attlist);

        String s = attlist.getValue("SERVERFILENAME");
        if(null != s)
            this.serverFileName = s;

        s = attlist.getValue("CATEGORY");
        if(null != s)
            this.category = s;

        s = attlist.getValue("OZURL");
        if(null != s)
            this.setOZURL(s);
    }

	public int getType(){ return 1;}
	public boolean isNull(){ return false;}
	public String getString(){ return "";}
	public Date getDate(){ return null;}
	public Time getTime(){ return null;}
	public Timestamp getTimestamp(){ return null;}
	public byte getByte(){ return 0;}
	public short getShort(){ return 0;}
	public int getInt(){ return 0;}
	public long getLong(){ return 0;}
    public float getFloat(){ return 0.0f;}
    public double getDouble(){ return 0.0;}
    public boolean getBoolean(){ return false;}

    public int getODI_ClassID(){
        return OZComponent.OZINCLUDEFIELD;
    }
}
