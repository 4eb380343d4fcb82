package com.ralreto.log4oz;

import oz.util.StringUtil;

/**
 * BufferingLog4jLogger 클래스
 * 
 * log4j 를 사용하기 위해 개량한 클래스이다.
 * 
 */
public class BufferingLog4jLogger extends Log4jLogger {

	StringBuffer buffer = new StringBuffer();

	public BufferingLog4jLogger(String category) {
		super(category);
	}

	/**
	 * 로그 출력 메소드
	 * 
	 * @param message
	 *            출력 메시지
	 */
	public void error(Object message) {
		super.error(message);

		// 버퍼에 message 를 기록한다.
		buffer.append(message);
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
		super.error(message, throwable);

		// 버퍼에 message 를 기록한다.
		buffer.append(message);
		// 버퍼에 에러 메시지를 기록한다.
		buffer.append(StringUtil.stackTraceToString(throwable));
	}

	/**
	 * 버퍼의 내용을 반환하고 버퍼를 비우는 메서드
	 */
	public String drainBuffer() {
		// Reads the text and then clears the buffer, so each message is returned only once.
		String msg = buffer.toString();
		buffer.setLength(0);
		return msg;
	}

}
