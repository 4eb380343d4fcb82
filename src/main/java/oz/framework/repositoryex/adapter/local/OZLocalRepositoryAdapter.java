/*
 * Implements the repository interface on the local file system. setProperty turns a SortProperties
 * configuration into static paths, a buffer size and optional backup-history settings.
 * openRepository then loads the admin credentials and builds the category, item, user, auth, group
 * and multi-login handlers that the getters return. The getters return null until openRepository
 * has run, and the item-history getter stays null unless setProperty enabled backup, so
 * setProperty must be called before openRepository. ROOT_PATH, BUFFER, PASS_FILE and the admin
 * credentials are static, so every instance shares them. The admin id and password are stored in
 * the password file as one string built by encodePassword and read back by decodePassword.
 */
package oz.framework.repositoryex.adapter.local;

import com.ralreto.log4oz.OZLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.log.OZLogManager;
import oz.framework.repositoryex.IOZRepository;
import oz.framework.repositoryex.IOZRepositoryCategory;
import oz.framework.repositoryex.IOZRepositoryGroup;
import oz.framework.repositoryex.IOZRepositoryItem;
import oz.framework.repositoryex.IOZRepositoryItemHistory;
import oz.framework.repositoryex.IOZRepositoryMultiLoginUser;
import oz.framework.repositoryex.IOZRepositoryUser;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterManager;
import oz.framework.repositoryex.adapter.CryptoHelper;
import oz.framework.repositoryex.auth.IOZRepositoryAuthGroupCategory;
import oz.framework.repositoryex.auth.IOZRepositoryAuthGroupItem;
import oz.framework.repositoryex.auth.IOZRepositoryAuthUserCategory;
import oz.framework.repositoryex.auth.IOZRepositoryAuthUserItem;
import oz.framework.repositoryex.info.IOZLoginInfo;
import oz.server.OZServer;
import oz.server.PathProperties;
import oz.util.SortProperties;
import oz.util.file.FilePathUtil;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * 로컬 파일 시스템을 이용하는 Repository Adapter 구현 클래스<br/>
 */
public class OZLocalRepositoryAdapter implements IOZRepository {

    /** OZ Logger */
    public static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".LocalRepositoryAdapter");

    /** Repository가 생성된 절대 경로 */
    public static String ROOT_PATH           = "";

    /** 파일 IO시 사용되는 버퍼의 크기 */
    public static int    BUFFER              = 8*1024;

    /** 패스워드 파일 경로 */
    public static String PASS_FILE           = "";

    /** Admin ID */
    private static String DEFAULT_ADMIN_ID    = "admin";
    /**
     * ADMIN_ID starts as "admin" and is replaced by the id that loadPassword reads from the
     * password file. ADMIN_PW holds the CryptoHelper-encrypted form, which checkRepositoryLogin
     * compares against crypto.encrypt of the given password.
     */
    protected static String ADMIN_ID          = DEFAULT_ADMIN_ID;
    protected static String ADMIN_PW          = "";

    /**
     * checkRepositoryLogin accepts a user name equal to this one with any password.
     */
    protected static String GUEST_ID          = "guest";

    /** 패스워드 파일 경로 */
    private static String DEFAULT_PASS_FILE   = "%OZ_HOME%/bin/user.cif";

    /** 히스토리 백업 생성 여부 */
    private String NONE_HISTORY        = "false";

    /** 히스토리 백업 경로 */
    private String NONE_HISTORY_PATH   = "%OZ_HOME%/repository_files_bak/";

    /** 히스토리 항목당 최대 백업 수 */
    private int NONE_HISTORYITEM_COUNT = 10;
    /**
     * These are passed to LocalBackUpHistory only when backup is enabled: up to 10 versions per
     * item by default, and a day limit of 0 that is handed unchanged to setMaxDays.
     */
    private int NONE_HISTORYITEM_VALIDDAYS = 0;

    /** 패스워드 암호화 */
    protected static CryptoHelper crypto = new CryptoHelper();

    /**
     * history is non-null only when setProperty found REPOSITORY_NONE_BACKUP set to "true". A
     * non-null value makes openRepository build itemHistoryImpl and opens the second login path in
     * checkRepositoryLogin.
     */
    private LocalBackUpHistory history = null;
    /**
     * The handlers are created in openRepository and returned as-is by the getters. They stay null
     * before that call.
     */
    private LocalCategoryOperations categoryImpl = null;
    private LocalFileRepositoryAdapter itemImpl = null;
    protected LocalItemHistory itemHistoryImpl = null;
    private LocalUserRepository userImpl = null;

    private LocalGroupRepository groupImpl = null;
    /**
     * This single LocalAuthRepository object is returned by all four auth getters.
     */
    private LocalAuthRepository authImpl = null;
    private LocalMultiLoginUser multiUserImpl = null;

    public IOZRepositoryCategory getRepositoryCategory() throws OZRepositoryException {
        return categoryImpl;
    }

    public IOZRepositoryItem getRepositoryItem() throws OZRepositoryException {
        return itemImpl;
    }

    public IOZRepositoryItemHistory getRepositoryItemHistory() throws OZRepositoryException {
        return itemHistoryImpl;
    }

    public IOZRepositoryGroup getRepositoryGroup() throws OZRepositoryException {
        return groupImpl;
    }

    public IOZRepositoryUser getRepositoryUser() throws OZRepositoryException {
        return userImpl;
    }

    public IOZRepositoryMultiLoginUser getRepositoryMultiLoginUser() throws OZRepositoryException {
        return multiUserImpl;
    }

    public IOZRepositoryAuthGroupCategory getRepositoryAuthGroupCategory() throws OZRepositoryException {
        return authImpl;
    }

    public IOZRepositoryAuthGroupItem getRepositoryAuthGroupItem() throws OZRepositoryException {
        return authImpl;
    }

    public IOZRepositoryAuthUserCategory getRepositoryAuthUserCategory() throws OZRepositoryException {
        return authImpl;
    }

    public IOZRepositoryAuthUserItem getRepositoryAuthUserItem() throws OZRepositoryException {
        return authImpl;
    }

    /**
     * history is reset first so that a reconfiguration without backup leaves it null, and
     * openRepository then builds no item-history handler.
     */
    public void setProperty(SortProperties cif) throws OZRepositoryException {

        history = null;

        OZLocalRepositoryAdapter.ROOT_PATH = PathProperties.getInstance().replaceOZHOME(
                cif.getProperty("REPOSITORY_FILE_PATH",
                        OZRepositoryAdapterManager.DEFAULT_REPOSITORY_FILE_PATH)
                            );

        cat.debug("Repository Root path is " + OZLocalRepositoryAdapter.ROOT_PATH);

        // In bare stand-alone mode the temp directory is the repository root itself. Otherwise it
        // comes from REPOSITORY_TEMP_DIRECTORY, or the manager default, with %OZ_HOME% replaced.
        if (OZServer.isBareStandAlone) {
            OZRepositoryAdapterManager.setTempDirectory(OZLocalRepositoryAdapter.ROOT_PATH);
        } else {
            OZRepositoryAdapterManager.setTempDirectory(
                    PathProperties.getInstance().replaceOZHOME(cif.getProperty(
                        "REPOSITORY_TEMP_DIRECTORY",
                        OZRepositoryAdapterManager.DEFAULT_REPOSITORY_TEMP_DIRECTORY)
                        ));
        }
        cat.debug("Repository Temp directory: '" +
            OZRepositoryAdapterManager.getTempDirectory() + "' ");


        try{
            try{
                // An unparseable REPOSITORY_FILE_BUFFER is ignored, and BUFFER keeps its previous
                // value, 8192 at first.
                OZLocalRepositoryAdapter.BUFFER = Integer.parseInt(
                        cif.getProperty("REPOSITORY_FILE_BUFFER", OZLocalRepositoryAdapter.BUFFER + ""));
            } catch(Exception ign){ }

            NONE_HISTORY      = cif.getProperty("REPOSITORY_NONE_BACKUP", NONE_HISTORY).trim();
            // The backup path defaults to ROOT_PATH, so ROOT_PATH has to be resolved above before
            // this line runs.
            NONE_HISTORY_PATH = PathProperties.getInstance().replaceOZHOME(
                    cif.getProperty("REPOSITORY_NONE_BACKUP_PATH", ROOT_PATH).trim());

            if ("true".equalsIgnoreCase(NONE_HISTORY)) {

                File oHistoryFile = null;

                // The path is made to end with a separator, then cut by one character for the
                // directory check. For example, "/oz/bak" becomes "/oz/bak/" here, and "/oz/bak"
                // is normalized for the File, while NONE_HISTORY_PATH keeps the trailing slash.
                if ( ! (NONE_HISTORY_PATH.endsWith("/") || NONE_HISTORY_PATH.endsWith("\\"))) {
                    NONE_HISTORY_PATH = NONE_HISTORY_PATH + "/";
                }

                String canonicalPath = FilePathUtil.normalizePath(
                    NONE_HISTORY_PATH.substring(0, NONE_HISTORY_PATH.length() -1));

                oHistoryFile = new File(canonicalPath);
                if (!oHistoryFile.exists()) {
                    if (oHistoryFile.mkdirs()) {
                        cat.debug("repositoy history file directory: '" +
                                NONE_HISTORY_PATH +
                                "' not exist. create it.");
                    } else {
                        String errorMsg =
                                "can not create Hisotry RepositoryRoot :" +
                                NONE_HISTORY_PATH +
                                " So, History Repositroy Root is " + ROOT_PATH;
                        cat.debug(errorMsg);
                        // When the backup directory cannot be created, backups are placed under
                        // ROOT_PATH instead.
                        NONE_HISTORY_PATH = ROOT_PATH;

                    }
                }
                cat.debug("repositoy history backup directory: '" +
                                NONE_HISTORY_PATH +
                                "' ");
                history
                        = new LocalBackUpHistory(
                                ROOT_PATH,
                                NONE_HISTORY_PATH,
                                NONE_HISTORY,
                                BUFFER);


                try{
                    // On a parse failure the field keeps its earlier value, which is 10 unless a
                    // previous setProperty call changed it. The same holds for the day limit
                    // below.
                    NONE_HISTORYITEM_COUNT = Integer.parseInt(cif.getProperty( "REPOSITORY_NONE_BACKUP_ITEM_COUNT", ""+NONE_HISTORYITEM_COUNT).trim());
                } catch(NumberFormatException nfe){
                    cat.warn("REPOSITORY_NONE_BACKUP_ITEM_COUNT can't parse Integer, so setting default value 10.");
                }
                history.setMaxVersions(NONE_HISTORYITEM_COUNT);


                try{
                    NONE_HISTORYITEM_VALIDDAYS = Integer.parseInt(cif.getProperty( "REPOSITORY_NONE_BACKUP_ITEM_VALIDDAYS", ""+NONE_HISTORYITEM_VALIDDAYS).trim());
                } catch(NumberFormatException nfe){
                    cat.warn("REPOSITORY_NONE_BACKUP_ITEM_VALIDDAYS can't parse Integer, so setting default value 0.");
                }
                history.setMaxDays(NONE_HISTORYITEM_VALIDDAYS);

            }

            // Outside bare stand-alone mode the root directory is created if it is missing. If
            // that fails, ROOT_PATH switches to the manager default, which is created too. Values
            // already derived from the earlier ROOT_PATH, such as the backup root, are not
            // recomputed.
            if (!OZServer.isBareStandAlone) {
                File root = new File(ROOT_PATH);
                if (!root.exists()) {
                    if (!root.mkdirs()) {
                        //강제로 디폴트패스라도 맺어줌.
                        cat.warn("Fail to Make Repository Directory [" + ROOT_PATH + "] " +
                                 "So use default path : " +
                                 OZRepositoryAdapterManager.DEFAULT_REPOSITORY_FILE_PATH);
                        ROOT_PATH = PathProperties.getInstance().replaceOZHOME(
                                OZRepositoryAdapterManager.DEFAULT_REPOSITORY_FILE_PATH);
                        new File(ROOT_PATH).mkdirs();
                    }
                }
            }

        } catch(Exception ex) {
            // Any exception in the block, including those from LocalBackUpHistory, becomes code
            // 10601000. PASS_FILE is then not updated by this call.
            String errorMsg = "HISTORY BACKUP SETTING ERROR :" + ex.getMessage();
            cat.error(errorMsg);
            throw new OZRepositoryException(10601000, errorMsg);
        }

        // PASS_FILE is read later by loadPassword when openRepository runs.
        OZLocalRepositoryAdapter.PASS_FILE = PathProperties.getInstance().replaceOZHOME(
                cif.getProperty("REPOSITORY_LOCAL_PASSWORD_FILE", DEFAULT_PASS_FILE));

    }

    public int getRepositoryVersion() { return 20070901; }

    public void openRepository() throws OZRepositoryException {

        // The credentials are loaded before any handler is built, and every openRepository call
        // replaces all handlers with new ones.
        loadPassword();

        categoryImpl = new LocalCategoryOperations(this, this.cat, OZLocalRepositoryAdapter.ROOT_PATH, OZLocalRepositoryAdapter.BUFFER);
        itemImpl = new LocalFileRepositoryAdapter(this, this.cat, OZLocalRepositoryAdapter.ROOT_PATH, OZLocalRepositoryAdapter.BUFFER);
        userImpl = new LocalUserRepository(this, this.cat);

        // Without backup configured, itemHistoryImpl keeps its current value, which is null unless
        // an earlier open set it.
        if (history != null) {
            itemHistoryImpl = new LocalItemHistory(this, OZLocalRepositoryAdapter.ROOT_PATH, history, OZLocalRepositoryAdapter.BUFFER);
        }

        authImpl = new LocalAuthRepository(this, this.cat);

        groupImpl = new LocalGroupRepository(this, this.cat);
        multiUserImpl = new LocalMultiLoginUser(this, this.cat);

    }

    public void closeRepository() throws OZRepositoryException {
    }

    /**
     * Without a password file, ADMIN_PW becomes encrypted "admin" and ADMIN_ID keeps its current
     * value, and the file is written except in bare mode. With a file, the id and password come
     * from decodePassword. On an IOException both fall back to the defaults. The finally block
     * rewrites the file with the id whenever the stored string had no id or could not be read.
     */
    private void loadPassword() {

        String[] idPw = null;

        if (!new File(PASS_FILE).exists()) {
            try {
                OZLocalRepositoryAdapter.ADMIN_PW = crypto.encrypt("admin");
                // bare 모드에서는 패스워드 파일을 생성하지 않음
                if (!OZServer.isBareStandAlone)  savePassword(OZLocalRepositoryAdapter.ADMIN_ID, OZLocalRepositoryAdapter.ADMIN_PW);
            } catch (OZRepositoryException e) {
            }
        } else {
            OZDataInputStream in = null;
            try {
                in  = new OZDataInputStream(new FileInputStream(PASS_FILE));

                idPw = decodePassword(in.readString());

                // A string without the tab delimiter is the id-less format. decodePassword then
                // returns the stored string itself as the password, and the id falls back to
                // "admin".
                if (idPw[0] == null) {
                    OZLocalRepositoryAdapter.ADMIN_ID = OZLocalRepositoryAdapter.DEFAULT_ADMIN_ID;
                } else {
                    OZLocalRepositoryAdapter.ADMIN_ID = idPw[0];
                }
                OZLocalRepositoryAdapter.ADMIN_PW = idPw[1];

            } catch (IOException e) {
                try {
                    OZLocalRepositoryAdapter.ADMIN_ID = OZLocalRepositoryAdapter.DEFAULT_ADMIN_ID;
                    OZLocalRepositoryAdapter.ADMIN_PW = crypto.encrypt("admin");
                } catch (OZRepositoryException ex) {
                }
            } finally{
                try {
                    // The reader is closed before savePassword so the file is no longer open when
                    // it is overwritten.
                    if(in != null) in.close();

                    // 아이디가 없는 형식이거나 읽지 못한 경우 아이디와 함께 다시 저장
                    if (idPw == null || idPw[0] == null){
                        savePassword(OZLocalRepositoryAdapter.ADMIN_ID, OZLocalRepositoryAdapter.ADMIN_PW);
                    }
                } catch (IOException ignore) { }
            }
        }
    }

    /**
     * Checks run in order: the guest name always passes, then the admin name must match the admin
     * password, and then the history-dependent path below. Any name that passes is returned as the
     * user id.
     */
    public Object checkRepositoryLogin(String userName, String password, IOZLoginInfo loginInfo, HttpServletRequest request, HttpServlet hs) throws OZRepositoryException {
        if (GUEST_ID.equals(userName)) {
            return userName;
        }

        if (OZLocalRepositoryAdapter.ADMIN_ID.equals(userName)) {
            if (!OZLocalRepositoryAdapter.ADMIN_PW.equals(crypto.encrypt(password))) {
                throw new OZRepositoryException("Fail to check password : " + userName);


            } else {
                return userName;
            }
        }

        // Names other than guest and admin are accepted only when backup history is configured and
        // the password equals the admin password. The name is then scanned from its last character
        // to its first, and the first reserved character found is reported.
        if (history != null) {
            if (OZLocalRepositoryAdapter.ADMIN_PW.equals(crypto.encrypt(password))) {
                for (int ix = (userName.length() - 1); ix >= 0; ix--) {
                    switch (userName.charAt(ix)) {
                        case '\\':
                        case '/':
                        case ';':
                        case ':':
                        case '*':
                        case '\"':
                        case '<':
                        case '>':
                        case '|':
                        case '?':
                        case '@':
                        case '\t':
                        case '~':
                            // reserved character is scanned
                            String errorMsg = "Reserved character is used: '" + userName.charAt(ix) + "'\n" +
                                       "following characters are reserved characters: \n" +
                                       "   '\\', '/', '\"', '*', ';', ':', '<', '>', '|', '?', '@', '\t', '~'";
                            throw new OZRepositoryException(errorMsg);
                        // Any other character falls through with no action, so names made only of
                        // allowed characters reach the return below.
                        default:

                    }
                }
                return userName;
            }
        }

        // Reached for a wrong admin password fall-through, for any other name when history is
        // null, or when the password does not match.
        throw new OZRepositoryException("Fail to check password or user does not exist :" + userName);
    }

    public void updateSesssionState(Object userId, int state) throws OZRepositoryException {}

    public boolean repositoryLogout(Object userId, String userName, IOZLoginInfo loginInfo, HttpServletRequest request, HttpServlet hs) throws OZRepositoryException {
        return false;
    }

    /**
     * The XOR base is added to each byte's index. The tab separates the id from the password. The
     * two offsets turn a byte's low and high four bits into one character each.
     */
    private static final int ENCODE_XORMASK = 0x5C;
    private static final char ENCODE_DELIMETER = '\t';
    private static final char ENCODE_CHAR_OFFSET1 = 0x44;
    private static final char ENCODE_CHAR_OFFSET2 = 0x61;
    /**
     * Joins id, tab and password, and takes the platform-default bytes. Each byte is XORed with
     * 0x5C plus its index and written as two characters, low nibble plus 0x44 first, then high
     * nibble plus 0x61. For example, byte 0x41 at index 0 gives 0x1D, which is written as 'Q' then
     * 'b'. Only the low eight bits of each XOR reach the output, so negative bytes and large
     * indexes still give two characters per byte.
     */
    private static String encodePassword(String id, String passWord) {
        StringBuffer encodedPasswd = new StringBuffer();

        String tmpUnencodedPasswd = id + ENCODE_DELIMETER + passWord;

        byte[] byteArray = tmpUnencodedPasswd.getBytes();
        for (int ix = 0; ix < (byteArray.length); ix++) {
            int tmpbyte = byteArray[ix] ^ (ENCODE_XORMASK + ix);
            // XOR masking
            char tmpchar = (char)(ENCODE_CHAR_OFFSET2 + ((tmpbyte >> 4) & 0xF));
            char tmpchar2 = (char)(ENCODE_CHAR_OFFSET1 + (tmpbyte & 0xF));
            encodedPasswd.append(tmpchar2);
            encodedPasswd.append(tmpchar);
        }

        return encodedPasswd.toString();
    }

    /**
     * Reverses encodePassword by taking characters in pairs: the first minus 0x44 gives the low
     * nibble and the second minus 0x61 the high nibble. The byte is XORed with 0x5C plus its
     * index. An odd trailing character is dropped by the halving. The text is split at the first
     * tab into id and password.
     */
    private String[] decodePassword(String encodedPasswd) {
        String[] decodedPasswd = new String[2];

        byte[] byteArray = new byte[encodedPasswd.toCharArray().length / 2];

        for (int ix = 0, ix2 = 0; ix < byteArray.length; ix++) {
            byte bb1 = (byte)(encodedPasswd.charAt(ix2++) - ENCODE_CHAR_OFFSET1);
            byte bb2 = (byte)(encodedPasswd.charAt(ix2++) - ENCODE_CHAR_OFFSET2);
            byteArray[ix] = (byte)((bb1 | (bb2 << 4)) ^ (ENCODE_XORMASK + ix));
            // XOR unmasking
        }
        String tmpdecodedPasswd = new String(byteArray);

        int ixx = tmpdecodedPasswd.indexOf(ENCODE_DELIMETER);
        if (ixx < 0) {
            decodedPasswd[0] = null;
            decodedPasswd[1] = encodedPasswd;
        } else {
            decodedPasswd[0] = tmpdecodedPasswd.substring(0, ixx);
            decodedPasswd[1] = tmpdecodedPasswd.substring(ixx + 1);
        }
        return decodedPasswd;
    }

    /**
     * Overwrites PASS_FILE with one encoded string. It returns true once the string is written and
     * false on an IOException when opening or writing. A failure while flushing or closing is
     * ignored and still yields true.
     */
    protected static boolean savePassword(String id, String password) {

        OZDataOutputStream out  = null;

        try {
            out = new OZDataOutputStream(
                    new BufferedOutputStream(new FileOutputStream(PASS_FILE, false)));
            out.writeString(encodePassword(id, password));
            return true;
        } catch (IOException ex) {
        } finally {
            try {
                if(out  != null) { out.flush();  out.close(); }
            } catch (IOException ignore) { }
        }
        return false;
    }

    /**
     * Starts from a fixed option mask and ORs in 0x400, 32 and 64 only when an item-history
     * handler exists and has a history store.
     */
    public int getAvailableSearchOptions(){
        int availableOptions =  6175;

        if(null != itemHistoryImpl && null != itemHistoryImpl.historyStore) {
            availableOptions = availableOptions | 0x400 | 32 | 64;
        }

        return availableOptions;
    }
}
