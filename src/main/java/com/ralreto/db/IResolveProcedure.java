package com.ralreto.db;

import java.sql.Connection;

import oz.util.OZAttributeList;

/**
 * Procedure lookups; each call returns its results packed into a DBMetaInfo.
 */
public interface IResolveProcedure {

    public DBMetaInfo getProcedures(Connection oConnect, String catalog, String schema, String procedure, String tableKey) throws VendorHandlerException;
    /**
     * Extra table information is passed in through objTabInfoList.
     */
    public DBMetaInfo getProcedureInfo(Connection connection, String catalog, String schema, String procedureName, String tableKey, OZAttributeList objTabInfoList) throws VendorHandlerException;
    public DBMetaInfo getDamoFunctions(Connection oConnect, String catalog, String schema, String tableType, String tableKey) throws VendorHandlerException;

}
