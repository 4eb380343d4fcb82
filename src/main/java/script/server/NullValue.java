/*
 * A plain object with no state whose string form is the text null.
 */
package script.server;

public class NullValue {

    public NullValue() {
    }

    public String toString() {
        return "null";
    }

}
