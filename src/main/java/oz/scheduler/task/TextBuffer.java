/*
 * Holds one public, mutable StringBuffer, created empty for each instance.
 */
package oz.scheduler.task;

public class TextBuffer {

	public StringBuffer buffer = new StringBuffer();

}
