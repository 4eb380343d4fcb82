package com.ralreto.log4oz;

/**
 * Turns a log packet into the text line a writer prints.
 */
public interface LogLayout {

	/**
	 * Returns the whole line for one packet; the writer adds nothing to it.
	 */
	public String format(OZLogPacket packet);
}
