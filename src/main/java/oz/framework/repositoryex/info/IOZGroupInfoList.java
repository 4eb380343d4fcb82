package oz.framework.repositoryex.info;

/**
 * 그룹정보리스트 인터페이스
 * 
 */

public interface IOZGroupInfoList {

	/**
	 * 그룹들 중에 지정된 순서만큼의 그룹정보를 얻는다.
	 * 
	 * @param idx 지정 순서
	 * @return 지정된 순서만큼의 그룹정보
	 */
	public IOZGroupInfo getGroupInfo(int idx);

	/**
	 * 그룹들의 개수를 얻는다.
	 * 
	 * @return 그룹들의 개수
	 */
	public int getSize();

	/**
	 * 그룹들을 한번에 배열형태로  얻는다.
	 * 
	 * @return 모든 그룹 정보들
	 */
	public IOZGroupInfo[] getGroupInfos();
}
