/*
 * Describes one element or attribute of a document structure as a tree node whose children are
 * fetched lazily from a DOC. isLeaf and explore both call the DOC, so SetDOC must come first,
 * otherwise they dereference null. The fields can be written three ways. GetNodeEntryInfo writes a
 * "|"-separated string, which valueOf reads back. write sends a binary record, and GetString emits
 * Java source text.
 */
package oz.dm.meta.xmldtd;

import java.io.IOException;

import oz.dm.util.OZLinkedList;
import oz.framework.cp.io.OZDataOutputStream;

public class NodeEntry extends DefaultMutableTreeNode
{
	public String name = null;
	public String uniqueName = null;
	public int dataType;				// string, double, date ..
	/**
	 * PrintInfo shows 1 as element and 0 as attribute.
	 */
	public int nodeType;				// element/ attribute
	public boolean isMovable;
	public short depth;					// depth from root
	public boolean visible;				// to show or hide this node
	public String dataTypeName = "string";
	
	// field positions in the '|' separated entry string
	static int idxName = 0;
	static int idxUniqueName = 1;
	static int idxDataType = 2;
	static int idxNodeType = 3;
	static int idxMovable = 4;
	static int idxDepth = 5;
	static int idxVisible = 6;
	static int idxDataTypeName = 7;

	/**
	 * Separates the fields for GetNodeEntryInfo and splitField. No field may contain it, or every
	 * later field shifts by one when the string is parsed.
	 */
	public final static char STR_DELIMETER = '|';
	
	/**
	 * Set only by explore after the children were added; write sends it together with the child
	 * count.
	 */
	private boolean explored = false;
	private DOC doc = null;
//-------------------------------------------------------------------------------
	public NodeEntry()
	{
		super();
		dataType = 12;
		isMovable = false;
		visible = true;
	}
	
	public void SetDOC(DOC doc)
	{
		this.doc = doc;
	}

	public String toString()
	{
		return this.name;
	}

	/**
	 * Joins the fields in the idx order above. A null name or uniqueName becomes the text "null"
	 * through string concatenation, and valueOf reads that back as text.
	 */
	public String GetNodeEntryInfo()
	{
		return new String(
				name + STR_DELIMETER + 
				uniqueName + STR_DELIMETER + 
				dataType + STR_DELIMETER + 
				nodeType + STR_DELIMETER + 
				isMovable + STR_DELIMETER + 
				depth + STR_DELIMETER + 
				visible + STR_DELIMETER + 
				dataTypeName);
	}

	// true once the children have been loaded by explore()
	public boolean isExplored(){
		return this.explored;
	}
	
	// children are allowed unless this node is a leaf
	public boolean getAllowsChildren(){
		return !isLeaf();
	}
	
	// if no children then return true
	public boolean isLeaf(){
		if(doc.IsLeaf(this))
			return true;
		else
			return false;
	}

	/**
	 * Does nothing when uniqueName is null. Otherwise it adds as a child each entry the DOC
	 * returns for uniqueName. explored is set only when the DOC returned a list, so a null result
	 * leaves it false.
	 */
	public void explore(){
		if(uniqueName == null)
			return;
		OZLinkedList nodeEntries = doc.GetChildrenNodeEntries(uniqueName);
		if(nodeEntries != null){
			for(int i=0; i<nodeEntries.size(); i++)
				this.add((NodeEntry)nodeEntries.get(i));
			this.explored = true;
		}
	}

	/**
	 * Returns field index, counting from 0. When fewer delimiters follow, the text after the last
	 * delimiter reached is returned. For example, in "n|u|12|1|false|2|true|string", index 2 gives
	 * "12", and index 7 finds no "|" after "true|" and gives "string".
	 */
	private static String splitField(String source, int index){
		int beginIndex = 0;
		int recordNo = 0;
		int endIndex = 0;

		while(true)
		{
			endIndex = source.indexOf(STR_DELIMETER, beginIndex);
			if(endIndex < 0) return source.substring(beginIndex, source.length());
			if(recordNo == index){
				return source.substring(beginIndex, endIndex);
			}
			beginIndex = endIndex + 1;
			recordNo++;
		}
	}

	/**
	 * Reverses GetNodeEntryInfo. Integer.parseInt and Short.parseShort throw NumberFormatException
	 * on malformed numbers. Boolean.valueOf yields false for any text other than "true" in any
	 * case. explored and doc are not restored.
	 */
	public static NodeEntry valueOf(String data){
		NodeEntry nodeEntry = new NodeEntry();
		nodeEntry.name = splitField(data, idxName);
		nodeEntry.uniqueName = splitField(data, idxUniqueName);
		nodeEntry.dataType = Integer.parseInt(splitField(data, idxDataType));
		nodeEntry.nodeType = Integer.parseInt(splitField(data, idxNodeType));
		nodeEntry.isMovable = Boolean.valueOf(splitField(data, idxMovable)).booleanValue();
		nodeEntry.depth = Short.parseShort(splitField(data, idxDepth));
		nodeEntry.visible = Boolean.valueOf(splitField(data, idxVisible)).booleanValue();
		nodeEntry.dataTypeName = splitField(data, idxDataTypeName);
		return nodeEntry;
	}

	/**
	 * The order differs from GetNodeEntryInfo: dataTypeName comes third, and explored plus the
	 * current child count follow the fields, so a reader must use exactly this order.
	 */
	public void write(OZDataOutputStream out) 
		throws IOException
	{
		out.writeString(name);
		out.writeString(uniqueName);
		out.writeString(dataTypeName);
		out.writeInt(dataType);
		out.writeInt(nodeType);
		out.writeBoolean(isMovable);
		out.writeShort(depth);
		out.writeBoolean(visible);
		out.writeBoolean(explored);
		out.writeInt(getChildCount());
	}
//-------------------------------------------------------------------------------
	public void PrintInfo()
	{
		System.out.println();
		System.out.println("<< --- Node Entry --- >> ");
		System.out.println("name       : " + name);
		System.out.println("uniqueName : " + uniqueName);
		System.out.println("dataType   : " + dataType);
		System.out.println("dataTypeName   : " + dataTypeName);
		if(nodeType == 1) System.out.println("nodeType   : element"); 
		else if(nodeType == 0) System.out.println("nodeType   : attribute");
		if(isMovable) System.out.println("isMovable  : true");
		else System.out.println("isMovable  : false");
		System.out.println("depth      : " + depth);
		System.out.println("visible    : " + visible);
		
		System.out.println();
	}
	
	/**
	 * Emits Java statements that fill a variable named entry and pass it to dsw.add. String fields
	 * are wrapped in quotes as they stand, and explored and the children are left out.
	 */
	public String GetString()
	{
		StringBuffer sBuf = new StringBuffer();
		sBuf.append("entry = new NodeEntry();");
		sBuf.append("\n");
		sBuf.append("entry.name = new String(");
		sBuf.append("\"");
		sBuf.append(name);
		sBuf.append("\"");
		sBuf.append(");");
		sBuf.append("\n");
		sBuf.append("entry.uniqueName = new String(");
		sBuf.append("\"");
		sBuf.append(uniqueName);
		sBuf.append("\"");
		sBuf.append(");");
		sBuf.append("\n");
		sBuf.append("entry.dataType = ");
		sBuf.append(dataType);
		sBuf.append(";");
		sBuf.append("\n");

		sBuf.append("entry.dataTypeName = ");
		sBuf.append("\"");
		sBuf.append(dataTypeName);
		sBuf.append("\"");
		sBuf.append(";");
		sBuf.append("\n");

		sBuf.append("entry.nodeType = ");
		sBuf.append(nodeType);
		sBuf.append(";");
		sBuf.append("\n");
		sBuf.append("entry.isMovable = ");
		sBuf.append(isMovable);
		sBuf.append(";");
		sBuf.append("\n");
		sBuf.append("entry.depth = ");
		sBuf.append(depth);
		sBuf.append(";");
		sBuf.append("\n");
		sBuf.append("entry.visible= ");
		sBuf.append(visible);
		sBuf.append(";");
		sBuf.append("\n");
		sBuf.append("dsw.add(entry);");
		sBuf.append("\n");
		
		return sBuf.toString();
	}
}
