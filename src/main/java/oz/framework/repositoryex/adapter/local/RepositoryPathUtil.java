package oz.framework.repositoryex.adapter.local;

import java.io.File;
import java.io.IOException;

import oz.framework.repositoryex.OZRepositoryException;
import oz.util.file.FilePathUtil;

/**
 * Repository의 파일 경로를 다루는 기능을 제공하는<br/>
 * 부가 유틸성 클래스이다.
 */
public class RepositoryPathUtil {

	/** OZ Repository의 Root 디렉토리의 절대 경로 */
	private String rootPath = "";

	/**
	 * <code>RepositoryPathUtil</code>의 생성자
	 * @param aRootPath OZ Repository의 절대 경로문자열
	 */
	public RepositoryPathUtil(String aRootPath) {
		// Stored normalized so its length matches the prefix of normalized child paths.
		rootPath =FilePathUtil.normalizePath(aRootPath);
	}

	/**
	 * 	파일의 부모의 상대 경로를 반환한다.
	 * @param aFile OZ Repository의 java.io.File
	 * @return 파일의 부모의 상대 경로
	 */
	public final String getParentRelativePath(File aFile) {

		// A file with no parent, such as a bare name, is treated as the root.
		String parentName = aFile.getParent();
		if (null == parentName) return "/";

    	parentName = FilePathUtil.normalizePath(parentName);
    	// a parent named with a trailing separator (new File(root, "/")) is cut back to its name
    	if (parentName.endsWith("/")) parentName = parentName.substring(0, parentName.length() - 1);
    	// The result assumes this absolute path starts with the normalized parent path; this is
    	// not checked.
    	String childPath = FilePathUtil.normalizePath(aFile.getAbsolutePath());

    	// 부모경로 길이 + 1 이 자식경로 길이 이상이면 root로 취급 (substring 범위 초과 방지)
    	if(parentName.length() + 1 >= childPath.length() ) return "/";


    	// Cuts the parent and one separator: parent "/repo/a" and child "/repo/a/b.ozr" give
    	// "b.ozr".
    	String retVal  = childPath.substring(parentName.length() + 1);
    	if (retVal == null || "".equals(retVal)) {
            retVal = "/";
        } else {
            retVal = FilePathUtil.normalizePath(retVal);
        }
        return retVal;
	}

    /**
     * 	Root 기준의 상대 경로를 반환한다.
     * @param aFile OZ Repository의 java.io.File
     * @return Root 기준의 상대 경로
     */
    public final String getRootRelativePath(File aFile) {
        // Assumes the file lies under rootPath; the prefix is cut without checking.
        String childPath = FilePathUtil.normalizePath(aFile.getAbsolutePath());

        // root 경로 길이가 자식경로 길이 이상이면 root로 취급 (substring 범위 초과 방지)
        if(this.rootPath.length() >= childPath.length()) return "/";

        // Root "/repo" and child "/repo/a/b" give "a/b" here, then "/a/b" below.
        String retVal = childPath.substring(rootPath.length());
        if (null == retVal || "".equals(retVal)) {
            retVal = "/";
        } else {
            // The result always starts with "/"; an empty normalization result also becomes "/".
            if (!retVal.startsWith("/")) retVal = "/" + retVal;
            retVal = FilePathUtil.normalizePath(retVal);
            if ("".equals(retVal)) retVal = "/";
        }
        return retVal;
    }

    /**
     * 디렉토리의 하위 파일과 디렉토리를 재귀적으로 삭제한다.<br/>
     * 삭제에 실패하면 IOException을 던진다.
     */
    public final void deleteRecursively(File aFile) throws IOException {
        // Deletes only the contents; aFile itself remains. Stops at the first failure, and items
        // already deleted stay deleted.
        File oSubFile = null;
        String dirnm = aFile.getPath();
        // A null from list() means aFile is not a directory or could not be read.
        String filearray[] = aFile.list();

        if (filearray == null) {
            String message = "[Sub-Directory : " + dirnm
                + "] This pathname does not denote a directory, or"
                + " an I/O error occurs.";

            throw new IOException(message);
        }

        for (int i = 0; i < filearray.length; i++){
            oSubFile = new File(dirnm, filearray[i]);

            boolean isdir = oSubFile.isDirectory();
            // A directory is emptied first because File.delete fails on a non-empty directory.
            if (isdir) deleteRecursively(oSubFile);

            if (!oSubFile.delete()) {
                String errorMsg = "";

                if (isdir) {
                    errorMsg = "[Sub-Directory : " + dirnm
                    + "] Removing sub-directory failed.\n"
                    + "check if the directory is used by another process";
                } else {
                    errorMsg = "[File : " + oSubFile.getPath()
                    + "] Removing file failed.\n"
                    + "check if the file is used by another process";
                }

                throw new IOException(errorMsg);
            }
        }
    }

    /** 파일의 timestamp를 얻는 정적메소드*/
    public static long getFileTimestamp(File file) throws OZRepositoryException{
        // A null or missing file throws code 10606032. Milliseconds are cut off, so 1234567
        // becomes 1234000.
        if(file == null || !file.exists()){
            throw new OZRepositoryException(10606032,
                    "Can't find file in system repository.");
        }

        // 초 단위 미만(밀리초)은 절삭한다
        return (file.lastModified()/1000)*1000;
    }
}
