package script.client;

/**
 * The script text codec of ScriptClient (decodeLines, encode, decode) under the name the file
 * converters call.
 */
public class ScriptCodec extends ScriptClient
{
}
