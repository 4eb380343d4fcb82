package oz.xml;

/**
 * Default values of maxretry, sxaparser and domparser are.
 *   10, SUN and SUN...
 */
public final class ParserProperties
{
   /**
    * Names are matched case-insensitively by ParserFactory; other values become factory class
    * names.
    */
   private int maxRetries = 10;
   public String saxParser = "SUN";
   public String domParser = "SUN";
   public String xpathParser = "XERCES";
   
}
