package ozs.org.mozilla.javascript;

/**
 * The reviver that changes nothing: JSON parsing with it keeps every value as parsed.
 */
public class NullCallable implements Callable {

    /**
     * Fewer than two args means no value was passed.
     */
    public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
        // The reviver gets (key, value) and returns the value to keep.
        return args.length > 1 ? args[1] : Undefined.instance;
    }

}
