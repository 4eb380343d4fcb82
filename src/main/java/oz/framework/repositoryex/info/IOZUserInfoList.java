package oz.framework.repositoryex.info;

/**
 * 
 * 유저정보 리스트 인터페이스
 * 
 */

public interface IOZUserInfoList {
	/**
	 * 유저들 중에 지정된 순서만큼의 유저정보를 얻는다.
	 * 
	 * @param idx 지정 순서
	 * @return 지정된 순서만큼의 유저정보
	 */
	public IOZUserInfo getUserInfo(int idx);
	
	/**
	 * 유저들의 개수를 얻는다.
	 * 
	 * @return 유저들의 개수
	 */
	public int getSize();
	
	/**
	 * 유저들을 한번에 배열형태로 얻는다.
	 * 
	 * @return 유저들
	 */
	public IOZUserInfo[] getUserInfos();

}
