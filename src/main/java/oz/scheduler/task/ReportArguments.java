/*
 * Reads report arguments from properties under a prefix, where "<prefix>.pcount" gives the count
 * and "<prefix>.args1" onward hold name=value pairs. Call loadArgs before getArgCount, because the
 * arrays stay null until then.
 */
package oz.scheduler.task;

import oz.util.SortProperties;

public class ReportArguments {

	public String prefix = null;
	public String category = null;
	public String item = null;
	public String[] argNames = null;
	public String[] argValues = null;

	public ReportArguments(String prefix, String category, String item) {
		this.prefix = prefix;
		this.item = item;
		this.category = category;
	}

	public int loadArgs(SortProperties spro) {
		int pcount = 0;
		try {
			//Get parameter count
			pcount = Integer
					.parseInt(spro.getProperty(this.prefix + ".pcount"));
		} catch (Exception e) {
			pcount = 0;
		}

		// Allocate array memory
		argNames = new String[pcount];
		argValues = new String[pcount];
		// Load parameters.
		for (int i = 0; i < pcount; i++) {
			//Get parameter name and value
			String args = spro.getProperty(this.prefix + ".args" + (i + 1),
					"");

			// This splits at the first "=", so "a=b=c" yields name "a" and value "b=c". An entry
			// without "=" leaves both slots null.
			int len = args.indexOf("=");
			if (len >= 0) {
				argNames[i] = args.substring(0, len);
				argValues[i] = args.substring(len + 1);
			}
		}

		return pcount;
	}

	public int getArgCount() {
		return argNames.length;
	}

}
