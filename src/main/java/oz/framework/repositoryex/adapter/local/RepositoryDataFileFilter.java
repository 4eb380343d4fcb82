/*
 * Rejects a file name if, ignoring case, it ends with one of the listed extensions, or if it ends
 * in a tilde followed only by digits; every other name is accepted.
 */
package oz.framework.repositoryex.adapter.local;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Repository 데이터 파일이 아닌 파일을 걸러내는 필터이다.
 */
public class RepositoryDataFileFilter implements FilenameFilter {

	public boolean accept(File aFile, String aName) {

		String lowerCaseName = aName.toLowerCase();

		// 제외할 확장자와 '~숫자' 형태의 파일
		if (lowerCaseName.endsWith(".czo") ||
			lowerCaseName.endsWith(".dll") ||
			lowerCaseName.endsWith(".ocx") ||
			lowerCaseName.endsWith(".exe") ||
			lowerCaseName.endsWith(".obj_stream.zip") ||
			lowerCaseName.endsWith(".obj_stream") ||
			hasNumericTildeSuffix(aName)
			)
		{
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Only the first '~' counts: "a~12" and "a~" match, but "a~b~1" does not, because 'b' follows
	 * the first tilde.
	 */
	protected boolean hasNumericTildeSuffix(String aName) {

		int offset = aName.indexOf('~');
		if (offset < 0) {
			return false;
		}
		for (int ix = offset+1; ix < aName.length(); ix++) {
					if (!Character.isDigit(aName.charAt(ix))) {
						return false;
					}
		}
		return true;
	}

}
