/*
 * Runs an interactive console browser over the files a scheduler server has published, using the
 * PublishAPI it is handed. execute keeps a current remote directory and loops over one-letter
 * commands. After each command it calls listContents, which asks the server for the current
 * directory's entries, prints them numbered and refills the directories and files vectors.
 * selectNames and changeDirectory turn the numbers a user types back into entries of those
 * vectors, so a listing must have run before any numbered choice is made. Remote paths are built
 * by joining entry names onto currentDir with java.io.File.
 */
package oz.admin.shell.scheduler;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import oz.scheduler.FileInfo;
import oz.scheduler.SchedulerException;
import oz.scheduler.ServerInfo;
import oz.scheduler.cp.client.PublishAPI;
import oz.util.StringUtil;

public class SCPublished extends ShellCommand {

    private ServerInfo serverInfo3;

    private PublishAPI publishApi;

    /**
     * FileInfo entries of the subdirectories from the last listing, in printed order, so element i
     * is shown as (i+1).
     */
    private Vector directories;

    /**
     * FileInfo entries of the plain files from the last listing, numbered from 1 in their own
     * sequence, apart from the directories.
     */
    private Vector files;

    /**
     * Remote path of the directory being browsed; the empty string stands for the top level, where
     * changeDirectory refuses 0.
     */
    private String currentDir;

    /**
     * Formats lastModified milliseconds in both sections of the listing.
     */
    private SimpleDateFormat dateFormat;

    public void execute(ServerInfo aServerInfo, Object aSvrObj) {
        this.directories = new Vector();
        this.files = new Vector();
        this.serverInfo3 = aServerInfo;
        this.publishApi = (PublishAPI) aSvrObj;

        super.out.println("**** Browse and manage published files\n");

        this.currentDir = "";
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // This first listing fills directories and files, which every numbered command depends on.
        this.listContents();
        // The loop never returns: the shell ends only through System.exit, either on "/q" inside
        // readInput or on a fatal error such as a failed listing. Input that matches no letter is
        // ignored and the prompt repeats.
        while (true) {
            super.out.print("[M]kdir / [R]mdir / [C]hdir / [G]et / [D]elete / re[L]oad / ([/q]) : ");
            String anInput = this.readInput();
            super.out.println();

            // Each command is followed by a fresh listing, so the printed numbers and the vectors
            // behind them match the server after the change.
            if (anInput.equalsIgnoreCase("M")) {
                this.makeDirectory();
                this.listContents();
            }

            if (anInput.equalsIgnoreCase("R")) {
                this.removeDirectories();
                this.listContents();
            }

            if (anInput.equalsIgnoreCase("C")) {
                this.changeDirectory();
                this.listContents();
            }

            if (anInput.equalsIgnoreCase("G")) {
                this.downloadFiles();
                this.listContents();
            }

            if (anInput.equalsIgnoreCase("D")) {
                this.removeFiles();
                this.listContents();
            }

            if (anInput.equalsIgnoreCase("L")) {
                this.listContents();
            }
        }
    }

    private void makeDirectory() {
        super.out.print("Please input a directory name. ([/q] : Quit) : ");
        String anInput = this.readInput();
        // Empty input cancels without calling the server; "/q" never gets here because readInput
        // exits on it.
        if (anInput.equals("")) {
            return;
        }
        // The typed name is joined onto currentDir with the platform separator, so input "daily"
        // under currentDir "reports" becomes "reports" + separator + "daily".
        String aFullName = (new File(this.currentDir, anInput)).getPath();

        try {
            this.publishApi.createDirectory(this.serverInfo3, aFullName);
            super.out.println("[Directory : " + aFullName + "] Directory is successfully created.");
        } catch (SchedulerException ex) {
            super.out.println("<ERROR> [Directory : " + aFullName + "] Can't create a directory. :\n" + ex.getMessage());
        }
    }

    private void removeDirectories() {
        // A null result means there are no directories or the input was blank, so nothing is
        // removed.
        String[] anInputs = this.selectNames(false);
        if (anInputs == null) {
            return;
        }

        boolean isRecursive;
        // Asks again until the answer is y or n in either case; the one answer applies to every
        // selected directory.
        while (true) {
            super.out.print("Do you want to remove sub directories and all files? [y/n] : ");
            String aRecursive = this.readInput();

            if (aRecursive.equalsIgnoreCase("y")) {
                isRecursive = true;
                break;
            } else if (aRecursive.equalsIgnoreCase("n")) {
                isRecursive = false;
                break;
            }
        }

        String aFullName = null;

        // Each directory is removed by its own call, so a failure is reported and the remaining
        // directories are still tried.
        for (int a0 = 0; a0 < anInputs.length; a0++) {
            try {
                aFullName = (new File(this.currentDir, anInputs[a0])).getPath();
                this.publishApi.removeDirectory(this.serverInfo3, aFullName, isRecursive);
                super.out.println("[Directory : " + aFullName + "] Directory is successfully removed.");
            } catch (SchedulerException ex) {
                super.out.println("<ERROR> [Directory : " + aFullName + "] Can't remove a directory. :\n" + ex.getMessage());
            }
        }
    }

    private void changeDirectory() {
        // At the top level with no subdirectories there is nothing to choose; below the top level,
        // 0 still leads to the parent.
        if (this.directories.size() == 0 && this.currentDir.length() == 0) {
            super.out.println("<WARNING> There is no directories.");
            return;
        }

        while (true) {
            super.out.print("Please input number of directory to be changed. ([/q] : Quit) : ");
            String anInput = this.readInput();
            // Empty input leaves currentDir unchanged.
            if (anInput.length() == 0) {
                return;
            }

            try {
                int aNumber = Integer.parseInt(anInput);

                // at the top level there is no parent entry (0)
                if (this.currentDir.length() == 0) {
                    if (aNumber <= 0 || aNumber > this.directories.size()) {
                        super.out.println("<WARNING> The range of number is out of bounds.");
                        continue;
                    }
                } else {
                    // Below the top level, 0 is accepted as the parent entry, so a valid choice is
                    // 0 up to the number of directories.
                    if (aNumber < 0 || aNumber > this.directories.size()) {
                        super.out.println("<WARNING> The range of number is out of bounds.");
                        continue;
                    }
                }

                if (aNumber == 0) {
                    // Going up uses File.getParent; a single-component path such as "reports" has
                    // no parent, so currentDir falls back to the top level "".
                    String aParent = (new File(this.currentDir)).getParent();
                    this.currentDir = (aParent == null) ? "" : aParent;
                } else {
                    // Numbers are 1-based, so choice 2 picks element 1 of directories.
                    FileInfo aFileInfo = (FileInfo) this.directories.elementAt(aNumber - 1);
                    this.currentDir = (new File(this.currentDir, aFileInfo.name)).getPath();
                }

                return;
            } catch (NumberFormatException ex) {
                super.out.println("<WARNING> Invalid number format. : " + ex.getMessage());
            }
        }
    }

    private void downloadFiles() {
        // Files are chosen by name from the last listing and fetched from currentDir one at a time
        // below.
        String[] anInputs = this.selectNames(true);
        if (anInputs == null) {
            return;
        }

        super.out.println("Please input a local directory name ([Enter] : current, [/q] : Quit) : ");
        String aLocalDir = this.readInput();
        // Empty input downloads into the process's current directory.
        if (aLocalDir.equals("")) {
            aLocalDir = ".";
        }

        File aDirFile = new File(StringUtil.resolvePath(aLocalDir));
        // An existing non-directory, or a directory that can't be created, ends the whole program
        // with status 1, not just this command.
        if (aDirFile.exists()) {
            if (!aDirFile.isDirectory()) {
                super.out.println("<ERROR> '" + aLocalDir + "' is not a directory");
                System.exit(1);
            }
        } else {
            if (!aDirFile.mkdirs()) {
                super.out.println("<ERROR> Can't make a directory '" + aLocalDir + "'..");
                System.exit(1);
            }
        }

        String aFullName = null;
        byte[] aBytes = null;
        FilterOutputStream aStream = null;
        File aLocalFile = null;

        for (int a0 = 0; a0 < anInputs.length; a0++) {
            try {
                aFullName = (new File(this.currentDir, anInputs[a0])).getPath();
                // The whole file arrives as one byte array and is written in one go, so its size
                // is limited by memory.
                aBytes = this.publishApi.getFile(this.serverInfo3, aFullName);

                // The local file takes the remote entry's name; FileOutputStream truncates an
                // existing file of that name.
                aLocalFile = new File(aDirFile, anInputs[a0]);
                aStream = new BufferedOutputStream(new FileOutputStream(aLocalFile));

                aStream.write(aBytes);
                aStream.close();
                super.out.println("[File : " + aFullName + "] Successfully download a published file.");
            } catch (SchedulerException ex) {
                super.out.println("<ERROR> [File : " + aFullName + "] Can't download a published file. :\n" + ex.getMessage());
                continue;
            } catch (IOException ex) {
                super.out.println("<ERROR> [Local File : " + aLocalFile.getAbsolutePath() + "] Can't write a published file. :\n"
                        + ex.getMessage());
                continue;
            } finally {
                // The finally block closes the stream on paths where an exception skipped the
                // close above.
                try {
                    if (aStream != null) {
                        aStream.close();
                    }
                } catch (IOException ex) {
                }
            }
        }
    }

    private void removeFiles() {
        String[] anInputs = this.selectNames(true);
        if (anInputs == null) {
            return;
        }

        String aFullName = null;

        try {
            // All selected names go to the server in one call relative to currentDir, so the
            // success message counts the names sent, not a number returned by the server.
            this.publishApi.removeFiles(this.serverInfo3, this.currentDir, anInputs);
            super.out.println("[Directory : " + this.currentDir + "] " + anInputs.length
                    + " Published file(s) are successfully removed.");
        } catch (SchedulerException ex) {
            super.out.println("<ERROR> [Directory : " + this.currentDir + "] Can't remove a published file. :\n" + ex.getMessage());
        }
    }

    private void listContents() {
        try {
            // Entries are printed and stored in the order the server returns them; a failure here
            // exits the program with status 1.
            FileInfo[] aFiles = this.publishApi.getFileList(this.serverInfo3, this.currentDir);
            super.out.println();
            super.out.println("-------------------------------------------------------------------------------");
            super.out.println("Current Directory : " + this.currentDir);
            super.out.println("-------------------------------------------------------------------------------");
            super.out.println("(x) Child Directory Name                           Date");
            super.out.println("-------------------------------------------------------------------------------");

            // The vectors are cleared only after the server call has succeeded, then rebuilt in
            // step with the numbers printed.
            this.directories.removeAllElements();
            this.files.removeAllElements();
            int aP = 1;

            // The "(0) .." parent entry is printed only when the current path is longer than one
            // character.
            if (this.currentDir.length() > 1) {
                super.out.println("(0) ..");
            }

            // directories come first in the list
            for (int a0 = 0; a0 < aFiles.length; a0++) {
                // The loop stops at the first non-directory, so only the leading run of directory
                // entries is shown and stored.
                if (aFiles[a0].isDirectory) {
                    super.out.print("(" + (aP++) + ") " + aFiles[a0].name + "  ");

                    // Pads the name to a 45-byte column in the platform encoding; a 10-byte name
                    // gets 35 spaces, and a name of 45 bytes or more gets none and pushes the date
                    // right.
                    for (int a1 = 0; a1 < (45 - aFiles[a0].name.getBytes().length); a1++) {
                        super.out.print(' ');
                    }

                    super.out.println(this.dateFormat.format(new Date(aFiles[a0].lastModified)));
                    this.directories.addElement(aFiles[a0]);
                } else {
                    break;
                }
            }

            // File numbers restart at 1, separately from the directory numbers.
            aP = 1;
            super.out.println("-------------------------------------------------------------------------------");
            super.out.println("(x) File Name                                      Modified Date        Size");
            super.out.println("-------------------------------------------------------------------------------");

            // This pass scans the whole array and skips the directories shown above.
            for (int a0 = 0; a0 < aFiles.length; a0++) {
                if (aFiles[a0].isDirectory == false) {
                    super.out.print("(" + (aP++) + ") " + aFiles[a0].name + "  ");

                    for (int a1 = 0; a1 < (45 - aFiles[a0].name.getBytes().length); a1++) {
                        super.out.print(' ');
                    }

                    super.out.println(this.dateFormat.format(new Date(aFiles[a0].lastModified)) + "  " + aFiles[a0].size);
                    this.files.addElement(aFiles[a0]);
                }
            }

            super.out.println();
        } catch (SchedulerException ex) {
            super.out.println("<ERROR> Can't get published file list. :\n" + ex.getMessage());
            System.exit(1);
        }
    }

    /**
     * Asks for numbers from the files vector (anIsFiles true) or from the directories vector and
     * returns the chosen names in the order typed. It returns null when that vector is empty or
     * the input is blank, and on bad input it prints a warning and asks again.
     */
    private String[] selectNames(boolean anIsFiles) {
        String aTitle = null;
        Vector aSources = null;

        if (anIsFiles) {
            aTitle = "files";
            aSources = this.files;

            if (aSources.size() == 0) {
                super.out.println("<WARNING> There is no files.");
                return (null);
            }
        } else {
            aTitle = "directories";
            aSources = this.directories;

            if (aSources.size() == 0) {
                super.out.println("<WARNING> There is no directories.");
                return (null);
            }
        }

        while (true) {
            super.out.println("Please input numbers of " + aTitle + ". (ex1> 1,3,5-8 / ex2> all) ([/q] : Quit) :");
            String anInput = this.readInput();
            if (anInput.equals("")) {
                return (null);
            }

            // "all" in any case returns every name in listing order.
            if (anInput.equalsIgnoreCase("all")) {
                String aNames[] = new String[aSources.size()];
                for (int a0 = 0; a0 < aSources.size(); a0++) {
                    aNames[a0] = ((FileInfo) aSources.elementAt(a0)).name;
                }

                return (aNames);
            }

            // expand ranges like "5-8" into a comma separated list of numbers
            StringTokenizer aSt = new StringTokenizer(anInput, ",-", true);
            StringBuffer aNumFormat = new StringBuffer(150);
            int aCount = 0;
            String aToken = null;
            String aPrevNum = null;
            int aStart, aEnd;

            try {
                // Delimiters come back as tokens. For "1,3,5-8" the tokens are 1 , 3 , 5 - 8: 1, 3
                // and 5 are appended, then "-" reads 8 and appends 6 to 8, giving "1,3,5,6,7,8,"
                // with aCount 6.
                while (aSt.hasMoreTokens()) {
                    aToken = aSt.nextToken();
                    if (aToken.equals(",")) {
                        continue;
                    }

                    // A range starts just after the last single number, and aPrevNum is never set
                    // by a range end. A range like 5-3 adds nothing beyond the 5. A leading "-"
                    // has no previous number and fails parsing, and a trailing "-" has no next
                    // token and throws NoSuchElementException.
                    if (aToken.equals("-")) {
                        aEnd = Integer.parseInt(aSt.nextToken());
                        aStart = Integer.parseInt(aPrevNum) + 1;

                        for (int a0 = aStart; a0 <= aEnd; a0++) {
                            aNumFormat.append(a0).append(',');
                            aCount++;
                        }
                    } else {
                        // Single tokens are stored unchecked here; a non-number fails parsing in
                        // the second pass.
                        aNumFormat.append(aToken).append(',');
                        aCount++;
                        aPrevNum = aToken;
                    }
                }

                aToken = aNumFormat.toString();

                // In the second pass each number is a 1-based index into the chosen vector: 0, or
                // a number above its size, makes elementAt throw ArrayIndexOutOfBoundsException,
                // and a repeated number yields its name twice.
                aSt = new StringTokenizer(aToken, ",");
                String[] aNames = new String[aCount];
                int aPointer = 0;
                FileInfo aFileInfo = null;

                while (aSt.hasMoreTokens()) {
                    aToken = aSt.nextToken();

                    aFileInfo = (FileInfo) aSources.elementAt(Integer.parseInt(aToken) - 1);
                    aNames[aPointer++] = aFileInfo.name;
                }

                return (aNames);
            } catch (ArrayIndexOutOfBoundsException ex) {
                super.out.println("<WARNING> The range of numbers is out of bounds.");
            } catch (NumberFormatException ex) {
                super.out.println("<WARNING> Invalid number format. : " + ex.getMessage());
            } catch (NoSuchElementException ex) {
                super.out.println("<WARNING> Invalid number format. : " + anInput);
            }
        }
    }
}
