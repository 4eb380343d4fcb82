/*
 * Creates a new ReadAgent subclass instance for each of the four type constants declared on
 * ReadAgent.
 */
package oz.dm.ra;

public final class ReadAgentFactory {

	/**
		@param type
		@return ReadAgent
	*/
	static public ReadAgent GetInstance(int type) {
		switch(type) {
			case ReadAgent.BATCH_APPLICATION : return new BatchApplicationRA();
			case ReadAgent.BATCH_REPORT : return new BatchReportRA();
			case ReadAgent.REALTIME_APPLICATION : return new RealtimeApplicationRA();
			case ReadAgent.REALTIME_REPORT : return new RealtimeReportRA();
			// Any other type value yields null, so a caller must check the result before calling
			// Set or start on it.
			default : return null;
		}
	}
}
