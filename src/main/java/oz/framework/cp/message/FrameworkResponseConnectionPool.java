/*
 * Carries connection pool data from server to client in one of three shapes chosen by the message
 * type: 400 a single ConnectionPoolInfo, 401 a list of ConnectionPoolStatus, 402 a list of
 * ConnectionPoolInfo. write sends the class name, environment and type, then the body; read takes
 * the environment and type and rebuilds the matching field. Lists go out as a count followed by
 * each element's own serialization, so the read and write of those element types must stay in
 * step. Other types carry only the header.
 */
package oz.framework.cp.message;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.db.ConnectionPoolInfo;
import oz.framework.db.ConnectionPoolStatus;
import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * Database Connection Pool Message<br/>
 * 
 */
public class FrameworkResponseConnectionPool extends OZCPResponseAbstract implements OZFrameworkConst{
	
	protected static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".FrameworkResponseConnectionPool");

	/**
	 * Only the field matching the type is filled by read and used by write; the other two stay as
	 * they were.
	 */
	protected ConnectionPoolInfo     poolInfo;
	protected ConnectionPoolInfo[]   poolInfoList;
	protected ConnectionPoolStatus[] statusList;
	protected int type;

	public FrameworkResponseConnectionPool(){
		super();

		setClassName("oz.framework.cp.message.FrameworkResponseConnectionPool");
	}

	public ConnectionPoolInfo getPoolInfo(){
		return poolInfo;
	}

	/**
	 * @param poolInfo
	 */
	public void setPoolInfo(ConnectionPoolInfo poolInfo){
		this.poolInfo = poolInfo;
	}

	public ConnectionPoolInfo[] getPoolInfoList(){
		return poolInfoList;
	}

	/**
	 * @param poolInfoList
	 */
	public void setPoolInfoList(ConnectionPoolInfo[] poolInfoList){
		this.poolInfoList = poolInfoList;
	}
	
	public ConnectionPoolStatus[] getPoolStatusList(){
		return statusList;
	}

	/**
	 * @param statusList
	 */
	public void setPoolStatusList(ConnectionPoolStatus[] statusList){
		this.statusList = statusList;
	}
	
	public int getType(){
		return type;
	}

	/**
	 * @param type
	 */
	public void setType(int type){
		this.type = type;
	}

	public void read(OZDataInputStream in) throws IOException{
		try {
			env.read(in);
			setType(in.readInt());

			switch (type){
				case 400 :
					// The object is created first and then reads its own fields from the stream.
					poolInfo = new ConnectionPoolInfo();
					poolInfo.read(in);
					break;
				case 401 :
					// The array is sized from the count the sender wrote, and elements are decoded
					// in that order.
					statusList = new ConnectionPoolStatus[in.readInt()];
	
					for(int i = 0 ; i < statusList.length ; i++){
						statusList[i] = new ConnectionPoolStatus();
						statusList[i].read(in);
					}	
					
					break;
				case 402 :
					poolInfoList = new ConnectionPoolInfo[in.readInt()];

					for(int i = 0 ; i < poolInfoList.length ; i++){
						poolInfoList[i] = new ConnectionPoolInfo();
						poolInfoList[i].read(in);
					}
					
					break;
			}
		}catch (IOException ie){
			cat.error("Error occured during reading Message via network", ie);
			throw ie;
		}
	}

	/**
	 * @param out
	 * @throws IOException
	 */
	public void write(OZDataOutputStream out) throws IOException{
		try {
			out.writeString(getClassName());
			env.write(out);
			out.writeInt(getType());

			// The field for the current type must be set before writing; a list of length zero
			// writes just the count 0.
			switch (type){
				case 400:
					poolInfo.write(out);
					break;
				case 401:
					out.writeInt(statusList.length);
					
					for (int i = 0 ; i < statusList.length ; i++){
						statusList[i].write(out);
					}

					break;
				case 402:
					out.writeInt(poolInfoList.length);
					
					for (int i = 0 ; i < poolInfoList.length ; i++){
						poolInfoList[i].write(out);
					}

					break;
			}

			out.flush();
		} catch (IOException ie){
			cat.error("Error occured in writing Message on network", ie);
			throw ie;
		}
	}
}
