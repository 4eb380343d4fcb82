/*
 * Returns a DacQueryParser for type 1 and a DacQueryBinder for every other type, unknown ones
 * included.
 */
package oz.framework.dac;

public class DacQueryParserFactory
{
    public static AbstractDacQueryParser create(int type) 
    {
        switch(type) {
            case 1:
                {
                    return new DacQueryParser();
                }

            default:
                {
                    return new DacQueryBinder();
                }
        }
    }
}
