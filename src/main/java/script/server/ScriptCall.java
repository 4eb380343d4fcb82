package script.server;

/**
 * Pairs a ScriptCompiler node with its argument values; both start out null.
 */
class ScriptCall {
    ScriptCompiler node = null;
    Object[] args = null;
}
