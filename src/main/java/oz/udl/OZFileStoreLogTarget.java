/*
 * Adds file path, file access time and access state to OZDMLogTarget.
 */
package oz.udl;

public interface OZFileStoreLogTarget extends OZDMLogTarget {
	
	public String getFilePath();
	
	public long getFileAccessTime();
	
	public String getFileAccessState();
}
