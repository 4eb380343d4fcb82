package oz.framework.repositoryex;

/**
 * Type명세
 */
public final class SearchOptions {
	
	/**
	 * 검색옵션을 지정하지 않는다.
	 */
	public static final int None = 0x0;
	
	/** 단어 일치 검색 */
	public static final int MatchWholeWord = 0x0001;	
	
	/** 대소문자 구분 검색 */
	public static final int MatchCase = 0x0002;
	
	/** 와일드카드 검색 */
	public static final int UseWildcard = 0x0004;	
	
	/** RegULar Expression 검색 */
	public static final int UseRegEx = 0x0008;
	
	/** 아이템명 검색 */
	public static final int CheckItemName = 0x0010;
			
	/** 아이템 대이용설명 검색 */
	public static final int IncludeDescription = 0x0020;    		
	
	/** 아이템의 변경기록 검색 */
	public static final int IncludeComment = 0x0040;        			
	
	/** 모든 체크아웃 아이템만 검색 */
	public static final int AllCheckoutItem = 0x0100;		 				
	
	/** 특정 사용자 체크아웃 아이템만 검색 */
	public static final int SpecificCheckoutItem = 0x0200; 				
	
	/** 아이템 히스토리 검색 */
	public static final int IncludeHistory = 0x0400;        			
	
	/** 최종변경일자로 검색 */
	public static final int IncludeCheckinDate = 0x0800;    
	
	/** 하부카테고리 포함 검색 */
	public static final int IncludeSubCategory = 0x1000;         	
	
	/** 기본 검색 옵션 */
	public static final int Default = 4112;					      	
}
