package oz.framework.repositoryex.info;

/**
 * 아이템리스트 인터페이스
 * 
 */
public interface IOZItemInfoList {

	/**
	 * 아이템들 중에 지정된 순서만큼의  아이템정보를 얻는다.
	 * 
	 * @param idx 지정 순서
	 * @return 지정된 순서만큼의 아이템정보
	 */
	public IOZItemInfo getItemInfo(int idx);
	
	/**
	 * 아이템들의 개수를 얻는다.
	 * 
	 * @return 아이템들의 개수
	 */
	public int getSize();
	
	/**
	 * 아이템들을 한번에 배열형태로 얻는다.
	 * 
	 * @return 아이템들
	 */
	public IOZItemInfo[] getItemInfos();

}
