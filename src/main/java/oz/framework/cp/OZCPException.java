package oz.framework.cp;

/*프레임웍크 예외처리 유틸 클래스 
 * 예외처리 객체 기본 Exception을 상속해 여러 예외처리 객체 
* 만들 수 있게 도와준다.*/
public class OZCPException
    extends Exception {
  String message;

  int errorCode = 0;

  public OZCPException(String message) {
    // A null message becomes a placeholder, so getMessage() and toString() never return null.
    if (message == null) {
      message = "<<no message>>";
    }
    this.message = message;
  }

  /**
   * The one-argument constructor leaves errorCode at 0.
   */
  public OZCPException(int errorCode, String message) {
    if (message == null) {
      message = "<<no message>>";
    }
    this.errorCode = errorCode;
    this.message = message;
  }

  /**
   * Returns only the message, with no class name or error code.
   */
  public String toString() {
    return message;
  }

  public String getMessage() {
    return message;
  }

  public int getErrorCode() {
    return errorCode;
  }

}
