/*
 * Resolves a name in a script to a value and pushes it on the parser stack, by one of three routes
 * chosen in execute: plain variables come from parser.variables, '#@' argument names come from the
 * parser's source and destination field and value arrays or its extra argument, and other names
 * are read as fields of a dataset. Dataset fields of DATE, TIME and TIMESTAMP type become java.sql
 * objects or NullValue; other types go through convertFieldValue, which maps the field's string to
 * a String, Double, Integer, Boolean or java.util.Date. Calculated fields are compiled once per
 * dataset and field name by computeCalculatedField, which caches one result per row.
 */
package script.server;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Hashtable;

import oz.dm.OZBindException;
import oz.dm.hc.HCDataSet;
import oz.dm.hc.HCField;
import oz.dm.meta.OZDataModule;
import oz.dm.meta.OZDataSet;
import oz.dm.meta.OZField;

public class FieldReference extends ScriptNode {
    /**
     * The name as written in the script; for argument references it keeps the leading '#@' and a
     * trailing '#', which execute strips before reading the number or field name.
     */
    String symbolName;

    String sourceName;

    /**
     * Optional dataset name; when it is set and is not the current dataset's name (compared
     * ignoring case), the field is looked up through parser.dataModule instead of parser.dataSet.
     */
    String tableName;

    String fieldName;

    /**
     * False selects a plain variable lookup; true covers both '#@' argument names and dataset
     * field names.
     */
    boolean isArgReference;

    /**
     * Current value of a script variable; execute pushes the value of the FieldReference stored in
     * parser.variables under symbolName, not this node's own value.
     */
    public Object value;

    public FieldReference(int id) {
        super(id);
        isArgReference = false;
    }

    public FieldReference(ScriptParser p, int id) {
        super(p, id);
    }

    public int index = 0;

    /**
     * These key fragments follow '#@' in argument names: the ARG_SF, ARG_SV, ARG_DF and ARG_DV
     * keys take a one-based number, the ARG_S_ and ARG_D_ prefixes take a field name, and any name
     * containing ARG_EXT selects the extra argument.
     */
    private final String extArgKey = "ARG_EXT";

    private final String sourceFieldKey = "ARG_SF";

    private final String sourceValueKey = "ARG_SV";

    private final String destFieldKey = "ARG_DF";

    private final String destValueKey = "ARG_DV";

    private final String sourceArgPrefix = "ARG_S_";

    private final String destArgPrefix = "ARG_D_";

    /*
     * If this is not an argument reference, push the value of the named symbol. Otherwise, for "#@..." names push the referenced
     * argument value; for any other name resolve the field in the named dataset, or in the current dataset, and push its value.
     */
    public void execute() throws ScriptExecutionException {
        if (!isArgReference) {
            // The cast requires each entry in parser.variables to be a FieldReference; a name with
            // no entry ends execution with a runtime error.
            FieldReference ref = (FieldReference) parser.variables.get(symbolName);

            if (ref == null) {
                throw new ScriptExecutionException(line, column, ScriptExecutionException.ERROR_KIND_RUNTIME, parser.scriptName
                        + ": undefied symbol: '" + symbolName + "'");
            }
            parser.stack.push(ref.value);
            return;
        } else if (symbolName.startsWith("#@")) {
            // arguments related reference
            if (symbolName.indexOf(extArgKey) == -1) { // check if ext argument reference
                if (symbolName.startsWith("#@" + sourceValueKey)) { // ARG_SVN
                    // Example: '#@ARG_SV3#' loses its first eight characters ('#@' plus the
                    // six-letter key) to give '3#', then its last character to give '3', so
                    // sourceValues[2] is pushed.
                    String index = symbolName.substring((sourceValueKey.length() + 2));

                    index = index.substring(0, index.length() - 1); // omit '#'
                    int fieldIndex = parseFieldIndex(index);
                    // Numbers are one-based, so N is valid only when N is at most the array
                    // length; with three source values, '#@ARG_SV4#' fails here.
                    if ((parser.sourceValues.length - 1) < fieldIndex - 1) {
                        throw new ScriptExecutionException(line, column, 3,
                                "number of source values(#@" + sourceValueKey + "N#) is less than required.");
                    }
                    parser.stack.push(parser.sourceValues[fieldIndex - 1]);
                } else if (symbolName.startsWith("#@" + sourceFieldKey)) { // ARG_SFN
                    // Same stripping as for ARG_SV, but the pushed element is the field name
                    // itself from sourceFields, not a value.
                    String index = symbolName.substring((sourceFieldKey.length() + 2));

                    index = index.substring(0, index.length() - 1);
                    int fieldIndex = parseFieldIndex(index);
                    if ((parser.sourceFields.length - 1) < fieldIndex - 1) {
                        throw new ScriptExecutionException(line, column, 3,
                                "number of source fields(#@" + sourceFieldKey + "N#) is less than required.");
                    }
                    parser.stack.push(parser.sourceFields[fieldIndex - 1]);
                } else if (symbolName.startsWith("#@" + destValueKey)) { // ARG_DVN
                    String index = symbolName.substring((destValueKey.length() + 2));

                    index = index.substring(0, index.length() - 1); // omit '#'
                    int fieldIndex = parseFieldIndex(index);
                    if ((parser.destValues.length - 1) < fieldIndex - 1) {
                        throw new ScriptExecutionException(line, column, 3,
                                "number of destination values(#@" + destValueKey + "N#) is less than required.");
                    }
                    parser.stack.push(parser.destValues[fieldIndex - 1]);
                } else if (symbolName.startsWith("#@" + destFieldKey)) { // ARG_DFN
                    String index = symbolName.substring((destFieldKey.length() + 2));

                    index = index.substring(0, index.length() - 1);
                    int fieldIndex = parseFieldIndex(index);
                    if ((parser.destFields.length - 1) < fieldIndex - 1) {
                        throw new ScriptExecutionException(line, column, 3,
                                "number of destination fields(#@" + destFieldKey + "N#) is less than required.");
                    }
                    parser.stack.push(parser.destFields[fieldIndex - 1]);
                } else if (symbolName.startsWith("#@" + sourceArgPrefix)) { // refers to a source argument by field name
                    // Example: '#@ARG_S_PRICE#' yields 'PRICE'; indexOfField gives its zero-based
                    // position in sourceFields, and the value at that same position in
                    // sourceValues is pushed, so the two arrays must be parallel.
                    String name = symbolName.substring((sourceArgPrefix.length() + 2));

                    name = name.substring(0, name.length() - 1);
                    int fieldIndex = indexOfField(name, parser.sourceFields);
                    if ((parser.sourceValues.length - 1) < fieldIndex - 1) {
                        throw new ScriptExecutionException(line, column, 3,
                                "number of source values(#@" + sourceValueKey + "N#) is less than required.");
                    }
                    parser.stack.push(parser.sourceValues[fieldIndex]);
                } else if (symbolName.startsWith("#@" + destArgPrefix)) { // refers to a destination argument by field name
                    // Mirror of the source case: the name is matched in destFields and destValues
                    // is read at the same position.
                    String name = symbolName.substring((destArgPrefix.length() + 2));

                    name = name.substring(0, name.length() - 1);
                    int fieldIndex = indexOfField(name, parser.destFields);
                    if ((parser.destValues.length - 1) < fieldIndex - 1) {
                        throw new ScriptExecutionException(line, column, 3,
                                "number of destination values(#@" + destValueKey + "N#) is less than required.");
                    }
                    parser.stack.push(parser.destValues[fieldIndex]);
                }
            } else { // ARG_EXT
                parser.stack.push(parser.extArgValue);
            }
            return;
        } else { // table field reference...
            String fieldValue;
            int fieldType;
            int fieldPos = 0;

            // Taken when tableName is set and either no dataset is current or the current one has
            // a different name; otherwise the field comes from parser.dataSet.
            if (tableName != null && (tableName == null || parser.dataSet == null || tableName.equalsIgnoreCase(parser.dataSet.getName()) == false)) {
                OZDataSet ds = parser.dataModule.getDataSet(tableName);

                if (ds == null) {
                    throw new ScriptExecutionException(line, column, 3, "unknown table or table is null: "
                            + tableName);
                }

                OZField field = ds.getField(fieldName);

                if (field == null) {
                    // The dataset named OZParam gets its own message, pointing to a parameter the
                    // client did not send.
                    if (ds.getName().equals("OZParam"))
                        throw new ScriptExecutionException(line, column, 3,
                                "ODI Parameter '"
                                        + fieldName
                                        + "' is missing. \nplease check that the client sent ALL of ODI Parameter");
                    throw new ScriptExecutionException(line, column, 3,
                            "unknown field or field is null[OZField]: " + fieldName);
                }

                try {
                    int type = field.getFieldType();
                    Object value = null;

                    // 91, 92 and 93 are the java.sql.Types codes DATE, TIME and TIMESTAMP; a null
                    // temporal value is pushed as a NullValue object rather than Java null.
                    switch (type) {
                    case 91:
                        Date vd = field.getDateFromSession();

                        parser.stack.push(vd == null ? new NullValue() : (Object) vd);
                        break;
                    case 92:
                        Time vt = field.getTimeFromSession();

                        parser.stack.push(vt == null ? new NullValue() : (Object) vt);
                        break;
                    case 93:
                        Timestamp ts = field.getTimestampFromSession();

                        parser.stack.push(ts == null ? new NullValue() : (Object) ts);
                        break;
                    default:
                        fieldValue = field.getStringFromSession();
                        // Passes the OZField as the last argument and null for the HCField, so
                        // convertFieldValue reads typed values from the OZField.
                        parser.stack.push(convertFieldValue(parser.scriptName, fieldName, fieldValue, type, line, column, null, field));
                        break;
                    }
                } catch (OZBindException e) {
                    // Bind failures are rethrown as script errors that carry only the bind
                    // message.
                    throw new ScriptExecutionException(line, column, 3, e.getMessage());
                }
            } else {
                if (parser.dataSet == null) {
                    throw new ScriptExecutionException(line, column, 3,
                            "HCDataSet is null. you must select a dataset: ");
                }

                HCField field = parser.dataSet.getField(fieldName);

                if (field == null) {
                    throw new ScriptExecutionException(line, column, 3, "unknown field name [HCField]: "
                            + fieldName);
                }
                fieldType = field.getFieldType();

                // Field type 2 marks a calculated field whose string content is script source; its
                // value comes from running that script, not from the stored string.
                if (field.getType() == 2) { // Parse Calculated
                    // Script.
                    try {
                        Object value = computeCalculatedField(parser.dataModule, parser.scriptName, parser.dataSet, field, fieldName, line, column);
                        parser.stack.push(value);
                    } catch (Exception e) {
                        throw new ScriptExecutionException(line, column, 3,
                                "Value of CalculatedField value is null !" + fieldName);
                    }
                } else {
                    Object value = null;

                    switch (fieldType) {
                    case 91:
                        Date vd = field.getDate();

                        parser.stack.push(vd == null ? new NullValue() : (Object) vd);
                        break;
                    case 92:
                        Time vt = field.getTime();

                        parser.stack.push(vt == null ? new NullValue() : (Object) vt);
                        break;
                    case 93:
                        Timestamp ts = field.getTimestamp();

                        parser.stack.push(ts == null ? new NullValue() : (Object) ts);
                        break;
                    default:
                        fieldValue = field.getString();
                        // Here the HCField is passed and the OZField is null, the reverse of the
                        // data-module branch above.
                        parser.stack.push(convertFieldValue(parser.scriptName, fieldName, fieldValue, fieldType, line, column, field, null));
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns the calculated field's value for the dataset's current row. Compiled scripts are
     * cached in the dataset's calfield hash, keyed by field name, each with a per-row result
     * array, so a row already evaluated returns its stored result without running the script
     * again.
     */
    public static Object computeCalculatedField(OZDataModule dataModule, String scriptName, HCDataSet dataSet, HCField field, String fieldName, int line,
            int column) throws ScriptExecutionException {
        Hashtable cache = dataSet.getCalfieldScriptHash();

        if (cache == null) {
            cache = new Hashtable();
            dataSet.setCalfieldScriptHash(cache);
        }

        ScriptCall script;
        // getRowNo2() minus one serves as the zero-based slot in rowResults.
        int rowno = dataSet.getRowNo2() - 1;

        if ((script = (ScriptCall) cache.get(fieldName)) == null) {
            script = new ScriptCall();

            // The result array is sized by the row count at the moment the script is first
            // compiled.
            script.rowResults = new Object[dataSet.getRowCount()];
            String source = field.getString();

            // The source must begin with '!'; anything else is rejected before compiling.
            if (source.charAt(0) != '!') {
                throw new ScriptExecutionException(line, column, 3,
                        "the scripting code is insane field : '" + fieldName + "' : code [" + source + "]");
            }

            script.compiler = new ScriptCompiler(dataModule, dataSet, "CalculatedField:" + scriptName + ":" + fieldName, source);

            try {
                script.compiler.parse();
            } catch (ScriptParseException e) {
                e.printStackTrace();
                // On a parse failure the script is not put in the cache, so the next call tries to
                // compile it again.
                throw new ScriptExecutionException(line, column, 3, "fail to init calculated field script : '"
                        + fieldName + "' : code [" + source + "]:" + e);
            }
            cache.put(fieldName, script);
        }
        if (script.rowResults[rowno] != null) {
            return script.rowResults[rowno];
        }

        // evaluate the rows before this one that have no cached result yet
        if (rowno > 0 && script.rowResults[rowno - 1] == null) {
            int i;

            // Runs only when the slot just before rowno is empty: find the first empty slot, then
            // evaluate from there up to rowno - 1 in index order. Example: rowno 5 with slots 0
            // and 1 filled starts at i = 2 and fills slots 2, 3 and 4 before slot 5 is filled
            // below.
            for (i = 0; i < rowno; i++) {
                if (script.rowResults[i] == null) {
                    break;
                }
            }
            for (; i < rowno; i++) {
                script.compiler.evaluate();
                script.rowResults[i] = script.compiler.getResult();
            }
        }
        script.compiler.evaluate();
        script.rowResults[rowno] = script.compiler.getResult();
        return script.rowResults[rowno];
    }

    /**
     * Converts a field's string value into a script value by JDBC type code; for TIME, DATE and
     * TIMESTAMP it instead reads the typed value from ozField when that is non-null, otherwise
     * from hcField, and wraps its millisecond time in a java.util.Date.
     */
    public static Object convertFieldValue(String scriptName, String fieldName, String value, int fieldType, int line, int column, HCField hcField,
            OZField ozField) throws ScriptExecutionException {
        Object retVal = null;

        switch (fieldType) {
        case Types.TIME:
            try {
                if (ozField != null) {
                    retVal = new java.util.Date(ozField.getTime().getTime());
                } else {
                    retVal = new java.util.Date(hcField.getTime().getTime());
                }
            } catch (Exception e) {
                e.printStackTrace();
                // If the typed read fails, a null or empty string gives the epoch date (new
                // Date(0L)); any other string is an error.
                if (value == null || value.length() == 0) {
                    retVal = new java.util.Date(0L);
                } else {
                    throw new ScriptExecutionException(line, column, 3, scriptName
                            + ": fail to get Date value from '" + fieldName + "': " + e);
                }
            }
            break;
        case Types.DATE:
            try {
                if (ozField != null) {
                    retVal = new java.util.Date(ozField.getDate().getTime());
                } else {
                    retVal = new java.util.Date(hcField.getDate().getTime());
                }
            } catch (Exception e) {
                e.printStackTrace();

                if (value == null || value.length() == 0) {
                    retVal = new java.util.Date(0L);
                } else {
                    throw new ScriptExecutionException(line, column, 3, scriptName
                            + ": fail to get Date value from '" + fieldName + "': " + e);
                }
            }
            break;
        case Types.CHAR:
        case Types.VARCHAR:
        case Types.LONGVARCHAR:
            // A null string becomes an empty String, so text fields never yield null.
            if (value == null) {
                retVal = new String("");
            } else {
                retVal = new String(value);
            }
            break;
        case Types.TIMESTAMP:
            try {
                if (ozField != null) {
                    retVal = new java.util.Date(ozField.getTimestamp().getTime());
                } else {
                    retVal = new java.util.Date(hcField.getTimestamp().getTime());
                }
                break;
            } catch (Exception e) {
                // On failure, only a null or empty string yields the epoch date here.
                if (value == null || value.length() == 0) {
                    retVal = new java.util.Date(0L);
                    break;
                }
            }
            // a non-empty value that cannot be read as a timestamp is parsed as a number
        case Types.NUMERIC:
        case Types.DECIMAL:
        case Types.FLOAT:
        case Types.REAL:
        case Types.DOUBLE:
        case Types.TINYINT:
        case Types.SMALLINT:
        case Types.BIGINT:
            try {
                // Example: null or '' gives 0.0, '12.5' gives 12.5 and '1e3' gives 1000.0; any
                // other unparsable string is an error. Each numeric code listed, including
                // TINYINT, SMALLINT and BIGINT, becomes a Double.
                if (value == null) {
                    retVal = new Double(0.0D);
                } else {
                    retVal = new Double(Double.valueOf(value).doubleValue());
                }
            } catch (NumberFormatException e) {
                if (value.length() == 0)
                    retVal = new Double(0.0D);
                else {
                    throw new ScriptExecutionException(line, column, 3, scriptName
                            + "Parse to DOUBLE failed for the string: " + value);
                }
            }
            break;
        case Types.INTEGER:
            try {
                // Unlike the Double case, an empty string is not defaulted and fails to parse;
                // null gives 0 and '42' gives 42.
                if (value == null) {
                    retVal = new Integer(0);
                } else {
                    retVal = new Integer(Integer.parseInt(value));
                }
            } catch (NumberFormatException e) {
                throw new ScriptExecutionException(line, column, 3, scriptName
                        + "Parse to INT failed for the string: " + value);
            }
            break;
        case Types.BIT:
            // Only 'true' in any letter case gives true; null, '1' or any other string gives
            // false.
            retVal = new Boolean("true".equalsIgnoreCase(value));
            break;
        default:
            // Type codes not listed above are rejected.
            throw new ScriptExecutionException(line, column, 3, scriptName
                    + "unsupported data type: " + fieldName);
        }

        return retVal;
    }

    /**
     * Parses the one-based number from a numbered argument name; non-numeric text is reported with
     * the same message used for an unknown field name.
     */
    private int parseFieldIndex(String name) throws ScriptExecutionException {
        int num = 0;

        try {
            num = Integer.parseInt(name);
        } catch (Exception e) {
            throw new ScriptExecutionException(line, column, 3, "no identical field name for '" + name + "'");
        }
        return num;
    }

    /**
     * Returns the zero-based position of the first exact, case-sensitive match in fields, or
     * throws if no element matches.
     */
    private int indexOfField(String name, String fields[]) throws ScriptExecutionException {
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].equals(name)) {
                return i;
            }
        }
        throw new ScriptExecutionException(line, column, 3, "no identical field name for '" + name + "'");
    }
}
