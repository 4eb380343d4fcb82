/*
 * Output destination: takes packets, frees resources, accepts configuration properties.
 */
package com.ralreto.log4oz;

import oz.util.SortProperties;

public interface LogWriter {

	public void writeLog(OZLogPacket packet);

	public void release();

	public void setProperty(SortProperties properties) throws Exception;
}
