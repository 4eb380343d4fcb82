package script.server;

/**
 * Marks the statements that read or write the console.
 */
public interface ScriptOperation
{
}
