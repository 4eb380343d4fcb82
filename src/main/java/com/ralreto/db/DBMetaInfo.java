/*
 * Mutable holder for database metadata: four function lists as strings, the current schema name, a
 * cross-reference flag, and maps of schemas and procedure information. Each getter returns the
 * stored reference and each setter replaces it without copying, so a caller that changes a
 * returned map changes this holder's state.
 */
package com.ralreto.db;

import java.util.HashMap;

public class DBMetaInfo {
    /**
     * Returns null until setSchemas has been called.
     */
    public HashMap getSchemas() {
        return _schemas;
    }

    public void setSchemas(HashMap value) {
        _schemas = value;
    }

    public boolean getCrossReference() {
        return _crossReference;
    }

    public void setCrossReference(boolean value) {
        _crossReference = value;
    }

    public String getCurrentSchema() {
        return _currentSchema;
    }

    public void setCurrentSchema(String value) {
        _currentSchema = value;
    }

    public String getNumericFunctions() {
        return _numericFunctions;
    }

    public void setNumericFunctions(String value) {
        _numericFunctions = value;
    }

    public String getStringFunctions() {
        return _stringFunctions;
    }

    public void setStringFunctions(String value) {
        _stringFunctions = value;
    }

    public String getSystemFunctions() {
        return _systemFunctions;
    }

    public void setSystemFunctions(String value) {
        _systemFunctions = value;
    }

    public String getTimeDateFunctions() {
        return _timeDateFunctions;
    }

    public void setTimeDateFunctions(String value) {
        _timeDateFunctions = value;
    }

    public void setProcedureInfos(HashMap value) {
        _procedureInfos = value;
    }

    /**
     * Returns the same map instance passed to setProcedureInfos, or null if it was never set.
     */
    public HashMap getProcedureInfos() {
        return _procedureInfos;
    }

    private String _numericFunctions;
    private String _stringFunctions;
    private String _systemFunctions;
    private String _timeDateFunctions;
    private String _currentSchema;
    /**
     * Defaults to false until setCrossReference is called.
     */
    private boolean _crossReference;
    /**
     * Raw map with no key or value types declared, so its contents are not checked by the
     * compiler.
     */
    private HashMap _schemas;
    private HashMap _procedureInfos;
}
