/*
 * Prints the shell's help text to standard output from a classpath resource. It chooses the Korean
 * file when the default locale's language is "ko" and the default file otherwise.
 */
package oz.admin.shell.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Locale;

/**************************************************************************
 * display help contents.
 *	
 */
public class HelpCommand implements CommandHandler {

	private PrintStream out = System.out;

	/**************************************************************************
	 * Displays help contents.
	 */
	public void execute(CommandArgs args) {
		try {

			String ckey = "/ozcntrl.help";

			if (Locale.getDefault().getLanguage().equals("ko")) {
				ckey = "/ozcntrl_ko.help";
			}

			// A missing resource prints a notice and returns normally; the reader decodes with the
			// platform default charset.
			InputStream in = this.getClass().getResourceAsStream(ckey);
			if (in == null) {
				System.out.println("Can't find ozcntrl help file.");
				return;
			}

			BufferedReader br = new BufferedReader(new InputStreamReader(in));

			String buf = null;
			while ((buf = br.readLine()) != null) {
				System.out.println(buf);
			}
		} catch (IOException e) {
			System.out.println("Can't read ozcntrl help file.");
			e.printStackTrace();
		}
	}
}
