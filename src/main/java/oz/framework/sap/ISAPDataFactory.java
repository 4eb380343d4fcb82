package oz.framework.sap;

import java.util.Hashtable;
import java.util.List;

import oz.dm.meta.OZDataModule;
import oz.util.OZAttributeList;

/**
 * SAP 데이터모델을 파라미터 정보로부터 얻기 위한 Interface
 * 
 */
public interface ISAPDataFactory {

	/**
	 * SAP Function정보들의 목록을 가져온다.
	 * 
	 * @param dma 데이터모델Adapter
	 * @param dataModuleID 데이터모델ID
	 * @param sid 스키마
	 * @return sap function목록
	 * @throws Exception
	 */
	public List getFunctions(OZDataModule dma, String dataModuleID, String sid)
			throws Exception;

	/**
	 * 해당 SAP Function의 파라미터 목록을 가져온다.
	 * 
	 * @param dma 데이터모델Adapter
	 * @param sid 스키마
	 * @param functionName 함수이름
	 * @param paramPropInfos 파라미터 속성 정보
	 * @param tableTypeMap Import/Export/Table Parameter 반환
	 * @throws Exception
	 */
	public void getFunctionParameters(OZDataModule dma,
			String sid, String functionName,
			OZAttributeList[] paramPropInfos, Hashtable[] tableTypeMap)
			throws Exception;

	/**
	 * 해당 SAP Function의 각 테이블 파라미터에 대한 테이블 정보를 가져온다.
	 * 
	 * @param dma 데이터모델Adapter
	 * @param sid 스키마
	 * @param functionName 함수이름
	 * @param tableParamName 테이블파라미터이름
	 * @return SAP의 Table Parameter의 Table 정보
	 */
	public OZAttributeList getTableParameters(OZDataModule dma,
			String sid, String functionName,
			String tableParamName) throws Exception;
}
