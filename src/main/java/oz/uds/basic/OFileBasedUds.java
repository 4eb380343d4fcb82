/*
 * Serves data from serialized files. getRawData turns the command into a path under getFileRoot,
 * rejects any path whose canonical form leaves the root's base directory, and reads the first
 * object stored in the file. getResultSet(String) passes that object to the subclass's
 * getResultSet(Object). I/O and class errors are printed to the shared log stream even when
 * logging is off, then rethrown as OZUserDataStoreException.
 */
package oz.uds.basic;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.sql.ResultSet;

import oz.uds.OZUserDataStoreException;

public abstract class OFileBasedUds extends DefaultUserDataStore {

	public ResultSet getResultSet(String cmd) throws OZUserDataStoreException {

		if (log)
			log("############### getResultSet ##################");


			return getResultSet(getRawData(cmd));
	}

	/**
	 * 정보가 저장된 스트림을 해석하여 ResultSet을 만들어 낸다. Object는 ObjectInputStream 의 readObject() 메서드의 리턴값이다.
	 */
	protected abstract ResultSet getResultSet(Object obj)
			throws OZUserDataStoreException;

	public Object getRawData(String cmd)
			throws OZUserDataStoreException {

		cmd = processCommand(cmd);
		String root = getFileRoot();
		// Plain concatenation with no separator added: root "/data/" and "a.obj" give
		// "/data/a.obj". Root "/data" gives "/dataa.obj" instead, which the check below rejects
		// when /data is a directory.
		cmd = root + cmd;
		cmd = cmd.trim();

		try {
			if (!isUnderRoot(root, cmd))
				throw new OZUserDataStoreException("[UDS]Invalid file : " + cmd);
		} catch (IOException e) {
			e.printStackTrace(ps);
			throw new OZUserDataStoreException("[UDS]FileNotFound : "
					+ e.getMessage());
		}

		return getObject(cmd);
	}

	private static boolean isUnderRoot(String root, String file) throws IOException {
		File base;
		// The base is the working directory for an empty root, and the root itself if it ends with
		// a separator or is an existing directory. Otherwise it is the root's parent, so a prefix
		// root such as "/data/rep_" allows files in /data.
		if (root == null || root.trim().length() == 0) {
			base = new File(".");
		} else if (root.endsWith("/") || root.endsWith(File.separator)
				|| new File(root).isDirectory()) {
			base = new File(root);
		} else {
			base = new File(root).getAbsoluteFile().getParentFile();
			if (base == null)
				base = new File(root).getAbsoluteFile();
		}
		String basePath = base.getCanonicalPath();
		// The trailing separator stops a sibling such as /data2 from passing a startsWith test
		// against /data.
		if (!basePath.endsWith(File.separator))
			basePath += File.separator;
		// Canonical paths resolve ".." and symbolic links, so "../x" added to a root that ends
		// with a separator fails the test.
		return new File(file).getCanonicalPath().startsWith(basePath);
	}

	/**
	 * 파일을 ObjectInputStream으로 열어 저장된 객체 하나를 읽어 온다.
	 */
	protected Object getObject(String file) throws OZUserDataStoreException {

		if (log) {
			log("========스트림 받기 시작=======");
			log("FileName : " + file);
		}

		ObjectInputStream ois = null;

		try {
			// IOException here covers both a missing file and a corrupt stream header, and both
			// are reported as FileNotFound.
			ois = new ObjectInputStream(new FileInputStream(file));
			return ois.readObject();
		} catch (IOException e) {
			e.printStackTrace(ps);
			throw new OZUserDataStoreException("[UDS]FileNotFound : "
					+ e.getMessage());
		} catch (ClassNotFoundException e) {
			e.printStackTrace(ps);
			throw new OZUserDataStoreException("[UDS]ClassNotFound : "
					+ e.getMessage());
		} finally {

			// Close errors are ignored, so they cannot replace the object already returned or the
			// exception already being thrown.
			try {
				if (ois != null)
					ois.close();
				ois = null;
			} catch (IOException e) {
				ois = null;
			}

		}
	}

	protected String getFileRoot() {
		// With an empty root, relative paths resolve against the working directory.
		return "";
	}

}
