/*
 * Owns the ordered list of a form's data sets, plus the XML and DTD locations used at design time
 * and at run time. Sets are found by name with a linear scan, and the first match wins. Remove and
 * ConstructRelation keep master/detail links consistent across the list. Write emits one
 * OZDTDSTATEMENT element, then one OZDTDSET per set, all as siblings under the given root; this is
 * the layout FormRead reads back.
 */
package oz.dm.meta.xmldtd;

import oz.dm.util.OZIterator;
import oz.dm.util.OZLinkedList;
import oz.org.w3c.dom.Document;
import oz.org.w3c.dom.Element;


public class DataSetWindowGrp{
	
	private OZLinkedList dataSetWindows = null;
	private String designTimeXMLURI = "";
    private String xmlURI = "";
    private String designTimeDTDPath = "";
    private String dtdPath = "";
	
	public DataSetWindowGrp(){
		dataSetWindows = new OZLinkedList();
	}    

	public String getDesignTimeXMLURI(){
		return this.designTimeXMLURI;
	}

	public void setDesignTimeXMLURI(String v){
		this.designTimeXMLURI=v;
	}

	public String getDesignTimeDTDPath(){
		return this.designTimeDTDPath;
	}

	public void setDesignTimeDTDPath(String v){
		this.designTimeDTDPath=v;
	}

	/**
	 * Prefers the design-time URI when it is non-empty; for example, design-time "" and run-time
	 * "data.xml" give "data.xml".
	 */
	public String getQDXMLURI(){
		
		if (designTimeXMLURI.length()!=0)
			return designTimeXMLURI;
		else
			return this.xmlURI;
	}
	public String getXMLURI(){
		return this.xmlURI;
	}
	public void setXMLURI(String v){
		this.xmlURI = v;
	}

	public String getDTDPath(){
		return this.dtdPath;
	}
	public void setDTDPath(String v){
		this.dtdPath=v;
	}



	/**
	 * No name check here; names are checked by DataSetWindow.SetName.
	 */
	public void Add(DataSetWindow root)
    {
		dataSetWindows.addLast(root);
	}
    
	/**
	 * Besides deleting the set, unlinks every set that names it as master and strips its name from
	 * every detail list. Deletion waits until after the scan so indices stay valid during the
	 * loop. If several sets share the name, only the last one found is deleted.
	 */
	public void Remove(String dataSetWindowName)
    {
		DataSetWindow dsw = null;
		int delIdx = -1;
		
		for(int i = 0; i < dataSetWindows.size(); i ++)
        {
			dsw = (DataSetWindow)dataSetWindows.get(i);
			if(dataSetWindowName.equals(dsw.GetName()))
				delIdx = i;
			else
            {
				// The named set is still in the list here, so SetMasterSetName("") can find it and
				// drop this set from its details.
				if(dsw.GetMasterSetName().equals(dataSetWindowName))					
					dsw.SetMasterSetName("");

                if(dsw.dswNames != null)
                {
                    OZIterator  iter = dsw.dswNames.iterator();
                    while(iter.hasNext())
                    {
                        Object path = iter.next();
                        if(path.equals(dataSetWindowName))
                        {
                            iter.remove();
                        }
                    }
                }
			}
		}

		if(delIdx >= 0)
			dataSetWindows.remove(delIdx);
	}

	/**
	 * Returns null when no set has the name; dataSetWindowName must be non-null.
	 */
	public DataSetWindow GetDataSetWindow(String dataSetWindowName)
    {
		DataSetWindow dsw = null;
		
		for(int i = 0; i < dataSetWindows.size(); i ++)
        {
			dsw = (DataSetWindow)dataSetWindows.get(i);
			if(dataSetWindowName.equals(dsw.GetName()))
            {
				return dsw;
			}
		}
	return null;
	}
    
    public DataSetWindow GetDataSetWindow(int idx) {
        return (DataSetWindow)dataSetWindows.get(idx);   
    }

	public OZLinkedList GetDataSetWindowList()
    {
		return dataSetWindows;
	}
    
    public int size(){return dataSetWindows.size();}

	/**
	 * Always returns false.
	 */
	public boolean CheckDuplicate(NodeEntry newNE)
    {
		return false;
	}

    /**
     * True when any set in the group already uses dswname.
     */
    public boolean  checkDSWDuplicate(String dswname)
    {
        DataSetWindow   newDSW = null;
        
        for(int i=0;i<dataSetWindows.size();i++)
        {
            newDSW = (DataSetWindow)dataSetWindows.get(i);
            if(dswname.equals(newDSW.GetName()))
            {
                return true;
            }
        }
        return false;
    }
    
	public void Write(Document document, Element root)
    {
		Element		xmlInfoElem = document.createElement("OZDTDSTATEMENT");
        root.appendChild(xmlInfoElem);
        
        xmlInfoElem.setAttribute("DESIGNTIMEXMLURL", designTimeXMLURI);
        xmlInfoElem.setAttribute("XMLURL", xmlURI);
        xmlInfoElem.setAttribute("DESIGNTIMEDTDPATH", designTimeDTDPath);
        xmlInfoElem.setAttribute("DTDPATH", this.dtdPath);

        for(int i = 0; i < dataSetWindows.size(); i ++)
        {
            DataSetWindow	dsw = (DataSetWindow)(dataSetWindows.get(i));
            Element			dswElem = document.createElement("OZDTDSET");
            root.appendChild(dswElem);
            
            dswElem.setAttribute("NAME", dsw.GetName());
            dswElem.setAttribute("MASTERSET", dsw.GetMasterSetName());

            dsw.Write(document, dswElem);			
        }
    }

	/**
	 * After reading, master links are only text. Reapplying each one through SetMasterSetName adds
	 * the set to its master's detail list and validates the link, and a link that fails validation
	 * is cleared. Because masters are looked up by name, every set must already be in the list.
	 */
	public void ConstructRelation()
	{
		for(int i = 0; i < dataSetWindows.size(); i ++)
        {
			DataSetWindow dsw = (DataSetWindow)dataSetWindows.get(i);
			
			if(!dsw.GetMasterSetName().equals(""))
            {
                dsw.SetMasterSetName(dsw.GetMasterSetName());
			}			
		}
	}
    
    /**
     * Copies the four locations, then each set in order into the new group; links are copied as
     * names, so they resolve among the copies.
     */
    public DataSetWindowGrp copyMe()
    {
        DataSetWindow   old_dsw = null;
        DataSetWindowGrp   new_grp = new DataSetWindowGrp();
        new_grp.setDesignTimeXMLURI(this.getDesignTimeXMLURI());
        new_grp.setXMLURI(this.getXMLURI());
		new_grp.setDesignTimeDTDPath(getDesignTimeDTDPath());
		new_grp.setDTDPath(getDTDPath());
		

        for(int i=0;i<GetDataSetWindowList().size();i++)
        {
            old_dsw = GetDataSetWindow(i);
            new_grp.Add(old_dsw.copyMe(new_grp));
        }
        
        return new_grp;
    }
    
    public void PrintInfo()
    {
        System.out.println();
        System.out.println("<< ----- Data Set Window Group Informaton ----- >>");
		System.out.println("design time xml file name :  " + this.designTimeXMLURI);
        System.out.println("xml file name :  " + this.xmlURI);
		System.out.println("design dtd file name :  " + this.designTimeDTDPath);
        System.out.println("dtd file name :  " + this.dtdPath);

        for(int i = 0; i < dataSetWindows.size(); i ++)
        {
            DataSetWindow dsw = (DataSetWindow)dataSetWindows.get(i);
            dsw.PrintInfo();
        }
        System.out.println();
    }
}
