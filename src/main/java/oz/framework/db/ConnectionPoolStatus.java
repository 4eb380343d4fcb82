package oz.framework.db;

import java.io.IOException;
import java.io.Serializable;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;

/**
 * Pool initialization result. The wire order is status, error message, free count, checked-out
 * count, and read() and write() must keep the same order.
 */
public class ConnectionPoolStatus implements Serializable {
	
	static final long serialVersionUID = 4353921262927782402L;

/**
 * status = OK
 */
	public final static int OK = 1;

/**
 * status = Driver Error - the JDBC driver could not be loaded or registered
 */
	public final static int DRIVER_ERROR = -1;

/**
 * status = Connection Error - the initial connection could not be made
 */
	public final static int CONNECTION_ERROR = -2;

// ----------------------------------------------------------------- //
// Properties
// ----------------------------------------------------------------- //
	/**
	 * Connection Pool Status
	 */
	public int status = OK;

	/**
	 * Error Message
	 */
	private String errorMessage = "";

	/**
	 * Checked-in Connection Count
	 */
	int freeConnections;

	/**
	 * Checked-out Connection Count
	 */
	int checkedOutConnections;

	/**
	 * Stores "ClassName : message", where the message part is "null" when the throwable has none.
	 * Does not change status.
	 */
	void setError(Throwable e) {
		this.errorMessage = e.getClass().getName()+" : "+e.getMessage();
	}

	/**
	 * Connection Pool Status String
	 */
	public String getStatusString() {
		if (this.status == OK) {
			return "OK";
		} else if (this.status == DRIVER_ERROR) {
			return "Fail to load or register JDBC driver";
		} else {
			return "Fail to make initial connection";
		}
	}

	/**
	 * Connection Pool Status Code
	 */
	public int getStatus() {
		return this.status;
	}

	/**
	 * Free Connection Count 
	 */
	public int getFreeConnectionCount() {
		return this.freeConnections;
	}

	/**
	 * Checked-out Connection Count 
	 */
	public int getCheckedOutConnectionCount() {
		return this.checkedOutConnections;
	}

	/**
	 * Error Message
	 */
	public String getErrorMessage() {
		return this.errorMessage;
	}

	public void read(OZDataInputStream in)
		throws IOException
	{
		this.status = in.readInt();
		this.errorMessage = in.readString();
		this.freeConnections = in.readInt();
		this.checkedOutConnections = in.readInt();
	}

	public void write(OZDataOutputStream out)
		throws IOException
	{
		out.writeInt(this.status);
		out.writeString(this.errorMessage);
		out.writeInt(this.freeConnections);
		out.writeInt(this.checkedOutConnections);
	}

}
