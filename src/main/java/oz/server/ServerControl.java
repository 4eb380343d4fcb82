/*
 * Control operations that TcpServer implements: a flagged stop, a stop requested by the NT service
 * manager, and restart.
 */
package oz.server;

public interface ServerControl {
	
	void
	stop(boolean bySystemEvent);
	
	void
	stopForNTService();
	
	void
	restart();
}
