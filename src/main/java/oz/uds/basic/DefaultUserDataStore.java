/*
 * Base for user data stores. It supplies lifecycle hooks that do nothing but log, a command step
 * that trims, and logging helpers that all write to one PrintStream held in static fields and
 * shared by every instance. Subclasses implement getResultSet and getRawData. Nothing is logged
 * unless the static log flag is true, and it must be true before setLogOut_File is called or no
 * file is opened.
 */
package oz.uds.basic;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.sql.ResultSet;

import oz.uds.OZUserDataStore;
import oz.uds.OZUserDataStoreException;

public abstract class DefaultUserDataStore implements OZUserDataStore,
		RawDataSource {

	/**
	 * Static, so redirecting it affects every store in the JVM.
	 */
	static protected PrintStream ps = System.out;

	protected final static void setLogOut_File(String f) {
		if (!log)
			return;

		try {
			// If opening fails, the stack trace goes to System.out and the previous stream stays
			// in use.
			ps = new PrintStream(new FileOutputStream(f));
		} catch (Exception e) {
			e.printStackTrace(System.out);
		}
	}

	protected static boolean log = false;

	private final static String CommandDiv = "@";

	public void init() throws OZUserDataStoreException {

		if (log)
			log("############### init ##################");
	}

	/**
	 * 커맨드를 입력받아 사용자는 getResultSet()이나 getRawData()를 구현한다.
	 */
	public abstract ResultSet getResultSet(String cmd)
			throws OZUserDataStoreException;

	public void freeResultSet(ResultSet rs) {

		if (log)
			log("############### freeResultSet ##################");
	}

	public void close() {

		if (log)
			log("############### close ##################");
	}

	protected String getCommandDiv() {
		return CommandDiv;
	}

	// convenient
	protected final void log(String str) {
		if (!log)
			return;

		// Locks the stream so lines from concurrent stores do not interleave; print(String[][])
		// re-enters this lock for each row, which Java monitors allow.
		synchronized (ps) {
			ps.println(str);
		}
	}

	protected final void log(Throwable e) {

		if (!log)
			return;

		synchronized (ps) {
			e.printStackTrace(ps);
		}
	}

	protected final void log(Properties props, String msg) {
		if (!log)
			return;

		synchronized (ps) {
			props.save(ps, msg);
		}
	}

	protected final void print(int[] data) {

		if (data == null || log == false)
			return;

		synchronized (ps) {
			// For example, {1, 2} prints "1 2 " and then a newline.
			for (int i = 0; i < data.length; i++)
				ps.print(data[i] + " ");

			ps.println("");
		}
	}

	protected final void print(String[] data) {

		if (data == null || log == false)
			return;

		synchronized (ps) {
			for (int i = 0; i < data.length; i++)
				ps.print(data[i] + " ");

			ps.println("");
		}
	}

	protected final void print(String[][] data) {

		if (data == null || log == false)
			return;

		synchronized (ps) {
			for (int i = 0; i < data.length; i++) {
				print(data[i]);
			}
		}
	}

	/**
	 * 명령 문자열을 더 가공할 필요가 있다면 이 함수를 오버라이드 한다. 필요한 정보만 추출하고 불필요한 것은 제거
	 */
	protected String processCommand(String cmd) throws OZUserDataStoreException {

		// Only trims the text; a null cmd throws NullPointerException.
		cmd = cmd.trim();
		return cmd;
	}

	public abstract Object getRawData(String cmd)
			throws OZUserDataStoreException;
}
