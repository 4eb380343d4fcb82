package oz.framework.repositoryex.auth;

import oz.framework.repositoryex.IOZRepository;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.info.IOZItemInfoList;
import oz.framework.repositoryex.info.IOZUserInfoList;

/**
 * 아이템과 유저에 대한 권한 처리 관련 인터페이스
 * 
 */

public interface IOZRepositoryAuthUserItem {
	// 유저-아이템 권한 유형
	/**
	 * 유저-아이템 권한이 설정되어 있지 않을 때
	 */
	public static final int ACCESS_TYPE_AUTH_USER_ITEM_NOT = 0x0000; // 유저-아이템 권한이 설정되어 있지 않음
	/**
	 * 아이템에서 유저에 대한 권한을 설정할 때
	 */
	public static final int ACCESS_TYPE_MODIFY_ITEM_USERAUTH = 0x1000; // 아이템에서 유저에 대한 권한을 설정
	/**
	 * 아이템에서 유저에 대한 권한을 얻을 때
	 */
	public static final int ACCESS_TYPE_GET_USERAUTH_TO_ITEM = 0x2000; // 아이템에서 유저에 대한 권한을 가져옴
	/**
	 * 아이템에 권한이 있는 유저리스트를 얻을 때
	 */
	public static final int ACCESS_TYPE_GET_USERLIST_AUTH_TO_ITEM = 0x4000; // 그룹구조트리에서 아이템에 권한이 있는 유저리스트를 가져옴
	/**
	 * 유저개념으로 딸린 아이템목록 권한을 얻을 때
	 */
	public static final int ACCESS_TYPE_GET_ITEMLIST_AUTH_TO_USER = 0x8000; // 유저개념으로 딸린 아이템목록 권한을 가져옴

	/**
	 * 유저-아이템 권한유형을 얻는다.
	 * 
	 * @return 아이템-유저 권한 정보
	 */
	public abstract int getAccessTypeAuthUserItem();
	
	/**
	 * IOZRepository객체를 얻는다.
	 * 
	 * @return IOZRepository객체
	 * @throws OZRepositoryException
	 */
	public IOZRepository getOZRepository() throws OZRepositoryException;
	
	/**
	 * 아이템에서 유저에 대해 읽기/쓰기/삭제 권한을 수정한다.
	 * 
	 * @param loginInfo 로그인 정보
	 * @param str_UserID 권한을 설정할 유저ID
	 * @param str_ItemID 아이템ID
	 * @param newPerm 권한 (readPerm, writePerm, deletePerm의 OR로 명시)
	 * @return	Boolean 권한변경성공확인.
	 * @throws OZRepositoryException
	 */
	public boolean modifyItemUserAuth(Object loginInfo, String str_UserID, String str_ItemID, int newPerm)
	throws OZRepositoryException;
	
	/**
	 * 아이템에서 유저에 대한 권한을 얻는다.
	 * 
	 * @param loginInfo 로그인 정보
	 * @param str_PermUserID 권한을 확인할 유저ID
	 * @param str_ItemID 아이템ID
	 * @return 유저에 대해 설정된 권한 (bit 방식 권한 값)
	 * @throws OZRepositoryException
	 */
	public int getUserAuthToItem(Object loginInfo, String str_PermUserID, String str_ItemID)
	throws OZRepositoryException;
	
	/**
	 * 아이템에 권한이 있는 유저리스트를 얻는다.<br>
	 * 
	 * 해당 아이템의 생성 그룹과 그 하위 그룹들에 속한 유저들 중 권한이 설정된 유저리스트를 얻는다.
	 * 
	 * @param loginInfo 로그인 정보
	 * @param str_ItemID 아이템ID
	 * @param perm 확인할 권한 (bit 방식 권한 값)
	 * @return 정보가 설정된 UserInfoList 객체
	 * @throws OZRepositoryException
	 */
	public IOZUserInfoList getUserListAuthToItem(Object loginInfo, String str_ItemID, int perm)
	throws OZRepositoryException;
	
	/**
	 * 유저개념으로 딸린 아이템목록 권한을 얻는다.<br>
	 * loginInfo에 해당하는 유저가 미리 설정한 권한을 가지는 아이템목록을 얻는다.
	 * 
	 * @param loginInfo 로그인 정보
	 * @param str_UserID 딸린 아이템 권한을 확인할 유저ID
	 * @param perm 확인할 권한
	 * @return 정보가 설정된 IOZItemInfoList 객체
	 * @throws OZRepositoryException
	 */
	public IOZItemInfoList getItemListAuthToUser(Object loginInfo, String str_UserID, int perm)
	throws OZRepositoryException;

}
