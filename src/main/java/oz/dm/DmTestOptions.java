package oz.dm;

import com.ralreto.log4oz.OZLog;

import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

/** Logger and command line option tokens.
 */
class DmTestOptions {
    /**
     * Logger category is the framework log version prefix followed by ".dmtest".
     */
    protected static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".dmtest");
    
    /**
     * Option tokens exactly as given on the command line, leading dash included.
     */
    public static final String OPT_REPORT_FILE_NAME = "-rn"; // report file name
    public static final String OPT_OUTPUT_FILE_NAME = "-fn"; // output file name
    public static final String OPT_PASSWORD         = "-pw"; // password
    public static final String OPT_XML              = "-xml";
    public static final String OPT_SDM              = "-sdm";
}
