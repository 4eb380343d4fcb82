package oz.framework.repositoryex.info;

/**
 * 로그인 정보 Interface
 * 
 */
public interface IOZLoginInfo {
	/**
	 * 해당 사용자의 뷰어 유형을 얻는다.
	 * 
	 * @return 뷰어 유형
	 */
	public int getViewerType();

	/**
	 * 해당 사용자 Client 시스템의 MAC Address를 얻는다.
	 * 
	 * @return MAC Address
	 */
	public String getMACAddress();

	/**
	 * 해당 사용자 Client 시스템의 IP Address를 얻는다.
	 * 
	 * @return IP Address
	 */
	public String getIPAddress();

	/**
	 * 해당 사용자 Client 시스템의 HDD Serial No.를 얻는다.
	 * 
	 * @return HDD Serial No.
	 */
	public String getHDDSerialNo();

	/**
	 * 해당 사용자 ID를 얻는다.
	 * 
	 * @return 사용자 ID
	 */
	public String getUserID();

	/**
	 * 해당 사용자 이름을 얻는다.
	 * 
	 * @return 사용자 이름
	 */
	public String getUserName();

	/**
	 * 해당 사용자 Central Platform Client version을 얻는다.
	 * 
	 * @return Central Platform Client version
	 */
	public int getCPVersion();

	/**
	 * 해당 사용자의 Session ID를 얻는다.
	 * 
	 * @return Session ID
	 */
	public String getSessionID();

	/**
	 * 접근하는 Client IP를 얻는다.
	 * 
	 * @return Client IP
	 */
	public String getClientIP();
}
