package script.server;

/**
 * Pairs a calculated field's compiled script with its result for each row; both start out null.
 */
class ScriptCall {
    ScriptCompiler compiler = null;
    Object[] rowResults = null;
}
