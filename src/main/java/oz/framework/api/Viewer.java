package oz.framework.api;

import java.io.InputStream;

import oz.dm.MaxRowsOfSet;
import oz.dm.Parameter;
import oz.dm.hc.HCDataModule;
import oz.framework.cp.OZCPException;
import oz.framework.cp.client.OZFrameworkAPI;

/**
 * Report data-module facade over a single OZFrameworkAPI built in the constructor. The InputStream
 * overload is the only method that does not use that connection.
 */
public class Viewer {
	OZFrameworkAPI frameworkAPI = null;

	public Viewer(String serverAddress, int serverPort, String userId, String password, boolean autoLogin)
			throws OZCPException {
		frameworkAPI = new OZFrameworkAPI(serverAddress, serverPort, userId, password, autoLogin);
	}

	public Viewer(String serverAddress, int serverPort, String userId, String password) throws OZCPException {
		this(serverAddress, serverPort, userId, password, false);
	}

	public Viewer(String serverAddress, int serverPort, String userId, String password, boolean autoLogin,
			boolean useUSL) throws OZCPException {
		frameworkAPI = new OZFrameworkAPI(serverAddress, serverPort, userId, password, autoLogin, useUSL);
	}

	public Viewer(String serverUrl, String userId, String password, boolean autoLogin) throws OZCPException {
		frameworkAPI = new OZFrameworkAPI(serverUrl, userId, password, autoLogin);
	}

	public Viewer(String serverUrl, String userId, String password) throws OZCPException {
		// Passes false for autoLogin directly, the same as the three-argument Service constructor.
		frameworkAPI = new OZFrameworkAPI(serverUrl, userId, password, false);
	}

	public Viewer(String serverUrl, String userId, String password, boolean autoLogin, boolean useUSL)
			throws OZCPException {
		frameworkAPI = new OZFrameworkAPI(serverUrl, userId, password, autoLogin, useUSL);
	}

	/**
	 * 보기, 내보내기, 인쇄 등을 수행할 수 있는 DataModule 객체를 반환한다.
	 * 
	 * @param reportFilename
	 *            레포트 파일명
	 * @param docID
	 *            문서 ID
	 * @param parameters
	 *            레포트 매개변수
	 * @param useCache
	 *            생성할 DataModule 이 Sending Stream 캐쉬를 사용할 지 여부
	 * @param useFrame
	 *            생성할 DataModule 이 Frame 파일을 사용할 지 여부. 레포트 파일이 Frame 파일을 사용해야
	 *            하는 경우에만 인자의 값이 유효하다.
	 */
	public HCDataModule getDataModule(String reportFilename, String docID, Parameter[] parameters, boolean useCache,
			boolean useFrame) throws OZCPException {
		// The fixed arguments 1 and 17 are passed unchanged. All three server-side overloads share
		// them.
		return frameworkAPI.getDataModule(reportFilename, docID, parameters, useCache, useFrame, 1, 17);
	}

	/**
	 * 보기, 내보내기, 인쇄 등을 수행할 수 있는 DataModule 객체를 반환한다.
	 * 
	 * @param reportFilename
	 *            레포트 파일명
	 * @param docID
	 *            문서 ID
	 * @param parameters
	 *            레포트 매개변수
	 * @param useCache
	 *            생성할 DataModule 이 Sending Stream 캐쉬를 사용할 지 여부
	 * @param useFrame
	 *            생성할 DataModule 이 Frame 파일을 사용할 지 여부. 레포트 파일이 Frame 파일을 사용해야
	 *            하는 경우에만 인자의 값이 유효하다.
	 * @param sdmType
	 *            SDM 모델 지정
	 */
	public HCDataModule getDataModule(String reportFilename, String docID, Parameter[] parameters, boolean useCache,
			boolean useFrame, boolean sdmType) throws OZCPException {
		return frameworkAPI.getDataModule(reportFilename, docID, parameters, useCache, useFrame, 1, 17, sdmType);
	}

	/**
	 * 보기, 내보내기, 인쇄 등을 수행할 수 있는 DataModule 객체를 반환한다.
	 * 
	 * @param reportFilename
	 *            레포트 파일명
	 * @param docID
	 *            문서 ID
	 * @param parameters
	 *            레포트 매개변수
	 * @param navigation
	 *            목차페인 내비게이션 여부
	 * @param useFrame
	 *            생성할 DataModule 이 Frame 파일을 사용할 지 여부. 레포트 파일이 Frame 파일을 사용해야
	 *            하는 경우에만 인자의 값이 유효하다.
	 * @param postionnames
	 *            서버측에서 ToC 정보를 읽어오는 노드 목록.
	 * @param positionrows
	 *            positionname 에 해당하는 노드가 Report의 몇번째 Row 에 해당하는 지를 지정한다.
	 */
	public HCDataModule getDataModule(String reportFilename, String docID, Parameter[] parameters, boolean navigation,
			boolean useFrame, String[] postionnames, MaxRowsOfSet[] positionrows) throws OZCPException {
		// Besides 1 and 17, this overload also fixes 32 and false after positionrows. postionnames
		// and positionrows are passed as a pair.
		return frameworkAPI.getDataModule(reportFilename, docID, parameters, navigation, useFrame, 1, 17, postionnames,
				positionrows, 32, false);
	}

	/**
	 * 저장되어있는 Redim RPT 파일을 사용하여 DataModule 객체를 생성한다.
	 * 
	 * @param input
	 *            Redim RPT 데이터를 담고있는 InputStream
	 * @return 생성된 Redim DataModule 객체
	 */
	public HCDataModule getDataModule(InputStream input) throws OZCPException {
		// A static call, so it works from stored data without this instance's server connection.
		return OZFrameworkAPI.getDataModule(input);
	}

	/**
	 * 보기, 내보내기, 인쇄 등을 수행할 수 있는 HCUSDataModule 을 DataModule 로 변환한다.
	 * 
	 * @param reportFilename
	 *            레포트 파일명
	 * @param docID
	 *            문서 ID
	 * @return 변환된 DataModule
	 */
	public HCDataModule getHCUSDM(String reportFilename, String docID) throws OZCPException {
		return frameworkAPI.getHCUSDM(reportFilename, docID);
	}

	/**
	 * 보기, 내보내기, 인쇄 등을 수행할 수 있는 byte 형식의 DataModule을 반환한다.
	 * 
	 * @param reportFilename
	 *            레포트 파일명
	 * @param docID
	 *            문서 ID
	 * @return DataModule의 byte화
	 */
	public byte[] getByteArrayForm(String reportFilename, String docID) throws OZCPException {
		return frameworkAPI.getByteArrayForm(reportFilename, docID);
	}

	/**
	 * @param reportFilename
	 *            레포트 파일명
	 * @param docID
	 *            문서 ID
	 * @param form
	 *            true 일 경우 InputStream 을 HCUSDataModule 에서 추출, false 일 경우
	 *            HCDMDataModule 에서 추출
	 * @return 추출된 form stream
	 */
	public InputStream getForm(String reportFilename, String docID, boolean form) throws OZCPException {
		return frameworkAPI.getForm(reportFilename, docID, form);
	}

	/**
	 * 리포트 파일내에 존재하는 모든 파라메터의 값과 그에 대한 디폴트 값을 출력한다.
	 * 
	 * @param reportFilename
	 *            레포트 파일명
	 * @param reportType
	 *            레포트 종류
	 * @param docID
	 *            문서 ID
	 * @return 모든 파라메터와 디폴트 값들
	 */
	public Parameter[] getUserParametersWithDefaultValue(String reportFilename, int reportType, String docID) throws OZCPException {
		return frameworkAPI.getUserParametersWithDefaultValue(reportFilename, reportType, docID);
	}
}
