package oz.dm.ra;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;
import java.net.Socket;
import java.util.Date;

import oz.dm.Sleeper;
import oz.dm.hc.HCAbstractDataModule;
import oz.dm.hc.HCDataModule;
import oz.dm.intermediate.IDataModule;
import oz.dm.intermediate.IDataSet;
import oz.dm.intermediate.IDataSetGrp;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

// 일반적인 파일전송
public final class BatchApplicationRA extends ReadAgent {

	/**
	 * One logger per class, named from the framework log version plus the class path.
	 */
	private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() +".dm.ra.BatchApplicationRA");

	/**
		ctor
	*/
	public BatchApplicationRA() {
		// The sleeper is re-armed with Init before each read in run.
		sleeper = new Sleeper ();
	}

	// 어떤 DataModule을 사용할 것인지는 한번 여기에 저장되면 그 관계는 소멸될때까지 변하지 않는다.
	// 하나의 ReadAgent는 반드시 하나의 DataModule만 담당해야 함을 의미한다.
	/**
		set param
		@param dis OZDataInputStream
		@param idm IDataModule
	*/
	public void Set(OZDataInputStream dis, IDataModule idm) {
		// No HCDataModule is set here, so run and CloseAll need the three-argument overload first
		// or they fail on hcdm.
		this.dis = dis;
		this.idm = idm;
	}

	/**
		set param
		@param dis OZDataInputStream
		@param idm IDataModule
		@param hcdm HCDataModule
	*/
	public void Set(OZDataInputStream dis, IDataModule idm, HCDataModule hcdm) throws IOException {
		this.dis = dis;
		this.idm = idm;
		this.hcdm = hcdm;
	}

	/**
		set param
		@param socket 
		@param idm IDataModule
	*/
	public void Set(Socket socket, IDataModule idm) throws IOException {
		// The stream wraps the socket input, so closing it in CloseAll also ends reading from the
		// socket.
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
	*/
	public void Set(Socket socket, IDataModule idm, HCDataModule hcdm) throws IOException {
		dis = new OZDataInputStream(socket.getInputStream());
		if( dis == null ) {
			throw new IOException("out of memory");
		}
		this.idm = idm;
		this.hcdm = hcdm;
	}

	/**
		필요한 자원을 모두 닫는다.
	*/
	protected void CloseAll() throws IOException {
		// 1. data module stream을 닫는다.
		dis.close();
		// The data module is closed before its data sets are walked, so GetDataSetGrp(0) must
		// still answer after Close.
		idm.Close();
		// 2. dataset을 닫는다.
		IDataSetGrp grp = idm.GetDataSetGrp(0);
		// Every set in group 0 is closed; run accepts exactly one group, so no other group exists
		// here.
		for( int i = 0; i < grp.GetDataSetSize(); i++ ) {
			grp.GetDataSet(i).Close();
		}
		// 3. binder에 알린다.
		((HCAbstractDataModule)hcdm).Finish();
	}

	/**
		runnable interface
	*/
	public void run() {
		int startPos = 0;
		int recvSize = 0;
		byte[] body = new byte[BUFF_SIZE];
		// A Java array allocation never yields null, so this branch cannot run.
		if( body == null ) {
			hcdm.SetThreadFault();
			return;
		}

		try {
			// 1. idm에 주어진 format 정보를 기초로 body를 읽는다.
			idm.ReadRecords(dis, 2);
			// responseTime is static and shared by all agents, so only the first agent to get past
			// ReadRecords stamps it.
			if( responseTime == null ) {
				// response를 주는 RA에서 1번만 시각을 찍어 둔다.
				responseTime = new Date();
			}

			// This agent handles exactly one data set group; any other count is reported as a
			// thread fault, not thrown.
			if( idm.GetDataSetGrpSize() != 1 ) {
				hcdm.SetThreadFault();
				return;
			}

			// 2. dataset에 body를 쓴다.
			IDataSetGrp dsg = idm.GetDataSetGrp(0);
			int readSize = 0;
			for(int d = 0; d < dsg.GetDataSetSize(); d++ ) {
				// 1. set에서 body size를 얻는다.
				IDataSet ds = dsg.GetDataSet(d);
				// Each data set counts its own bytes from zero.
				startPos = 0;
				int bodySize = ds.GetRawDataSize();
				// 2. 기다리면서 NC가 될때까지 데이터를 읽는다.
				while( bodySize != startPos ) {
					sleeper.Init();
					// Each read asks for at most BUFF_SIZE bytes and never past the set's end,
					// e.g. 10000 bytes arrive as reads of 4096, 4096 and 1808.
					if( bodySize - startPos > body.length ) {
						readSize = dis.read(body, 0, BUFF_SIZE);
					}
					else {
						readSize = dis.read(body, 0, bodySize - startPos);
					}
					// 3. write in ic
					if( readSize < 0 ) {
						// End of stream before a set is full is a fault; the resources are left
						// open on this path.
						hcdm.SetThreadFault();
						return;
					}
					ds.WriteDM(body, 0, readSize);	
					startPos += readSize;
				}
			}
			// 3. stream을 닫는다.
			CloseAll();
		} catch(Exception e) {
			// Any failure is only logged and turned into a thread fault; it is not rethrown.
			logger.error("[ERROR]: " + e.getMessage());
			hcdm.SetThreadFault();
		}
	}
}
