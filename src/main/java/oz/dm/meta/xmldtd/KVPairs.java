/*
 * Groups the value lists collected under one key. value holds one OZLinkedList of ValueNodes per
 * occurrence, starting with the list given to the constructor, so it is never empty. IONode
 * appends further lists through SetPairSet, reads list k when building row k, and calls ValueTrim
 * to thin the lists.
 */
package oz.dm.meta.xmldtd;

import java.io.PrintStream;

import oz.dm.util.OZLinkedList;

public class KVPairs
{

//**********************************************
//              public variables
//**********************************************
	public String key;				// key string
	public OZLinkedList value;		// collection of LinkedList<values>
//**************************************************
//          public Methods

	public KVPairs(String keyString, OZLinkedList firstVlist)
	{
		key = keyString;
		value = new OZLinkedList();
		value.addLast(firstVlist);
	}

	public void PrintInfo()
	{
		System.out.println();
		System.out.println("<< --- KVPairs Entry --- >>");
		System.out.println("Key   : " + key);
		
		// print values
		for(int i=0; i<value.size(); i++)
		{
			OZLinkedList vlist = (OZLinkedList)value.get(i);
			System.out.println("[" + i + "] Set");
			for(int j=0; j<vlist.size(); j++)
			{
				ValueNode vNode = (ValueNode)vlist.get(j);
			}
		}
		System.out.println();
	}

    /**
     * In each list, removes an entry whose value is null when its id and pid are positive and
     * equal to those of the previous kept entry. The first entry is never removed, and removal
     * stops once the list is no longer longer than amount. For example, with amount 1, the list
     * [(5,2,"x"), (5,2,null), (6,2,null)] loses only the middle entry.
     */
    public void ValueTrim(int amount) {
        for(int i=0; i<value.size(); i++) {
            OZLinkedList vlist = (OZLinkedList)value.get(i);
            if(vlist.size() > 0)
            {
                ValueNode preNode = (ValueNode)vlist.get(0);
                int j=1;
                while(amount < vlist.size() && j < vlist.size())
                {
                    ValueNode vNode = (ValueNode)vlist.get(j);
                    if(vNode != null) {
                        if(vNode.id > 0 && vNode.pid > 0)
                        {
                            if(preNode.id == vNode.id && 
                               preNode.pid == vNode.pid && vNode.value == null) {
                                vlist.remove(j);
                                // j is not advanced, because the removal shifted the next entry
                                // into position j.
                                continue;
                            }
                        }
                        preNode = vNode;
                    }
                    j++;
                }
            }
        } // for loop
    }

	public void WriteInfo(PrintStream out)
	{
		out.println();
		out.println("<< --- KVPairs Entry --- >>");
		out.println("Key   : " + key);
		
		// print values
		for(int i=0; i<value.size(); i++)
		{
			OZLinkedList vlist = (OZLinkedList)value.get(i);
			out.println("[" + i + "] Set");
			for(int j=0; j<vlist.size(); j++)
			{
				ValueNode vNode = (ValueNode)vlist.get(j);
				vNode.WriteInfo(out);
			}
		}
		out.println();
	}

}
