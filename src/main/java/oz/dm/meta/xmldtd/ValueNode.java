/*
 * Holds one value string with an id, a parent id and a list of row numbers, and prints these
 * fields either to standard output or to a given stream in the same layout.
 */
package oz.dm.meta.xmldtd;

import java.io.PrintStream;

import oz.dm.util.OZLinkedList;

public class ValueNode
{
	public String value;
	public int id;
	public int pid;
	public OZLinkedList rowNOs;
	public ValueNode()
	{
		// Both ids start at -1 and rowNOs starts empty, so printing before any assignment shows -1
		// and no rowNO lines.
		id = -1;
		pid = -1;
		rowNOs = new OZLinkedList();
	}

	public void PrintInfo()
	{
		System.out.println("<< value node >>");
		System.out.println((new StringBuffer("\tvalue : ")).append(value).toString());
		System.out.println((new StringBuffer("\tid    : ")).append(id).toString());
		System.out.println((new StringBuffer("\tpid   : ")).append(pid).toString());
		for (int i = 0; i < rowNOs.size(); i++)
			System.out.println((new StringBuffer("\trowNO : ")).append(rowNOs.get(i).toString()).toString());

		System.out.println();
	}

	public void WriteInfo(PrintStream the_f)
	{
		the_f.println("<< value node >>");
		the_f.println((new StringBuffer("\tvalue : ")).append(value).toString());
		the_f.println((new StringBuffer("\tid    : ")).append(id).toString());
		the_f.println((new StringBuffer("\tpid   : ")).append(pid).toString());
		for (int i = 0; i < rowNOs.size(); i++)
			the_f.println((new StringBuffer("\trowNO : ")).append(rowNOs.get(i).toString()).toString());

		the_f.println();
	}

	/**
	 * Shows at most the first 10 characters of value between angle brackets, e.g. "hello world!"
	 * gives " <hello worl> "; a null value gives " <> ".
	 */
	public String toString()
	{
		String val = null;
		if (value == null)
			val = "";
		else
			val = value.substring(0, Math.min(10, value.length()));
		return (new StringBuffer(" <")).append(val).append("> ").toString();
	}
}
