package oz.dm.meta;

import oz.dm.OZBindException;

/**
 * OZ Data Store을 위한 Interface이다.
 */

public interface OZDataStore extends OZComponent {

	/**
	 * 초기화 작업을 수행한다.
	 */
	public void init() throws OZBindException;

	/**
	 * DataStore의 모든 자원을 free한다.
	 */
	public void free();
	
	/**
	 * 
	 * <pre> 
	 * db connection session명
	 * </pre> 
	 */
    public String getDBSessionID();
    
    /**
     * <pre> 
     * delegate초기화 함수
     * </pre> 
     * @exception Exception
     */
    public void initDelegate() throws Exception;
}
