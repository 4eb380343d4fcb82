package oz.dm.ra;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;
import java.net.Socket;
import java.util.Date;

import oz.dm.Sleeper;
import oz.dm.VersionInfo;
import oz.dm.hc.HCAbstractDataModule;
import oz.dm.hc.HCDataModule;
import oz.dm.hc.HCDataSetFactory;
import oz.dm.hc.HCRTDataSet;
import oz.dm.hc.HCRTSetList;
import oz.dm.hc.HCSetList;
import oz.dm.intermediate.IDataModule;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.message.OZCPExceptionMessage;
import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

// 스레드는 Stream으로 보내진다.
public final class RealtimeReportRA extends ReadAgent {

	/**
	 * Running byte offset across all sets; it also becomes the body size at finish.
	 */
	private int offset	 = 0;
	/**
	 * Sets created so far, keyed by data set index.
	 */
	private RaHashtable dataSets = null;
	private Date startTime = new Date();	// 수신이 시작된 시간
	private boolean dataReceived = false;		// 데이터를 한 번이라도 수신했는지 여부
	private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() +".dm.ra.RealtimeReportRA");
	private byte[] buffer = new byte[BUFF_SIZE];

	/**
		ctor
	*/
	public RealtimeReportRA() {
		sleeper = new Sleeper ();
		// The table must exist before any data message arrives.
		dataSets = new RaHashtable();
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
		this.hcdm.InitRTReportStream();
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
		this.hcdm.InitRTReportStream();
	}

	/**
		필요한 자원을 모두 닫는다.
	*/
	protected void CloseAll() throws IOException {
		// 1. data module stream을 닫는다.
		dis.close();
		// 2. binder에 알린다.
		hcdm.SetBindingState(true);
	}

	/**
		해쉬 내부에 데이터셋이 없으면 새로 만들어진다.
	*/
	private HCRTDataSet getOrCreateDataSet(HCRTDataSet set, int dataSetIndex) {

		if( set == null ) {
			// The set type is the module type plus 16.
			set = (HCRTDataSet)HCDataSetFactory.GetInstance( hcdm.GetType() + 16);
			// 1. 해쉬에 추가한다.
			dataSets.Put(new Integer(dataSetIndex), set);
			// 2. 상위 8비트의 alias id로 setList를 찾는다.
			HCSetList setList = hcdm.GetSetListByAliasID(dataSetIndex& 0xFF000000);
			// 3. setList에 추가한다.
			setList.add(set);
			// meta정보를 담는다.
			set.SetMetaSet(setList.GetMetaSet());
			// inputstream을 설정한다.
			set.SetInputStream(((HCAbstractDataModule)hcdm).GetInputStream());
			// The set is filled in completely before it is returned to a caller.
			set.SetIsSet(true);
		}
		return set;
	}

	/**
		CP의 version 비교한다.
	*/

	private void handleAddress() throws IOException {
		if( hcdm.GetAddress().equalsVersion(VersionInfo.versionArr[1]) == true ) {
			((HCAbstractDataModule)hcdm).ReadAddress(dis);
		}
	}

	/**
		B_SETHEADER
	*/
	private void handleHeader() throws IOException {
		String tableAliasID = dis.readUTF2();
		HCSetList setList = hcdm.getSetList(tableAliasID);
		((HCRTSetList)setList).ReadHeader(dis);
	}

	/**
		데이터셋에 데이터를 쓴다.
	*/
	private void handleData() throws IOException {

		int recordSize = 0;
		int outputSize = 0;
		int startPos = 0;

		// Each data message names its own set, so sets can arrive interleaved.
		int dataSetIndex = dis.readInt();
		// A set is created on the first message that names its index.
		HCRTDataSet rtSet = getOrCreateDataSet((HCRTDataSet)dataSets.Get(new Integer(dataSetIndex)), dataSetIndex);

		recordSize = dis.readInt();
		// 1-1. add dataset info for multple headfilter
		if (recordSize > 0) {
			// Offsets run across all sets, because every block goes to one shared output stream.
			rtSet.SetRecordInfo(recordSize, offset);
			offset += recordSize;

			// 2. Read data
			int remain = recordSize;
			while (remain > 0) {
				int chunk = Math.min(remain, buffer.length);
				Read(buffer, chunk);
				// Data goes to the module's stream, not the set's; the set keeps only its offset
				// and length.
				hcdm.WriteToOutputStream(buffer, 0, chunk);
				remain -= chunk;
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

		int dataSetIndex = dis.readInt();
		// A completion for an index not seen yet still creates an empty set.
		HCRTDataSet rtSet = getOrCreateDataSet((HCRTDataSet)dataSets.Get(new Integer(dataSetIndex)), dataSetIndex);
		rtSet.SetComplete(true);
	}

	/**
		B_SETSTATE
	*/
	private void handleState() throws IOException {

		String setId = dis.readUTF2();
		// 1. 수신 상태를 기록한다.
		hcdm.getSetList(setId).SetState(2);
	}

	/**
		B_BINDINGFINISH
	*/
	private void handleFinish() {
		// 2.1 수신한 body size를 세팅한다.
		hcdm.SetBodySize(offset);
	}

	/**
		B_BINDINGERROR
	*/
	private void handleError() throws IOException {

		// The fields are read in the sender's order; result and tableName are not used afterwards.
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
				// 1.1 read protocolID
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
						handleState();
						break;

					// BINDINGFINISH
					case 21 :
						handleFinish();
						isFinish = true;
						break;

					// BINDINGERROR
					case 26 :
						handleError();
						// errMsg is already set, so the catch block keeps the sender's exception.
						throw new IOException("binding error");

					default :
						// Resources are closed before the protocol error is thrown.
						CloseAll();
						throw new IOException("protocol error");
				}
			}while(!isFinish);

			CloseAll();
		}
		catch(Exception e) {
			if( errMsg != null ) {
				logger.error("[ERROR]: " + errMsg);
			}
			else {
				logger.error("[ERROR]: " + e.getMessage());
				OZCPExceptionMessage excpt = new OZCPExceptionMessage(e.getMessage());
				hcdm.SetCPException(excpt);
			}

			// Every failure ends as a thread fault after it is logged.
			hcdm.SetThreadFault();

			try {
				CloseAll();
			}
			catch(IOException ioe) {
				logger.error("[ERROR]: " + ioe.getMessage());
			}
		}
	}
}
