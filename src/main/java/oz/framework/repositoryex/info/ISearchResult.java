package oz.framework.repositoryex.info;

/**
 * 정보 탐색 결과
 * 
 */
public interface ISearchResult {
	/**
	 * 탐색된 결과가 아이템정보인지 아닌지를 판별한다.
	 * 
	 * @return 아이템정보인지 여부
	 */
	public boolean isItemInfo();

	/**
	 * 탐색된 결과가 히스토리정보(CheckIn 히스토리)인지 아닌지를 판별한다.
	 * 
	 * @return 히스토리정보(CheckIn 히스토리)인지 여부
	 */
	public boolean isHistoryInfo();

	/**
	 * 탐색된 결과로부터 아이템 정보를 얻는다.
	 * 
	 * @return 아이템 정보
	 */
	public IOZItemInfo getItemInfo();

	/**
	 * 탐색된 결과로부터 히스토리정보(CheckIn 히스토리)를 얻는다.
	 * 
	 * @return 히스토리 정보
	 */
	public IOZHistoryInfo getHistoryInfo();
}
