package oz.dm;

import java.util.Vector;

import oz.ImmediateError;
import oz.framework.cp.OZCPException;

public class OZBindException extends OZCPException implements ImmediateError {
    private Throwable originError = null;
    /**
     * -1905 is the general code; getErrorCode treats it as unset and defers to the cause.
     */
    private int errorCode = -1905;		 // -1905 : general error
    private String componentName = null;
	/**
	 * OZBindException 생성자
	 * @param errCode int DM 시스템 에러 코드
	 * @param compName String 에러를 발생시킨 컴포넌트명
	 * @param msg String 해당 에러 메시지
	 * @param originErr Throwable 최초 발생 에러
	 */
    public OZBindException(int errCode, String compName,String msg, Throwable originErr) {
		super(msg);
		componentName = compName;
		errorCode = errCode;
        originError = originErr;
    }
	/**
	 * OZBindException 생성자
	 * @param errCode int DM 시스템 에러 코드
	 * @param compName String 에러를 발생시킨 컴포넌트명
	 * @param msg String 해당 에러 메시지
	 */
    public OZBindException(int errCode, String compName, String msg) {
        this(errCode, compName, msg, null);
    }
	/**
	 * OZBindException 생성자
	 * @param compName String 에러를 발생시킨 컴포넌트명
	 * @param msg String 해당 에러 메시지
	 * @param originErr Throwable 최초 발생 에러
	 */
    public OZBindException(String compName, String msg, Throwable originErr) {
        this(-1905, compName, msg, originErr);
    }
	/**
	 * OZBindException 생성자
	 * @param compName String 에러를 발생시킨 컴포넌트명
	 * @param msg String 해당 에러 메시지
	 */
    public OZBindException(String compName, String msg) {
        this(-1905, compName, msg, null);
    }
	/**
	 * OZBindException 생성자
	 * @param msg String 해당 에러 메시지
	 */
    public OZBindException(String msg) {
        this(-1905, "", msg, null);
    }

    public Throwable getOriginError() { 
		return originError; 
	}
    public String getOccuredComponentName() { 
		return componentName; 
	} 
	public String getMessages() {
        String result = "";
        Throwable e = this;
        // Follows the cause chain only through ImmediateError links; the first other exception
        // ends the walk.
        while (e != null) {
            result += (e.getClass().getName() +": " +e.getMessage() +"\n");
            if (e instanceof ImmediateError) 
                e = ((ImmediateError) e).getOriginError();
            else 
                e = null;
        }
        return result;
    }

    /**
     * Chain을 이루는 모든 Exception의 메시지를 String 배열로 전달한다. 
     * @return java.lang.String[]
     */
	public String[] getMessageArray() {
        Vector v = new Vector();
        Throwable e = this;
        while (e != null) {
            v.addElement(e.getClass().getName() +": " +e.getMessage());
            if (e instanceof ImmediateError) 
                e = ((ImmediateError) e).getOriginError();
            else 
                e = null;
        }
        String[] result = new String[v.size()];
        v.copyInto(result);
        return result;
    }

    public String getMessageWithCode() {
        int ec = getErrorCode();
        String head = "";
        // Only codes above 10000 are shown in messages, so the general -1905 never appears.
        if (ec > 10000) head = "[Error Code : " +ec +"] ";
        return head +getMessage();       
    }

    public String getAllInformation() {
        int ec = getErrorCode();
        String head = "";
        if (componentName != null) head = "<" +componentName +"> ";

        if (ec > 10000) head +="[Error Code : " +ec +"] ";
        return head +getMessage();    
    }


    public int getErrorCode() {
		/* if originError is ImmediateError, adopt first ImmediateError's errorCode instead.*/
		if (errorCode == -1905 
			&& getOriginError() != null 
			&& getOriginError() instanceof ImmediateError) {
			return ((ImmediateError) getOriginError()).getErrorCode();
		}
        return errorCode;
    }
}
