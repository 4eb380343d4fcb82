/*
 * Literal node that pushes its string value unchanged. A separate static translate method sends a
 * string through a translator that is picked once, when the class loads, from the default locale.
 */
package script.server;

import java.util.Locale;

public class LocalizedStringConst extends ScriptNode
{
    String value;
	
	static MessageTranslator translator = null;
	static {
		Locale am = Locale.getDefault();
		// Locale.equals compares every field, so only exactly "ja" or "ja_JP" select the byte
		// unescaper.
		if (am.equals(Locale.JAPANESE)||am.equals(Locale.JAPAN)){
			translator = new ByteUnescaper();
		} else {
			translator = new CharUnescaper();
		}
	}
	public LocalizedStringConst( ScriptParser p, int k )
	{
		super( p, k );
	}

    public void execute()
    {
        parser.stack.push( (Object)value );
    }

    public static String translate(String str)
    {
    	return translator.translate(str);
	}
}
