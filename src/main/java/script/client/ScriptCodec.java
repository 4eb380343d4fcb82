package script.client;

/**
 * The script text codec of ScriptExecutor (decodeLines, encode, decode) under the name the file
 * converters call.
 */
public class ScriptCodec extends ScriptExecutor
{
}
