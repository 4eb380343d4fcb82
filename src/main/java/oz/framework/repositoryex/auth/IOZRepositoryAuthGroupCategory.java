package oz.framework.repositoryex.auth;

import oz.framework.repositoryex.IOZRepository;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.info.IOZCategoryInfoList;
import oz.framework.repositoryex.info.IOZGroupInfoList;
import oz.framework.repositoryex.info.IOZItemInfoList;

/**
 * 
 * 그룹과 카테고리에 대한 권한 처리 관련 인터페이스
 * 
 */
public interface IOZRepositoryAuthGroupCategory {
	
	// 그룹-카테고리 권한 유형
	/**
	 * 그룹-카테고리 권한이 설정되어 있지 않을 때
	 */
	public static final int ACCESS_TYPE_AUTH_GROUP_CATEGORY_NOT = 0x0000; // 그룹-카테고리 권한이 설정되어 있지 않음
	/**
	 * 카테고리에서 그룹에 대한 권한을 설정할 때
	 */
	public static final int ACCESS_TYPE_MODIFY_CATEGORY_GROUPAUTH = 0x0001; // 카테고리에서 그룹에 대한 권한을 설정
	/**
	 * 카테고리에서 그룹에 대한 권한을 얻을 때
	 */
	public static final int ACCESS_TYPE_GET_GROUPAUTH_TO_CATEGORY = 0x0002; // 카테고리에서 그룹에 대한 권한을 가져옴
	/**
	 * 카테고리에 권한이 있는 그룹리스트를 얻을 때
	 */
	public static final int ACCESS_TYPE_GET_GROUPLIST_AUTH_TO_CATEGORY = 0x0004; // 그룹구조트리에서 카테고리에 권한이 있는 그룹리스트를 가져옴
	/**
	 * 카테고리에서 그룹개념으로 아이템목록 권한을 얻을 때
	 */
	public static final int ACCESS_TYPE_GET_ITEMLIST_AUTH_TO_GROUP_IN_CATEGORY = 0x0008; // 카테고리에서 그룹개념으로 아이템목록 권한을 가져옴
	/**
	 * 카테고리에서 그룹개념으로 카테고리목록 권한을 얻을 때
	 */
	public static final int ACCESS_TYPE_GET_CATEGORYLIST_AUTH_TO_GROUP_IN_CATEGORY = 0x10000; // 카테고리에서 그룹개념으로 카테고리목록 권한을 가져옴

	/**
	 * 그룹-카테고리 권한유형을 얻는다.
	 * 
	 * @return 카테고리-그룹 권한 정보
	 */
	public int getAccessTypeAuthGroupCategory();
	
	/**
	 * IOZRepository객체를 얻는다.
	 * 
	 * @return IOZRepository객체
	 * @throws OZRepositoryException
	 */
	public IOZRepository getOZRepository() throws OZRepositoryException;
	
	/**
	 * 카테고리에서 그룹에 대해 읽기/쓰기/삭제 권한을 수정한다.<br>
	 * 
	 * 먼저 해당 카테고리에서 어떤 권한도 설정되어 있지 않으면 해당 카테고리에 추가하고<br>
	 * 권한변경 여부와 상관없이 해당 카테고리의 노드기점하여 하위그룹 권한을 변경한다.
	 *
	 * @param loginInfo 로그인정보
	 * @param str_CategoryID 카테고리ID
	 * @param str_PermGroupID 권한설정 그룹ID
	 * @param newPerm 권한값 (readPerm, writePerm, deletePerm의 OR로 명시)
	 * @return	Boolean 권한변경성공확인.
	 * @throws	OZRepositoryException
	 * 
	 */
	public boolean modifyCategoryGroupAuth ( Object loginInfo, String str_CategoryID, String str_PermGroupID, int newPerm ) throws OZRepositoryException;
	
	/**
	 * 카테고리에서 그룹에 대한 권한을 얻는다.
	 * 
	 * @param loginInfo 로그인 정보
	 * @param str_CategoryID 카테고리ID
	 * @param str_PermGroupID 권한을 확인할 그룹ID
	 * @return 그룹에 대해 설정된 권한 (bit 방식 권한 값)
	 * @throws OZRepositoryException
	 */
	public int getGroupAuthToCategory ( Object loginInfo, String str_CategoryID, String str_PermGroupID ) throws OZRepositoryException;
	
	/**
	 * 카테고리에 권한이 있는 그룹리스트를 얻는다.<br>
	 * 
	 * loginInfo에 해당하는 그룹의 하위 그룹들 중 권한을 미리 설정한 그룹들의 그룹리스트만 얻는다.
	 * 
	 * @param loginInfo 로그인 정보
	 * @param str_CategoryID 카테고리ID
	 * @param perm 확인할 권한 (bit 방식 권한 값)
	 * @return 정보가 설정된 GroupInfoList 객체
	 * @throws OZRepositoryException
	 */
	public IOZGroupInfoList getGroupListAuthToCategory ( Object loginInfo, String str_CategoryID, int perm ) throws OZRepositoryException;
	
	/**
	 * 카테고리에서 그룹개념으로 아이템목록 권한을 얻는다.<br>
	 * 대상 카테고리에 있는 아이템목록에서 loginInfo에 해당하는 그룹 및 하위 그룹들이 미리 설정한 권한을 가지기 위한 아이템목록만 얻는다.
	 * 
	 * @param loginInfo 로그인 정보
	 * @param str_GroupID 딸린 카테고리 권한을 확인할 그룹ID
	 * @param str_CategoryID 카테고리ID
	 * @param perm 확인할 권한
	 * @return 정보가 설정된 IOZItemInfoList 객체
	 * @throws OZRepositoryException
	 */
	public IOZItemInfoList getItemListAuthToGroupInCategory(Object loginInfo, String str_GroupID, String str_CategoryID, int perm)
	throws OZRepositoryException;

	/**
	 * 카테고리에서 그룹개념으로 카테고리목록 권한을 얻는다.<br>
	 * 대상 카테고리에 있는 카테고리목록에서 loginInfo에 해당하는 그룹 및 하위 그룹들이 미리 설정한 권한을 가지기 위한 카테고리목록만 얻는다.
	 * 
	 * @param loginInfo 로그인 정보
	 * @param str_GroupID 딸린 카테고리 권한을 확인할 그룹ID
	 * @param str_CategoryID 카테고리ID
	 * @param perm 확인할 권한
	 * @return 정보가 설정된 IOZCategoryInfoList 객체
	 * @throws OZRepositoryException
	 */
	public IOZCategoryInfoList getCategoryListAuthToGroupInCategory(Object loginInfo, String str_GroupID, String str_CategoryID, int perm)
	throws OZRepositoryException;
}
