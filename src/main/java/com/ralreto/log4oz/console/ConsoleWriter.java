package com.ralreto.log4oz.console;

import com.ralreto.log4oz.LogWriter;
import com.ralreto.log4oz.OZLogPacket;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

import oz.util.SortProperties;

/**
 * This Writer just writes the logging to STDOUT without any saving.
 * It uses simple format style, the content just like {relativeTime} [{threadName}]
 * {priority} {subCategory} - {message}.
 * 
 * The default Format for ConsoleWriter is not configurable. 
 *  
 */
public class ConsoleWriter implements LogWriter {

	private SimpleLayout layout = null;
	private OutputStreamWriter out = null;

	public ConsoleWriter() {
		layout = new SimpleLayout();
		out = new OutputStreamWriter(System.out);
	}

	public ConsoleWriter(String encoding) throws UnsupportedEncodingException {
		layout = new SimpleLayout();
		out = new OutputStreamWriter(System.out, encoding);
	}

	/**
	 * LogWriter.setProperty needn't to do anything.
	 */
	public void setProperty(SortProperties p)throws Exception {		
	}
	
	/**
	 * Synchronized so a packet's line and its throwable text reach STDOUT together and are not
	 * mixed with another thread's output. An IOException is dropped.
	 */
	public synchronized void writeLog(OZLogPacket packet) {
		try {
			out.write(layout.format(packet));
			// SimpleLayout.format ends with a CRLF.
			if (packet.isThrowable()) {
				// The throwable text is written as it is; nothing adds a line break after it.
				out.write(packet.getThrowable());
			}
			// Flushes after every packet, because nothing else here ever flushes this writer.
			out.flush();
		} catch (IOException e) {
		}
	}

	/**
	 * release resources, inherits from the LogWriter interface; nothing to release here
	 */
	public void release() {
	}

}
