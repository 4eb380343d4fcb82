package oz.dm.ra;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;
import java.net.Socket;
import java.util.Date;

import oz.dm.Sleeper;
import oz.dm.hc.HCDataModule;
import oz.dm.intermediate.IDataModule;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

// 보고서는 스트림으로 저장된다.
public final class BatchReportRA extends ReadAgent {

	/**
	 * Fixed when Set runs, from idm.GetBodySize(); run reads exactly this many bytes.
	 */
	private int bodySize = 0;				// socket에서 받을 body의 size이다.
	private Date startTime = new Date();	// 수신이 시작된 시간
	private boolean started = false;		// 데이터를 한 번이라도 수신했는지 여부
	private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() +".dm.ra.BatchReportRA");

	/**
		ctor
	*/
	public BatchReportRA() {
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
		// idm must already know its body size when Set is called.
		this.bodySize = idm.GetBodySize();
	}

	/**
		set param
		@param dis DataInputStream
		@param idm IDataModule
		@param hcdm HCDataModule
	*/
	public void Set(OZDataInputStream dis, IDataModule idm, HCDataModule hcdm) {
		this.dis = dis;
		this.idm = idm;
		this.bodySize = idm.GetBodySize();
		this.hcdm = hcdm;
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
		this.bodySize = idm.GetBodySize();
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
		this.bodySize = idm.GetBodySize();
	}

	/**
		필요한 자원을 모두 닫는다.
	*/
	protected void CloseAll() throws IOException {
		// 1. data module stream을 닫는다.
		dis.close();
		// Binding is reported as done only after the stream and module are closed.
		idm.Close();
		// 2. binder에 알린다.
		hcdm.SetBindingState(true);
	}

	/**
		runnable interface
	*/
	public void run() {

		int startPos = 0;
		int recvSize = 0;
		// Allocation never yields null, so this branch cannot run.
		byte[] body = new byte[BUFF_SIZE];
		if( body == null ) {
			hcdm.SetThreadFault();
			return;
		}

		try {
			// 1. idm에 주어진 format 정보를 기초로 body를 읽는다.
			idm.ReadRecords(dis, 1);
			// startTime is set when the object is built, so this branch does not run unless it is
			// cleared elsewhere.
			if( startTime == null ) {
				startTime = new Date();
			}

			// 2. 기다리면서 NC가 될때까지 데이터를 읽는다.
			while( bodySize != startPos ) {
				// 2.1 set time
				sleeper.Init();
				// Reads are capped at BUFF_SIZE and at the bytes still due, so bytes of a
				// following message are not taken.
				if( bodySize - startPos > body.length ) {
					recvSize = dis.read(body, 0, BUFF_SIZE);
				}
				else {
					recvSize = dis.read(body, 0, bodySize - startPos);
				}

				// 2.2 write in ic
                if (recvSize < 0 ) {
                    // A stream that ends early is a fault, and CloseAll is skipped.
                    hcdm.SetThreadFault();
                    return;
                }
    
				// Only recvSize bytes are passed on, since read may return fewer than were asked
				// for.
				idm.Write(body, recvSize);
				startPos += recvSize;
				if( !started ) {
					started = true;
				}
			}

			// 3. stream을 닫는다.
			CloseAll();
		}
		catch(Exception e) {
			// Errors are logged and flagged as a thread fault; nothing is rethrown.
			logger.error("[ERROR]: " + e.getMessage());
			hcdm.SetThreadFault();
		}
	}
}
