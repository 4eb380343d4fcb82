/*
 * Rebuilds a builtin repository's db_file.script offline by joining its query.log* files into it.
 * The shell sends "builtin.repair" here. repair then refuses unless the target address is local,
 * the server does not answer a version request, and the repository type in the properties files is
 * BUILTIN. Only after those checks does it ask the user to confirm. Checking the type also has a
 * side effect the last step depends on: isBuiltinRepository calls collectLogFiles, which fills
 * logFiles and sets repositoryDir, so rebuildScript must only run after that check.
 */
package oz.admin.shell.server;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import oz.framework.cp.OZCPException;
import oz.framework.cp.client.OZFrameworkMonitorAPI;
import oz.server.monitor.Versions;
import oz.util.SortProperties;

public class BuiltinRepairCommand implements CommandHandler {

    /**
     * Looked up first on the classpath (root, then /conf) and, failing that, as a file relative to
     * the working directory.
     */
    private final String serverPropertiesFile = "ozserver.properties";
    private final String repositoryPropertiesFile = "repository.properties";
    /**
     * Key in ozserver.properties whose value locates repository.properties; a leading %OZ_HOME% is
     * replaced by the server home path.
     */
    private final String repositoryPathKey = "path.repository.properties.file";
    /**
     * Key in repository.properties naming the directory that holds the query log files, since
     * collectLogFiles lists its contents; the rebuilt script is written into the same directory.
     */
    private final String repositoryFilePathKey = "REPOSITORY_FILE_PATH";
    private final String repositoryTypeKey = "REPOSITORY_TYPE";

    /**
     * Matched case-insensitively against the start of each file name in the repository directory,
     * so "Query.Log.3" is collected too.
     */
    private final String queryLogPrefix = "query.log";

    /**
     * store result script to repositoryDir + "/db_file.script"
     */
    private String repositoryDir = "./";

    /**
     * Raw Vector of File objects, filled and sorted by collectLogFiles and read in that order by
     * rebuildScript.
     */
    private Vector logFiles = new Vector();

    /**
     * Only "builtin.repair", compared ignoring case, makes execute do anything; any other name
     * returns without output.
     */
    private String commandName;

    private PrintStream out = System.out;

    /**
     * @param name
     */
    public BuiltinRepairCommand(String name) {
        super();
        this.commandName = name;
    }

    /**
     * @see CommandHandler.execute
     */
    @Override
    public void execute(CommandArgs args) {

        // Every refusal in repair and every I/O failure in rebuildScript arrives as an
        // OZCPException and ends here as a printed message.
        try {
            if (commandName.equalsIgnoreCase("builtin.repair")) {
                repair(args);
            }
        } catch (OZCPException e) {
            out.println();
            out.println("Fail to repair .script file for restore. ");
            out.println(e.getMessage());
        }

    }

    /**
     * The three refusals are checked before the prompt, and each throws before any file is moved,
     * so the script is only touched once all checks pass and the user agrees.
     */
    private void repair(CommandArgs args) throws OZCPException {
        // for server connection settings.
        args.loadConnectionSettings();

        // Settings were fixed just above, so getIp reads the address from arguments,
        // ozashell.properties or the prompts.
        if (this.isRemoteHost(args.getIp())) {
            throw new OZCPException("CAN NOT use to remote....");
        }

        // is server stopped?
        if (this.isServerRunning(args)) {
            // isServerRunning is true only when the server answered a version request, so the
            // repair goes ahead only when the server cannot be reached.
            throw new OZCPException("OZServer is alive....");
        }

        if (!this.isBuiltinRepository()) {
            throw new OZCPException("REPOSITORY TYPE is NOT BUILTIN....");
        }

        // user confirmation about recovery.
        if (confirmContinue()) {
            rebuildScript();
        } else {
            out.println("\nUser stopped this command..");
        }

    }

    private boolean isRemoteHost(String aIp) {
        String localIp = "127.0.0.1";
        try {
            // If the host cannot be resolved, the stack trace is printed and only the loopback
            // literal and "localhost" count as local.
            localIp = InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }

        if (aIp.equals("127.0.0.1") || aIp.equals("localhost") || aIp.equals(localIp)) {
            return false;
        }
        return true;
    }

    /**
     * check connecting for OZServer
     */
    private boolean isServerRunning(CommandArgs args) {

        // Stays false on every exception path, so any failure to connect or to fetch versions
        // reads as "not running".
        boolean ret = false;
        try {
            OZFrameworkMonitorAPI api = null;
            // A non-empty URL wins over ip and port, as in the other commands.
            if (args.isUrlSpecified()) {
                api = new OZFrameworkMonitorAPI(args.getUrl(), args.getId(), args.getPassword(), false);
            } else {
                api = new OZFrameworkMonitorAPI(args.getIp(), args.getPort(), args.getId(), args.getPassword(), false);
            }

            // The server counts as alive only if this call returns; the version table is then
            // printed.
            Versions versions = api.getVersions();

            out.println();
            out.println("-----------------------------------------------------");
            out.println(" Main Version                    : " + versions.OZServerVersion);
            out.println(" Data Module Streaming Protocol  : " + versions.DMStreaming);
            out.println(" Data Module Release             : " + versions.DMRelease);
            out.println(" OZ Common Protocol              : " + versions.CPProtocol);
            out.println(" OZ Common Protocol Release      : " + versions.CPRelease);
            out.println("-----------------------------------------------------");
            ret = true;
        }
        catch (OZCPException e) {
            out.println("\nOZServer is not in service....");
        } catch (Throwable e) {
            // any other failure counts as not running
        }
        return ret;
    }

    /**
     * check repository type. boolean.
     * 
     * @throws OZCPException
     */
    private boolean isBuiltinRepository() throws OZCPException {
        // Loads ozserver.properties, follows its pointer to repository.properties, and reads
        // REPOSITORY_TYPE; as a side effect it collects the query logs from REPOSITORY_FILE_PATH.
        // Any exception along the way, including a missing key or an unreadable file, becomes the
        // single "Fail to loading" OZCPException after its trace is printed.
        boolean ret = false;

        try {

            SortProperties ozServerProps = null;
            // For the server properties the classpath comes first; for repository.properties below
            // the order is reversed and the file path is tried first.
            ozServerProps = this.loadClasspathProperties(this.serverPropertiesFile);
            if (ozServerProps == null) {
                ozServerProps = this.loadFileProperties(this.serverPropertiesFile);
            }

            String repositoryPropPath = ozServerProps.getProperty(this.repositoryPathKey);

            String OZHome = ozServerProps.getProperty("path.oz.server.home");
            if (OZHome != null) {
                try {
                    // The canonical form resolves "." and ".." so substituted paths become
                    // absolute; if it throws, the raw value is kept.
                    String tmpRealOZ_HOME = new File(OZHome).getCanonicalPath();
                    if (tmpRealOZ_HOME != null) {
                        OZHome = tmpRealOZ_HOME;
                    }
                } catch (Exception ignored) {
                }
            }

            // Nine is the length of "%OZ_HOME%": with home "/opt/oz",
            // "%OZ_HOME%/conf/repository.properties" becomes "/opt/oz/conf/repository.properties".
            if (repositoryPropPath.startsWith("%OZ_HOME%")) {
                repositoryPropPath = OZHome + repositoryPropPath.substring(9);
            }

            SortProperties repositoryProps = this.loadFileProperties(repositoryPropPath);
            if (repositoryProps == null) {
                repositoryProps = this.loadClasspathProperties(this.repositoryPropertiesFile);
            }

            String repositoryType = repositoryProps.getProperty(this.repositoryTypeKey);
            // Compared ignoring case, so "builtin" also qualifies.
            ret = repositoryType.equalsIgnoreCase("BUILTIN");

            String scriptFilePath = repositoryProps.getProperty(this.repositoryFilePathKey);
            if (scriptFilePath.startsWith("%OZ_HOME%")) {
                scriptFilePath = OZHome + scriptFilePath.substring(9);
            }
            // Runs even when the type is not BUILTIN; in that case repair throws afterwards and
            // the collected list goes unused.
            this.collectLogFiles(scriptFilePath);

        } catch (Exception e) {
            e.printStackTrace();
            throw new OZCPException("Fail to loading repository.properties.");
        }

        return ret;
    }

    /**
     * Asks the user whether to continue.
     * 
     * @return true if the user answered yes
     */
    private boolean confirmContinue() throws OZCPException {
        // Only "y" or "yes" in any case, after trimming, count as consent. An empty line, any
        // other text or end of input (null) returns false.
        boolean ret = false;
        try {
            // This reader on System.in is separate from the one CommandArgs uses for its prompts.
            BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
            this.out.print("Do you want to continue? ([Y]es / [N]o / [Enter] : No) : ");
            String buffer = br.readLine();
            if (buffer != null) {
                buffer = buffer.trim();
                if (buffer.equalsIgnoreCase("y") || buffer.equalsIgnoreCase("yes")) {
                    ret = true;
                }
            }
        } catch (IOException e) {
            throw new OZCPException("** Fail to read from user input. **");
        }
        return ret;
    }

    /**
     * Rebuilds db_file.script from the collected query log files.
     */
    private void rebuildScript() throws OZCPException {
        // repositoryDir is set by collectLogFiles; before that it is "./", which would give "./" +
        // "/db_file.script".
        String scriptFileFullPath = this.repositoryDir + "/db_file.script";

        // create script file with backup.
        this.out.println("\nmove " + scriptFileFullPath + " to " + scriptFileFullPath + ".bak");
        File scriptFile = new File(scriptFileFullPath);
        // An existing script is renamed to db_file.script.bak first. If the rename fails, the
        // method throws before anything is written; if there is no script, no backup is made.
        if (scriptFile.exists()) {
            if (!scriptFile.renameTo(new File(scriptFileFullPath + ".bak"))) {
                throw new OZCPException("Fail to move " + scriptFileFullPath + " to " + scriptFileFullPath + ".bak");
            }
        }

        BufferedWriter bw = null;
        BufferedReader br = null;
        try {
            bw = new BufferedWriter(new FileWriter(scriptFile));
            // read
            for (int i = 0, s = this.logFiles.size(); i < s; i++) {
                File qlFile = (File) this.logFiles.elementAt(i);
                br = null;
                try {
                    String line = null;
                    this.out.println("processing " + qlFile.getName());
                    br = new BufferedReader(new FileReader(qlFile));
                    while ((line = br.readLine()) != null) {
                        bw.write(line);
                        bw.newLine();
                        // Flushing after every line pushes what has been copied so far to the file
                        // before the next file is opened.
                        bw.flush();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The outer catch below catches this and wraps it again, so the user sees
                    // "Fail to write <script>. Fail to read <log>"; the partly written script
                    // stays in place and the .bak is not restored.
                    throw new OZCPException("Fail to read " + qlFile.getAbsolutePath());
                } finally {
                    if (br != null) {
                        try {
                            br.close();
                        } catch (Exception ignored) {
                        }
                    }
                }
            }// for

            this.out.println("\nTo repair " + scriptFile.getAbsolutePath() + " file is successed");

            // Printed to System.out directly rather than through out.
            System.out.println("Please restart OZServer..");
        } catch (Exception e) {
            e.printStackTrace();
            throw new OZCPException("Fail to write " + scriptFile.getAbsolutePath() + ". " + e.getMessage());
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (Exception ignored) {
                }
            }

        }

    }

    /**
     * Load properties file from CLASSPATH according to file location.
     */
    private SortProperties loadClasspathProperties(String filePath) {
        // Tries "/name" and then "/conf/name" as classpath resources. Returns null when neither
        // exists, and a possibly partly filled object if load throws IOException.
        this.out.println("Try to get '" + filePath + "' from CLASSPATH...");
        InputStream in = this.getClass().getResourceAsStream("/" + filePath);
        if (in == null) {
            System.out.println("Try to get '" + "/conf/" + filePath + "' from CLASSPATH...");
            in = this.getClass().getResourceAsStream("/conf/" + filePath);
        }
        if (in == null) {
            System.out.println("Can't find '/conf/" + filePath + "'. Check CLASSPATH.");
            return null;
        }
        SortProperties props = null;
        try {
            System.out.println(filePath + " is found. loading...");
            props = new SortProperties();
            props.load(in);
        } catch (IOException e) {
            System.out.println("Can't find '" + filePath + "' in CLASSPATH" + e.getMessage());
        }
        return props;
    }

    /**
     * Load properties file from file system according to file location.
     */
    private SortProperties loadFileProperties(String filePath) {
        // A relative path resolves against the working directory. Returns null when the file
        // cannot be opened, but a possibly partial object when opening succeeds and loading fails;
        // callers test only for null.
        System.out.println("Try to get '" + filePath + "'...");
        SortProperties props = null;
        try {
            InputStream propFile = new FileInputStream(filePath);
            props = new SortProperties();
            System.out.println(filePath + " is found. loading...");
            props.load(propFile);
        } catch (Exception e) {
            File f = new File("./");
            System.out.println("oz currnet path: " + f.getAbsolutePath() + "\n Fail to read properties file '"
                    + filePath + "'." + e);
        }
        return props;
    }

    /**
     * collect query log files. stored in this.logFiles
     */
    private void collectLogFiles(String scriptFullPath) {
        // The log directory also becomes the place where rebuildScript writes db_file.script.
        this.repositoryDir = scriptFullPath;
        File[] repositoryFiles = new File(scriptFullPath).listFiles();
        for (int i = 0; i < repositoryFiles.length; i++) {
            if (repositoryFiles[i].getName().toLowerCase().startsWith(this.queryLogPrefix)) {
                this.logFiles.add(repositoryFiles[i]);
            }
        }
        // order by the numeric suffix of the file name, highest first
        Collections.sort(this.logFiles, new Comparator() {
            // The text after the last dot is parsed as an int, and a non-numeric suffix counts as
            // 0. For a = "query.log.2" and b = "query.log.10", the result is 10 - 2 = 8, so 10
            // sorts first; plain "query.log" falls in the zero group at the end. Collections.sort
            // is stable, so equal keys keep listFiles order.
            public int compare(Object a, Object b) {
                int ret = 0;
                if (a instanceof File && b instanceof File) {
                    String aStr = ((File) a).getName();
                    String bStr = ((File) b).getName();
                    int aInt = 0, bInt = 0;
                    try {
                        aInt = Integer.parseInt(aStr.substring(aStr.lastIndexOf(".") + 1));
                    } catch (NumberFormatException ignored) {
                    }
                    try {
                        bInt = Integer.parseInt(bStr.substring(bStr.lastIndexOf(".") + 1));
                    } catch (NumberFormatException ignored) {
                    }
                    ret = bInt - aInt;
                }
                return ret;
            }
        });
        this.out.println("fount " + this.logFiles.size() + " log files...");
    }
}
