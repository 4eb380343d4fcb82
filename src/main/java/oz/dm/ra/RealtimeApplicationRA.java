package oz.dm.ra;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;
import java.net.Socket;
import java.util.Date;

import oz.dm.Sleeper;
import oz.dm.VersionInfo;
import oz.dm.hc.HCAbstractDataModule;
import oz.dm.hc.HCDataModule;
import oz.dm.hc.HCRTDataSet;
import oz.dm.hc.HCRTSetList;
import oz.dm.hc.HCSetList;
import oz.dm.intermediate.IDataModule;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.message.OZCPExceptionMessage;
import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

// CP로부터 Stream을 읽는다.
public final class RealtimeApplicationRA extends ReadAgent {

	/**
	 * Set by a header message; data and complete messages before any header would hit null.
	 */
	private HCSetList setList = null;
	private String setId = null;
	/**
	 * Set through SetID; -1 until then.
	 */
	private int dataSetIndex = -1;
	/**
	 * Running record total, used as the next set's offset and as the final raw size.
	 */
	private int recordCount = 0;
	private Date startTime = new Date();	// 수신이 시작된 시간
	private boolean dataReceived = false;		// 데이터를 한 번이라도 수신했는지 여부
	private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() +".dm.ra.RealtimeApplicationRA");
	/**
	 * Reused for every data message, so it is only touched from this agent's own thread.
	 */
	private byte[] buffer = new byte[BUFF_SIZE];

	/**
		ctor
	*/
	public RealtimeApplicationRA() {
		sleeper = new Sleeper ();
	}

	// 어떤 DataModule을 사용할 것인지는 한번 여기에 저장되면 그 관계는 소멸될때까지 변하지 않는다.
	// 하나의 ReadAgent는 반드시 하나의 DataModule만 담당해야 함을 의미한다.
	/**
		set param
		@param dis DataInputStream
		@param idm IDataModule
	*/
	public void Set(OZDataInputStream dis, IDataModule idm) {
		this.dis = dis;
		this.idm = idm;
	}

	/**
		set param
		@param dis DataInputStream
		@param idm IDataModule
		@param dm DataModule
	*/
	public void Set(OZDataInputStream dis, IDataModule idm, HCDataModule dm) throws IOException {
		this.dis = dis;
		this.idm = idm;
		this.hcdm = dm;
		// SetID must come before this Set, or the stream is set up with a null id and -1.
		this.hcdm.InitRTApplicationStream(setId, dataSetIndex);
	}

	/**
		set param
		@param socket
		@param idm IDataModule
	*/
	public void Set(Socket socket, IDataModule idm) throws IOException {
		dis = new OZDataInputStream(socket.getInputStream());
		if( dis == null ) {
			throw new IOException("out of memory");
		}
		this.idm = idm;
	}

	/**
		set param
		@param socket
		@param idm IDataModule
		@param dm DataModule
	*/
	public void Set(Socket socket, IDataModule idm, HCDataModule dm) throws IOException {
		dis = new OZDataInputStream(socket.getInputStream());
		if( dis == null ) {
			throw new IOException("out of memory");
		}
		this.idm = idm;
		this.hcdm = dm;
		this.hcdm.InitRTApplicationStream(setId, dataSetIndex);
	}

	/**
		set param
		@param setId
		@param dataSetIndex
	*/
	public void SetID(String setId, int dataSetIndex) throws IOException {
		this.setId = setId;
		this.dataSetIndex = dataSetIndex;
	}

	/**
		필요한 자원을 모두 닫는다.
	*/
	protected void CloseAll() throws IOException {
		// 1. data module stream을 닫는다.
		dis.close();
		// 2. binder에 알린다.
		((HCAbstractDataModule)hcdm).Finish();
	}

	/**
		B_ADDRESS
	*/
	private void handleAddress() throws IOException	{

		// The address block is read only when the version matches versionArr[1]; otherwise no
		// bytes are taken from the stream.
		if( hcdm.GetAddress().equalsVersion(VersionInfo.versionArr[1]) == true ) {
			((HCAbstractDataModule)hcdm).ReadAddress(dis);
		}
	}

	/**
		B_SETHEADER
	*/
	private void handleHeader() throws IOException {

		String tableName = dis.readUTF2();
		setList = hcdm.getSetList(tableName);
		((HCRTSetList)setList).ReadHeader(dis);

	}

	/**
		B_SETDATA
	*/
	private void handleData() throws IOException {

		int recordSize = 0;
		int addDataSize;

		// 1. read body size
		addDataSize = dis.readInt();

		// Every data message goes to the single set chosen by dataSetIndex.
		HCRTDataSet set = (HCRTDataSet)((HCRTSetList) setList).GetDataSetWithoutCheck(dataSetIndex);
		set.SetMetaSet(setList.GetMetaSet());
		set.SetIsSet(true);

		// 2. add info for read
		recordSize = dis.readInt();
		// 2-1. add dataset info for multple headfilter
		if (recordSize > 0) {
			// The set is told where this block starts, e.g. blocks of 100 and then 50 start at 0
			// and at 100.
			set.SetRecordInfo(recordSize, recordCount);
			recordCount += recordSize;
			// Always true inside the outer check.
			if (recordSize > 0) {
				// 2-2. Read data
				int remain = recordSize;
				while (remain > 0) {
					// Copies in pieces of at most BUFF_SIZE, so any block length fits the fixed
					// buffer.
					int chunk = Math.min(remain, buffer.length);
					Read(buffer, chunk);
					set.WriteToOutputStream(buffer, 0, chunk);
					remain -= chunk;
				}
			}
		}

		// 데이터가 도착하면 dataReceived를 설정한다.
		if( !dataReceived ) {
			dataReceived = true;
		}
	}

	/**
		B_SETCOMPLETE
	*/
	private void handleComplete() throws IOException {

		// The result code is read to keep the stream in step, but is not used.
		int result = dis.readInt();
		HCRTDataSet set = (HCRTDataSet)((HCRTSetList) setList).GetDataSetWithoutCheck(dataSetIndex);
		set.SetComplete(true);
		// The raw size is the total of all data blocks received before this message.
		set.SetRawDataSize(recordCount);
	}

	/**
		B_STATE
	*/
	private void handleEnd() throws IOException {

		// 1. received state from CP
		String tableName = dis.readUTF2();
		// State 2 marks the set list as received; the table name is read only to move past it.
		setList.SetState(2);
	}

	/**
		B_BINDINGFINISH
	*/
	// 여기서는 아무것도 해주지 않지만 기록을 위한 뼈대는 유지한다.
	private void handleFinish() {

	}

	/**
		B_BINDINGERROR
	*/
	private void handleError() throws IOException {

		// All four fields must be read in this order to stay in step with the sender.
		int result = dis.readInt();
		String tableName = dis.readUTF2();
		int errorCode = dis.readInt();
		errMsg = dis.readUTF2();
		OZCPExceptionMessage excpt = new OZCPExceptionMessage(errorCode, errMsg);
		hcdm.SetCPException(excpt);
	}

	/**
		runnable interface
	*/
	public void run() {

		int startPos = 0;
		int recvSize = 0;
		int readSize = 0;
		boolean isFinish = false;

		try {
			// 송신자가 push하고 수신자가 pull하는 함수들이다.
			do {
				// 1.1 read DataLevelService
				int ProtoID = (byte)(dis.readByte()&(0xff));

				switch(ProtoID) {
					// 1.2 ADDRESS
					case 16 :
						handleAddress();
						break;

					// 1.3 HEADER
					case 17 :
						handleHeader();
						break;

					// 1.4 DATA
					case 18 :
						handleData();
						break;

					// 1.5 SETCOMPLETE
					case 19 :
						handleComplete();
						break;

					// 1.6 END
					case 20 :
						handleEnd();
						break;

					// BINDINGFINISH
					case 21 :
						handleFinish();
						isFinish = true;
						break;

					// BINDINGERROR
					case 26 :
						handleError();
						// Thrown after handleError has stored errMsg, so the catch block leaves
						// the sender's exception in place.
						throw new IOException("binding error");

					default :
						// An unknown code ends reading at once, since the rest of the stream can
						// no longer be parsed.
						CloseAll();
						throw new IOException("protocol error");
				}
			}while(!isFinish);

			CloseAll();
		}
		catch(Exception e) {
			// With errMsg set, the sender's exception is kept; otherwise one is built from the
			// local failure.
			if( errMsg != null ) {
				logger.error("[ERROR]: " + errMsg);
			}
			else {
				logger.error("[ERROR]: " + e.getMessage());
				OZCPExceptionMessage excpt = new OZCPExceptionMessage(e.getMessage());
				hcdm.SetCPException(excpt);
			}

			hcdm.SetThreadFault();

			// Only the stream is closed: Finish() here would let SleepNWake end without the fault.
			try {
				dis.close();
			}
			catch(IOException ioe) {
				logger.error("[ERROR]: " + ioe.getMessage());
			}
		}
	}
}
