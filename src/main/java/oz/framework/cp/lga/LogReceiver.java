/*
 * Runs a background loop that polls an input stream, hands whatever bytes are ready to a
 * LogBuffer, and waits 350 ms when nothing is available. The loop ends when the state equals the
 * closed state or when anything is thrown, and both streams are closed on the way out.
 */
package oz.framework.cp.lga;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

public class LogReceiver extends Thread {
	
    private OZDataInputStream input = null;
    private OZDataOutputStream output = null;
    private int state = ReceiverState.ACTIVE;

    byte[] data;
    private LogBuffer sink;
    private boolean stopped = false;

    private int bytesAvailable = 0;
    private static final OZLog log = OZLogManager.getLogger(
    		OZSERVERFRAMEWORKVER.getLogVer() + ".LogReceiver");

    public LogReceiver(LogBuffer sink, OZDataInputStream input, OZDataOutputStream output) {
        this.input = input;
        this.output = output;
        this.sink = sink;
    }

    @Override
    public void run() {
        try {
            while (true) {
            	
                if (input.available() > 0) {
                	
                    // Sizing the array to the bytes reported ready lets read return without
                    // waiting for more data.
                    bytesAvailable = input.available();
                    data = new byte[bytesAvailable];
                    input.read(data, 0, data.length); 
                    sink.addChunk(data);
                } else {
                    pause(350);
                }
                
                // Checked after each pass, so a chunk in progress or a pause finishes before the
                // loop stops.
                if (state == ReceiverState.CLOSED) break;
            }
        } catch (IOException e) { 
        	log.error("", e);
        } catch (Throwable e) { 
        	log.error("", e);
        }finally{
        	// Close errors are swallowed so cleanup never throws out of run.
        	try {
        		log.debug("stream will be closed");        		
				input.close();
                output.close();
			} catch (Exception e) {
			}
        }
    }

    /**
     * wait needs this object's monitor, hence synchronized; it returns after the timeout unless
     * notified first.
     */
    private synchronized void pause(long millis) throws Exception {
        wait(millis);
    }
}
