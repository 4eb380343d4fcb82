/*
 * Routes every translate call to one static Translator chosen once, at class load, from the JVM
 * default locale.
 */
package script.client;

import java.util.Locale;

public
class Localizer extends ParseNode {
  String text;
  static Translator translator = null;

  static {
       // Only the ja or ja_JP locale selects ByteUnescaper; any other locale gets CharUnescaper.
       Locale locale = Locale.getDefault();
       if (locale.equals(Locale.JAPANESE) || locale.equals(Locale.JAPAN))
         translator = new script.server.ByteUnescaper();
       else
         translator = new script.server.CharUnescaper();
  }
  public Localizer(ScriptParser p, int i) {
    super(p, i);
  }

  public static String translate(String in)
  {
     return translator.translate(in);
  }

}
