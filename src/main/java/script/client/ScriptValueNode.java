/*
 * Parse node that holds an Object value along with name, string, type name, data path, quoted and
 * position fields.
 */
package script.client;

/**
 * Value Node Base.
 *
 */
public class ScriptValueNode extends ParseNode {
	String name;
	String stringValue;
	String typeName;
	String dataPath;
	boolean quoted;
    /**Value*/
    public Object value;
	 public ScriptValueNode(int n) {
		  super(n);
		  quoted = false;
	 }
	 public ScriptValueNode(ScriptParser pr, int n) {
		  super(pr, n);
	 }
	public int position = 0;
}
