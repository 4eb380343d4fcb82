package oz.framework.cp.client;

import com.ralreto.log4oz.OZLog;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.Vector;

import oz.dm.MasterParamList;
import oz.dm.MaxRowsOfSet;
import oz.dm.OZBindException;
import oz.dm.Parameter;
import oz.dm.convert.ConvertI2HC;
import oz.dm.hc.HCAbstractDataModule;
import oz.dm.hc.HCAbstractDataSet;
import oz.dm.hc.HCBatchSetList;
import oz.dm.hc.HCDataModule;
import oz.dm.hc.HCDataSetFactory;
import oz.dm.hc.HCRTSetList;
import oz.dm.hc.HCSetList;
import oz.dm.intermediate.IDataModule;
import oz.dm.ra.ReadAgent;
import oz.dm.ra.ReadAgentFactory;
import oz.dm.ra.RealtimeApplicationRA;
import oz.framework.cp.OZCPException;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.message.FrameworkRequestDataModuleCM;
import oz.framework.cp.message.FrameworkResponseDataModule;
import oz.framework.cp.message.OZFrameworkConst;
import oz.framework.cp.message.repository.OZRepositoryConst;
import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * OZFrameworkApplicationAPI This class can use 3 application running style <BR>
 * 1. Memory Style Application<BR>
 * 2. File Style Application<BR>
 * 3. Realtime Application<BR>
 *
 */
public class OZFrameworkApplicationAPI extends OZAPIChannel implements
		OZRepositoryConst, OZFrameworkConst {
	/**
	 * Numeric file-kind codes; none of them is read anywhere in this class, so callers and the
	 * server must agree on the values.
	 */
	public static final int ODI_FILE = 10000;
	public static final int PRJ_FILE = 20000;
	public static final int OZR_FILE = 20001;
	public static final int SDM_FILE = 20002;
	public static final int UIMG_FILE = 30001;
	public static final String DEFAULT_GROUP = "/";

	private static final OZLog logger = OZLogManager
			.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".Framework-API");


	private OZDataInputStream inputStream = null;
	private String dataSetName = null;
	private int dataSetNo = -1;

	/**
	 * Holds the arguments from SetDefaultValues; FillAllDataSet reads every field here, so
	 * SetDefaultValues must run first or maxRows is still unset when it is dereferenced.
	 */
	private ApiSettings settings = new ApiSettings();

	/**
	 * @param host
	 * @param port
	 * @param id
	 * @param password
	 * @param autoLogin
	 */
	public OZFrameworkApplicationAPI(String host, int port, String id,
			String password, boolean autoLogin) throws OZCPException {
		super(host, port, id, password, autoLogin);
	}

	public OZFrameworkApplicationAPI(String address, String id,
			String password, boolean autoLogin) throws OZCPException {
		super(address, id, password, autoLogin);
	}

	/**
	 * Set the default value
	 *
	 * @param odiName
	 * @param categoryName
	 * @param parameters
	 * @param isCompress
	 * @param forceRefresh
	 * @param type
	 * @param fetchMode
	 * @param maxRow
	 * @param cachedDMType
	 */
	public void SetDefaultValues(String odiName, String categoryName,
			Parameter[] parameters, boolean isCompress, boolean forceRefresh,
			int type, int fetchMode, int maxRow, int cachedDMType) {
		settings.odiName = odiName;
		settings.categoryName = categoryName;
		settings.parameters = parameters;
		settings.doCompress = isCompress;
		settings.forceRefresh = forceRefresh;
		settings.dmType = type;
		settings.fetchMode = fetchMode;
		settings.maxRows = new MaxRowsOfSet[1];
		// dataSetName is whatever the last getDataModule call stored, and null before the first
		// call, so the max-row entry is tied to that set name rather than to any set passed in
		// here.
		settings.maxRows[0] = new MaxRowsOfSet(maxRow, dataSetName);
		settings.cacheType = cachedDMType;
	}

	/**
	 *
	 * <pre>
	 *
	 * Application을 Call하여 Fetch한 OZDataModule에서 DataSet을 추출한다.
	 * 해당 메소드를 사용시 Batch Application 실행 상태의 OZDataModule을 받아서 DataSet을 추출해 낼 수 있으며
	 * RealTime Application 실행 상태의 OZDataModule에서는 사용할 수 없다 .
	 * </pre>
	 *
	 * @param dm
	 *            추출한 OZDataModule
	 * @param pDataSet
	 *            추출할 DataSet 명
	 * @param pRowNo
	 *            추출할 DataSet의 RowNo
	 * @return
	 * @throws IOException
	 */
	public HCAbstractDataSet GetDataSet(HCDataModule dm, String pDataSet,
			int pRowNo) throws IOException {
		// Only set types 16 (realtime) and 17 (batch) are handled; any other type leaves the
		// result null, and callers then dereference it without checking.
		HCSetList lThisSetlist = dm.getSetList(pDataSet);

		int lTpye = lThisSetlist.GetType();
		HCAbstractDataSet lHCAbstractDataSet = null;

		// 16: realtime set list, 17: batch set list
		if (lTpye == 16) {
			lHCAbstractDataSet = ((HCRTSetList) lThisSetlist)
					.GetDataSetWithoutCheck(pRowNo);
		} else if (lTpye == 17) {
			lHCAbstractDataSet = ((HCBatchSetList) lThisSetlist)
					.GetDataSet(pRowNo);
		}

		return lHCAbstractDataSet;
	}

	/**
	 *
	 * <pre>
	 *
	 * Batch application을 실행할 경우 OZDataModule의 Data를 전부 include 하여서 응답을 해야 하는 경우가 있다.
	 * 이때 fetching된 DataSet의 정보를 바로 그 상태로 fill하여준다.
	 * 응답이 느려지는 단점이 있다.<br>
	 * 이메소드는 배치일 경우만 사용해야 한다.<br>
	 *
	 * </pre>
	 *
	 * @param pDataModule
	 * @throws OZCPException
	 */
	public HCDataModule FillAllDataSet(HCDataModule pDataModule)
			throws OZCPException {
		try {
			Vector lHCSetListArray = pDataModule.GetHCSetListArray();
			HCAbstractDataSet lHCAbstractDataSet = null;

			// DATASET 생성 Designer 에 정의된 순서대로 생성된다.

			HCSetList lTempSetList = null;
			// Sets are walked in list order, and getDataModule may replace pDataModule on each
			// pass, so later iterations act on the module returned by the previous fetch.
			for (int i = 0; i < lHCSetListArray.size(); i++) {
				lTempSetList = (HCSetList) lHCSetListArray.elementAt(i);

				// SET이면 모든 DataSet를 Loop 을 돌면서 가져와야 하고 아니면
				// 그냥 DataSet Count 가 1 일것이다 .
				// 하지만 행과 칼럼을 다 돌면서 해야함. 즉 Master 기준 갯수를 알아와야 함
				if (!lTempSetList.GetMasterSetName().equals("")) // SET이면
				{
					// 다 돌면서 DataSet를 puthHWSetList 에서 가져온다.
					((HCAbstractDataModule) pDataModule).SleepNWake();
					lHCAbstractDataSet = null;
					// 자신의 master table name 으로 MasterTableList 을 만들어서 확인할수 있게 만들어야 함.
					// 또한 Master Column 기준으로 내용이 채워져 있어야 함.

					String lMasterTabName = lTempSetList.GetMasterSetName();

					// master 테이블의 dataset 은 무조건 child를 this dataset
					// 이름으로 가지고 있어야 함. fire 된 dataset 만 아니라 전부 다 들고 있음
					int lDatasetNo = -1;
					int lRowNo = -1;
					int lRowCount = lTempSetList.GetDataSetCount();
					// One fetch per child data set: each child row j finds its master row through
					// the master set, then fetches again with that row's parameter values.
					for (int j = 0; j < lRowCount; j++) {
						// State must be set and AppFetchStart called before the data set for row j
						// is read, so the module is in fetch mode for this set and row.
						lTempSetList.SetState(1);
						((HCAbstractDataModule) pDataModule).AppFetchStart(
								lTempSetList.getDataSetName(), j);
						// ---fetch 되는 동안 master 는 계속 fetch 중이어야 함. 이렇게 확인 가능한 메소드는 mdm
						// 에
						// 있음.

						int lTpye = lTempSetList.GetType();
						if (lTpye == 16) {
							lHCAbstractDataSet = ((HCRTSetList) lTempSetList)
									.GetDataSetWithoutCheck(j);
						} else if (lTpye == 17) {
							lHCAbstractDataSet = ((HCBatchSetList) lTempSetList)
									.GetDataSet(j);
						}

						// A null data set here, from a type other than 16 or 17, throws
						// NullPointerException rather than OZCPException.
						if (!lHCAbstractDataSet.GetIsSet()) {
							// master 의 row 와 맞는 mdm.parent 의 row no 를 알아와야 함
							lDatasetNo = lHCAbstractDataSet.GetMasterSetNo();
							// master 의 dataset no 를 알아내거 동시에 mdm 의 datamodule 도 알아냄

							lRowNo = GetDataSet(
									pDataModule, lMasterTabName, lDatasetNo)
									.SearchRowNo(j);
							// 현재 Set 의 master set no 와 set 를 puttHWSFetch List 에
							// SetParameterType 에 master Column 이름이 정의되어 있어야 함

							MasterParamList[] lMasterParamList = ((HCAbstractDataModule) pDataModule)
									.GetParamValues(lMasterTabName, lDatasetNo,
											lRowNo);

							// The set name and row j passed here end up in dataSetName and
							// dataSetNo, which the run*Application methods then read for the
							// conversion and the read agent.
							pDataModule = getDataModule(settings.odiName,
									settings.categoryName, settings.parameters,
									settings.doCompress, settings.forceRefresh,
									settings.dmType, settings.fetchMode,
									lTempSetList.getDataSetName(), j,
									lMasterParamList,
									settings.maxRows[0].GetMaxRow(),
									settings.cacheType, pDataModule);
						}
					}
				} else {
					// BATCH 의 경우 paramter no 는 0이고 REALTIME 의 경우에는 RowNo 가 그달
					((HCAbstractDataModule) pDataModule).AppFetchStart(
							lTempSetList.getDataSetName(), 0);

					// The new data set is built from the module type plus the set-list type and
					// appended before the fetch, so the reader has somewhere to put the data.
					lTempSetList.SetState(1);
					lHCAbstractDataSet = HCDataSetFactory
							.GetInstance(pDataModule.GetType()
									+ lTempSetList.GetType());
					lTempSetList.add(lHCAbstractDataSet);

					if (!lHCAbstractDataSet.GetIsSet()) {
						MasterParamList[] lMasterParameterList = null;
						// Set 0 is fetched with no master parameters; only later sets get values
						// mapped from the parameter set.
						if (i > 0) {
							// 이것이 가능하려면 m_HWSSetList 와 m_RWSSetlist 가 fetch 에 의해서 형성되어 있어야
							// 하며 0번째는 master 일일 확률이 적기 때문에
							// OZParameterSet 과 mapping 되어서 paramvalue 가 제공되어야 한다.
							lMasterParameterList = ((HCAbstractDataModule) pDataModule)
									.GetParamValuesOfOZParamSet();
						}

						pDataModule = getDataModule(settings.odiName,
								settings.categoryName, settings.parameters,
								settings.doCompress, settings.forceRefresh,
								settings.dmType, settings.fetchMode,
								lTempSetList.getDataSetName(), 0,
								lMasterParameterList, settings.maxRows[0]
										.GetMaxRow(), settings.cacheType,
								pDataModule);
					}
				}
			}
		} catch (IOException lE) {
			throw new OZCPException(lE.getMessage());
		} catch (OZBindException e) {
			throw new OZCPException(e.getMessages());
		}

		// Marked bound only after every set has been walked; an exception on the way leaves the
		// binding state unchanged.
		pDataModule.SetBindingState(true);

		return pDataModule;
	}

	/**
	 * <pre>
	 *
	 * 어플리케이션에서 원하는 DataModule을 Fetch 하고 Fetch된 DataModule로 추가적인 작업을 수행한다.
	 *
	 * </pre>
	 *
	 * @param pDataModuleName
	 *            fetch할 DataModule명
	 * @param pCategoryName
	 *            Fetch할 DataModule의 카테고리
	 * @param pParameters
	 *            fetch할 DataModule의 파라미터
	 * @param pIsCompress
	 *            fetch할 DataModule의 압축여부
	 * @param pForceRefresh
	 *            fetch할 DataModule의 재실행여부
	 * @param pType
	 *            fetch할 DataModule의 Type
	 * @param pFetchMode
	 *            fetch할 DataModule의 Fetch Mode
	 * @param pSetName
	 *            fetch할 DataSet 명
	 * @param pRowNo
	 *            fetch할 DataSet의 RowNo
	 * @param pMasterParamList
	 *            fetch할 DataSet의 MasterDataSet의 값
	 * @param pMaxRow
	 *            fetch할 MaxRow
	 * @param pCachedDMType
	 * @param pHCDataModule
	 *            fetch후 DataModule 전달받을 변수
	 * @return
	 * @throws OZCPException
	 */
	public HCDataModule getDataModule(String pDataModuleName,
			String pCategoryName, Parameter[] pParameters, boolean pIsCompress,
			boolean pForceRefresh, int pType, int pFetchMode, String pSetName,
			int pRowNo, MasterParamList[] pMasterParamList, int pMaxRow,
			int pCachedDMType, HCDataModule pHCDataModule)
			throws OZCPException {

		// Kept in fields because the run*Application helpers read them instead of taking them as
		// arguments; this makes the object single-use per call.
		this.dataSetName = pSetName;
		this.dataSetNo = pRowNo;

		// Create OZCPRequest data
		FrameworkRequestDataModuleCM request = new FrameworkRequestDataModuleCM();

		// Create OZCPResponse data
		FrameworkResponseDataModule response = null;

		// The caller's module is filled in place and returned; the run* methods may return another
		// instance, so callers should use the return value.
		HCDataModule retval = pHCDataModule;

		super.setUserInMessage(request);
		((HCAbstractDataModule) retval).SetIsReportBinding(false);

		try {
			// Connect to server.
			connect();

			// 383 is the data-module request code used with this server.
			request.setType(383);
			request.setItemName(pDataModuleName);
			request.setCategoryName(pCategoryName);
			request.setParameters(pParameters);
			request.setCompress(pIsCompress);
			request.setForceRefresh(pForceRefresh);
			request.setDmType(pType);
			request.setFetchMode(pFetchMode);
			request.setDataSetName(pSetName);
			request.setDataSetNo(pRowNo);
			request.setMasterParamList(pMasterParamList);

			MaxRowsOfSet[] maxRows = new MaxRowsOfSet[1];
			maxRows[0] = new MaxRowsOfSet(pMaxRow, pSetName);
			request.setMaxRows(maxRows);

			request.setCachedDMType(pCachedDMType);

			// Send message to server.
			super.sendMessage(request);

			// Only the response header is read here; the socket or URL stream stays open so the
			// read agent can go on streaming set data after this method returns.
			if (super.isTCP) {
				this.inputStream = new OZDataInputStream(
						super.sock.getInputStream());
			} else {
				this.inputStream = new OZDataInputStream(this.urlConnection
						.getInputStream());
			}

			// Receive message from server.
			response = (FrameworkResponseDataModule) super
					.receiveMessageWithoutCloseSocket(this.inputStream);

			// fetch mode 17: batch application; dm type 2: memory, 3: file
			if (pFetchMode == 17) {
				switch (response.getDmType()) {
				case 2:
					retval = runMemoryStyleApplication(response.getDataModule(),
							retval);
					break;
				case 3:
					retval = runFileStyleApplication(response.getDataModule(),
							retval);
					break;
				}
			} else {
				switch (response.getDmType()) {
				case 2:
					retval = runMemoryRealtimeApplication(retval);
					break;
				case 3:
					retval = runFileRealtimeApplication(retval);
					break;
				}
			}
			return retval;
		} catch (IOException e) {
			this.logger.error("IO Error occured getting datamodule from server ", e);
			throw new OZCPException(e.getMessage());
		}
	}

	/**
	 *
	 * <pre>
	 *
	 * FileStyle Application을 실행하여 OZDataModule을 받아내고 DataModule을 파일에서 읽어들이는 Agent를 실행한다.
	 * </pre>
	 *
	 * @param pDDM
	 * @param pHDM
	 * @throws IOException
	 */
	private HCDataModule runFileStyleApplication(IDataModule pDDM,
			HCDataModule pHDM) throws IOException {
		HCDataModule retval = pHDM;

		logger.debug("Run File Module Application:::");
		try {
			// 1. IDataModule 을 HDataModule 로 변환한다.
			ConvertI2HC lConvertI2H = new ConvertI2HC(pDDM, pHDM);
			// Conversion must come before InitBatchApplicationStream, because the stream is set up
			// against the converted set given by dataSetName and dataSetNo.
			lConvertI2H.Transe(dataSetName, dataSetNo);

			// 2. HDataModule 에 Data 를 넣기 위한 Agent를 얻어낸다.
			retval.InitBatchApplicationStream(pDDM, dataSetName, dataSetNo);

			// 3. IDataModule 이 가진 Data 를 HDataModule에 넣어주는 ReadAgent 생성
			// *주의*

			// - Batch App을 실행하지 않고 생성된 데이터모듈임을 전제하지 않음
			// 네트워크 어플리케이션, 즉 START_DEBUG이 넘어오지 않은 상태이므로 ,

			ReadAgent lRead = ReadAgentFactory
					.GetInstance(1);
			// Over TCP the agent keeps reading the stream that already holds the header; over HTTP
			// a new buffered stream is opened on the same URL connection.
			if (super.isTCP) {
				lRead.Set(inputStream, pDDM, pHDM);
			} else {
				lRead.Set(new OZDataInputStream(new BufferedInputStream(this.urlConnection.getInputStream())), pDDM, pHDM);
			}
			// The agent fills the module in the background, so the returned module may still be
			// loading when this method returns.
			lRead.start();

		} catch (IOException o) {
			logger.debug("Error occured during File style datamodule for report"
					+ o);
			throw o;
		}

		return retval;
	}

	/**
	 *
	 * <pre>
	 *
	 * MemoryStyle Application을 실행하여 OZDataModule을 받아내고 DataModule을 Stream에서 읽어들이는 Agent를 실행한다.
	 * </pre>
	 *
	 * @param pDDM
	 * @param pHDM
	 * @throws IOException
	 */
	private HCDataModule runMemoryStyleApplication(IDataModule pDDM,
			HCDataModule pHDM) throws IOException {
		HCDataModule retval = pHDM;

		logger
				.debug("Run Memory Module Application:::");
		try {
			// 1. IDataModule 을 HDataModule 로 변환한다.
			ConvertI2HC lConvertI2H = new ConvertI2HC(pDDM, pHDM);
			lConvertI2H.Transe(dataSetName, dataSetNo);

			// 2. HDataModule 에 Data 를 넣기위한 Agent를 얻어낸다.
			retval.InitBatchApplicationStream(pDDM, dataSetName, dataSetNo);

			// 3. IDataModule 이 가진 Data 를 HDataModule에 넣어주는 ReadAgent 생성
			// *주의*
			// - Batch App 을 실행하지 않고 생성된 데이터모듈임을 전제하지 않음네트워크 어플리케이션, 즉
			// START_DEBUG이 넘어오지 않은 상태이므로 ,

			ReadAgent lRead = ReadAgentFactory
					.GetInstance(1);
			// Same TCP and HTTP stream choice as the file style path.
			if (isTCP) {
				lRead.Set(inputStream, pDDM, pHDM);
			} else {
				lRead.Set(new OZDataInputStream(new BufferedInputStream(this.urlConnection.getInputStream())), pDDM, pHDM);
			}
			lRead.start();

		} catch (IOException o) {
			logger
					.debug("Error occured during Memory style datamodule for report"
							+ o);
			throw o;
		}

		return retval;
	}

	/**
	 * 실시간 어플리케이션 수행시 파일형식으로 수신한 데이터값을 메모리구조의 Data Module로 변환하여 저장하는 작업.
	 *
	 * @param pHDM
	 */
	public HCDataModule runFileRealtimeApplication(HCDataModule pHDM) throws OZCPException {
		HCDataModule retval = pHDM;

		try {
			ReadAgent lRead = ReadAgentFactory
					.GetInstance(3);
			((RealtimeApplicationRA) lRead).SetID(dataSetName, dataSetNo);
			// Reads straight from the socket, so this path needs a TCP channel; on failure the
			// error is logged and thrown as an OZCPException.
			lRead.Set(sock, null, retval);
			lRead.start();

		} catch (Exception o) {
			logger.error("Error occured during File realtime datamodule for report", o);
			throw new OZCPException("File realtime datamodule could not be started: " + o);
		}
		return retval;
	}

	/**
	 * 실시간 어플리케이션의 데이터 서비스 연결수행기능.
	 *
	 * @param pHDM
	 */
	public HCDataModule runMemoryRealtimeApplication(HCDataModule pHDM) throws OZCPException {
		HCDataModule retval = pHDM;

		try {
			ReadAgent lRead = ReadAgentFactory
					.GetInstance(3);
			((RealtimeApplicationRA) lRead).SetID(dataSetName, dataSetNo);
			// As in the file realtime path, errors are logged and thrown as an OZCPException.
			lRead.Set(sock, null, retval);
			lRead.start();

		} catch (Exception o) {
			logger.error(
					"Error occured during Memory realtime datamodule for report", o);
			throw new OZCPException("Memory realtime datamodule could not be started: " + o);
		}
		return retval;
	}
}
