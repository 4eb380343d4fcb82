/*
 * Stand-in for the report viewer's in-process API (oz.api.OZReportAPI), a renderer that can't be
 * had here. The scheduler loads it by name when ViewerType is Applet and hands it a parameter
 * file; this plain stand-in renders no report: for each export target of the file
 * (<format>.path and <format>.filename, or the ozadoc SaveFilePath and SaveFileName arguments) it
 * writes a text file naming the report, the format and the parameters, and answers with the
 * viewer's result block. A print request prints nothing and answers success.
 */
package oz.api;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class OZReportAPI {

	/** Writes the export files and returns the viewer's output text. */
	public String runToScheduler(String paramFile, String token, Object logger, String id) throws IOException {
		Map<String, String> params = read(paramFile, token);
		if ("print".equalsIgnoreCase(params.get("viewer.mode"))) {
			return "oz printer\n" + report(params) + "\n0\n" + id + "\nstand-in printer\n1\n1\n1\nnone\nstand-in driver\n/oz printer\n";
		}
		Hashtable<String, byte[]> files = render(params);
		for (Iterator<String> it = files.keySet().iterator(); it.hasNext();) {
			String path = it.next();
			new File(path).getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(path)) {
				out.write(files.get(path));
			}
		}
		return "oz export\n" + report(params) + "\n" + files.size() + " file(s)\n" + id + "\n1\n/oz export\n";
	}

	/** Returns the export files as path to bytes, with the viewer's error text under "errorMsg". */
	public Hashtable<String, Object> runToSchedulerByMemory(String paramFile, String token, Object logger, String id) throws IOException {
		Hashtable<String, Object> result = new Hashtable<String, Object>(render(read(paramFile, token)));
		result.put("errorMsg", "");
		return result;
	}

	private static Map<String, String> read(String paramFile, String token) throws IOException {
		String text = new String(Files.readAllBytes(Paths.get(paramFile)), StandardCharsets.UTF_8).replace("\ufeff", "");
		Map<String, String> params = new LinkedHashMap<String, String>();
		for (String entry : text.split(java.util.regex.Pattern.quote(token))) {
			int eq = entry.indexOf('=');
			if (eq > 0) {
				String key = entry.substring(0, eq).trim();
				String value = entry.substring(eq + 1).trim();
				int inner = value.indexOf('=');
				if (key.startsWith("ozadoc.args") && inner > 0) {
					key = value.substring(0, inner).trim();
					value = value.substring(inner + 1).trim();
				}
				params.put(key, value);
			}
		}
		return params;
	}

	private static Hashtable<String, byte[]> render(Map<String, String> params) {
		Hashtable<String, byte[]> files = new Hashtable<String, byte[]>();
		for (String key : params.keySet()) {
			String format = key.endsWith(".path") ? key.substring(0, key.length() - 5)
					: key.endsWith(".SaveFilePath") ? key.substring(0, key.length() - 13) : null;
			String name = format == null ? null : params.containsKey(format + ".filename") ? params.get(format + ".filename") : params.get(format + ".SaveFileName");
			if (name != null) {
				StringBuilder text = new StringBuilder("report=" + report(params) + "\nformat=" + format + "\n");
				for (String p : params.keySet()) {
					if (p.indexOf(".args") >= 0) {
						text.append(params.get(p)).append('\n');
					}
				}
				files.put(params.get(key) + File.separator + name, text.toString().getBytes(StandardCharsets.UTF_8));
			}
		}
		return files;
	}

	private static String report(Map<String, String> params) {
		for (String key : params.keySet()) {
			if (key.endsWith("reportname") || key.endsWith("ozadoc.path")) {
				return params.get(key);
			}
		}
		return "report";
	}
}
