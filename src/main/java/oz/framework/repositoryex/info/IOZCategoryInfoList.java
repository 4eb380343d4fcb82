package oz.framework.repositoryex.info;

/**
 * 
 * Container성 카테고리리스트 인터페이스
 * 
 */
public interface IOZCategoryInfoList {

	/**
	 * 카테고리들 중에 지정된 순서만큼의 카테고리를 얻는다.
	 * 
	 * @param idx 지정 순서
	 * @return 지정된 순서만큼의 카테고리
	 */
	public IOZCategoryInfo getCategoryInfo(int idx);
	
	/**
	 * 카테고리들의 개수를 얻는다.
	 * 
	 * @return 카테고리 개수
	 */
	public int getSize();
	
	/**
	 * 카테고리들을 한번에 배열형태로 얻는다.
	 * 
	 * @return 모든 카테고리들
	 */
	public IOZCategoryInfo[] getCategoryInfos();
}
