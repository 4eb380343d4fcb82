package oz.framework.cp.client;

import java.util.Vector;

/**
 *  Data target identified by an ODI key and a data set name, holding child targets for data update triggers.
 * 
 */
public class OZDataTarget
{

	public void triggerSetDataUpdate()
	{
	}


	public void triggerRowCursorUpdate()
	{
	}


	public void onSetDataChange()
	{
	}


	public void onRowCursorChange()
	{
	}


	public void setKeyInfo( String key, String name )
	{
		odiKey = key;
		dsetName = name;
	}


	public void insertDataUpdateTriggerChild( OZDataTarget target )
	{
		// Vector allows duplicates; removeElement drops only the first matching occurrence.
		dataUpdateTriggerChildren.addElement( target );
	}


	public void deleteDataUpdateTriggerChild( OZDataTarget target )
	{
		dataUpdateTriggerChildren.removeElement( target );
	}


	public void clearAllDataUpdateTriggerChild()
	{
		dataUpdateTriggerChildren.removeAllElements();
	}


	public String getODIKey()
	{
		return odiKey;
	}


	public String getDSetName()
	{
		return dsetName;
	}

	// ODI key
	private String odiKey;

	private String dsetName;

	// child component 들
	private Vector dataUpdateTriggerChildren = new Vector();

}
