/*
 * Performs file system operations (listing, creating and removing directories, and reading,
 * writing and deleting files) confined to a root directory passed in on each call. Each instance
 * method first runs validatePath, which canonicalizes the root and the target directory (the
 * parent directory for readFile and writeFile) and uses isUnderRoot to reject anything that
 * resolves outside the root. The methods that create or remove directories also reject the root
 * itself. Instances hold no state. The static helpers work from the scheduler home path instead:
 * resolveHomePath builds paths under it, listOzsFiles returns .ozs files relative to it, and
 * createParentDirs makes directories for an output path.
 */
package oz.scheduler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import oz.scheduler.main.PropertiesManager;
import oz.util.file.FilePathUtil;

public class LocalFileManager {

  /**
   * Returns all subdirectories first and then all other entries, each group in the order File.list
   * gives. An empty dirPath names the root; if the root cannot be listed, the result is an empty
   * array, but any other path that cannot be listed throws.
   */
  public FileInfo[] listDirectory(String root, String dirPath) throws IOException {
    checkDirectory(root, dirPath);
    File dir = new File(root, dirPath);
    String absolutePath = dir.getPath();
    String dirName[] = dir.list();
    if (dirName == null)
      if (dirPath.compareTo("") == 0) {
        return new FileInfo[0];
      } else {
        throw new IOException("[Path : " + absolutePath + "] This pathname does not denote a directory, or an I/O error occurs.");
      }

    // k carries over from the directory pass into the file pass, so entries [a.txt, sub] come back
    // as [sub, a.txt].
    File subFile[] = new File[dirName.length];
    FileInfo retFile[] = new FileInfo[dirName.length];

    //Directory only.
    int k = 0;
    for (int i = 0; i < dirName.length; i++) {
      subFile[i] = new File(absolutePath, dirName[i]);
      if (subFile[i].isDirectory()) {
        retFile[k] = new FileInfo();
        retFile[k].isDirectory = true;
        retFile[k].name = dirName[i];
        retFile[k].size = subFile[i].length();
        retFile[k++].setLastModified(subFile[i].lastModified());
      }
    }

    for (int i = 0; i < dirName.length; i++) {
      if (!subFile[i].isDirectory()) {
        retFile[k] = new FileInfo();
        retFile[k].isDirectory = false;
        retFile[k].name = dirName[i];
        retFile[k].size = subFile[i].length();
        retFile[k++].lastModified = subFile[i].lastModified();
      }
    }
    return retFile;
  }

  /**
   * With isForce false, File.delete fails on a non-empty directory, so the directory must already
   * be empty. With isForce true, its whole tree is deleted first. Passing true to validatePath
   * means the root itself can never be removed.
   */
  public void removeDirectory(String root, String dirPath, boolean isForce) throws IOException {
    validatePath(root, dirPath, true);
    File dir = new File(root, dirPath);
    if (!dir.isDirectory()) {
      throw new IOException("Specified directory is not a 'Directory'.");
    }
    if (isForce) {
      // Delete the directory's contents first.
      deleteRecursively(dir);
      if (!dir.delete()) {
        throw new IOException("Removing directory is failed.");
      }
    } else {
      if (!dir.exists()) {
        throw new IOException("Directory doesn't exist");
      }
      if (!dir.delete()) {
        throw new IOException("Removing directory is failed.");
      }
    }
  }

  /**
   * Empties dir depth-first but leaves dir itself in place. It stops at the first failure, and
   * entries deleted before that stay gone.
   */
  private final void deleteRecursively(File dir) throws IOException {
    String absolutePath = dir.getPath();
    String dirName[] = dir.list();
    if (dirName == null)
      throw new IOException("[Sub-Directory : " + absolutePath + "] This pathname does not denote a directory, or an I/O error occurs.");
    for (int i = 0; i < dirName.length; i++) {
      File subFile = new File(absolutePath, dirName[i]);
      boolean isSubDir = subFile.isDirectory();
      if (isSubDir) {
        deleteRecursively(subFile);
      }
      if (!subFile.delete()) {
        if (isSubDir) {
          throw new IOException("[Sub-Directory : " + absolutePath + "] Removing sub-directory is failed.");
        }
        throw new IOException("[File : " + subFile.getPath() + "] Removing file is failed.");
      }
    }
  }

  /**
   * mkdirs also creates missing intermediate levels. An existing path of either kind, file or
   * directory, is an error.
   */
  public void createDirectory(String root, String dirPath) throws IOException {
    validatePath(root, dirPath, true);
    String newDirectory = FilePathUtil.normalizePath(root + "/" + dirPath);
    File dir = new File(newDirectory);
    if (dir.exists()) {
      throw new IOException("Directory already exists.");
    }
    if (!dir.mkdirs()) {
      throw new IOException("Creating directory is failed.");
    }
  }

  public byte[] readFile(String root, String filePath) throws FileNotFoundException, IOException {
    // Only the parent is checked against the root: "a/b.txt" checks "a", and for a bare "b.txt"
    // getParent is null, so "" stands for the root.
    String dirPath = new File(filePath).getParent();
    if (dirPath == null) dirPath = "";
    checkDirectory(root, dirPath);

    BufferedInputStream is = null;
    try {
      File targetFile = new File(root, filePath);
      is = new BufferedInputStream(new FileInputStream(targetFile));
      byte[] targetBufferedFile = new byte[(int) targetFile.length()];
      is.read(targetBufferedFile);
      return targetBufferedFile;
    } finally {
      if (is != null) {
        is.close();
      }
    }
  }


  /**
   * Each name is canonicalized and checked on its own, so a name that leaves the root through ".."
   * or resolves to the root is refused. Deletion goes in order, and the first failure throws,
   * leaving earlier files deleted.
   */
  public void removeFiles(String root, String dirPath, String[] filePath) throws IOException {
    checkDirectory(root, dirPath);
    File dir = new File(root, dirPath);
    String sRootDir = new File(root).getCanonicalPath();

    for (int i = 0; i < filePath.length; i++) {
      File sourceFile = new File(dir, filePath[i]);
      String sSourceFile = sourceFile.getCanonicalPath();
      if (!isUnderRoot(sRootDir, sSourceFile) || sRootDir.equals(sSourceFile)) {
        throw new IOException("[Root : " + root + ", File : " + filePath[i] + "] File is invalid. File has to be under the root directory.");
      }
      if (!sourceFile.exists()) {
        throw new IOException("[File Not Found : " + sourceFile.getAbsolutePath() + "] Removing file is failed.");
      }
      if (!sourceFile.delete()) {
        throw new IOException("[File : " + sourceFile.getAbsolutePath() + "] Removing file is failed.");
      }
    }
  }


  /**
   * FileOutputStream creates or truncates the file but not its parents, so a missing parent shows
   * up as FileNotFoundException.
   */
  public void writeFile(String root, String filePath, byte[] targetBufferedFile) throws FileNotFoundException, IOException {
    String dirPath = new File(filePath).getParent();
    if (dirPath == null) {
      dirPath = "";
    }
    checkDirectory(root, dirPath);

    File targetFile = new File(root, filePath);
    BufferedOutputStream os = null;
    try {
      os = new BufferedOutputStream(new FileOutputStream(targetFile));
      os.write(targetBufferedFile);
    } finally {
      if (os != null) {
        os.close();
      }
    }
  }

  private void checkDirectory(String root, String dirPath) throws IOException {
    validatePath(root, dirPath, false);
  }

  /**
   * Canonical paths resolve ".", ".." and symbolic links. For example, root "/r" with "../x" gives
   * "/x", which is not under "/r", so the call throws. With checkdirPath true, "" or "." resolve
   * to the root and are refused too.
   */
  private void validatePath(String root, String dirPath, boolean checkdirPath) throws IOException {
    File rootDir = new File(root);
    File subDir = new File(root, dirPath);
    String sRootDir = rootDir.getCanonicalPath();
    String sSubDir = subDir.getCanonicalPath();
    if (!isUnderRoot(sRootDir, sSubDir)) {
      throw new IOException("[Root : " + root + ", Directory : " + dirPath + "] Directory is invalid. Directory has to be a sub directory of the root directory.");
    }
    if (checkdirPath && sRootDir.equals(sSubDir)) {
      throw new IOException("Directory : " + dirPath + "] Directory is not specified.");
    }
  }

  /**
   * For root "/r" the prefix is "/r/", so "/r2/x" does not count as under it. A root already
   * ending in a separator, such as "/", is used unchanged.
   */
  private static boolean isUnderRoot(String sRootDir, String sPath) {
    if (sPath.equals(sRootDir)) {
      return true;
    }
    String prefix = sRootDir.endsWith(File.separator) ? sRootDir : sRootDir + File.separator;
    return sPath.startsWith(prefix);
  }

  /**
   * Get the list of .ozs files under the given path, relative to the scheduler home
   * @param path directory name; null or empty yields an empty list
   * @return OZS Files not null
   */
  public static String[] listOzsFiles(String path) {
    if (path == null || path.length() == 0) {
      return new String[0];
    }
    path = resolveHomePath(path);
    File rootF = new File(path);
    if (!rootF.exists()) {
      return new String[0];
    }
    List lFile = new ArrayList();
    collectOzsFiles(lFile, rootF);
    String[] fs = (String[]) lFile.toArray(new String[0]);
    // The home prefix is cut off by length, so home "/s" turns "/s/jobs/a.ozs" into "/jobs/a.ozs".
    // This assumes each collected path starts with that normalized home string.
    String homepath = FilePathUtil.normalizePath(PropertiesManager.getOZSchedulerHomePath());
    for (int i = 0; i < fs.length; i++) {
      fs[i] = fs[i].substring(homepath.length());
    }
    return fs;
  }

  /**
   * A starting file named *.ozs is added without being listed. Otherwise directories are walked
   * recursively and only .ozs children are added. A null from listFiles ends that branch.
   */
  private static void collectOzsFiles(List lFile, File rootF) {
    if (rootF.getName().endsWith(".ozs")) {
      lFile.add(rootF.getAbsolutePath());
      return;
    }
    File[] fs = rootF.listFiles();
    if (fs == null || fs.length == 0) {
      return;
    }
    for (int i = 0; i < fs.length; ++i) {
      if (fs[i].isDirectory())
        collectOzsFiles(lFile, fs[i]);
      else if (fs[i].getName().endsWith(".ozs")) {
        lFile.add(fs[i].getAbsolutePath());
      }
    }
  }

  /**
   * Create Parent Directory
   * @param outFile name
   */
  public static void createParentDirs(String outFile) {
    File f = null;
    // "a/b/c.ozs" becomes "a/b", while a bare "c.ozs" has no directory part and is skipped. Any
    // other outFile is treated in full as a directory path.
    if (outFile.endsWith(".ozs")) {
      int pos = outFile.lastIndexOf("/");
      if (pos != -1) {
        outFile = outFile.substring(0, pos);
      } else {
        return;
      }
    }
    StringTokenizer st = new StringTokenizer(outFile, "/");
    String path = outFile.startsWith("/") ? "/" : ""; //$NON-NLS-1$ //$NON-NLS-2$
    while (st.hasMoreElements()) {
      // Prefixes keep the leading "/" of an absolute outFile, so "/x/y" is created as "/x/" and
      // then "/x/y/".
      path += st.nextElement() + "/"; //$NON-NLS-1$
      f = new File(path);
      if (!f.exists()) {
        f.mkdir();
      }
    }
  }

  /**
   * Resolve Home Path based on the scheduler home
   * @param path directory name
   * @return Real Path
   */
  public static String resolveHomePath(String path) {
    // Prefix "/" when the path doesn't start with one.
    String s = "";
    // With home "/opt/s", both "jobs" and "/jobs" are joined to "/opt/s/jobs" before normalizePath
    // runs.
    if (!path.startsWith("/")) {
      s = "/";
    }
    String homeDir = PropertiesManager.getOZSchedulerHomePath() + s;
    return FilePathUtil.normalizePath(homeDir + path);
  }

}
