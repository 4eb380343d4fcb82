package com.ralreto.log4oz;

/**
 * ShortNameLogger 클래스
 * 
 * 로그 출력 관련 클래스이다. 패키지명을 제외한 순수 클래스명만 출력하도록 개량하였다.
 * 
 */
public class ShortNameLogger implements OZLog {

	private String shortName;

	/**
	 * 생성자
	 * 
	 * @param category
	 */
	public ShortNameLogger(String category) {
		// Keeps only the text after the last dot; for example "a.b.Report" gives "Report", and a
		// name without a dot is kept whole.
		int pos = category.lastIndexOf(".");
		if (pos < 0) {
			shortName = category;
		} else {
			shortName = category.substring(pos + 1);
		}
	}

	/**
	 * 로그 출력 메소드
	 * 
	 * @param message
	 *            출력 메시지
	 */
	public void error(Object message) {
		// Error and fatal skip the isPriorityEnabled check because they are the two highest
		// levels, and writePacket still filters by priority. A null message throws
		// NullPointerException from toString.
		OZLogPacket packet = new OZLogPacket(shortName, shortName + "[C]", LogWriterManager.ERROR, message.toString(), null);
		LogWriterManager.getInstance().writePacket(packet);
	}

	/**
	 * 로그 출력 메소드
	 * 
	 * @param message
	 *            출력 메시지
	 * @param throwable
	 *            예외
	 */
	public void error(Object message, Throwable throwable) {
		// Exceptions that implement SilentThrowable are dropped entirely, together with their
		// message.
		if (!(throwable instanceof SilentThrowable)) {
			OZLogPacket packet = new OZLogPacket(shortName, shortName + "[C]", LogWriterManager.ERROR, message.toString(),
					throwable);
			LogWriterManager.getInstance().writePacket(packet);
		}
	}

	/**
	 * 로그 출력 메소드
	 * 
	 * @param message
	 *            출력 메시지
	 */
	public void fatal(Object message) {
		OZLogPacket packet = new OZLogPacket(shortName, shortName + "[C]", LogWriterManager.FATAL, message.toString(), null);
		LogWriterManager.getInstance().writePacket(packet);
	}

	/**
	 * 로그 출력 메소드
	 * 
	 * @param message
	 *            출력 메시지
	 * @param throwable
	 *            예외
	 */
	public void fatal(Object message, Throwable throwable) {
		if (!(throwable instanceof SilentThrowable)) {
			OZLogPacket packet = new OZLogPacket(shortName, shortName + "[C]", LogWriterManager.FATAL, message.toString(),
					throwable);
			LogWriterManager.getInstance().writePacket(packet);
		}
	}

	/**
	 * 로그 출력 메소드
	 * 
	 * @param message
	 *            출력 메시지
	 */
	public void warn(Object message) {
		// Checked first so that the packet, and the toString call on the message, are avoided when
		// the level is disabled.
		if (!LogWriterManager.getInstance().isPriorityEnabled(LogWriterManager.WARN)) {
			return;
		}
		OZLogPacket packet = new OZLogPacket(shortName, shortName + "[C]", LogWriterManager.WARN, message.toString(), null);
		LogWriterManager.getInstance().writePacket(packet);
	}

	/**
	 * 로그 출력 메소드
	 * 
	 * @param message
	 *            출력 메시지
	 * @param throwable
	 *            예외
	 */
	public void warn(Object message, Throwable throwable) {
		// Both conditions return before the packet is built, so a SilentThrowable never reaches
		// the writers.
		if (!LogWriterManager.getInstance().isPriorityEnabled(LogWriterManager.WARN) || throwable instanceof SilentThrowable) {
			return;
		}
		OZLogPacket packet = new OZLogPacket(shortName, shortName + "[C]", LogWriterManager.WARN, message.toString(), throwable);
		LogWriterManager.getInstance().writePacket(packet);
	}

	/**
	 * 로그 출력 메소드
	 * 
	 * @param message
	 *            출력 메시지
	 */
	public void info(Object message) {
		if (!LogWriterManager.getInstance().isPriorityEnabled(LogWriterManager.INFO)) {
			return;
		}
		OZLogPacket packet = new OZLogPacket(shortName, shortName + "[C]", LogWriterManager.INFO, message.toString(), null);
		LogWriterManager.getInstance().writePacket(packet);
	}

	/**
	 * 로그 출력 메소드
	 * 
	 * @param message
	 *            출력 메시지
	 * @param throwable
	 *            예외
	 */
	public void info(Object message, Throwable throwable) {
		if (!LogWriterManager.getInstance().isPriorityEnabled(LogWriterManager.INFO) || throwable instanceof SilentThrowable) {
			return;
		}
		OZLogPacket packet = new OZLogPacket(shortName, shortName + "[C]", LogWriterManager.INFO, message.toString(), throwable);
		LogWriterManager.getInstance().writePacket(packet);
	}

	/**
	 * 로그 출력 메소드
	 * 
	 * @param message
	 *            출력 메시지
	 */
	public void debug(Object message) {
		if (!LogWriterManager.getInstance().isPriorityEnabled(LogWriterManager.DEBUG)) {
			return;
		}
		OZLogPacket packet = new OZLogPacket(shortName, shortName + "[C]", LogWriterManager.DEBUG, message.toString(), null);
		LogWriterManager.getInstance().writePacket(packet);
	}

	/**
	 * 로그 출력 메소드
	 * 
	 * @param message
	 *            출력 메시지
	 * @param throwable
	 *            예외
	 */
	public void debug(Object message, Throwable throwable) {
		if (!LogWriterManager.getInstance().isPriorityEnabled(LogWriterManager.DEBUG) || throwable instanceof SilentThrowable) {
			return;
		}
		OZLogPacket packet = new OZLogPacket(shortName, shortName + "[C]", LogWriterManager.DEBUG, message.toString(), throwable);
		LogWriterManager.getInstance().writePacket(packet);
	}

	/**
	 * This is true only when the level is exactly DEBUG, because DEBUG is the lowest value.
	 */
	public boolean isDebugEnabled() {
		return LogWriterManager.getInstance().isDebugLevel();
	}

	/**
	 * 로그 출력 레벨을 변경하는 메소드
	 * 
	 * @param priority
	 *            로그 출력 레벨
	 */
	public void setPriority(String priority) {
		LogWriterManager.getInstance().setPriorityByName(priority);
	}

	/**
	 * 모든 어펜더를 삭제하는 메소드
	 */
	public void removeAllAppenders() {
		// do nothing
	}

	public String getLogFileName() {
		return LogWriterManager.getInstance().logFileName;
	}

	/**
	 * Releases every writer registered with the manager, not only those used by this logger.
	 */
	public void release() {
		LogWriterManager.getInstance().releaseAll();
	}

}
