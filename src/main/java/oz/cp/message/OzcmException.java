package oz.cp.message;

import java.util.Vector;

/**
 * Holds an error code, a message and the originating throwable. setError can overwrite all three,
 * so one instance can be reused. The throwable is kept in its own field and is not passed to
 * Exception as the cause.
 */
public class OzcmException extends Exception {
    
    /** 에러코드 */
    private int errorCode = 0;
    
    /** 에러 문자열 */
    private String message;
    
    /** 에러 발생시의 예외 객체 */
    private Throwable originError;

    /**
     * 예외생성함수(생성자) :
     * - 내부 변수 초기화를 수행한다.
     * @param iErrorCode int [in]  : 에러코드
     * @param szMsg      String [in]: 에러 문자열
     * @param originError Throwable [in]: 에러 발생시의 예외 객체
     */    
    public OzcmException(int iErrorCode, String szMsg, java.lang.Throwable originError) {
        this.errorCode = iErrorCode;
        this.message = szMsg;
        this.originError = originError;
    }

    /**
     * 예외생성함수(생성자) :
     * - originError를 null이라고 가정하여 originError를 생성하지 않는 생성자이다.
     * - 내부 변수를 초기화하기 위해 OzcmException(int, String, java.lang.Throwable) 생성자를 호출한다.
     * @param iErrorCode int [in]  : 에러코드
     * @param szMsg      String [in]: 에러 문자열
     * @see OzcmException#OzcmException(int, java.lang.String, java.lang.Throwable)
     */    
    public OzcmException(int iErrorCode, String szMsg) {
        this(iErrorCode, szMsg, null);
    }

    /**
     * 예외생성함수(생성자) :
     * - 에러 문자열과 에러코드를 전달받는 생성자이다.
     * - 내부 변수를 초기화하기 위해 OzcmException(int, String, java.lang.Throwable) 생성자를 호출한다.
     * @param szMsg      String [in]: 에러 문자열
     * @param iErrorCode int [in]  : 에러코드
     * @see OzcmException#OzcmException(int, java.lang.String, java.lang.Throwable)
     */    
    public OzcmException(String szMsg, int iErrorCode) {
        this(iErrorCode, szMsg, null);
    }
    
    /**
     * 예외생성함수(생성자) :
     * - 원래 예외객체 없이 에러코드,에러코드문자열을 -1905와 ""로 가정하여
     *   전달받은 것으로 간주하여 내부변수를 초기화하는 생성자이다.
     * - 내부 변수를 초기화하기 위해 OzcmException(int, String, java.lang.Throwable) 생성자를 호출한다.
     */
    public OzcmException() {
    	// -1905 is also the code setError uses when none is given.
    	this(-1905, "", null);
    }
    
    /**
     * 예외생성함수(생성자) :
     * - 에러 문자열만 전달받고 에러코드를 0으로 가정하는 생성자이다.
     * - 내부 변수를 초기화하기 위해 OzcmException(int, String, java.lang.Throwable) 생성자를 호출한다.
     */
    public OzcmException(String szMsg) {
    	// Code 0 makes getAllInformation return the bare message with no code prefix.
    	this(0, szMsg, null);
    }
    
    /**
     * Overrides Throwable's message with this class's own field; the superclass message is never
     * set.
     */
    public final String getMessage() {
        return message;
    }
    
    public final int getErrorCode() {
        return errorCode;
    }
    
    public final Throwable getOriginError() {
    	return originError;
    }

    public String getAllMessages() {
        return this.getMessages();
    }

    /**
     * Each entry gets a trailing "\n"; with the single message "x" the result is "x\n", and a null
     * message gives "null\n".
     */
    public String getMessages() {
        String szMsgs = "";
        String messageArray[] = this.getMessageArray();
        
        for (int a = 0; a < messageArray.length; a++) {
            szMsgs = szMsgs + messageArray[a] + "\n";
        }
        
        return szMsgs;
    }
            
    /**
     * getMessage()의 결과 하나를 담은 Message 배열을 반환한다.
     *
     * @return Message 배열
     */
    public String[] getMessageArray() {
        Vector messageVector = new Vector();
        messageVector.addElement(this.getMessage());
        String messageArray[] = new String[messageVector.size()];
        messageVector.copyInto(messageArray);
        return messageArray;
    }
    
    public String getAllInformation() {
        String szAllInformation = "";
        // Only positive codes get the prefix, so 0 and -1905 return just the message; code 12 with
        // "bad" gives "[Error Code : 12] bad".
        if (errorCode > 0) {
            szAllInformation = "[Error Code : " + errorCode + "] " + message;
        } else {
            szAllInformation = message;
        }
        
        return szAllInformation;
    }

    /**
     * Alias of getErrorCode.
     */
    public final int getResultCode() {
        return getErrorCode();
    }
    
    public final String getErrorMessage() {
        return message;
    }

    /**
     * 에러코드,에러문자열과 원래발생한 예외를 전달받아
     * 내부변수를 최신화하는 메소드이다.
     * (주로 생성된 예외 객체 변수를 재사용하기 위해 이 메소드를 호출한다.)
     * @param iErrorCode  int       [in]: 에러코드
     * @param szMsg       String    [in]: 에러 문자열
     * @param originError Throwable [in]: 에러 발생시의 예외 객체
     */    
    public final void setError(int iErrorCode, String szMsg, Throwable originError) {
        this.errorCode = iErrorCode;
        this.message = szMsg;
        this.originError = originError;
    }

    /**
     * 에러코드와 에러문자열만 전달받아 내부변수를 최신화하는 메소드이다.
     * (주로 생성된 예외 객체 변수를 재사용하기 위해 이 메소드를 호출한다.)
     * @param iErrorCode  int       [in]: 에러코드
     * @param szMsg       String    [in]: 에러 문자열
     */    
    public final void setError(int iErrorCode, String szMsg) {
    	setError(iErrorCode, szMsg, null);
    }

    /**
     * 에러코드를 전달받지 않고 -1905로 간주하여
     * 내부변수를 최신화한다.
     * (주로 생성된 예외 객체 변수를 재사용하기 위해 이 메소드를 호출한다.)
     * @param szMsg       String    [in]: 에러 문자열
     * @param originError Throwable [in]: 에러 발생시의 예외 객체
     */        
    public final void setError(String szMsg, Throwable originError) {
    	setError(-1905, szMsg, originError);
    }

    /**
     * 에러코드를 전달받지 않고 -1905로 간주하여
     * 내부변수를 최신화한다.
     * (주로 생성된 예외 객체 변수를 재사용하기 위해 이 메소드를 호출한다.)
     * @param szMsg       String    [in]: 에러 문자열
     */        
    public final void setError(String szMsg) {
    	setError(-1905, szMsg, null);
    }

    /**
     * 예외객체 정보를 문자열화하는 메소드이다.
     * @return 예외객체에 대한 정보를 포함한 String
     */
    public final String toString() {
        // Code -1905 with message "x" gives "<OZCM EXCEPTION>[ErrorCode:-1905][ErrorMsg:x]".
        StringBuffer buff = new StringBuffer("<OZCM EXCEPTION>");
        buff.append("[ErrorCode:");
        buff.append(this.errorCode);
        buff.append("]");                
        buff.append("[ErrorMsg:");
        buff.append(this.message);
        buff.append("]");                        
        return buff.toString();
    }    
}
