/*
 * Holds one node of an XML-to-rows mapping: a DOM node pointer, the node's own values in valueSet,
 * and its children's value lists grouped by key in pairSet. GetValue reads the node's own values
 * from the DOM node. SetPairSet records each child occurrence's value list. GetInitValueSet then
 * builds the first row, and after InitState, each GetNextValueSet call builds one more row.
 * GetSibling moves the pointer to the next element of the same name and draws a new id from the
 * shared XMLDataSet.ID counter. ClearSet empties both collections so the node can be refilled.
 */
package oz.dm.meta.xmldtd;

import java.io.PrintStream;

import oz.dm.util.OZLinkedList;
import oz.org.apache.xerces.dom.DeferredCDATASectionImpl;
import oz.org.w3c.dom.Attr;
import oz.org.w3c.dom.NamedNodeMap;
import oz.org.w3c.dom.Node;
import oz.org.w3c.dom.NodeList;

public class IONode
{
//**********************************************
//              variables
//**********************************************
	public String parentAbsPath;		// absolute path of the parent node
	public String myAbsPath;			// absolute path itself of this node
	public String elementName;		// element or attribute name
	
	/**
	 * Stays null until AddAttrs is first called, so GetAttrs can return null; GetValue reads it
	 * whenever aflag is set.
	 */
	private OZLinkedList attrNames;	// collection of attribute names
	public int depth;					// depth
	public String dataTypeName = "string";
	public short imgType;			// 0 : real / 1 : virtual
	public int id = XMLDataSet.ID++;	// id	(To distinguish each term element)
	private OZLinkedList valueSet;	// collection of {Element / Attribute} values of this node including multi-values

	/**
	 * Each entry gathers every value list added under one key by SetPairSet; row k is built from
	 * list k of each entry.
	 */
	private OZLinkedList pairSet;	// collection of {key, value} pairs (KVPairs)

	public Node nodePtr;				// DOM::Node pointer


	// flags
	public boolean aflag = false;		// true if attribute exist
	public boolean eflag = false;		// true if element exist

	// iteration state over the value lists of the pair set
	ListState listState;
//**************************************************
//          public Methods
//**************************************************
	public IONode()
	{
		valueSet = new OZLinkedList();
		pairSet = new OZLinkedList();
		attrNames = null;
		nodePtr = null;
	}

	/**
	 * Names are kept in call order, duplicates included, and that order fixes the order of the
	 * attribute values GetValue appends.
	 */
	public void AddAttrs(String attrName)
	{
		if(attrNames == null)
			attrNames = new OZLinkedList();
		attrNames.addLast(attrName);
	}

	public OZLinkedList GetAttrs()
	{
		return attrNames;
	}

	/**
	 * Gives a fresh ListState the number of value lists held by each pair entry, in pairSet order.
	 * For example, keys holding 3 and 1 lists give limits 2 and 0. This must run before
	 * GetNextValueSet, which uses listState directly. pairSet must not change in between, because
	 * state[i] is matched to entry i.
	 */
	public void InitState()
	{
		listState = new ListState();
		OZLinkedList vlist2 = new OZLinkedList();
		for(int i=0; i<pairSet.size(); i++)
		{
			KVPairs kv = (KVPairs)pairSet.get(i);
			vlist2.addLast(new Integer(kv.value.size()));
		}
		listState.SetState(vlist2);
	}

	/**
	 * Builds the first row from list 0 of every pair entry in pairSet order, followed by this
	 * node's own values. The own values get their pid overwritten with preId. Every entry has a
	 * list 0, because the KVPairs constructor adds it.
	 */
	public OZLinkedList GetInitValueSet(int preId)
	{
		OZLinkedList vlist = new OZLinkedList();

		for(int i=0; i<pairSet.size(); i++)
		{
			KVPairs kv = (KVPairs)pairSet.get(i);
			OZLinkedList vlist2 = (OZLinkedList)kv.value.get(0);

			for(int j=0; j<vlist2.size(); j++)
			{
				vlist.addLast((ValueNode)vlist2.get(j));
			}
		}
		// add own value set
		for(int i=0; i<valueSet.size(); i++)
		{
			ValueNode vNode = (ValueNode)valueSet.get(i);
			vNode.pid = preId;
			vlist.addLast(vNode);
		}
		return vlist;
	}


	/**
	 * Builds each row after the first: ListState advances every entry's index by one together, so
	 * row k takes list k of each entry. An entry with fewer lists contributes blank ValueNodes
	 * instead, as many as its list 0 holds, so the row keeps the first row's column count. For
	 * example, entries with 3 and 1 lists give rows (list 1, blanks) and (list 2, blanks), then
	 * null. With no pair entries it returns null at once.
	 */
	public OZLinkedList GetNextValueSet(int preId)
	{
		listState.ResetHandle();
		int [] state = listState.NextState();
		if(state == null) return null;

		OZLinkedList vlist = new OZLinkedList();

		for(int i=0; i<pairSet.size(); i++)
		{
			KVPairs kv = (KVPairs)pairSet.get(i);

			if(state[i] < 0)
			{
				OZLinkedList vlist2 = (OZLinkedList)kv.value.get(0);
				for(int j=0; j<vlist2.size(); j++)
				{
					ValueNode vTmp = new ValueNode();
					vTmp.value = new String("");
					vlist.addLast(vTmp);
				}
			}
			else
			{
				OZLinkedList vlist2 = (OZLinkedList)kv.value.get(state[i]);
				for(int j=0; j<vlist2.size(); j++)
				{
					vlist.addLast((ValueNode)vlist2.get(j));
				}
			}
		}
		// add own value set
		for(int i=0; i<valueSet.size(); i++)
		{
			ValueNode vNode = (ValueNode)valueSet.get(i);
			vNode.pid = preId;
			vlist.addLast(vNode);
		}
		return vlist;
	}

	/**
	 * Only the two collections are emptied; attrNames, nodePtr, the flags, id and listState keep
	 * their values.
	 */
	public void ClearSet()
	{
		valueSet.clear();
		pairSet.clear();
	}
	
	/**
	 * A key that matches an existing entry per XMLUtil.compare gets vlist appended as that entry's
	 * next list, so repeated occurrences become lists 1, 2 and so on. An unseen key becomes a new
	 * KVPairs at the end, which keeps keys in first-seen order.
	 */
	public void SetPairSet(String key, OZLinkedList vlist)
	{
		KVPairs kv = null;
		for(int i=0; i<pairSet.size(); i++)
		{
			kv = (KVPairs)pairSet.get(i);
			if(XMLUtil.compare(key, kv.key))
			{
				kv.value.addLast(vlist);
				return;
			}
		}

		// if not exist, add new
		kv = new KVPairs(key, vlist);
		pairSet.addLast(kv);
	}

	/**
	 * Walks the following siblings for the first one matching elementName per XMLUtil.compare. On
	 * a match it moves nodePtr there and takes a new id, so values from this occurrence are told
	 * apart from earlier ones. With no match, or a null nodePtr, it returns false and leaves
	 * nodePtr unchanged.
	 */
	public boolean GetSibling()
	{
		boolean bExist = false;
		if(nodePtr == null) return false;
		Node sibling = nodePtr.getNextSibling();

		while(sibling != null)
		{
			if(XMLUtil.compare(sibling, elementName))
			{
				nodePtr = sibling;
				bExist = true;
				id = XMLDataSet.ID++;
				break;
			}
			sibling = sibling.getNextSibling();
		}
		return bExist;
	}

	/**
	 * Returns the internal list itself, so changes made through it change this node's rows.
	 */
	public OZLinkedList GetChildPairSet() {
	    return pairSet;
    }

	/**
	 * Removes entry index when its value is null or only whitespace. An index outside the list is
	 * ignored, which covers the negative indexes GetValue can pass when valueSet is short.
	 */
	private void removeBlankValue(int index){
	    if (valueSet.size() <= index || index < 0) {
	        return;
        }

        ValueNode vNode = (ValueNode)valueSet.get(index);
        String textValue = new String(vNode.value == null ? "" : vNode.value);
        textValue.replace('\n', ' ');
        textValue.replace('\t', ' ');
        if(textValue.trim().equals("")){
            valueSet.remove(index);
        }
    }
	
	/**
	 * Appends this node's own values to valueSet, each tagged with this.id: element text first
	 * when eflag is set, then one value per attribute name when aflag is set. Virtual nodes add
	 * nothing. Without a DOM node, empty placeholders are added instead, so the column count
	 * matches that of a present node.
	 */
	public void GetValue()
	{
		if(imgType == 1) return; // virtual node
		
		if(nodePtr == null)
		{
			if(this.eflag) // add empty char
			{
				ValueNode vNode = new ValueNode();
				vNode.value = new String("");
				vNode.id = this.id;
				valueSet.addLast(vNode);
			}
			if(this.aflag) // add empty char for each attribute
			{
				for(int i=0; i<this.attrNames.size(); i++)
				{
					ValueNode vNode = new ValueNode();
					vNode.value = new String("");
					vNode.id = this.id;
					valueSet.addLast(vNode);
				}
				return;
			}
			return;
		}

		if(eflag)
		{
			boolean isCdata = false;
			// One ValueNode is added per DOM child, and a value that is only whitespace becomes
			// null.
			NodeList child = nodePtr.getChildNodes();
			if(child.getLength() != 0)
			{
				for(int i=0; i<child.getLength(); i++)
				{
					Node one = child.item(i);
					ValueNode vNode = new ValueNode();
					vNode.value = one.getNodeValue();
					vNode.id = this.id;
					if(vNode.value != null && "".equals(vNode.value.trim()))
						vNode.value = null;
					valueSet.addLast(vNode);

					// Blank text next to a CDATA section is dropped. For example, children
					// (newline text, CDATA "x", newline text) first add null. The CDATA step
					// removes that null at size-2, and the trailing null is removed because it
					// follows a CDATA child, leaving just "x".
					if(one instanceof DeferredCDATASectionImpl) {
					    removeBlankValue(valueSet.size() - 2); // before tag
                        isCdata = true;
                    } else {
                        int index = valueSet.size();
                        if(isCdata) {
                            removeBlankValue(index - 1);
                        }
                        isCdata = false;
                    }
				}
			}
			else
			{
				// An element with no children still yields one empty value, so it still fills its
				// column.
				ValueNode vNode = new ValueNode();
				vNode.value = new String("");
				vNode.id = this.id;
				valueSet.addLast(vNode);
			}
		}
		if(aflag)
		{
			NamedNodeMap attrs = nodePtr.getAttributes();
			// For each name in attrNames order, every matching DOM attribute adds its value, with
			// null turned into empty. A name with no match adds one empty value so the positions
			// stay aligned.
			for(int i=0; i<this.attrNames.size(); i++)
			{
				String aName = (String)attrNames.get(i);
				boolean bFind = false;

				// set each attribute value
				for(int j=0; j<attrs.getLength(); j++)
				{
					Attr attr = (Attr)attrs.item(j);
					if(XMLUtil.compare(attr, aName))
					{
						String aValue = attr.getNodeValue();
						ValueNode vNode = new ValueNode();
						vNode.id = this.id;
						if(aValue == null) vNode.value = new String("");
						else vNode.value = aValue;
						valueSet.addLast(vNode);
						bFind = true;
					}
				}
				if(bFind == false)
				{
					ValueNode vNode = new ValueNode();
					vNode.id = this.id;
					vNode.value = new String("");
					valueSet.addLast(vNode);
				}
			} // attribute for-loop
			return;
		}
	}

	public void PrintInfo()
	{
		System.out.println();
		System.out.println("<< --- IONode Entry Description --- >>");

		System.out.println("parent abs path : " + parentAbsPath);
		System.out.println("my abs path     : " + myAbsPath);
		System.out.println("element name    : " + elementName);
		System.out.println("depth           : " + depth);
		System.out.println("id              : " + id);

		if(imgType == 0) System.out.println("IMG TYPE        :  real");
		else System.out.println("IMG TYPE        :  virtual");

		System.out.println("To chkeck attrs ==>");
		if(attrNames != null)
		{
			for(int i=0; i<attrNames.size(); i++)
			{
				String aName = (String)attrNames.get(i);
				System.out.println("\t attribute name : " + aName);
			}
		}

		System.out.println("Value Set ==>");
		if(valueSet != null)
		{
			for(int i=0; i<valueSet.size(); i++)
			{
				ValueNode vNode = (ValueNode)valueSet.get(i);
				System.out.println("\t value : " + vNode.value);
			}
		}

		System.out.println("Pair Set ==>(" + pairSet.size() + ")");
		if(pairSet != null)
		{
			for(int i=0; i<pairSet.size(); i++)
			{
				KVPairs kv = (KVPairs)pairSet.get(i);
			}
		}

		System.out.println("flag set");
		System.out.println("\taflag : " + aflag);
		System.out.println("\teflag : " + eflag);
		System.out.println("Node Pointer : " + nodePtr);

		System.out.println();
	}

    /**
     * Trims the value lists of every pair entry; see KVPairs.ValueTrim.
     */
    public void ValueTrim(int amount) {
        if(pairSet != null) {
            for(int i=0; i<pairSet.size(); i++) {
                KVPairs kv = (KVPairs)pairSet.get(i);
                kv.ValueTrim(amount);
            }
        }
    }

	/**
	 * Writes the same fields as PrintInfo, but to out, and it also dumps every pair entry through
	 * KVPairs.WriteInfo.
	 */
	public void WriteInfo(PrintStream out)
	{
		out.println();
		out.println("<< --- IONode Entry Description --- >>");

		out.println("parent abs path : " + parentAbsPath);
		out.println("my abs path     : " + myAbsPath);
		out.println("element name    : " + elementName);
		out.println("depth           : " + depth);
		out.println("id              : " + id);

		if(imgType == 0) out.println("IMG TYPE        :  real");
		else out.println("IMG TYPE        :  virtual");

		out.println("To chkeck attrs ==>");
		if(attrNames != null)
		{
			for(int i=0; i<attrNames.size(); i++)
			{
				String aName = (String)attrNames.get(i);
				out.println("\t attribute name : " + aName);
			}
		}

		out.println("Value Set ==>");
		if(valueSet != null)
		{
			for(int i=0; i<valueSet.size(); i++)
			{
				ValueNode vNode = (ValueNode)valueSet.get(i);
				out.println("\t value : " + vNode.value);
			}
		}

		out.println("Pair Set ==>(" + pairSet.size() + ")");
		if(pairSet != null)
		{
			for(int i=0; i<pairSet.size(); i++)
			{
				KVPairs kv = (KVPairs)pairSet.get(i);
				kv.WriteInfo(out);
			}
		}

		out.println("flag set");
		out.println("\taflag : " + aflag);
		out.println("\teflag : " + eflag);
		out.println("Node Pointer : " + nodePtr);

		out.println();
	}
}
