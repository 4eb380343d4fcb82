/*
 * A data set inside a DTD store: it registers with its store and data module, reads its master set
 * name from the MASTERSET attribute and gets result sets from the store's OZDTDImplement.
 */
package oz.dm.meta;

import org.xml.sax.AttributeList;

import oz.uds.OZMSIResultSet;

public class OZDTDSet extends OZMSIDataSet
{
	private OZDTDImplement implement;
	private String masterName;
	
	public String getMasterName(){
		return masterName;
	}
	
	public void setMasterName(String name){
		masterName = name;
	}	
	
	public OZMSIResultSet getResultSet(String data) {
   		implement=((OZDTDStore)dataStore).getDTDImplement();
   		return  implement.getResultSet(data);
   	}
           
	public OZDTDSet[] getDTDDetailSets()
	{
		OZDTDSet[] rets = new OZDTDSet[detailSets.size()];
		detailSets.copyInto(rets);
		return rets;
	}
	
		/**
		 * The parent must be an OZDTDStore, or the casts fail.
		 */
		public void setParent(OZComponent parent)
	{
		dataStore = (OZDataStore)parent;
		getDataModule().addDataSet(this);
		((OZDTDStore)parent).addDataSet(this);
	}
	
	public int getJavaScriptEventID()
	{
	return 0x00;
	}
	
	public void setAttr(AttributeList attr)
	{
		super.setAttr(attr);
		masterName = attr.getValue("MASTERSET");
	}	
}
