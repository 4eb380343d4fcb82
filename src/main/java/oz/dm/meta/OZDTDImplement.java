/*
 * Reads XML data described by a data tag and exposes it as a list of result sets for the multi-set
 * data store interface. Either init builds the relations of a window group and picks the XML
 * location from it, as the QD or the plain URI according to the constructor flag. For each
 * top-level window it merges node entries, extracts rows and wraps them in an OZDTDResultSet. The
 * XML document is loaded once per init and shared by all later windows. The getters read
 * resultSets, so init must run before any of them.
 */
package oz.dm.meta;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;

import oz.dm.meta.xmldtd.DataSetWindow;
import oz.dm.meta.xmldtd.DataSetWindowGrp;
import oz.dm.meta.xmldtd.FormRead;
import oz.dm.meta.xmldtd.XMLDataSet;
import oz.dm.util.OZLinkedList;
import oz.org.w3c.dom.Document;
import oz.uds.OZMSIResultSet;
import oz.uds.OZMultiSetDataStore;
import oz.uds.OZUserDataStoreException;

/**
* DTD로 만들어진 XML 문서를 처리하는 UDS용 인터페이스 구현 클래스
*
*/

public class OZDTDImplement implements OZMultiSetDataStore
{
  /**
   * Chooses whether init reads getQDXMLURI or getXMLURI from the window group.
   */
  private boolean	useQdXml = false;
  private String	xmlUri;
  private String	tempFilePath = "./temp.xml";

  /**
   * Stays null until init runs, so the getters and PrintInfo throw NullPointerException if called
   * before init.
   */
  OZLinkedList resultSets = null;

  public OZDTDImplement(boolean bUseQdXml)
  {
    useQdXml = bUseQdXml;
  }

  /**
   * xml 데이터 파일을 set 하는 메소드
   */
  public void SetDataFile(String filepath)
  {
    // Both init methods overwrite this with the URI taken from the window group.
    xmlUri = filepath;
  }

  /** 데이터 구문을 해석해서 DataSetWindowGrp를 생성한다.
    * 생성된 데이터 윈도우 그룹을 이용해서 데이터를 추출한다.
   */
  public void init(String xmlDataTag) throws OZUserDataStoreException
  {
    FormRead objFormRead;
    XMLDataSet objXMLDataSet;

    // Form read (Read from the parameter buffer)
    objFormRead = new FormRead();
    // The tag must be read before CalcDataField, which works on the fields that Read produced.
    objFormRead.Read(xmlDataTag);
    objFormRead.CalcDataField();

    // Construct relation
    DataSetWindowGrp objDataSetWindowGrp = objFormRead.GetDataSetWindowGrp();
    // Relations are built before the window list is read and each window's master set name is
    // checked.
    objDataSetWindowGrp.ConstructRelation();

    // Get the XML file
    if(useQdXml)
      xmlUri = objDataSetWindowGrp.getQDXMLURI();
    else
    	xmlUri = objDataSetWindowGrp.getXMLURI();

    // Extract the XML data (from each window)
    resultSets = new OZLinkedList();
    OZLinkedList objDataSetWindowList = objDataSetWindowGrp.GetDataSetWindowList();

    Document objXMLDoc = null;

    for(int i=0; i < objDataSetWindowList.size(); i++)
    {
    	DataSetWindow objDataSetWindow = (DataSetWindow)objDataSetWindowList.get(i);
    	// Only windows with an empty master set name get their own entry in resultSets;
    	// getResultSet(String) reaches detail sets through these entries.
    	if(objDataSetWindow.GetMasterSetName().equals(""))
    	{
        	OZLinkedList objNodeEntryList = new OZLinkedList();
        	objDataSetWindow.MergeNodeEntry(objNodeEntryList);

        	// make a XML data object
        	objXMLDataSet = new XMLDataSet();
        	try 
        	{
            	// The first top-level window parses the document from xmlUri; later windows reuse
            	// that Document through setDoc, so the file is read only once.
            	if(objXMLDoc == null)
            	{
            		objXMLDataSet.GetXMLDocument(xmlUri);
            		objXMLDoc = objXMLDataSet.getDoc();
            	}
            	else
                    objXMLDataSet.setDoc(objXMLDoc);
        	}
        	catch (Exception e) 
        	{
            	// Only the message of the load failure is kept in the thrown exception.
            	throw new OZUserDataStoreException(e.getMessage());
        	}

        	objXMLDataSet.ExtractXMLData(objNodeEntryList);

        	OZLinkedList dataRowlist = objXMLDataSet.GetRowArray();
        	XMLDataSet.GetFieldOrder();

			OZDTDResultSet objDTDResultSet = new OZDTDResultSet(objDataSetWindow, dataRowlist);
			objDTDResultSet.CreateRows(null);
			resultSets.addLast(objDTDResultSet);
    	}
    }
  }

	/**
	 * Does the same work as init(String) but takes a window group that is already built, so it
	 * skips FormRead.
	 */
	public void init(DataSetWindowGrp tmpDataSetWindowGrp) throws OZUserDataStoreException
	{
		XMLDataSet 		objXMLDataSet;
		DataSetWindowGrp objDataSetWindowGrp = tmpDataSetWindowGrp;
		objDataSetWindowGrp.ConstructRelation();

		// Get the XML file
		if(useQdXml)
			xmlUri = objDataSetWindowGrp.getQDXMLURI();
		else
			xmlUri = objDataSetWindowGrp.getXMLURI();

		// Extract the XML data (from each window)
		resultSets = new OZLinkedList();
		OZLinkedList objDataSetWindowList = objDataSetWindowGrp.GetDataSetWindowList();
    
		Document objXMLDoc = null;
    
		for(int i=0; i < objDataSetWindowList.size(); i++)
		{
			DataSetWindow objDataSetWindow = (DataSetWindow)objDataSetWindowList.get(i);
			if(objDataSetWindow.GetMasterSetName().equals(""))
			{
				OZLinkedList objNodeEntryList = new OZLinkedList();
				objDataSetWindow.MergeNodeEntry(objNodeEntryList);
	        
				// make a XML data object
				objXMLDataSet = new XMLDataSet();
				try 
				{
					if(objXMLDoc == null)
					{
						objXMLDataSet.GetXMLDocument(xmlUri);
						objXMLDoc = objXMLDataSet.getDoc();
					}
					else
						objXMLDataSet.setDoc(objXMLDoc);
				}
				catch (Exception e) 
				{
					throw new OZUserDataStoreException(e.getMessage());
				}
	        
				objXMLDataSet.ExtractXMLData(objNodeEntryList);
	        
				OZLinkedList dataRowlist = objXMLDataSet.GetRowArray();
				XMLDataSet.GetFieldOrder();
	        
				OZDTDResultSet objDTDResultSet = new OZDTDResultSet(objDataSetWindow, dataRowlist);
				objDTDResultSet.CreateRows(null);
				resultSets.addLast(objDTDResultSet); 
			}
		}
	}

  /**
   *  결과셋 리스트
   */
  public OZMSIResultSet[] getResultSetList()
  {
  	// An empty list yields null rather than an empty array.
  	if(resultSets.size() == 0)
  	  return null;
	OZMSIResultSet[] resultSetArray = new OZMSIResultSet[resultSets.size()];
	for(int i=0; i < resultSets.size(); i++)
	{
    	resultSetArray[i] = (OZMSIResultSet)resultSets.get(i);
	}
	return resultSetArray;
  }

  /**
   *  결과셋 리스트에 특정 결과셋 리턴
   * int index
   */
  public OZMSIResultSet getResultSet(int index)
  {
    // An index outside 0 to size-1 yields null instead of an exception.
    if(index < 0 || index >= resultSets.size())
        return null;
    
  	return (OZMSIResultSet)resultSets.get(index);
  }

  /**
   *  결과셋 리스트에 특정 결과셋 리턴
   * String name
   */
  public OZMSIResultSet getResultSet(String name)
  {
  	// Each top-level set is checked by name, then its detail sets, before the next top-level set,
  	// so the first match in that order is returned.
  	for(int i=0; i < resultSets.size(); i++)
  	{
	  OZMSIResultSet resultSet = (OZMSIResultSet)resultSets.get(i);
	  if(resultSet.getName().equals(name))
	  	return resultSet;
	  else{
		OZMSIResultSet detailResultSet = resultSet.getDetailResultSet(name, 0);
		
		if(detailResultSet != null)
		  return detailResultSet;
	  	}
  	}
    
    return null;
  }

  /**
   *  결과셋을 리스트에 추가한다.
   * @param resultSet
   */
  public void addResultSet(OZMSIResultSet resultSet)
  {
  }

  /**
   *  결과셋을 리스트에서 제거한다.
   * @param index
   */
  public OZMSIResultSet removeResultSet(int index)
  {
      return null;
  }

  /**
   * xml 문서를 parsing 한 필드, row 정보와 생성 리절트 셋 정보 등을 표시하는 메소드
   */
  public void PrintInfo()
  {
     System.out.println();
     System.out.println("<< --- result set array information --- >>");

   // ResultSet array inforamtion (generated from init())
     for(int i=0; i < resultSets.size(); i++)
     {
       OZDTDResultSet resultSet = (OZDTDResultSet)resultSets.get(i);
       resultSet.PrintInfo();
     }

     System.out.println();
  }

  /**
   * Loads a sample file into a buffer sized from the file length, runs init with the QD URI flag
   * set, then prints the result sets.
   */
  public static void main(String[] args) 
  {
  	OZDTDImplement obj = new OZDTDImplement(true);

  	try 
  	{
		File file = new File("d:/sample2.xml");
		Reader fin = new FileReader(file);
		char[] buf = new char[(int)file.length()];
		fin.read(buf);
		String dataTag = new String(buf);

		obj.init(dataTag);
		obj.PrintInfo();
	}
  	catch (Exception e) 
  	{
		System.out.println(e.toString());
	}
  }
}
