package script.client;

/**
 * The script check of ScriptExecutor (execute) under the name the script request calls.
 */
public class ScriptClient extends ScriptExecutor
{
}
