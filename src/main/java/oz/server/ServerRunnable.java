/*
 * Runs a TcpServer's accept loop on a thread; the server's socket must already be open.
 */
package oz.server;

class ServerRunnable implements Runnable {
	
	TcpServer server;
	
	public ServerRunnable(TcpServer server){
		this.server = server;
	}

    public final void
    run() {
    	this.server.runLoop();
    }
        
}
