/*
 * Holds a record's position and length, both -1 until they are set or read, and serializes them as
 * two ints with length first and position second. Read and Write use that same order, so a pair
 * written by Write reads back unchanged. The accessors, Read and Write are synchronized on the
 * instance.
 */
package oz.dm.intermediate;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class RecordInfo {
	private int pos;
	private int length;

	public RecordInfo() {
		pos = -1;
		length = -1;
	}

	public synchronized void SetInfo(int Pos, int Length) {
		pos = Pos;
		length = Length;
	}

	public synchronized int GetPos() {
		return pos;
	}

	public synchronized int GetLength() {
		return length;
	}

	public synchronized void Read(DataInputStream dataInputStream)
		throws IOException {
		length = dataInputStream.readInt();
		pos = dataInputStream.readInt();
	}

	public synchronized void Read(DataInputStream dataInputStream, int offSet)
		throws IOException {

		length = dataInputStream.readInt();
		// The stored position is shifted by offSet, e.g. a stored 100 read with offset 20 gives
		// pos 120.
		pos = dataInputStream.readInt() + offSet;
	}

	public synchronized void Write(DataOutputStream dataOutputStream)
		throws IOException {

		dataOutputStream.writeInt(length);
		dataOutputStream.writeInt(pos);
	}

	public synchronized int Write(DataOutputStream dataOutputStream,
                                  int newPos,
                                  int mode) throws IOException {
		dataOutputStream.writeInt(length);
		// mode 2 writes the given position instead of the stored one
		if (mode == 2)
			dataOutputStream.writeInt(newPos);
		else
			dataOutputStream.writeInt(pos);

		// Returns the length, not the position; pos stays unchanged even when mode 2 writes
		// newPos.
		return length;
	}

	public void PrintInfo(PrintStream ps) {
		ps.println("record : (length, pos) = " + "(" + length + ", " + pos + ")");
	}

	public String ToString() {
		String temp = new String();
		temp = temp.concat ("record(length, pos) = " + "(" + Integer.toString(length) + ", " + Integer.toString(pos) + ")" + "<BR>");
		return temp;
	}
}
