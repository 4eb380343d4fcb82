package com.ralreto.db;

import java.sql.Connection;

/** 
 * 데이터베이스의 스키마, 메타 정보 읽기
 */
public interface IVendorHandlerEx extends IVendorHandler {

	/**
	 * Like getAllTables, but limited to the table types named in tableTypes.
	 */
	public DBMetaInfo getPartialTables(Connection connection, String schema, boolean crossReference, String[] tableTypes) throws VendorHandlerException;
	
}
