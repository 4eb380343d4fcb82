package oz.dm.meta;

/**
 * 리포트 정의서 구문분석기 DataModuleLoader 생성팩토리 클래스 JAXP Parser 버전에 따라 1.0인경우
 * DataModuleLoaderImpl1 2.0인경우 DataModuleLoaderImpl2를 리턴한다
 */

public final class DataModuleLoaderFactory {
	public final static int JAXP10_SAX10 = 10;
	public final static int JAXP11_SAX20 = 20;

	/**
	 * parserVersion is never reassigned in this class, so getLoader always returns
	 * DataModuleLoaderImpl1.
	 */
	private static int parserVersion = JAXP10_SAX10;

	DataModuleLoaderFactory() {
	}

	/**
	   * 사용하고 있는 JAXP Parser 버전을 반환한다.
	   *
	   */
	public static int getParserVersion() {
		return parserVersion;
  }

  /**
   * 사용하고 있는 JAXP Parser 버전에 따라 DataModuleLoader를 생성한다.
   * @param session 사용자 세션
   */
	public static DataModuleLoader getLoader(Object session) {
		// Any value other than JAXP10_SAX10 or JAXP11_SAX20 fails fast with a RuntimeException
		// instead of falling back to a default.
		if (parserVersion == JAXP10_SAX10)
			return new DataModuleLoaderImpl1(session);
		else if (parserVersion == JAXP11_SAX20)
			return new DataModuleLoaderImpl2(session);
		else
			throw new RuntimeException("OZ Internal Error. Invaild jaxp version : " + parserVersion);
	}
}
