package oz.framework.repositoryex.info;

/**
 * 아이템의 CheckIn 이력 리스트 인터페이스
 * 
 */
public interface IOZHistoryInfoList {
	/**
	 * Check-In 이력들 중에 지정된 순서만큼의 Check-In 이력을 얻는다.
	 * 
	 * @param idx 지정 순서
	 * @return 지정된 순서만큼의 Check-In 이력
	 */
	public IOZHistoryInfo getHistoryInfo(int idx);

	/**
	 * Check-In 이력들의 개수를 얻는다. 
	 * 
	 * @return Check-In 이력들의 개수
	 */
	public int getSize();

	/**
	 * Check-In 이력들을 한번에 배열형태로 얻는다.
	 * 
	 * @return Check-In 이력들
	 */
	public IOZHistoryInfo[] getHistoryInfos();
}
