package oz.script;

/**
 * Marker interface.
 */
public interface ScriptElement {

}
