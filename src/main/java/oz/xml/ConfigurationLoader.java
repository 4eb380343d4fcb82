/*
 * Reads XML parser choices from a Java properties file or stream into a new ParserProperties,
 * filling each missing key with a default and logging a warning for it. loadFile turns a missing
 * file into an all-default result, while load does the key-by-key lookup through
 * getPropertyWithDefault.
 */
package oz.xml;

import com.ralreto.log4oz.OZLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

public final class ConfigurationLoader
{
    protected final static OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".xml.XML-Configuration-Loader");
    public static ParserProperties loadFile(String filePath) throws IOException
    {
        File f = new File(filePath);
        // A missing path is not an error: callers get the same values as the ParserProperties
        // field initializers.
        if ( !f.exists() )
        {
            logger.warn("Can't find configuration file has name '"+filePath+"'. So default values will be used");
            return new ParserProperties();
        }
        return load(new FileInputStream(filePath));
    }
    /**
     * Loads XML parser configuration.
     * @param is InputStream which provides configuration of XML parsers.
     * @exception IOException occurs when input stream has problems.
     */
    public static ParserProperties load(InputStream is) throws IOException
    {
        // Example: input containing only sax.parser=XERCES yields dom SUN, sax XERCES and xpath
        // XERCES, with two warnings logged.
        ParserProperties config = new ParserProperties();
        Properties props = new Properties();
        props.load(is);
        // get property with default
        config.domParser = getPropertyWithDefault(props,"dom.parser","SUN");
        config.saxParser = getPropertyWithDefault(props,"sax.parser","SUN");
        config.xpathParser = getPropertyWithDefault(props,"xpath.parser","XERCES");
        return config;
    }
    
    private static String getPropertyWithDefault(Properties props, String key, String df)
    {
        String value = props.getProperty(key);
        // Only an absent key triggers the default; a key present with an empty value is returned
        // as it is.
        if ( value == null )
        {
            OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".xml.XML-Configuration-Loader").warn("There is no property has key '"+key+"'. So the default value '"+df+"' will be used.");
            value = df;
        }
        return value;
    }
}
