package oz.framework.sap;

/**
 * SAP의 연결정보를 포함한 Connection 객체
 */
public abstract class SAPConnection implements ISAPConnection {

	/**
	 * Overload with an extra destination argument, beyond the nine-argument form required by
	 * ISAPConnection.
	 */
	public abstract void setValue(SAPClientManager dbman, boolean isUseSSO,
			String host, String sysnr, String client, String user,
			String password, String lang, String sid, String destination)
			throws Exception;

	/**
	 * The parameter is named destination here, while the interface documents it as the SID.
	 */
	public abstract void release(String destination);
	
	/**
	 * 데이터 모델과 접속 계정 정보를 설정한다.
	 * 
	 * @param dbman SAP Client Manager
	 * @param isSSO SSO 여부
	 * @param host 호스트 서버 IP
	 * @param sysnr 시스템 번호
	 * @param client 클라이언트 번호
	 * @param user 접속자 계정
	 * @param password 접속자 비밀번호
	 * @param lang 언어
	 * @param sid 사실상 스키마
	 * @throws Exception
	 */
	public abstract void setValue(SAPClientManager dbman, boolean isSSO, String host,
			String sysnr, String client, String user, String password,
			String lang, String sid) throws Exception;
}
