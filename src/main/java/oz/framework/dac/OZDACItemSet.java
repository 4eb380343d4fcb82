/*
 * Reads and writes a named, typed set of items with its own attribute list. The paired read/write
 * methods share one layout: name, type, attributes, an int count, then each item; the pairs differ
 * only in which item-level read or write method handles each item. openLazy plus advance and
 * current form a streaming mode. In that mode only the header and count are read up front, items
 * stays null, and each advance call reads one item from the stored stream into currentItem.
 */
package oz.framework.dac;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.util.OZAttributeList;

public class OZDACItemSet {
	public String name;

	public String type;

	public OZAttributeList attributes;

	public OZDACItem[] items;

// ----------------------------------------------------------------- //
// Constructor(s)
// ----------------------------------------------------------------- //
	public OZDACItemSet()
	{
		attributes = new OZAttributeList();
	}

// ----------------------------------------------------------------- //
// Method(s)
// ----------------------------------------------------------------- //
	public void read3(OZDataInputStream in)
		throws IOException
	{
		name = in.readString();
		type = in.readString();
		attributes.read(in);
		int i = 0;		
		// The count prefixes the items; a negative count makes the array allocation throw
		// NegativeArraySizeException.
		int length = in.readInt();
		items = new OZDACItem[length];
		for (i=0; i<length; i++) {
			items[i] = new OZDACItem();
			items[i].read(in);
		}
	}

	/**
	 * Emits the layout read3 consumes, with each item written by write to mirror the item-level
	 * read used there.
	 */
	public void write2(OZDataOutputStream out)
		throws IOException
	{
		out.writeString(name);
		out.writeString(type);
		attributes.write(out);
		// items must be non-null here, so these writers fail with NullPointerException after
		// openLazy, which leaves items null.
		int length = items.length;
		out.writeInt(length);
		for (int i=0; i<length; i++) {
			items[i].write(out);
		}
	}

	public void readVersion2(OZDataInputStream in)
		throws IOException
	{
		name = in.readString();
		type = in.readString();
		attributes.read(in);
		int i = 0;		
		int length = in.readInt();
		items = new OZDACItem[length];
		for (i=0; i<length; i++) {
			items[i] = new OZDACItem();
			items[i].read2(in);
		}
	}

	public void writeVersion2(OZDataOutputStream out)
		throws IOException
	{
		out.writeString(name);
		out.writeString(type);
		attributes.write(out);
		int length = items.length;
		out.writeInt(length);
		for (int i=0; i<length; i++) {
			items[i].write2(out);
		}
	}

	public void readVersion3(OZDataInputStream in)
		throws IOException
	{
		name = in.readString();
		type = in.readString();
		attributes.read(in);
		int i = 0;		
		int length = in.readInt();
		items = new OZDACItem[length];
		for (i=0; i<length; i++) {
			items[i] = new OZDACItem();
			items[i].read3(in);
		}
	}

	public void writeVersion3(OZDataOutputStream out)
		throws IOException
	{
		out.writeString(name);
		out.writeString(type);
		attributes.write(out);
		int length = items.length;
		out.writeInt(length);
		for (int i=0; i<length; i++) {
			items[i].write3(out);
		}
	}
// lazy reading: items are read one by one from the stream
	private int readIndex = 0;
	private int itemCount = 0;
	private boolean useAltFormat = false;

	private OZDACItem currentItem;
	private OZDataInputStream stream;

	/**
	 * Consumes only the header and count, leaving the stream positioned at the first item. Nothing
	 * else may read from that stream until advance has pulled every item.
	 */
	public void openLazy(OZDataInputStream in, boolean useAlt)
			throws IOException {
			name = in.readString();
			type = in.readString();
			attributes.read(in);
			items = null;
			itemCount = in.readInt();
			stream = in;
			useAltFormat = useAlt;
	}
		
	public boolean advance() throws IOException {
		// A zero count means either an eager read (items filled, count never set) or a lazy set
		// with no items. It then falls back to items.length, or 0 when items is null.
		if (0 == itemCount)
			itemCount = null == items ? 0 : items.length;
		
		// readIndex becomes 1-based after the increment. With itemCount 2, calls return true,
		// true, false, and readIndex ends at 3.
		if ((++readIndex) > itemCount)
			return false;
		else if (null == items) {
			currentItem = new OZDACItem();
			if (useAltFormat)
				currentItem.read4(stream);
			else
				currentItem.read3(stream);
		}
		return true;
	}
	
	public OZDACItem current() throws IOException {
		// In eager mode this indexes items[readIndex - 1], so it is valid only after advance has
		// returned true.
		return null == items ? currentItem : items[readIndex - 1];
	}
	
	public int itemCount() {
		return null == items ? itemCount : items.length;
	}

}
