/*
 * Turns the OZDATA block of an incoming SOAP request into settings on a
 * FrameworkRequestDataModule. read takes the first body entry and pulls ODINAME, CATEGORY,
 * REFRESH, CACHEDMTYPE and FETCHUNIT text from it. It then fills parameters, row limits and either
 * master parameters or invalid set names through the private readers below. Each reader finds tags
 * with WrapperUtil.getChildElement and takes a tag's text from its first child node only. Any
 * exception raised along the way, including the readers' plain Exceptions, leaves read as an
 * OZWebServiceException with code 22001030.
 */
package oz.framework.ws.wrapper;

import com.ralreto.log4oz.OZLog;

import org.apache.soap.Envelope;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

import oz.dm.MasterParamList;
import oz.dm.MaxRowsOfSet;
import oz.dm.Parameter;
import oz.framework.cp.message.FrameworkRequestDataModule;
import oz.framework.cp.message.OZFrameworkConst;
import oz.framework.log.OZLogManager;
import oz.framework.ws.OZWebServiceException;
import oz.util.StringUtil;
import oz.version.OZSERVERFRAMEWORKVER;

public class OZWS_DataModule implements OZFrameworkConst
{
	private static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.LOG_VERSION + ".OZWS_DataModule");
	/**
	 * Set by the caller before read and used only for the label in debug log lines:
	 * "requestDataService" in any case gives "OZ Dataservice", and anything else, including the
	 * default empty string, gives "WebService".
	 */
	public String _serviceName = "";
	/**
	 * Fills OZWS_MODULE in place and returns nothing; the module must be non-null, and req must
	 * hold at least one body entry or the lookup below throws and the catch rethrows it.
	 */
	public void read(FrameworkRequestDataModule OZWS_MODULE, Envelope req) throws OZWebServiceException
	{
		String serviceName = "";
		try {
            if(_serviceName.equalsIgnoreCase("requestDataService"))
            {
                serviceName = "OZ Dataservice";
            }
            else
            {
                serviceName = "WebService";
            }
            
			cat.debug("start "+serviceName+" read.");

		    // Only the first body entry is read; an empty body makes nextElement throw, and a
		    // first entry that is not an Element fails the cast, both ending in the catch below.
		    Element soapMsg = (Element)req.getBody().getBodyEntries().elements().nextElement();

			// If OZDATA is absent, ozdata is null and the next lookup throws on it, so a missing
			// OZDATA surfaces as the 22001030 error rather than falling back to a default.
			Element ozdata = WrapperUtil.getChildElement(soapMsg, "OZDATA");
			Element odiname = WrapperUtil.getChildElement(ozdata, "ODINAME");
			
			Text odiNameText = null;
			
			if(odiname != null)
			{
				// For an empty tag such as <ODINAME/>, item(0) is null, so the tag counts as
				// missing; if the first child is a comment or an element instead of text, the cast
				// throws.
				odiNameText = (Text) (odiname.getChildNodes() != null ? odiname.getChildNodes().item(0) : null);
			}

			if(odiNameText == null)
			    throw new OZWebServiceException(22001030,"ODI name is null.");

			String odiName = "";
			
			if(odiNameText != null)
			{
				odiName = odiNameText.getData();
			}
			

			// Item type, fetch mode and compression are the same for every request; only the name
			// comes from the message.
			OZWS_MODULE.setItemName(odiName);
			OZWS_MODULE.setItemType(10000);
			OZWS_MODULE.setCompress(false);
			OZWS_MODULE.setFetchMode(17);

			Element category = WrapperUtil.getChildElement(ozdata, "CATEGORY");
			Text categoryText = null;
			if(category != null)
			{
				categoryText = (Text) (category.getChildNodes() != null ? category.getChildNodes().item(0) : null);
			}
			// An absent CATEGORY, or one with no text, falls back to "/".
			String categoryName = "/";
			if(categoryText != null)
			{
				categoryName = categoryText.getData();
			}
			OZWS_MODULE.setCategoryName(categoryName);

			Element refresh = WrapperUtil.getChildElement(ozdata, "REFRESH");
			Text refreshText = null;
			if(refresh != null)
			{
				refreshText = (Text) (refresh.getChildNodes() != null ? refresh.getChildNodes().item(0) : null);
			}
			
			// With no REFRESH text the module is told to refresh; any supplied string is handed to
			// StringUtil.parseBoolean as is.
			String forceRefresh = "true";
			if(refreshText != null)
			{
				forceRefresh = refreshText.getData();
			}
			OZWS_MODULE.setForceRefresh(StringUtil.parseBoolean(forceRefresh));

			Element cacheType = WrapperUtil.getChildElement(ozdata, "CACHEDMTYPE");
			Text cacheTypeText = null;
			if(cacheType != null)
			{
				cacheTypeText = (Text) (cacheType.getChildNodes() != null ? cacheType.getChildNodes().item(0) : null);
			}

			String cacheTypeName = "MEMORY";
			if(cacheTypeText != null)
			{
				cacheTypeName = cacheTypeText.getData();
			}
			// Only "FILE", in any case, selects 33; "MEMORY", the default, and any other value
			// select 32.
			if("FILE".equalsIgnoreCase(cacheTypeName))
			{
				OZWS_MODULE.setCachedDMType(33);
			}
			else
			{
				OZWS_MODULE.setCachedDMType(32);
			}
			OZWS_MODULE.setDmType(1);

			Element perDataSet = WrapperUtil.getChildElement(ozdata, "FETCHUNIT");
			Text perDataSetText = null;
			if(perDataSet != null)
			{
				perDataSetText = (Text) (perDataSet.getChildNodes() != null ? perDataSet.getChildNodes().item(0) : null);
			}
	
			// A FETCHUNIT other than PER_DATASET in any case, or no FETCHUNIT at all, takes the
			// whole-module branch.
			boolean isPerDataSet = false;
			if(perDataSetText != null)
			{
				if("PER_DATASET".equalsIgnoreCase(perDataSetText.getData()))
				{
					isPerDataSet = true;
				}
			}

			// The PER_DATASET branch names one data set from DATASET/NAME and sends master
			// parameters; the other branch sends an invalid-set list instead, and both send
			// parameters and row limits.
			if(isPerDataSet)
			{
				OZWS_MODULE.setType(383);
				// A missing DATASET makes the NAME lookup throw on null, which also ends in the
				// catch below.
				Element dataset = WrapperUtil.getChildElement(ozdata, "DATASET");
				Element datasetname = WrapperUtil.getChildElement(dataset, "NAME");
				Text datasetnameText = null;
				if(datasetname != null)
				{
					datasetnameText = (Text) (datasetname.getChildNodes() != null ? datasetname.getChildNodes().item(0) : null);
				}
				
				if(datasetnameText == null)
				{
				    throw new OZWebServiceException(22001030,"Data Set Name is null.");
				}
	
				OZWS_MODULE.setDataSetName(datasetnameText.getData());
				OZWS_MODULE.setDataSetNo(1);
				OZWS_MODULE.setParameters(ParamElement(ozdata));
				OZWS_MODULE.setMasterParamList(MasterParamListElement(ozdata));
				OZWS_MODULE.setMaxRows(MaxRowOfSetElement(ozdata));
			}
			else
			{
				OZWS_MODULE.setType(380);
				OZWS_MODULE.setParameters(ParamElement(ozdata));
				OZWS_MODULE.setInvalidDataSetList(InvalidSetElement(ozdata));
				OZWS_MODULE.setMaxRows(MaxRowOfSetElement(ozdata));
			}
			cat.debug("End "+serviceName+" read.");
		} catch(Exception e)
		{
		    // Every failure, including the OZWebServiceException thrown above, is rewrapped here
		    // with the same code and only the message of the caught exception.
		    throw new OZWebServiceException(22001030, e.getMessage());
		}

	}

	/**
	 * Each element child of MASTERPARAMETERLIST becomes one MasterParamList, and each element
	 * child of that becomes one entry holding NAME, VALUE and TYPE mapped through
	 * WrapperUtil.getDataType; returns an empty array when the tag is absent.
	 */
	private MasterParamList[] MasterParamListElement(Element ozdata) throws DOMException, Exception
	{
		Element masterParamList = WrapperUtil.getChildElement(ozdata, "MASTERPARAMETERLIST");
		if(masterParamList == null)
		{
			return new MasterParamList[0];
		}

		NodeList masterParamListChild = masterParamList.getChildNodes();
		// Like the other readers, this one skips non-element nodes such as whitespace text
		// between tags.
		MasterParamList[] masterParamList_ = new MasterParamList[masterParamListChild.getLength()];
		// noNullCount counts the element children seen so far and is the next free slot, so the
		// slots fill with no gaps.
		int noNullCount = 0;
		for(int i = 0; i < masterParamListChild.getLength(); i++)
		{
			if(!(masterParamListChild.item(i) instanceof Element))
			{
				continue;
			}
			masterParamList_[noNullCount] = new MasterParamList();

			NodeList mp_ChildNode = ((Element)masterParamListChild.item(i)).getChildNodes();

			for(int j = 0; j < mp_ChildNode.getLength(); j++)
			{
				if(!(mp_ChildNode.item(j) instanceof Element))
				{
					continue;
				}
				Element ParamEle = (Element)mp_ChildNode.item(j);

				Element fieldname = WrapperUtil.getChildElement(ParamEle, "NAME");
				Text fieldnameText = null;
				if(fieldname != null)
				{
					fieldnameText = (Text) (fieldname.getChildNodes() != null ? fieldname.getChildNodes().item(0) : null);
				}
				
				// A field without NAME text aborts the whole read; TYPE may be absent, giving ""
				// and so VARCHAR, and VALUE may be absent, giving null.
				if(fieldnameText == null)
				{
					throw new Exception("Master Parameter FieldName is null.");
				}
				String fieldName = fieldnameText.getData();

				Element fieldtype = WrapperUtil.getChildElement(ParamEle, "TYPE");
				Text fieldtypeText = null;
				if(fieldtype != null)
				{
					fieldtypeText = (Text) (fieldtype.getChildNodes() != null ? fieldtype.getChildNodes().item(0) : null);
				}

				String type = "";
				if(fieldtypeText != null)
				{
					type = fieldtypeText.getData();
				}

				Element fieldvalue = WrapperUtil.getChildElement(ParamEle, "VALUE");
				Text fieldvalueText = null;
				if(fieldvalue != null)
				{
					fieldvalueText = (Text) (fieldvalue.getChildNodes() != null ? fieldvalue.getChildNodes().item(0) : null);
				}

				String value = null;
				if(fieldvalueText != null)
				{
					value = fieldvalueText.getData();
				}
				masterParamList_[noNullCount].Add(fieldName, value, WrapperUtil.getDataType(type));
			}
			noNullCount++;
		}
		// Trimming to noNullCount makes the result length equal the element count: with whitespace
		// around two list tags the NodeList has 5 nodes and the array 5 slots, but the result has
		// 2.
		MasterParamList[] result = new MasterParamList[noNullCount];
		System.arraycopy(masterParamList_, 0, result, 0, noNullCount);
		return result;
	}

	/**
	 * Reads each MAXROWSOFSET element child as a set name plus a row limit; NAME text is required,
	 * while an absent, empty or non-numeric MAXROW becomes 0.
	 */
	private MaxRowsOfSet[] MaxRowOfSetElement(Element ozdata) throws Exception
	{
		Element maxRowOfSet = WrapperUtil.getChildElement(ozdata, "MAXROWSOFSET");
		if(maxRowOfSet == null)
		{
			return new MaxRowsOfSet[0];
		}

		NodeList maxrowofsetChild = maxRowOfSet.getChildNodes();
		MaxRowsOfSet[] maxRowOfSet_ = new MaxRowsOfSet[maxrowofsetChild.getLength()];
		int noNullCount = 0;
		for(int i = 0; i < maxrowofsetChild.getLength(); i++)
		{
			if(!(maxrowofsetChild.item(i) instanceof Element))
			{
				continue;
			}
			maxRowOfSet_[noNullCount] = new MaxRowsOfSet();
			Element mrSet = (Element)maxrowofsetChild.item(i);

			Element setname = WrapperUtil.getChildElement(mrSet, "NAME");
			Text setnameText = null;
			if(setname != null)
			{
				setnameText = (Text) (setname.getChildNodes() != null ? setname.getChildNodes().item(0) : null);
			}

			if(setnameText == null)
			{
				throw new Exception("MaxRow of Set name is null.");
			}
			
			String setName = setnameText.getData();
			maxRowOfSet_[noNullCount].SetSetName(setName);

			Element maxrow = WrapperUtil.getChildElement(mrSet, "MAXROW");
			Text maxrowText = null;
			if(maxrow != null)
			{
				maxrowText = (Text) (maxrow.getChildNodes() != null ? maxrow.getChildNodes().item(0) : null);
			}

			// Integer.parseInt rejects text such as "10 " or "abc", and the catch turns that into
			// a limit of 0 instead of failing the request.
			try
			{
				maxRowOfSet_[noNullCount].SetMaxRow(maxrowText != null ? Integer.parseInt(maxrowText.getData()) : 0);
			} catch(Exception e)
			{
				maxRowOfSet_[noNullCount].SetMaxRow(0);
			}
			noNullCount++;
		}
		return maxRowOfSet_;
	}

	/**
	 * Collects the NAME text of each INVALIDSET element child in document order; any child without
	 * NAME text aborts with an exception.
	 */
	private String[] InvalidSetElement(Element ozdata) throws DOMException, Exception
	{
		Element invalidSet = WrapperUtil.getChildElement(ozdata, "INVALIDSET");
		if(invalidSet == null)
		{
			return new String[0];
		}

		NodeList invalidsetChild = invalidSet.getChildNodes();

		String[] invalidSet_ = new String[invalidsetChild.getLength()];
		int noNullCount = 0;
		for(int i = 0; i < invalidsetChild.getLength(); i++)
		{
			if(!(invalidsetChild.item(i) instanceof Element))
			{
				continue;
			}
			Element mrSet = (Element)invalidsetChild.item(i);

			Element setname = WrapperUtil.getChildElement(mrSet, "NAME");
			Text setnameText = null;
			if(setname != null)
			{
				setnameText = (Text) (setname.getChildNodes() != null ? setname.getChildNodes().item(0) : null);
			}

			if(setnameText == null)
			{
				throw new Exception("Invalid set name is null.");
			}
			String setName = setnameText.getData();
			invalidSet_[noNullCount] = setName;
			noNullCount++;
		}
		return invalidSet_;
	}

	/**
	 * Builds one Parameter per OZPARAMS element child from its NAME and VALUE texts; NAME is
	 * required, and an absent or empty VALUE gives the empty string, unlike master parameters,
	 * where it gives null.
	 */
	private Parameter[] ParamElement(Element ozdata) throws DOMException, Exception
	{
		Element params = WrapperUtil.getChildElement(ozdata, "OZPARAMS");
		if(params == null)
		{
			return new Parameter[0];
		}

		NodeList paramsChild = params.getChildNodes();
		Parameter[] params_ = new Parameter[paramsChild.getLength()];
		int noNullCount = 0;
		for(int i = 0; i < paramsChild.getLength(); i++)
		{
			if(!(paramsChild.item(i) instanceof Element))
			{
				continue;
			}

			params_[noNullCount] = new Parameter();
			Element param = (Element)paramsChild.item(i);
			Element name = WrapperUtil.getChildElement(param, "NAME");
			Text nameText = null;
			if(name != null)
			{
				nameText = (Text) (name.getChildNodes() != null ? name.getChildNodes().item(0) : null);
			}

			if(nameText == null)
			{
				throw new Exception("Parameter Name is null.");
			}
			params_[noNullCount].name = nameText.getData();

			Element value = WrapperUtil.getChildElement(param, "VALUE");
			Text valueText = null;
			if(value != null)
			{
				valueText = (Text) (value.getChildNodes() != null ? value.getChildNodes().item(0) : null);
			}
			params_[noNullCount].value = valueText != null ? valueText.getData() : "";
			noNullCount++;
		}
		return params_;
	}

}
