package oz.framework.sap;

/**
 * SAP 연결정보를 포함한 Connection
 * 
 */
public interface ISAPConnection {

	/**
	 * 데이터 모델과 접속 계정 정보를 설정한다.
	 * 
	 * @param manager SAP Client Manager
	 * @param isSSO SSO 여부
	 * @param host 호스트 서버 IP
	 * @param sys_number 시스템 번호
	 * @param client 클라이언트 번호
	 * @param user 접속자 계정
	 * @param passwd 접속자 비밀번호
	 * @param language 언어
	 * @param sid 사실상 스키마
	 * @throws Exception
	 */
	public void setValue(SAPClientManager manager, boolean isSSO, String host,
			String sys_number, String client, String user, String passwd,
			String language, String sid) throws Exception;

	/**
	 * 접속 계정과 SID에 대한 연결정보를 제거한다.
	 * 
	 * @param sid 스키마
	 */
	public void release(String sid);

}
