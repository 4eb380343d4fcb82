/*
 * An OzcmException that also carries the SilentThrowable marker. Each constructor passes its
 * arguments straight to an OzcmException constructor, so the one-string form gets code 0, and the
 * no-argument form passes code -1905, an empty message and no cause.
 */
package oz.cp.message;

import com.ralreto.log4oz.SilentThrowable;

/**
 * 이 예외를 받으면 서버단에 로그를 남기지 않는다.
 */
public class OZNoLogUSLException extends OzcmException implements SilentThrowable {
	public OZNoLogUSLException(int iErrorCode, String szMsg, java.lang.Throwable originError) {
		super(iErrorCode, szMsg, originError);
	}
	
	public OZNoLogUSLException(int iErrorCode, String szMsg) {
		super(iErrorCode, szMsg);
	}
	
	public OZNoLogUSLException(String szMsg, int iErrorCode) {
		super(szMsg, iErrorCode);
	}
	
	public OZNoLogUSLException() {
		super(-1905, "", null);
	}

	public OZNoLogUSLException(String szMsg) {
		super(szMsg);
	}
	
}
