package oz.framework.repositoryex.info;

import java.util.HashMap;

/**
 * 그룹 정보 인터페이스
 * 
 */

public interface IOZGroupInfo {

	/**
	 * 지정된 유저가 해당 그룹의 그룹관리자로 설정되었는지를 판별한다.
	 * 
	 * @param str_UserID 유저ID
	 * @return 그룹관리자 여부
	 */
	public boolean isGroupAdmin(String str_UserID);

	/**
	 * 그룹 관리자 목록을 얻는다.
	 * 
	 * @return 그룹 관리자 목록
	 */
	public HashMap getGroupAdminList();

	/**
	 * 해당 그룹 ID를 얻는다.
	 * 
	 * @return 해당 그룹ID
	 */
	public String getGroupID();

	/**
	 * 해당 그룹 이름을 얻는다.
	 * 
	 * @return 해당 그룹 이름
	 */
	public String getGroupName();

	/**
	 * 해당 그룹의 상위 그룹ID를 얻는다.
	 * 
	 * @return	해당 그룹의 상위 그룹ID
	 */
	public String getParentGroupID();

	/**
	 * 해당 그룹의 상위 그룹이름을 얻는다.
	 * 
	 * @return 해당 그룹의 상위 그룹이름
	 */
	public String getParentGroupName();

	/**
	 * 해당 그룹에 대한 설명을 얻는다.
	 * 
	 * @return 해당 그룹 설명
	 */
	public String getDesc();

	/**
	 * 해당 그룹 정보의 마지막 수정 시간을 얻는다.
	 * 
	 * @return 해당 그룹 정보의 마지막 수정 시간(long:MilliSeconds)
	 */
	public long getUpdateTime();

	/**
	 * 해당 그룹에 설정된 권한을 얻는다.
	 * 
	 * @return 권한 정보
	 */
	public int getPerm();
}
