/*
 * Holds a table-like object's name, type flag, validity flag, column names, column types and cross
 * references, and serializes them over OZ data streams. write emits validity, name, type and
 * column count, then every column name, every column type, the reference count and each
 * CrossReference. read clears the lists and consumes the same layout.
 */
package com.ralreto.db;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;

public class OZTableInfo {
    /**
     * Each type is a distinct bit, so flags can be OR-ed into a mask; TABLE_TYPE | VIEW_TYPE is
     * 0x3.
     */
    public static final int TABLE_TYPE = 0x00000001;
    public static final int VIEW_TYPE = 0x00000002;
    public static final int SYSTEM_TABLE_TYPE = 0x00000004;
    public static final int GLOBAL_TEMPORARY_TYPE = 0x00000008;
    public static final int LOCAL_TEMPORARY_TYPE = 0x00000010;
    public static final int ALIAS_TYPE = 0x00000020;
    public static final int SYNONYM_TYPE = 0x00000040;

    private boolean isValid = false;
    private String name;
    private int tableType;
    private LinkedList colNames = new LinkedList();
    private LinkedList colTypes = new LinkedList();
    private LinkedList references = new LinkedList();

    public OZTableInfo(String name, int tableType) {
        this.name = name;
        this.tableType = tableType;
    }

    public OZTableInfo() {
    }


    /**
    * @param name The name to set.
    */
   public final void setName(String name)
   {
       this.name = name;
   }

   /**
    * @return Returns the name.
    */
   public final String getName()
   {
       return name;
   }

   public final void setValid(boolean valid)
   {
       this.isValid = valid;
   }

   public final boolean isValid()
   {
       return isValid;
   }

   public final int getTableType()
   {
       return tableType;
   }

    public void addColName(String colName) {
        colNames.addLast(colName);
    }

    /**
     * Types are boxed as Integer in add order, matching the column name at the same position.
     */
    public void addColType(int colType) {
        colTypes.addLast(new Integer(colType));
    }

    public void addCrossReference(CrossReference crossReference) {
        references.addLast(crossReference);
    }

    public void read(OZDataInputStream dis) throws IOException {
        // Clearing first keeps a reused object from mixing earlier columns or references with the
        // newly read ones.
        colNames.clear();
        colTypes.clear();
        references.clear();

        isValid = dis.readBoolean();
        name = dis.readString();
        tableType = dis.readInt();
        int colCount = dis.readInt();
        for (int i = 0; i < colCount; ++i) {
            colNames.add(dis.readString());
        }

        // Types are read using the name count, so write only round-trips when colNames and
        // colTypes hold the same number of entries.
        for (int i = 0; i < colCount; ++i) {
            colTypes.add(new Integer(dis.readInt()));
        }

        int refCount = dis.readInt();
        CrossReference crossReference = null;
        for (int i = 0; i < refCount; ++i) {
            crossReference = new CrossReference();
            crossReference.read(dis);
            references.add(crossReference);
        }
    }

    public void write(OZDataOutputStream dos) throws IOException {
        dos.writeBoolean(isValid);
        dos.writeString(name);
        dos.writeInt(tableType);
        dos.writeInt(colNames.size());
        for (Iterator ii = colNames.listIterator(0); ii.hasNext();) {
            dos.writeString((String)ii.next());
        }

        for (Iterator ii = colTypes.listIterator(0); ii.hasNext();) {
            dos.writeInt(((Integer)ii.next()).intValue());
        }

        dos.writeInt(references.size());
        for (Iterator ii = references.listIterator(0); ii.hasNext();) {
            ((CrossReference)ii.next()).write(dos);
        }
    }
}
