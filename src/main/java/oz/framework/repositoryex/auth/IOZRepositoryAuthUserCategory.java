package oz.framework.repositoryex.auth;

import oz.framework.repositoryex.IOZRepository;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.info.IOZCategoryInfoList;
import oz.framework.repositoryex.info.IOZItemInfoList;
import oz.framework.repositoryex.info.IOZUserInfoList;

/**
 * 카테고리와 유저에 대한 권한 처리 관련 인터페이스
 * 
 */
public interface IOZRepositoryAuthUserCategory {
	
	// 유저-카테고리 권한 유형 
	/**
	 * 유저-카테고리 권한이 설정되어 있지 않을 때
	 */
	public static final int ACCESS_TYPE_AUTH_USER_CATEGORY_NOT = 0x0000; // 유저-카테고리 권한이 설정되어 있지 않음
	/**
	 * 카테고리에서 유저에 대한 권한을 설정할 때
	 */
	public static final int ACCESS_TYPE_MODIFY_CATEGORY_USERAUTH = 0x0100; // 카테고리에서 유저에 대한 권한을 설정
	/**
	 * 카테고리에서 유저에 대한 권한을 얻을 때
	 */
	public static final int ACCESS_TYPE_GET_USERAUTH_TO_CATEGORY = 0x0200; // 카테고리에서 유저에 대한 권한을 가져옴
	/**
	 * 카테고리에 권한이 있는 유저리스트를 얻을 때
	 */
	public static final int ACCESS_TYPE_GET_USERLIST_AUTH_TO_CATEGORY = 0x0400; // 그룹구조트리에서 카테고리에 권한이 있는 유저리스트를 가져옴
	/**
	 * 카테고리에서 유저개념으로 아이템목록 권한을 얻을 때
	 */
	public static final int ACCESS_TYPE_GET_ITEMLIST_AUTH_TO_USER_IN_CATEGORY = 0x0800; // 카테고리에서 유저개념으로 아이템목록 권한을 가져옴
	/**
	 * 카테고리에서 유저개념으로 카테고리목록 권한을 얻을 때
	 */
	public static final int ACCESS_TYPE_GET_CATEGORYLIST_AUTH_TO_USER_IN_CATEGORY = 0x20000; // 카테고리에서 유저개념으로 카테고리목록 권한을 가져옴

	/**
	 * 유저-카테고리 권한유형을 얻는다.
	 * 
	 * @return 카테고리-유저 권한 정보
	 */
	public abstract int getAccessTypeAuthUserCategory();
	
	/**
	 * IOZRepository객체를 얻는다.
	 * 
	 * @return IOZRepository객체
	 * @throws OZRepositoryException
	 */
	public IOZRepository getOZRepository() throws OZRepositoryException;
	
	/**
	 * 카테고리에서 유저에 대해 읽기/쓰기/삭제 권한을 수정한다.<br>
	 * 
	 * 먼저 해당 카테고리에서 어떤 권한도 설정되어 있지 않으면 해당 카테고리에 추가하고<br>
	 * 권한변경 여부와 상관없이 해당 카테고리의 노드기점하여 하위유저 권한을 변경한다.
	 * 
	 * @param loginInfo 로그인 정보
	 * @param str_PermUserID 권한을 설정할 유저ID
	 * @param str_CategoryID 카테고리ID
	 * @param newPerm 권한값 (readPerm, writePerm, deletePerm의 OR로 명시)
	 * @return	Boolean 권한변경성공확인.
	 * @throws	OZRepositoryException
	 */
	public boolean modifyCategoryUserAuth ( Object loginInfo, String str_PermUserID, String str_CategoryID, int newPerm ) throws OZRepositoryException;
	
	/**
	 * 카테고리에서 유저에 대한 권한을 얻는다.
	 * 
	 * @param loginInfo 로그인 정보
	 * @param str_PermUserID 권한을 확인할 유저ID
	 * @param str_CategoryID 카테고리ID
	 * @return 유저에 대해 설정된 권한 (bit 방식 권한 값)
	 * @throws OZRepositoryException
	 */
	public int getUserAuthToCategory ( Object loginInfo, String str_PermUserID, String str_CategoryID ) throws OZRepositoryException;
	
	/**
	 * 카테고리에 권한이 있는 유저리스트를 얻는다.<br>
	 * 
	 * 해당 카테고리의 생성 그룹과 그 하위 그룹들에 속한 유저들 중 권한이 설정된 유저리스트를 얻는다.
	 * 
	 * @param loginInfo 로그인 정보
	 * @param str_CategoryID 카테고리ID
	 * @param perm 확인할 권한 (bit 방식 권한 값)
	 * @return 정보가 설정된 UserInfoList 객체
	 * @throws OZRepositoryException
	 */
	public IOZUserInfoList getUserListAuthToCategory ( Object loginInfo, String str_CategoryID, int perm ) throws OZRepositoryException;
	
	/**
	 * 카테고리에서 유저개념으로 아이템목록 권한을 얻는다.<br>
	 * 카테고리에 있는 아이템목록에서 loginInfo에 해당하는 유저가 보유한 권한의 아이템목록을 얻는다.
	 * 
	 * @param loginInfo 로그인 정보
	 * @param str_UserID 딸린 카테고리 권한을 확인할 유저ID
	 * @param str_CategoryID 카테고리ID
	 * @param perm 확인할 권한
	 * @return 정보가 설정된 IOZItemInfoList 객체
	 * @throws OZRepositoryException
	 */
	public IOZItemInfoList getItemListAuthToUserInCategory(Object loginInfo, String str_UserID, String str_CategoryID, int perm)
	throws OZRepositoryException;
	
	/**
	 * 카테고리에서 유저개념으로 카테고리목록 권한을 얻는다.<br>
	 * 카테고리에 있는 카테고리목록에서 loginInfo에 해당하는 유저가 보유한 권한의 카테고리목록을 얻는다.
	 * 
	 * @param loginInfo 로그인 정보
	 * @param str_UserID 딸린 카테고리 권한을 확인할 유저ID
	 * @param str_CategoryID 카테고리ID
	 * @param perm 확인할 권한
	 * @return 정보가 설정된 IOZCategoryInfoList 객체
	 * @throws OZRepositoryException
	 */
	public IOZCategoryInfoList getCategoryListAuthToUserInCategory(Object loginInfo, String str_UserID, String str_CategoryID, int perm)
	throws OZRepositoryException;
}
