/*
 * Base class for the scheduler shell commands: each subclass implements execute, reads console
 * input through readInput and writes through out. Every instance wraps System.in in its own
 * BufferedReader.
 */
package oz.admin.shell.scheduler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;

import oz.scheduler.ServerInfo;

abstract class ShellCommand {

    protected BufferedReader reader;

    protected ServerInfo serverInfo;

    protected PrintStream out = System.out;

    {
        this.reader = new BufferedReader(new InputStreamReader(System.in));
    }

    public abstract void execute(ServerInfo aServerInfo, Object aSvrObj);

    /**
     * Reads one trimmed line from the console; "/q" ends the program.
     */
    protected String readInput() {
        String anInput = null;

        try {
            anInput = this.reader.readLine();
            // The quit check runs before trimming, so " /q" with a leading space comes back as
            // text instead of quitting; an I/O error exits with status 1.
            if (anInput.equalsIgnoreCase("/q")) {
                System.exit(0);
            }
        } catch (IOException ex) {
            this.out.println("<ERROR> I/O Error occured in inputting.");
            System.exit(1);
        }

        return (anInput.trim());
    }

    /**
     * Replaces every literal, non-overlapping occurrence of aFormat, scanning left to right, so
     * ("a-b-c", "-", "+") gives "a+b+c". aFormat must be non-empty, because the scan advances by
     * its length.
     */
    protected String replaceAll(String anOrigin, String aFormat, String aRev) {
        int aStart = 0;
        int aSize = aFormat.length();
        int aP;

        StringBuffer aBuff = new StringBuffer();
        while ( (aP = anOrigin.indexOf(aFormat, aStart)) != -1) {
            aBuff.append(anOrigin.substring(aStart, aP)).append(aRev);

            aStart = aP + aSize;
        }

        aBuff.append(anOrigin.substring(aStart));

        return (aBuff.toString());
    }
}
