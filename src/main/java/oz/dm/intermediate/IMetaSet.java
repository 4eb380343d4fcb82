/*
 * Holds a meta set's field descriptions in two arrays, data fields and calc fields, and moves them
 * to and from streams. Each array is written as an int count followed by each field, with a null
 * array written as count 0. Read uses the same layout, and WriteCache repeats it for a
 * DMOutputStream.
 */
package oz.dm.intermediate;

import java.io.IOException;
import java.io.PrintStream;

import oz.dm.stream.DMOutputStream;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;

public
class IMetaSet
{
   private IBasicField[] dataFields 
        = null;      // data fields

   private IBasicField[] calcFields 
        = null;      // calc fields

    public
    IMetaSet(
    )
   {
   }

    public
    void 
    SetDataFields(
        IBasicField[] mtdatas
    )
    {
        // Stores the caller's array itself, so later changes to that array show up here.
        dataFields = mtdatas;
    }        

    public
    void 
    SetCalcFields(
        IBasicField[] calcfields
    )
    {
        calcFields = calcfields;
    }        

    public
    IBasicField[] 
    GetDataFields(        
    )
    {
        return dataFields;
    }        
    
    public 
    IBasicField[]
    GetCalcFields(
    )
    {
        return calcFields;
    }

    public
    void 
    Read(
        OZDataInputStream in
    )
    throws
        IOException
    {
        int count = in.readInt();
        // A count of 0 leaves the array as it was, so a fresh meta set keeps null, and a set that
        // already has fields keeps them instead of being cleared.
        if (count != 0) {
            dataFields = new IBasicField[count];    
            for (int i = 0; i < count; i++) {
                dataFields[i] = new IBasicField();
                dataFields[i].Read(in);
            }
        }
        
        count = in.readInt();
        if (count != 0) {
            calcFields = new IBasicField[count];
            for (int i = 0; i < count; i++) {
                calcFields[i] = new IBasicField();
                calcFields[i].Read(in);
            }
        }
    }
    
    public
    void 
    Write(
        OZDataOutputStream out
    )
    throws
        IOException
    {
        if (dataFields != null) {
            // With two data fields and no calc fields the stream gets 2, the two fields, then 0.
            out.writeInt (dataFields.length);
            for (int i = 0; i < dataFields.length; i++) {
                dataFields[i].Write(out);
            }
        }
        else
            out.writeInt(0);

        if (calcFields != null) {
            out.writeInt (calcFields.length);
            for (int i = 0; i < calcFields.length; i++) {
                calcFields[i].Write(out);
            }
        }
        else
            out.writeInt(0);
    }

    public 
    void 
    WriteCache(
        DMOutputStream out
    )
    throws
        IOException
    {
        // Same count-then-fields layout as Write, with each field written in its cache form.
        if (dataFields != null) {
            out.writeInt(dataFields.length);
            for (int i = 0; i < dataFields.length; i++) {
                dataFields[i].WriteCache (out);
            }
        }
        else
            out.writeInt(0);

        if (calcFields != null) {
            out.writeInt(calcFields.length);
            for (int i = 0; i < calcFields.length; i++) {
                calcFields[i].WriteCache (out);
            }
        } else
            out.writeInt(0);
    }
        
    public
    void 
    PrintInfo(
        PrintStream out
    )
    {
        out.println();
        out.println("<< Meta Data Info >>");
        
        if (dataFields != null) {
            out.println("<< data field info >>");
            for (int i = 0; i < dataFields.length; i++)
                dataFields[i].PrintInfo(out);
        }

        if (calcFields != null) {
            out.println("<< calc field info >>");
            for (int i = 0; i < calcFields.length; i++)
                calcFields[i].PrintInfo(out);        
        }
        
        out.println();
    }

    public
    String 
    ToString(
    )
    {
        String s = new String();

        s = s.concat("<< Meta Data Info >><BR>");
        
        if (dataFields != null) {
            // Only the section headers are added; field details are not included in this string.
            s = s.concat("<< data field info >><BR>");
            for (int i = 0; i < dataFields.length; i++)
                ;
        }

        if (calcFields != null) {
            s = s.concat("<< calc field info >><BR>");
            for (int i = 0; i < calcFields.length; i++)
                ;
        }

        return s.concat("<BR>");
    }
    
}
