package oz.framework.repositoryex.info;

/**
 * 아이템의 CheckIn(버전) 이력 정보
 * 
 */
public interface IOZHistoryInfo {
	/**
	 * 해당 CheckIn에 해당되는 아이템ID를 얻는다.
	 * 
	 * @return 아이템ID
	 */
	public String getItemID();

	/**
	 * 해당 CheckIn에 해당되는 아이템ID의 이름을 얻는다.
	 * 
	 * @return 아이템 이름
	 */
	public String getItemName();

	/**
	 * 해당 CheckIn의 버전을 얻는다.
	 * 
	 * @return CheckIn 버전
	 */
	public int getHistoryItemVersion();

	/**
	 * 해당 CheckIn 시간을 얻는다.
	 * 
	 * @return CheckIn 시간(long:MilliSeconds)
	 */
	public long getHistoryCheckInTime();

	/**
	 * 해당 CheckIn 유저를 얻는다.
	 * 
	 * @return CheckIn 유저
	 */
	public String getHistoryCheckInUser();

	/**
	 * 해당 아이템의 CheckIn 이력에 대한 CheckIn 설명을 얻는다.
	 * 
	 * @return CheckIn 설명
	 */
	public String getHistoryCheckInComment();
}
