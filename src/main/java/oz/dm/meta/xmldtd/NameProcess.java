/*
 * Splits an absolute path such as "/a/b/@c" into its parts: elements are separated by "/", and
 * "/@" marks the trailing attribute. Segment lookups find the n-th "/" through findSlashIndex. The
 * Last and Ancestor methods work back from the last "/" or "/@", and GetDepth counts the element
 * steps. The path is fixed at construction.
 */
package oz.dm.meta.xmldtd;

public class NameProcess
{
	public final static String ELE_DELIMITER = "/";
	public final static String ATTR_DELIMITER = "/@";
	public final static String DEPRECATED_ATTR_DELIMITER = "@";
	
	private String path;
	
	public NameProcess(String absPath)
	{
		path = new String(absPath);
	}	

	/**
	 * Returns the offset of the nCount-th "/". When exactly one search fails, it returns the path
	 * length, so the last segment ends at the end of the string. More than one failure gives -1.
	 */
	private int findSlashIndex(int nCount)
	{
		int startOffset = -1;
		int notfoundCount = 0;
		
		for (int i = 0; i < nCount; i++) 
		{
			startOffset = path.indexOf(ELE_DELIMITER, startOffset + 1);
			if (startOffset < 0) 
			{
				notfoundCount++;
			}
		}
		if (notfoundCount > 1) 
		{
			return -1;
		}
		else if (notfoundCount == 1) 
		{
			return path.length();
		}
		else 
		{
			return startOffset;
		}
	}
	
	/**
	 * Segment idx lies between the (idx+1)-th and the (idx+2)-th slash. For example, in "/a/b" the
	 * slashes are at 0 and 2, findSlashIndex(2) gives 2 and findSlashIndex(3) gives 4, the path
	 * length, so the result is "b". Equal offsets give null.
	 */
	private String getSegment(int index)
	{
		if (index < 0) 
		{
			return null;
		} 
		else if (index == 0) 
		{
			return GetRootElement();
		}
		int startOffset = findSlashIndex(index + 1);
		int endOffset = findSlashIndex(index + 2);
		if ((startOffset != -1) && (endOffset != -1)) 
		{
			if(startOffset == endOffset) return null;
			else return path.substring(startOffset + ELE_DELIMITER.length(), endOffset);
		}
		return null;
	}

	/**
	 * Returns the text after the first "/" up to the next one or to the end; for example, "/a/b"
	 * gives "a".
	 */
	public String GetRootElement()
	{
		int beginOffset = path.indexOf(ELE_DELIMITER);
		int endOffset = path.indexOf(ELE_DELIMITER, beginOffset + 1);
		if (endOffset < 0) 
		{
			return path.substring(beginOffset + ELE_DELIMITER.length(), path.length());
		}
		return path.substring(beginOffset + ELE_DELIMITER.length(), endOffset);
	}

	public String GetElementAt(int idx)
	{
		if (idx == 0) 
		{
			return GetRootElement();
		}
		else
		{
			String name = getSegment(idx);
			if(name != null) 
			{
				int delimIndex = name.indexOf(ATTR_DELIMITER);
				if(delimIndex < 0) return name;
				else return name.substring(0, delimIndex);
			}
			else return null;
		}
	}

	public String GetAttributeAt(int idx)
	{
		String name = getSegment(idx);
		if(name != null) 
		{
			int delimIndex = name.indexOf(ATTR_DELIMITER);
			if(delimIndex < 0) return name;
			else return name.substring(delimIndex + ATTR_DELIMITER.length(), name.length());
		}
		else 
		{
			return null;
		}
	}

	public String GetLastContent()
	{
		String name = null;
		int startOffset = path.lastIndexOf(ELE_DELIMITER);
		int endOffset = -1;
		
		if(-1 == path.lastIndexOf(ATTR_DELIMITER)) {
			endOffset = ELE_DELIMITER.length();
		} else {
			endOffset = ATTR_DELIMITER.length();
		}

		name = path.substring(startOffset + endOffset, path.length());
		
		if(name == null){
			return name;
		}
		
		int delimIndex = name.indexOf(ATTR_DELIMITER);
		if(delimIndex < 0) return name;
		else return name.substring(delimIndex + ATTR_DELIMITER.length(), name.length());
	}

	public String GetLastElement()
	{
		String strAfterAttr = GetContentExceptLastAttr();
		int startOffset = strAfterAttr.lastIndexOf(ELE_DELIMITER);
		String element = strAfterAttr.substring(startOffset + ELE_DELIMITER.length());
		return element;
	}

	public String AncestorABSPath()
	{
		String strAfterAttr = GetContentExceptLastAttr();
		int index = strAfterAttr.lastIndexOf(ELE_DELIMITER);
		String strAncestor = null;
		
		if(0 == index) {
			strAncestor = ELE_DELIMITER;
		} else {
			strAncestor = strAfterAttr.substring(0, index);
		}
		
		return strAncestor;
	}

	public String GetContentExceptLastAttr()
	{
		int attrIndex = path.lastIndexOf(ATTR_DELIMITER);
		int elementIndex = path.lastIndexOf(ELE_DELIMITER);
		String path;

		if(attrIndex > -1)
		{
			path = this.path.substring(0, attrIndex);
		}
		else
		{
			path = new String(this.path);
		}

		return path;
	}

	public String CloneABSPath()
	{
		return new String(path);
	}

	public short GetDepth()
	{
		int pos = -1;
		short depth = 0;
		
		if (path.equals(ELE_DELIMITER)) 
		{
			return 0;
		}
		while (pos < path.length())
		{
			pos = path.indexOf(ELE_DELIMITER, pos + 1);
			if ((pos < 0) || (pos == path.indexOf(ATTR_DELIMITER, pos))) 
			{
				return depth;
			}
			depth++;
		}
		return depth;
	}
}
