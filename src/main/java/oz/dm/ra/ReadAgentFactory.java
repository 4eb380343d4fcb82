package oz.dm.ra;

/**
 * Maps a ReadAgent type code to a new agent; the caller still has to call Set before starting the
 * thread.
 */
public final class ReadAgentFactory {

	/**
		@param type
		@return ReadAgent
	*/
	static public ReadAgent GetInstance(int type) {
		switch(type) {
			case ReadAgent.BATCH_APPLICATION : return (ReadAgent)new BatchApplicationRA();
			case ReadAgent.BATCH_REPORT : return (ReadAgent)new BatchReportRA();
			case ReadAgent.REALTIME_APPLICATION : return (ReadAgent)new RealtimeApplicationRA();
			case ReadAgent.REALTIME_REPORT : return (ReadAgent)new RealtimeReportRA();
			// An unknown code gives null, and the caller must check for it.
			default : return null;
		}
	}
}
