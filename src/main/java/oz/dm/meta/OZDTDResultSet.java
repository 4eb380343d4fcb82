/*
 * Turns rows of XML node values into a scrollable table of strings for one data-set window and,
 * recursively, for its detail windows. CreateRows first reads the window's node list into parallel
 * name, type and type-name lists and a fieldOrder map into the shared value rows. It then walks
 * the value rows. For each start row, collectRowNumbers folds one record (a row plus the blank
 * rows after it) into one string row and flags the value-row indexes it used in rowDone. Each
 * child window then gets a new result set over the same value rows, built from those indexes and
 * added as a detail; next, first and getString read the collected rows through rowIndex.
 */
package oz.dm.meta;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.sql.ResultSetMetaData;

import oz.dm.meta.xmldtd.Base64;
import oz.dm.meta.xmldtd.DataSetWindow;
import oz.dm.meta.xmldtd.NodeEntry;
import oz.dm.meta.xmldtd.ValueNode;
import oz.dm.meta.xmldtd.XMLDataSet;
import oz.dm.util.OZLinkedList;
import oz.uds.DetailList;
import oz.uds.OZMSIResultSet;
import oz.uds.ResultSetMetaSkeleton;

public class OZDTDResultSet extends OZMSIResultSet {
    /**
     * Cursor into rows; -1 means before the first row, so the first next() lands on index 0.
     */
    private int rowIndex = -1;
    /**
     * Parallel lists filled by loadFieldInfo, one entry per window node; entry i is 1-based column
     * i+1 for getString.
     */
    private OZLinkedList fieldNames = null;
    private OZLinkedList fieldTypes = null;
    /**
     * Collected records, each a String[] with one cell per window field.
     */
    private OZLinkedList rows = null;
    private OZLinkedList dataTypeNames = null;
    private DataSetWindow window;
    /**
     * For field i of this window, the position of its value in every value row, taken from the
     * global field order; stays 0 when the field's unique name is not found there.
     */
    private int[] fieldOrder;
    /**
     * Shared with detail result sets: each element is one row, a list of ValueNode indexed by
     * global field position.
     */
    private OZLinkedList valueRows;
    /**
     * One flag per value row, set once the row is folded into a record so later start indexes skip
     * it.
     */
    private boolean[] rowDone;

    /**
     * The superclass copy must itself be an OZDTDResultSet, otherwise CloneNotSupportedException
     * is thrown. The window is copied against its current group, and fieldOrder and rowDone get
     * fresh arrays, so writes to the copy's arrays do not reach this object.
     */
    public OZMSIResultSet copyMe() throws CloneNotSupportedException {
        OZMSIResultSet src = super.copyMe();
        if (src instanceof OZDTDResultSet) {
            OZDTDResultSet to = (OZDTDResultSet) src;
            to.rowIndex = this.rowIndex;
            to.fieldNames = (OZLinkedList) (this.fieldNames.clone());
            to.fieldTypes = (OZLinkedList) (this.fieldTypes.clone());
            to.rows = (OZLinkedList) (this.rows.clone());
            to.dataTypeNames = (OZLinkedList) (this.dataTypeNames.clone());
            to.window = this.window.copyMe(this.window.getDSWG());
            to.fieldOrder = new int[this.fieldOrder.length];
            for (int i = 0; i < this.fieldOrder.length; ++i)
                to.fieldOrder[i] = this.fieldOrder[i];
            to.valueRows = (OZLinkedList) (this.valueRows.clone());
            to.rowDone = new boolean[this.rowDone.length];
            for (int i = 0; i < this.rowDone.length; ++i)
                to.rowDone[i] = this.rowDone[i];
            return to;
        } else
            throw new CloneNotSupportedException();
    }

    /**
     * A null valueRows becomes an empty list, which leaves rowDone empty and produces no records;
     * the field lists stay empty until CreateRows calls loadFieldInfo.
     */
    public OZDTDResultSet(DataSetWindow window, OZLinkedList valueRows) {
        this.window = window;
        this.valueRows = (valueRows == null)
                                 ? new OZLinkedList() : valueRows;
        setName(window.GetName());
        setMasterSetName(window.GetMasterSetName());
        this.rowDone = new boolean[this.valueRows.size()];
        for (int i = 0; i < this.rowDone.length; i++) this.rowDone[i] = false;

        fieldNames = new OZLinkedList();
        fieldTypes = new OZLinkedList();
        rows = new OZLinkedList();
        dataTypeNames = new OZLinkedList();
    }

    /**
     * Maps a java.sql.Types code to the type name reported by getMetaData; any code not listed
     * gets the fixed fallback string at the end.
     */
    public static String TypeTable(int javatype) {
        if (javatype == java.sql.Types.BIT)
            return "BIT";
        else if (javatype == java.sql.Types.TINYINT)
            return "TINYINT";
        else if (javatype == java.sql.Types.SMALLINT)
            return "SMALLINT";
        else if (javatype == java.sql.Types.INTEGER)
            return "INTEGER";
        else if (javatype == java.sql.Types.BIGINT)
            return "BIGINT";
        else if (javatype == java.sql.Types.FLOAT)
            return "FLOAT";
        else if (javatype == java.sql.Types.REAL)
            return "REAL";
        else if (javatype == java.sql.Types.DOUBLE)
            return "DOUBLE";
        else if (javatype == java.sql.Types.NUMERIC)
            return "NUMERIC";
        else if (javatype == java.sql.Types.DECIMAL)
            return "DECIMAL";
        else if (javatype == java.sql.Types.CHAR)
            return "CHAR";
        else if (javatype == java.sql.Types.VARCHAR)
            return "VARCHAR";
        else if (javatype == java.sql.Types.LONGVARCHAR)
            return "LONGVARCHAR";
        else if (javatype == java.sql.Types.DATE)
            return "DATE";
        else if (javatype == java.sql.Types.TIME)
            return "TIME";
        else if (javatype == java.sql.Types.TIMESTAMP)
            return "TIMESTAMP";
        else if (javatype == java.sql.Types.BINARY)
            return "BINARY";
        else if (javatype == java.sql.Types.VARBINARY)
            return "VARBINARY";
        else if (javatype == java.sql.Types.LONGVARBINARY)
            return "LONGVARBINARY";
        else
            return "OHTER";
    }

    /**
     * Appends to the field lists. For each node, fieldOrder gets the index of the first
     * global-order entry equal to its unique name: nodes with unique names x and y against the
     * order [y, z, x] give fieldOrder [2, 0].
     */
    private void loadFieldInfo() {
        OZLinkedList nodeList = window.getNodeList();
        this.fieldOrder = new int[nodeList.size()];
        for (int i = 0; i < nodeList.size(); i++) {
            NodeEntry entry = (NodeEntry) nodeList.get(i);
            this.fieldNames.addLast(entry.name);
            this.fieldTypes.addLast(TypeTable(entry.dataType));
            this.dataTypeNames.addLast(entry.dataTypeName);
            String uniqueName = entry.uniqueName;
            OZLinkedList order = XMLDataSet.GetFieldOrder();
            if (order != null) {
                for (int n = 0; n < order.size(); n++) {
                    if (uniqueName.equals((String) order.get(n))) {
                        fieldOrder[i] = n;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Appends each integer of src that target lacks, keeping target's order: src [3, 5] into
     * target [5, 1] gives [5, 1, 3].
     */
    private void mergeRowNumbers(OZLinkedList src, OZLinkedList target) {
        for (int i = 0; i < src.size(); i++) {
            int n = ((Integer) src.get(i)).intValue();
            boolean isExist = false;
            for (int j = 0; j < target.size(); j++) {
                if (((Integer) target.get(j)).intValue() == n) {
                    isExist = true;
                    break;
                }
            }
            if (isExist == false) target.add(new Integer(n));
        }
    }

    /**
     * Removes only '\n' characters, so '\r' and other whitespace reach the base64 decoder.
     */
    private String stripNewlines(String str) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) != '\n') {
                sb.append(str.charAt(i));
            }
        }
        return sb.toString();
    }

    /**
     * Returns the value-row indexes covered by the record that starts at curIndex, or null when
     * that row is already flagged. The first row's cells become the record if any is non-blank.
     * Following rows are read while they are blank, and the first row with a non-blank cell stops
     * the loop and is left for a later call.
     */
    private OZLinkedList collectRowNumbers(int curIndex) {
        boolean isEmpty;
        OZLinkedList rownumbers = null;
        // Number of rows already read for this record; 0 means the current row is the first.
        int loopTimes = 0;

        while (!rowDone[curIndex]) {
            isEmpty = true;
            OZLinkedList curRow;
            String[] values = new String[fieldOrder.length];

            // curIndex moves past the row here, so curIndex - 1 below is the index of the row just
            // read.
            curRow = (OZLinkedList) valueRows.get(curIndex++);
            for (int i = 0; i < fieldOrder.length; i++) {
                ValueNode node = (ValueNode) curRow.get(fieldOrder[i]);
                // A null value and an all-whitespace value both end as "".
                if (node.value != null) {
                    values[i] = node.value.trim();
                } else {
                    values[i] = null;
                }

                if (values[i] == null) values[i] = "";
                // non-blank values keep their untrimmed text
                if (!values[i].equals("")) values[i] = node.value;

                if (!values[i].equals("")) {
                    isEmpty = false;
                    // In a following row, the first non-blank cell ends the scan: that row begins
                    // the next record and adds no row numbers.
                    if (loopTimes > 0) break;
                }

                OZLinkedList rowNOs = node.rowNOs;
                // The first cell of the first row seeds the list, from that node's rowNOs when
                // there are child windows, otherwise with the row's own index.
                if (rownumbers == null) {
                    rownumbers = new OZLinkedList();
                    if (window.dswNames != null) {
                        for (int j = 0; j < rowNOs.size(); j++)
                            rownumbers.addLast((Integer) rowNOs.get(j));
                    } else {
                        rownumbers.add(new Integer(curIndex - 1));
                    }
                } else {
                    // last field of a node without id and parent id
                    if ((i + 1) == fieldOrder.length && (node.id == -1
                            && node.pid == -1))
                        mergeRowNumbers(rowNOs, rownumbers);
                }
            }
            // Only the first row's cells are stored; for following rows the values array is
            // discarded.
            if (isEmpty == false && loopTimes == 0) rows.addLast(values);

             // Goes on to the next row after the first row and after every blank row while rows
             // remain. Rows 0 non-blank, 1 blank and 2 non-blank give: row 0 stored, row 1 read,
             // row 2 stops the loop and stays unflagged. The continue re-tests rowDone, so an
             // already flagged next row ends the loop with null.
             if (isEmpty || loopTimes <= 0) {
                 loopTimes ++;
                 if (valueRows.size() > curIndex) continue;
             }

             if (rownumbers == null) rownumbers = new OZLinkedList();

             for (int i = 0; i < rownumbers.size(); i++) {
                 Integer rowIdx = (Integer) rownumbers.get(i);
                 rowDone[rowIdx.intValue()] = true;
             }
             return rownumbers;
        }
        return null;
    }

    /**
     * After building the record, gives each child window named in dswNames its own result set
     * limited to the covered indexes; without child windows only the record is added.
     */
    private void createDetailSets(int curIndex) {
        OZLinkedList rownumbers = collectRowNumbers(curIndex);
        if (rownumbers == null) return;

        if (this.window.dswNames == null) return;

        for (int i = 0; i < window.dswNames.size(); i++) {
            String dswName = (String) window.dswNames.get(i);
            DataSetWindow dsw = window.getDSWG().GetDataSetWindow(dswName);
            // The detail shares valueRows but keeps its own rowDone flags.
            OZDTDResultSet rs = new OZDTDResultSet(dsw, valueRows);
            rs.CreateRows(rownumbers);
            addDetailResultSet(rs);
        }
    }

    /**
     * With null, every value row is tried as a record start; with a list, only the given indexes
     * are, which is how a detail uses its master's row numbers.
     */
    public void CreateRows(OZLinkedList rownumbers) {
        loadFieldInfo();

        if (rownumbers == null) {
            for (int i = 0; i < valueRows.size(); i++)
                createDetailSets(i);
        } else {
            for (int i = 0; i < rownumbers.size(); i++)
                createDetailSets(((Integer) rownumbers.get(i)).intValue());
        }
    }

    /**
     * Columns are 1-based: column n reads cell n-1 of the current row. Gives null when the cursor
     * is before the first row or the index exceeds the field count.
     */
    public String getString(int columnIndex) {
        if (columnIndex >= 0 && columnIndex <= fieldOrder.length) {
            if (rowIndex >= 0 && rowIndex < rows.size()) {
                String row[] = (String[]) rows.get(rowIndex);
                return row[columnIndex-1];
            } else
                return null;
        } else
            return null;
    }

    /**
     * len ends as the 1-based position of the first field with exactly this name, the form
     * getString(int) expects; unknown names give null.
     */
    public String getString(String columnName) {
        int i, len;
        boolean found = false;
        for (i = 0, len = 0; i < fieldNames.size(); i++) {
            len++;
            if (((String) fieldNames.get(i)).equals(columnName)) {
                found = true;
                break;
            }
        }

        if (found == false) return null;

        return getString(len);
    }

    /**
     * Finds the column as getString(String) does. Columns typed base64Binary, in any letter case,
     * are decoded after newlines are removed; other columns give the string's bytes in the
     * platform default charset.
     */
    public java.io.InputStream getBinaryStream(String columnName) {
        int i, len;
        boolean found = false;
        for (i = 0, len = 0; i < fieldNames.size(); i++) {
            len++;
            if (((String) fieldNames.get(i)).equals(columnName)) {
                found = true;
                break;
            }
        }
        if (found == false) return null;

        String str = getString(len);
        if (str == null) return null;

        byte[] buffer = null;
        if (((String) dataTypeNames.get(len - 1)).equalsIgnoreCase("base64Binary")) {
            buffer = Base64.decode(stripNewlines(str).getBytes());
        } else
            buffer = str.getBytes();

        return new DataInputStream(new ByteArrayInputStream(buffer));
    }

    /**
     * Past the last row the cursor is stepped back, so the current row stays the last one and
     * repeated calls keep returning false.
     */
    public boolean next() {
        rowIndex++;
        if (rowIndex >= rows.size()) {
            rowIndex--;
            return false;
        }
        return true;
    }

    public void close() {
    }

    /**
     * Always false, whatever the last read returned.
     */
    public boolean wasNull() {
        return false;
    }

    /**
     * Both arrays come from loadFieldInfo, so the metadata is empty before CreateRows runs.
     */
    public ResultSetMetaData getMetaData() {
        String[] names = new String[fieldNames.size()];
        String[] types = new String[fieldTypes.size()];
        for (int i = 0; i < fieldNames.size(); i++)
            names[i] = (String) fieldNames.get(i);
        for (int i = 0; i < fieldTypes.size(); i++)
            types[i] = (String) fieldTypes.get(i);
        return new ResultSetMetaSkeleton(names, types);
    }

    /**
     * Rewinds to before the first row, so next() must run before reading; returns true even with
     * no rows.
     */
    public boolean first() {
        this.rowIndex = -1;
        return true;
    }

    /**
     * Prints field names and rows to standard output, then recurses into every detail result set,
     * each cast to OZDTDResultSet.
     */
    public void PrintInfo() {
        System.out.println();
        System.out.println();
        System.out.println("###########################################");
        System.out.println("<< --- OZDataResultSet Information --- >>");
        System.out.println("<< --- field names --- >>");
        for (int i = 0; i < fieldNames.size(); i++) {
            System.out.println("\tname : " + (String) fieldNames.get(i));
        }

        System.out.println();
        System.out.println("<< --- Value Array --- >>");
        for (int i = 0; i < rows.size(); i++) {
            String[] row = (String[]) rows.get(i);
            System.out.print("row[" + i + "] : ");
            for (int j = 0; j < row.length; j++) {
                System.out.print("\t" + row[j]);
            }
            System.out.println();
        }

        System.out.println();
        System.out.println("<<<<< ----- CHILDREN SET ----- >>>>>");
        for (int i = 0; i < this.details.size(); i++) {
            DetailList list = (DetailList) this.details.elementAt(i);
            for (int j = 0; j < list.countDetailResultSet(); j++) {
                OZDTDResultSet rs = (OZDTDResultSet)
                                    list.getDetailResultSet(j);
                rs.PrintInfo();
            }
        }
        System.out.println("###########################################");
        System.out.println();
        System.out.println();
        return;
    }
}
