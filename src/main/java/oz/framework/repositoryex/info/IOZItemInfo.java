package oz.framework.repositoryex.info;

/**
 * 아이템 정보 인터페이스
 * 
 */

public interface IOZItemInfo {
	/**
	 * 해당 아이템이 Check-Out되었는지를 판별한다.
	 * 
	 * @return Check-Out 여부
	 */
	public boolean isCheckOut();

	/**
	 * 해당 아이템이 삭제 가능한지를 판별한다.
	 * 
	 * @return 삭제 가능 여부
	 */
	public boolean isDeletable();

	/**
	 * 해당 아이템 ID를 얻는다.
	 * 
	 * @return 해당 아이템ID
	 */
	public String getItemID();

	/**
	 * 해당 아이템 이름을 얻는다.
	 * 
	 * @return 해당 아이템 이름
	 */
	public String getItemName();

	/**
	 * 해당 아이템을 가진 카테고리ID를 얻는다.
	 * 
	 * @return 카테고리ID
	 */
	public String getCategoryID();

	/**
	 * 해당 아이템을 가진 카테고리의 이름을 얻는다.
	 * 
	 * @return 카테고리 이름
	 */
	public String getCategoryName();

	/**
	 * 해당 아이템의 마지막 수정 시간을 얻는다.
	 * 
	 * @return 해당 아이템의 마지막 수정 시간(long:MilliSeconds)
	 */
	public long getUpdateTime();

	/**
	 * 해당 아이템 설명을 얻는다.
	 * 
	 * @return 해당 아이템 설명
	 */
	public String getDesc();

	/**
	 * 해당 아이템 Check-In 설명을 얻는다.
	 * 
	 * @return 해당 아이템 Check-In 설명
	 */
	public String getComment();

	/**
	 * 해당 아이템을 생성한 유저ID를 얻는다.
	 * 
	 * @return 아이템 생성 유저ID
	 */
	public String getCreateUserID();

	/**
	 * 해당 아이템을 생성한 유저의 이름을 얻는다.
	 * 
	 * @return 아이템 생성 유저 이름
	 */
	public String getCreateUserName();

	/**
	 * 해당 아이템을 Check-Out한 유저를 얻는다.
	 * 
	 * @return Check-Out 유저
	 */
	public String getCheckOutUser();

	/**
	 * 해당 아이템의 Check-Out 로컬 파일경로를 얻는다.
	 * 
	 * @return Check-Out 로컬 파일경로
	 */
	public String getCheckOutLocalPath();

	/**
	 * 해당 아이템에 설정된 권한을 얻는다.
	 * 
	 * @return 권한 정보
	 */
	public int getPerm();

	/**
	 * 해당 아이템의 최종 Check-In 크기를 얻는다.
	 * 
	 * @return 아이템의 최종 Check-In 크기(Bytes)
	 */
	public long getSize();

}
