package oz.framework.repositoryex.info;

/**
 * 유저 정보 인터페이스
 * 
 */

public interface IOZUserInfo {
	
	/**
	 * 해당 유저ID를 얻는다.
	 * 
	 * @return 해당 유저ID
	 */
	public String getUserID();
	
	/**
	 * 해당 유저PW를 얻는다.
	 * 
	 * @return 해당 유저PW
	 */
	public String getPassword();
	
	/**
	 * 해당 유저이름을 얻는다.
	 * 
	 * @return 해당 유저이름
	 */
	public String getUserName();
	
	/**
	 * 유저가 속한 그룹ID를 얻는다.
	 * 
	 * @return 유저가 속한 그룹ID
	 */
	public String getGroupID();
	
	/**
	 * 유저가 속한 그룹이름를 얻는다.
	 * 
	 * @return 유저가 속한 그룹이름
	 */
	public String getGroupName();
	
	/**
	 * 유저 정보에 대한 설명을 얻는다.
	 * 
	 * @return 유저 정보에 대한 설명
	 */
	public String getDesc();
	
	/**
	 * 해당 유저 정보의 마지막 수정 시간을 얻는다.
	 * 
	 * @return 해당 유저 정보의 마지막 수정 시간(long:MilliSeconds)
	 */
	public long getUpdateUserTime();
	
	/**
	 * 해당 유저의 로그인 여부를 판별한다.
	 * 
	 * @return 로그인 여부
	 */
	public boolean isLoggedIn();
	
	/**
	 * 해당 유저의 Session ID를 얻는다.
	 * 
	 * @return 해당 유저의 Session ID
	 */
	public String getSessionID();
	
	/**
	 * 해당 유저의 로그인이 사용 가능한지 사용 불가능한지를 판별한다.
	 * 
	 * @return 로그인 가능 여부
	 */
	public boolean isLoginEnabled();
	
	/**
	 * 해당 유저가 로그인 중인 IP를 얻는다.
	 * 
	 * @return 로그인 중인 IP
	 */
	public String getLoginIP();
	
	/**
	 * 해당 유저의 마지막 로그인시간을 얻는다.
	 * 
	 * @return 해당 유저의 마지막 로그인시간(long:MilliSeconds)
	 */
	public long getLastLoginTime();
	
	/**
	 * 해당 유저에 설정된 권한을 얻는다.
	 * 
	 * @return 권한 정보
	 */
	public int getPerm();
}
