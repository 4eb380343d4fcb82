package oz.framework.repositoryex.info;

/**
 * Container성 카테고리 인터페이스
 * 
 */

public interface IOZCategoryInfo {
	
	/**
	 * 해당 카테고리의 카테고리ID를 얻는다.
	 * 
	 * @return 카테고리ID
	 */
	public String getCategoryID();
	
	/**
	 * 해당 카테고리의 카테고리 이름을 얻는다.
	 * 
	 * @return 카테고리 이름
	 */
	public String getCategoryName();
	
	/**
	 * 해당 카테고리의 상위 카테고리ID를 얻는다.
	 * 
	 * @return 상위 카테고리ID
	 */
	public String getParentCategoryID();
	
	/**
	 * 해당 카테고리의 상위 카테고리이름을 얻는다.
	 * 
	 * @return 상위 카테고리이름
	 */
	public String getParentCategoryName();
	
	/**
	 * 해당 카테고리의 코멘트를 얻는다.
	 * 
	 * @return 코멘트
	 */
	public String getComment();
	
	/**
	 * 해당 카테고리에 대한 설명을 얻는다.
	 * 
	 * @return 해당 카테고리에 대한 설명
	 */
	public String getDesc();
	
	/**
	 * 해당 카테고리에 대한 마지막 수정 시간을 얻는다.
	 * 
	 * @return 마지막 수정 시간(long:MilliSeconds)
	 */
	public long getUpdateTime();
	
	/**
	 * 해당 카테고리를 생성한 유저ID를 얻는다.
	 * 
	 * @return 카테고리 생성 유저ID
	 */
	public String getCreateUserID();
	
	/**
	 * 해당 카테고리를 생성한 유저이름을 얻는다.
	 * 
	 * @return 카테고리 생성 유저이름
	 */
	public String getCreateUserName();
	
	/**
	 * 해당 카테고리에 설정된 권한을 얻는다.
	 * 
	 * @return 권한 정보
	 */
	public int getPerm();

}
