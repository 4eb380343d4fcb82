package oz.framework.repositoryex.auth;

import oz.framework.repositoryex.IOZRepository;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.info.IOZGroupInfoList;
import oz.framework.repositoryex.info.IOZItemInfoList;

/**
 * 그룹과 아이템에 대한 권한 처리 관련 인터페이스
 * 
 */
public interface IOZRepositoryAuthGroupItem {

	// 그룹-아이템 권한 유형
	/**
	 * 그룹-아이템 권한이 설정되어 있지 않을 때
	 */
	public static final int ACCESS_TYPE_AUTH_GROUP_ITEM_NOT = 0x0000; // 그룹-아이템 권한이 설정되어 있지 않음
	/**
	 * 아이템에서 그룹에 대한 권한을 설정할 때
	 */
	public static final int ACCESS_TYPE_MODIFY_ITEM_GROUPAUTH = 0x0010; // 아이템에서 그룹에 대한 권한을 설정
	/**
	 * 아이템에서 그룹에 대한 권한을 얻을 때
	 */
	public static final int ACCESS_TYPE_GET_GROUPAUTH_TO_ITEM = 0x0020; // 아이템에서 그룹에 대한 권한을 가져옴
	/**
	 * 아이템에 권한이 있는 그룹리스트를 얻을 때
	 */
	public static final int ACCESS_TYPE_GET_GROUPLIST_AUTH_TO_ITEM = 0x0040; // 그룹구조트리에서 아이템에 권한이 있는 그룹리스트를 가져옴
	/**
	 * 그룹개념으로 딸린 아이템목록 권한을 얻을 때
	 */
	public static final int ACCESS_TYPE_GET_ITEMLIST_AUTH_TO_GROUP = 0x0080; // 그룹개념으로 딸린 아이템목록 권한을 가져옴

	/**
	 * 그룹-아이템 권한유형을 얻는다.
	 * 
	 * @return 아이템-그룹 권한 정보
	 */
	public abstract int getAccessTypeAuthGroupItem();
	
	/**
	 * IOZRepository객체를 얻는다.
	 * 
	 * @return IOZRepository객체
	 * @throws OZRepositoryException
	 */
	public IOZRepository getOZRepository() throws OZRepositoryException;
	
	/**
	 * 아이템에서 그룹에 대해 읽기/쓰기/삭제 권한을 수정한다.
	 * 
	 * @param loginInfo 로그인 정보
	 * @param str_GroupID 권한을 설정할 그룹ID
	 * @param str_ItemID 아이템ID
	 * @param newPerm 권한 (readPerm, writePerm, deletePerm의 OR로 명시)
	 * @return	Boolean 권한변경성공확인.
	 * @throws OZRepositoryException
	 */
	public boolean modifyItemGroupAuth(Object loginInfo, String str_GroupID, String str_ItemID, int newPerm) throws OZRepositoryException;
	
	/**
	 * 아이템에서 그룹에 대한 권한을 얻는다.
	 * 
	 * @param loginInfo 로그인 정보
	 * @param str_PermGroupID 권한을 확인할 그룹ID
	 * @param str_ItemID 아이템ID
	 * @return 그룹에 대해 설정된 권한 (bit 방식 권한 값)
	 * @throws OZRepositoryException
	 */
	public int getGroupAuthToItem(Object loginInfo, String str_PermGroupID, String str_ItemID) throws OZRepositoryException;
	
	/**
	 * 아이템에 권한이 있는 그룹리스트를 얻는다.<br>
	 * 
	 * loginInfo에 해당하는 그룹의 하위 그룹들 중 권한을 미리 설정한 그룹들의 그룹리스트만 얻는다.
	 * 
	 * @param loginInfo 로그인 정보
	 * @param str_ItemID 아이템ID
	 * @param perm 확인할 권한 (bit 방식 권한 값)
	 * @return 정보가 설정된 GroupInfoList 객체
	 * @throws OZRepositoryException
	 */
	public IOZGroupInfoList getGroupListAuthToItem(Object loginInfo, String str_ItemID, int perm) throws OZRepositoryException;
	
	/**
	 * 그룹개념으로 딸린 아이템목록 권한을 얻는다.<br>
	 * loginInfo에 해당하는 그룹과 하위 그룹들이 미리 설정한 권한을 가지기 위한 아이템목록만 얻는다.
	 * 
	 * @param loginInfo 로그인 정보
	 * @param str_GroupID 딸린 아이템 권한을 확인할 그룹ID
	 * @param perm 확인할 권한
	 * @return 정보가 설정된 IOZItemInfoList 객체
	 * @throws OZRepositoryException
	 */
	public IOZItemInfoList getItemListAuthToGroup(Object loginInfo, String str_GroupID, int perm) throws OZRepositoryException;
	
}
