package oz.framework.sap;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;

/**
 * SAP 데이터베이스 CALL을 위한 접속 계정 Interface
 *
 */
public interface ISAPClientInfo {
	/**
	 * 접속 계정 정보를 Stream으로부터 읽는다.
	 * 
	 * @param in Stream
	 * @throws IOException
	 */
	public void read(OZDataInputStream in) throws IOException;
	
	/**
	 * 접속 계정 정보를 Stream에 저장한다.
	 * 
	 * @param out Stream
	 * @throws IOException
	 */
	public void write(OZDataOutputStream out) throws IOException;
}
