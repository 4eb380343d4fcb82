/*
 * Holds one named data set: an ordered list of field entries, a master set linked by name, and
 * detail sets linked by a list of names. All of these names are resolved through the owning group.
 * Renaming and relinking update both ends of a master/detail link, and validation passes the field
 * lists to DSWStrategy. Read and Write map the fields to and from DATAFIELD elements.
 * MergeNodeEntry and copyMe walk the detail links or copy the set into another group.
 */
package oz.dm.meta.xmldtd;

import oz.dm.util.OZLinkedList;
import oz.org.w3c.dom.Attr;
import oz.org.w3c.dom.Document;
import oz.org.w3c.dom.Element;
import oz.org.w3c.dom.NamedNodeMap;
import oz.org.w3c.dom.Node;


public class DataSetWindow{

	private String name = "";

	private String masterSetName = "";

	private OZLinkedList nodeList = null;
	private DataSetWindowGrp group = null;
	
    /**
     * Names of detail sets; stays null until the first detail is added, so every reader checks for
     * null first.
     */
    public OZLinkedList dswNames = null;
    
	public DataSetWindow(DataSetWindowGrp grp){
		group = grp;
		nodeList = new OZLinkedList();
	}

	public OZLinkedList getNodeList(){
		return nodeList;
	}

	public boolean SetName(String name){
        
        if(name.equals(this.name))
            return true;

		// Rejects empty names and names already taken by another set in the group.
		if(name == null || name.equals("") || group.checkDSWDuplicate(name))
			return false;
        
        // Renames this set's entry in the master's detail list so the master still finds it; the
        // master name must resolve in the group.
        if(masterSetName != null && !masterSetName.equals("")) {
            DataSetWindow	DSW = group.GetDataSetWindow(masterSetName);
            for(int i = 0 ; i < DSW.dswNames.size() ; i++) {
                if(((String)(DSW.dswNames.get(i))).equals(this.name)) {
                    DSW.dswNames.set(i, name);
                }
            }
        }
        // Each detail's master link is moved to the new name; every detail name must resolve in
        // the group.
        if(this.dswNames != null && this.dswNames.size() > 0) {
            for(int i = 0 ; i < dswNames.size() ; i++) {
                DataSetWindow	childDSW = group.GetDataSetWindow((String)(dswNames.get(i)));
                childDSW.masterSetName = name;
            }
        }
		// The own name changes last because both loops above match on the old name.
		this.name = name;
		return true;
	}

	public String GetName(){
		return name;
	}

	public String GetMasterSetName()
    {
		return masterSetName;
	}
    
    /**
     * Sets only this side of the link, with no validation and no change to any detail list; copyMe
     * relies on this because it copies detail names separately.
     */
    public void SetOnlyMasterSetName(String masterSetName)
    {
        this.masterSetName = masterSetName;
    }
    
	/**
	 * Unlinks from the old master first, then links to the new one only if validation passes. For
	 * example, moving from master A to B when B fails removes this set from A's details, leaves
	 * masterSetName empty and returns false.
	 */
	public boolean SetMasterSetName(String masterSetName)
    {
		if(this.masterSetName != null && !this.masterSetName.equals("")) 
        {
			DataSetWindow DSW = group.GetDataSetWindow(this.masterSetName);
			if(DSW != null)
				DSW.delDetailSetName(this.name);     
		}   
		DataSetWindow DSW = group.GetDataSetWindow(masterSetName);
        this.masterSetName = "";
        
        // An empty name only unlinks, and it succeeds.
        if(masterSetName.equals(""))
        {
            this.masterSetName = masterSetName;
            return true;
        }
        
		// Validates this set's whole field list against the new master before the master records
		// this set as a detail.
		if(DSW != null && this.CheckValidationAll(DSW))
		{
			this.masterSetName = masterSetName;
			DSW.AddDetailSetName(name);
			return true;
		}	
			
		return false;
	}

    public DataSetWindowGrp getDSWG()
    {
        return group;
    }

	/**
	 * No duplicate check, so the same name can be listed twice.
	 */
	public void AddDetailSetName(String childSetName){

		if(dswNames == null)
			dswNames = new OZLinkedList();

		dswNames.addLast(childSetName);
	}

	public void delDetailSetName(String delChildSetName){
    
        if(dswNames != null)
        {
            // Removes only the first matching entry.
            for(int i = 0; i < dswNames.size(); i ++)
            {
                // Compares contents, so an equal name from any source is removed.
                if(((String)dswNames.get(i)).equals(delChildSetName)){
                    dswNames.remove(i);
                    break;
                }
            }
            return;
        }
        else return;
	}

    /**
     * Same effect as AddDetailSetName.
     */
    public void SetChildName(String childSetName) {
        if (dswNames == null) {
            dswNames = new OZLinkedList();
        }
        dswNames.addLast(childSetName);
    }

    public void add(NodeEntry ne)
    {
        nodeList.addLast(ne);
    }

    public void add(String fieldName) 
    {
        NodeEntry   newNE = NodeEntry.valueOf(fieldName);
        add(newNE);
    }

    public void remove(int idx)
    {
        nodeList.remove(idx);
    }

    public void remove(NodeEntry ne)
    {
        nodeList.remove(ne);
    }

    /**
     * Removes only the first entry whose uniqueName equals colName; an unmatched name changes
     * nothing.
     */
    public void remove(String colName) 
    {
        NodeEntry   temp = null;
        
        for(int i=0;i<nodeList.size();i++){
            temp = (NodeEntry)nodeList.get(i);
            if(temp.uniqueName.equals(colName)){
                nodeList.remove(i);
                break;
            }
        }
    }

    public void clear(){nodeList.clear();}
    
	public NodeEntry get(int idx)
    {
		return (NodeEntry)nodeList.get(idx);
	}

    public int size(){return nodeList.size();}

	/**
	 * Appends this set's fields, then recurses into each detail set. newList therefore ends with
	 * the fields of the whole detail tree in depth-first order, starting with this set.
	 */
	public void MergeNodeEntry(OZLinkedList newList){
		newList.addAll(nodeList);

		if (dswNames == null)
			return;
		
		for(int i=0;i<dswNames.size();i++){
			DataSetWindow dsw = group.GetDataSetWindow((String)dswNames.get(i));
			dsw.MergeNodeEntry(newList);
		}
	}
    
    /**
     * One DATAFIELD per entry, in list order; EDITFIELDTYPE is always written as "false". The
     * set's own NAME and MASTERSET attributes are written by the group onto parent.
     */
    public void Write(Document document, Element parent)
    {
        for(int i = 0; i < nodeList.size(); i ++)
        {
            NodeEntry   ne = (NodeEntry)nodeList.get(i);
        
            Element     elem = document.createElement("DATAFIELD");
            elem.setAttribute("NAME", ne.name);
            elem.setAttribute("TYPE", new Integer(ne.dataType).toString());
            elem.setAttribute("TYPENAME", ne.dataTypeName);
            elem.setAttribute("EDITFIELDTYPE", "false");
            elem.setAttribute("FIELDUNIQUENAME", ne.uniqueName);
            elem.setAttribute("NODETYPE", new Integer(ne.nodeType).toString());
            elem.setAttribute("DEPTH", new Integer(ne.depth).toString());

            parent.appendChild(elem);
        }
    }

    /**
     * NAME and MASTERSET come from the set element itself, and the master link is stored as text
     * only. Each valid child becomes an entry. A missing attribute leaves that NodeEntry field
     * untouched, and a non-numeric TYPE, NODETYPE or DEPTH throws NumberFormatException.
     */
    public void Read(Node elem)
    {
        String                  name = null;
        NamedNodeMap            attrArray = elem.getAttributes();
        Attr                    attr = null;

        attr = (Attr)attrArray.getNamedItem("NAME");
        if(attr != null)
        {
            name = attr.getNodeValue();
            this.name = name;
        }
        attr = (Attr)attrArray.getNamedItem("MASTERSET");
        if(attr != null)
        {
            this.masterSetName = attr.getNodeValue();
        }

        for(Node child = elem.getFirstChild();child != null;child = child.getNextSibling())
        {
            if(!XMLUtil.IsValidElement(child))
                continue;
            
            NodeEntry   ne = new NodeEntry();
            attrArray = child.getAttributes();
            
            attr = (Attr)attrArray.getNamedItem("NAME");
            if(attr != null)
            {
                ne.name = attr.getNodeValue();
            }
        
            attr = (Attr)attrArray.getNamedItem("TYPE");
            if(attr != null)
            {
                ne.dataType = Integer.parseInt(attr.getNodeValue());
            }

            attr = (Attr)attrArray.getNamedItem("TYPENAME");
            if(attr != null)
            {
                ne.dataTypeName = attr.getNodeValue();
            }

            attr = (Attr)attrArray.getNamedItem("FIELDUNIQUENAME");
            if(attr != null)
            {
                ne.uniqueName = attr.getNodeValue();
            }
            
            attr = (Attr)attrArray.getNamedItem("NODETYPE");
            if(attr != null)
            {
                ne.nodeType = Integer.parseInt(attr.getNodeValue());
            }

            attr = (Attr)attrArray.getNamedItem("DEPTH");
            if(attr != null)
            {
                ne.depth = Short.parseShort(attr.getNodeValue());
            }
            
            nodeList.addLast(ne);
        }
    }
    
    /**
     * Tells whether adding ne keeps the links valid. It first checks ne against the master with
     * strategy 1, which reports through ne.visible. If ne is still valid and details exist, ne is
     * appended for the moment so each detail can revalidate against the enlarged list.
     */
    public boolean  CheckValidation(NodeEntry ne)
    {        
        boolean	validation = true;
        
        if(!this.masterSetName.equals(""))
        {
            DSWStrategy.Strategy(1, ne, group.GetDataSetWindow(masterSetName));
            validation = ne.visible;
        }

		if(validation && dswNames != null && dswNames.size() > 0) {
			nodeList.addLast(ne);
			for(int i = 0; i < dswNames.size(); i ++) {
				DataSetWindow childDSW = group.GetDataSetWindow((String)(dswNames.get(i)));
				validation = childDSW.CheckValidationAll(this);
				if(validation == false)                    
					break;
			}
			// Reached after a break as well, so the temporary entry is always taken back out.
			nodeList.remove(ne);
		}
		  
        return validation;
    }
    
    /**
     * Validates the entire field list of this set against dsw using strategy 1.
     */
    public boolean  CheckValidationAll(DataSetWindow dsw)
    {
        return DSWStrategy.Strategys(1, nodeList, dsw);
    }

    /**
     * The name passes through SetName, so it is checked against sets already in new_grp. The
     * master name is copied without relinking, detail names are copied as they are, and entries
     * are copied through GetNodeEntryInfo. The caller adds the copy to new_grp.
     */
    public DataSetWindow copyMe(DataSetWindowGrp new_grp)
    {
        NodeEntry   ne = null;
        DataSetWindow new_dsw = new DataSetWindow(new_grp);
        
        new_dsw.SetName(this.GetName());
        new_dsw.SetOnlyMasterSetName(this.GetMasterSetName());
        
        if(dswNames != null)    
            for(int i = 0; i < dswNames.size(); i ++)
                new_dsw.AddDetailSetName((String)dswNames.get(i));

        for(int i = 0; i < getNodeList().size(); i ++)
        {
            ne = (NodeEntry)getNodeList().get(i);
            new_dsw.add(ne.GetNodeEntryInfo());
        }

        return new_dsw;
    }
    
    public String toString()
    {
        return this.GetName();
    }

	public void PrintInfo()
    {
		System.out.println();
		System.out.println("<< --- Data Set Window --- >>");
		System.out.println("name       : " + this.name);
		System.out.println("master set : " + this.masterSetName);
		for(int i = 0; i < nodeList.size(); i ++)
        {
			NodeEntry	ne = (NodeEntry)nodeList.get(i);
			ne.PrintInfo();
		}

		if (dswNames != null) {
			System.out.println("<< --- dsw child names --- >>");
			for (int i = 0; i <  dswNames.size(); i++) {
				System.out.println("\t child set name : " + (String) dswNames.get(i));
			}
		}

		System.out.println();
	}
}
