package com.ralreto.db;

import java.sql.Connection;

/** 
 * 데이터베이스의 스키마, 메타 정보 읽기
 */
public interface IVendorHandler  {

	/**
	 * Returns the schema and table metadata of the connected database.
	 */
	public DBMetaInfo getAllTables(Connection connection, String schema) throws VendorHandlerException;
	
	/**
	 * Fills the given ozti with the table's details instead of returning a new object.
	 */
	public void getTableInfo(Connection connection, String fromCharset, String toCharset, boolean crossReference, String schema, OZTableInfo ozti) throws VendorHandlerException;

	/**
	 * 데이터베이스의 BIT 조건절 스트링을 드라이버에 따라 가지고 온다.
	 * @param field1 bit형 필드1
	 * @param field2 bit형 필드2
	 * @return field1과 field2를 bit조건한 결과와 비교하기 위한 스트링 
	 */
	public String makeBitAndStatement(String field1, String field2);

	/**
	 * 데이터베이스의 다양한 concat 조건절 스트링을 드라이버에 따라 만든다.
	 * @param statements 연결할 필드들
	 * @return 필드들을 연결한 스트링 
	 */
	public String makeConcatStatement(String[] statements);

	
}
