package com.ralreto.db;

import java.sql.Connection;

import oz.util.OZAttributeList;

/**
 * Procedure lookups; each call returns its results packed into a DBMetaInfo.
 */
public interface IResolveProcedure {

    public DBMetaInfo getProcedures(Connection connection, String vendor, String catalog, String procedure, String tableKey) throws VendorHandlerException;
    /**
     * Input values of the procedure parameters are passed in through attributes, by parameter name.
     */
    public DBMetaInfo getProcedureInfo(Connection connection, String vendor, String catalog, String procedureName, String tableKey, OZAttributeList attributes) throws VendorHandlerException;
    public DBMetaInfo getDamoFunctions(Connection connection, String vendor, String catalog, String schemaPattern, String procedureNamePattern) throws VendorHandlerException;

}
