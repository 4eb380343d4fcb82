/*
 * Keeps a growable array of long entries, each holding a position in its high 32 bits and a length
 * in its low 32 bits. add appends and grows the array, while SetInfo and both Read overloads
 * overwrite an existing slot by index. Write, GetPos and GetLength unpack a slot. Read and Write
 * use the same stream order, length first and then position, so a slot written by Write can be
 * read back by Read.
 */
package oz.dm.util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class RecordInfoList {
	
	/**
	 * Only the first count slots are filled by add, but the index-based methods accept any index
	 * below values.length.
	 */
	private long[] values;
	private int count;
	private int growth;

	/**
	 * The count argument is only the initial capacity; the count field stays zero until add is
	 * called.
	 */
	public RecordInfoList(int count, int growth) {
		super();
		if (count < 0) {
			throw new IllegalArgumentException("Illegal Capacity: " + count);
		}
		this.values = new long[count];
		this.growth = growth;
	}
	public RecordInfoList(int count) {
		this(count,0);
	}
	public RecordInfoList() {
		this(100);
	}

	public int size() {
        return count;
    }
	
	/** Appends an entry to the end of this list, packing the first value into
	 * the high 32 bits and the second value into the low 32 bits.
	 * @return <tt>true</tt>
	 */
    public synchronized boolean add(int v1,int v2) {
    	ensureCapacity(count + 1); 
        values[count] = v1; 
        // For v1 = 3 and v2 = 5 the stored long is 3 << 32 | 5, so GetPos returns 3 and GetLength
        // returns 5.
        values[count] = values[count] << 32;
        values[count] = values[count] | v2;
        count++;
        return true;
   }
	
	private void ensureCapacity(int minCapacity) {
		
		int oldCapacity = values.length;
		if (minCapacity > oldCapacity) {
			long oldData[] = values;
			// With capacity 100 and growth 0 this gives 200; with growth 10 it gives 110. A
			// zero-length array doubles to zero, so the next check raises it to minCapacity.
			int newCapacity = (growth <= 0 ? (oldCapacity * 2) : oldCapacity+growth);
			if (newCapacity < minCapacity) {
				newCapacity = minCapacity;
			}
			values = new long[newCapacity];
			System.arraycopy(oldData, 0, values, 0, count);
		}
	}
	public synchronized void SetInfo(int idx, int pos, int len){
		values[idx] = pos ; 
		values[idx] = values[idx] << 32 ;
		values[idx] = values[idx] | len;
	}
	public synchronized void Read(int idx, DataInputStream in) throws IOException{
		int len = in.readInt();
		int pos = in.readInt(); 
		values[idx] = pos ; 
		values[idx] = values[idx] << 32 ;
		values[idx] = values[idx] | len;
	}
	public synchronized void Read(int idx, DataInputStream in, int pos) throws IOException{
		int len = in.readInt();
		// The stored position is the position read from the stream plus the pos offset.
		int dpos = in.readInt() + pos; 
		values[idx] = dpos ; 
		values[idx] = values[idx] << 32 ;
		values[idx] = values[idx] | len;
	}
	public synchronized int Write(int idx, DataOutputStream out,int pos, int northMode) throws IOException{
		int len = (int) values[idx]; 
		int wpos = (int)(values[idx] >> 32);
		out.writeInt(len);
		// Mode 2 writes the caller's pos in place of the stored position; the stored length is
		// returned in either case.
		if(northMode == 2)
			out.writeInt(pos);
		else
			out.writeInt(wpos);
		return len;
	}
	
	public synchronized int GetPos(int idx){
		return  (int)(values[idx] >> 32);
	}
	public synchronized int GetLength(int idx){
		return (int) values[idx];
	}

}
