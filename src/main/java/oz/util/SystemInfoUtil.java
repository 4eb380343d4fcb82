/*
 * Decides from a properties file whether to record machine details and, if so, writes the OS name,
 * host name, CPU count and local addresses to a text file under the home directory. Each
 * saveSystemInfo overload first loads the configuration with SortProperties and reads the
 * save_system_information flag, then gathers the values from LicenseChecker and writes them; the
 * two differ only in the logger used for write errors. getJavaVersion separately caches the parsed
 * runtime version in a static field.
 */
package oz.util;

import com.ralreto.log4oz.OZLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

import org.apache.log4j.Category;

import oz.system2.LicenseChecker;

public class SystemInfoUtil {

    /**
     * Zero means not yet computed; the first getJavaVersion call fills it and later calls reuse
     * it.
     */
    private static double javaVersion = 0;
    private static String saveKey = "save_system_information";
    /**
     * Appended to homePath as is, with no separator added, so the full path is homePath followed
     * by this backslash-separated part.
     */
    private static String infoFilePath = "\\license\\ozsystem.info";

    public static double getJavaVersion() {
        if (javaVersion == 0) {
            String str = System.getProperty("java.version");
            // Keeps the first three characters, so "1.8.0_292" gives 1.8, but "11.0.2" gives "11."
            // which parses to 11.0, and a version string shorter than three characters is used
            // whole.
            str = str.substring(0, Math.min(3, str.length())).trim();
            javaVersion = Double.parseDouble(str);
        }
        return javaVersion;
    }

    /**
     * Saving stays off unless the config sets save_system_information to true in any letter case.
     * A missing config file makes the FileInputStream constructor throw FileNotFoundException
     * before the exists check, and the IOException handler absorbs it, so nothing is written; read
     * errors are swallowed the same way.
     */
    public static void saveSystemInfo(Category logger, String homePath, String configPath) {
        boolean _saveInfo = false;
        try {
            SortProperties configProp = new SortProperties();
            File _propFile = new File(configPath);
            FileInputStream propIn = new FileInputStream(_propFile);
            if (_propFile.exists()) {
                configProp.load(propIn);
            }
            if (propIn != null) {
                propIn.close();
            }

            // A missing or empty value falls back to "false", and any text other than "true" also
            // leaves saving off.
            String _str = configProp.getProperty(saveKey, "false");
            _saveInfo = StringUtil.parseBoolean(_str);
            configProp.clear();
            configProp = null;
            propIn = null;

        } catch (IOException io) {
        }

        if (_saveInfo) {
            String _osName = System.getProperty("os.name");
            String _hostname = LicenseChecker.getHostName2();
            String[] _ip = LicenseChecker.getLocalAddresses();
            int _cpuCount = LicenseChecker.getCpuCount();
            PrintWriter out = null;
            try {
                String _infoFilePath = homePath + infoFilePath;
                File _file = new File(_infoFilePath);
                // The FileOutputStream below creates or truncates the file anyway, so earlier
                // contents are replaced on every save.
                if (!_file.exists()) {
                    _file.createNewFile();
                }
                _file = null;
                out = new PrintWriter(new FileOutputStream(_infoFilePath));
                out.println("OS Name    : " + _osName);
                out.println("Hostname   : " + _hostname);
                out.println("CPU count  : " + _cpuCount);
                // The first address shares the label line and the rest are indented under it, one
                // per line.
                out.println("System IPs : " + _ip[0]);
                for (int i = 1; i < _ip.length; i++) {
                    out.println("             " + _ip[i]);
                }
                out.flush();
                out.close();
            } catch (FileNotFoundException fe) {
                // Write failures are only logged as warnings; the method never passes them on to
                // its caller.
                logger.warn("Error saving system informatio : " + fe.getMessage());
            } catch (IOException io) {
                logger.warn("Error saving system informatio : " + io.getMessage());
            } finally {
                if (out != null) {
                    out = null;
                }
            }
        }
    }

    /**
     * Same steps as the Category overload, with write errors logged through OZLog instead.
     */
    public static void saveSystemInfo(OZLog logger, String homePath, String configPath) {
        boolean _saveInfo = false;
        try {
            SortProperties configProp = new SortProperties();
            File _propFile = new File(configPath);
            FileInputStream propIn = new FileInputStream(_propFile);
            if (_propFile.exists()) {
                configProp.load(propIn);
            }
            if (propIn != null) {
                propIn.close();
            }

            String _str = configProp.getProperty(saveKey, "false");
            _saveInfo = StringUtil.parseBoolean(_str);
            configProp.clear();
            configProp = null;
            propIn = null;

        } catch (IOException io) {
        }

        if (_saveInfo) {
            String _osName = System.getProperty("os.name");
            String _hostname = LicenseChecker.getHostName2();
            String[] _ip = LicenseChecker.getLocalAddresses();
            int _cpuCount = LicenseChecker.getCpuCount();
            PrintWriter out = null;
            try {
                String _infoFilePath = homePath + infoFilePath;
                File _file = new File(_infoFilePath);
                if (!_file.exists()) {
                    _file.createNewFile();
                }
                _file = null;
                out = new PrintWriter(new FileOutputStream(_infoFilePath));
                out.println("OS Name    : " + _osName);
                out.println("Hostname   : " + _hostname);
                out.println("CPU count  : " + _cpuCount);
                out.println("System IPs : " + _ip[0]);
                for (int i = 1; i < _ip.length; i++) {
                    out.println("             " + _ip[i]);
                }
                out.flush();
                out.close();
            } catch (FileNotFoundException fe) {
                logger.warn("Error saving system informatio : " + fe.getMessage());
            } catch (IOException io) {
                logger.warn("Error saving system informatio : " + io.getMessage());
            } finally {
                if (out != null) {
                    out = null;
                }
            }
        }
    }
}
