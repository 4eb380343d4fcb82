package oz.framework.log;

/**
 * A piece of the log that a client asked for: the log text, and the modification time and size of
 * the log file it ends in, from which the next request goes on.
 */
public class RecentLogData {

	/**
	 * Modification time of the file the text ends in; with size it marks where the next request
	 * resumes.
	 */
	public long timestamp;

	public int size;

	public byte[] data;
}
