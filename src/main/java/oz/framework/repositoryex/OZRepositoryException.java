/*
 * Repository error that carries its own message string and an integer code; getMessage and
 * toString both return that stored message.
 */
package oz.framework.repositoryex;

/*
 * 存储仓库异常类型.
 * */
public class OZRepositoryException extends Exception {

    private String msg = "";
    private int errorCode = 0;

    public OZRepositoryException(String msg) {
        this.msg = msg;
    }

    public OZRepositoryException(int code, String message) {
        this.errorCode = code;
        this.msg = getMessage(message);
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    @Override
    public String toString() {
        return this.msg;
    }

    @Override
    public String getMessage() {
        return this.msg;
    }

    /**
     * Cuts the text at the first "//" found after position 0, so "Not found//x" gives "Not found";
     * a leading "//" leaves the text whole.
     */
    public String getMessage(String message) {
        String mess = message;
        int code = mess.indexOf("//");
        if (code > 0) {
            mess = message.substring(0, code);
        }
        return mess;
    }
}
