package oz.dm.ra;

import java.io.IOException;
import java.net.Socket;
import java.util.Date;

import oz.dm.Sleeper;
import oz.dm.hc.HCDataModule;
import oz.dm.intermediate.IDataModule;
import oz.framework.cp.io.OZDataInputStream;

/**
 추상클래스 ReadAgent (CP로 부터 데이터를 읽고 해석하여 DataModule에 쓴다.)
*/
// ReadAgent는 Cp가 보내는 Sockect에서 읽은 패킷을 DC에 쓴다.
public abstract class ReadAgent extends Thread {
	// ReadAgent의 type들을 일단 모두 여기에 선언하자.
	public final static int BUFF_SIZE = 4096;
	/**
	 * Type codes given to ReadAgentFactory.GetInstance.
	 */
	public final static int BATCH_APPLICATION = 1;
	public final static int BATCH_REPORT = 2;
	public final static int REALTIME_APPLICATION = 3;
	public final static int REALTIME_REPORT = 4;

	protected OZDataInputStream			dis = null;
	protected IDataModule				idm = null;
	protected HCDataModule				hcdm = null;
	protected Sleeper				sleeper = null;
	/**
	 * Set when the sender reports a binding error, and used in run to choose the log message.
	 */
	protected String                errMsg = null;	// 에러 메시지 기록

	// CP의 응답을 처음 받은 시각
	public static Date responseTime = null;

	/**
		dis로 부터 주어진 size만큼 읽어서 결과를 buffer에 담는다.
		이때 메시지로 여러번 분리되어 들어옴에 유의한다.
		@param buffer	
		@param size		
	*/
	protected void Read(byte[] buffer, int size) throws IOException {
		// Fills buffer[0..size) by repeated reads, because one message can arrive in several
		// pieces.
		int pos = 0;
		int read = 0;
		while(true)
		{
			// size is what is still missing, so a read can never run past the end the caller asked
			// for.
			read = dis.read(buffer, pos, size);
			if( read < 0 ) {
				// End of stream before size bytes have arrived is an error.
				throw new IOException("read fail");
			}

			size -= read;
			if( size == 0 ) {
				break;
			}

			pos += read;
			// A zero-length read stops the loop, so the buffer may be returned only partly filled.
			if ( read == 0 ) break;
		}
	}

	/**
		param을 설정한다.
		@param dis DataInputStream
		@param idm IDataModule
		@param dm DataModule
	*/
	public abstract void Set(OZDataInputStream dis, IDataModule idm, HCDataModule dm) throws IOException;

	/**
		param을 설정한다.
		@param socket
		@param idm IDataModule
		@param dm DataModule
	*/
	public abstract void Set(Socket socket, IDataModule idm, HCDataModule dm) throws IOException;

	/**
		param을 설정한다.
		@param dis DataInputStream
		@param idm IDataModule
	*/
	public abstract void Set(OZDataInputStream dis, IDataModule idm);

	/**
		param을 설정한다.
		@param socket
		@param idm IDataModule
	*/
	public abstract void Set(Socket socket, IDataModule idm) throws IOException;

	/**
		필요한 자원을 모두 닫는다.
	*/
	protected abstract void CloseAll() throws IOException;
}
