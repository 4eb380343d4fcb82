/*
 * A bare holder of a 260-char array plus index, start and end positions.
 */
package oz.util.file;

class PathBuffer {
	int index;

	char[] chars = new char[260];

	int start;

	int end;

	public PathBuffer() {
	}
}
