/*
 * Abstract base for SAP function metadata lookups that implements ISAPDataFactory but implements
 * none of its methods, so a subclass supplies every lookup.
 */
package oz.framework.sap;

import java.util.Hashtable;
import java.util.List;

import oz.dm.meta.OZDataModule;
import oz.util.OZAttributeList;

/**
 * SAP 데이터모델을 파라미터 정보로부터 얻기 위한 추상 클래스
 * 
 */
public abstract class SAPDataFactory implements ISAPDataFactory {

	public abstract List getFunctions(OZDataModule dma, String dataModuleID,
			String sid) throws Exception;

	/**
	 * Returns nothing; results come back through the passed-in arrays.
	 */
	public abstract void getFunctionParameters(OZDataModule dma,
			String sid, String functionName,
			OZAttributeList[] paramPropInfos,
			Hashtable[] parameterToProperties) throws Exception;

	/**
	 * Not declared by ISAPDataFactory, so callers need a SAPDataFactory reference to reach it.
	 */
	public abstract void getFunctionParametersEx(OZDataModule dma,
			String sid, String functionName,
			OZAttributeList[] paramPropInfos, Hashtable[] parameterToProperties)
			throws Exception;

	public abstract OZAttributeList getTableParameters(OZDataModule dma,
			String sid, String functionName,
			String tableParamName) throws Exception;
}
