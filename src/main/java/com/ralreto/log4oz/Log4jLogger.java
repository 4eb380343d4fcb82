package com.ralreto.log4oz;

import java.util.Enumeration;

import org.apache.log4j.Appender;
import org.apache.log4j.Category;
import org.apache.log4j.Priority;

/**
 * Log4jLogger 클래스
 * 
 * log4j 를 사용하기 위해 개량한 클래스이다.
 * 
 */
public class Log4jLogger implements OZLog {

	private Category category = null;

	/**
	 * 생성자
	 * 
	 * @param category
	 */
	public Log4jLogger(String category) {
		// The log4j Category is looked up by its full name, so loggers created with the same name
		// share one configuration.
		this.category = Category.getInstance(category);
	}

	/**
	 * 로그 출력 메소드
	 * 
	 * @param message
	 *            출력 메시지
	 */
	public void error(Object message) {
		category.error(message);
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
		// A SilentThrowable suppresses the whole call, message included, in the same way as
		// ShortNameLogger.
		if (!(throwable instanceof SilentThrowable)) {
			category.error(message, throwable);
		}
	}

	/**
	 * 로그 출력 메소드
	 * 
	 * @param message
	 *            출력 메시지
	 */
	public void fatal(Object message) {
		category.fatal(message);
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
			category.fatal(message, throwable);
		}
	}

	/**
	 * 로그 출력 메소드
	 * 
	 * @param message
	 *            출력 메시지
	 */
	public void warn(Object message) {
		category.warn(message);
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
		if (!(throwable instanceof SilentThrowable)) {
			category.warn(message, throwable);
		}
	}

	/**
	 * 로그 출력 메소드
	 * 
	 * @param message
	 *            출력 메시지
	 */
	public void info(Object message) {
		category.info(message);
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
		if (!(throwable instanceof SilentThrowable)) {
			category.info(message, throwable);
		}
	}

	/**
	 * 로그 출력 메소드
	 * 
	 * @param message
	 *            출력 메시지
	 */
	public void debug(Object message) {
		category.debug(message);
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
		if (!(throwable instanceof SilentThrowable)) {
			category.debug(message, throwable);
		}
	}

	public boolean isDebugEnabled() {
		return category.isDebugEnabled();
	}

	/**
	 * 로그 출력 레벨을 변경하는 메소드
	 * 
	 * @param priority
	 *            로그 출력 레벨
	 */
	public void setPriority(String priority) {
		// Only this log4j category changes. An unknown name is mapped by log4j's toPriority, which
		// falls back to DEBUG.
		category.setPriority(Priority.toPriority(priority));
	}

	/**
	 * 어펜더를 추가하는 메소드
	 * 
	 * @param newAppender
	 *            어펜더 객체
	 */
	public void addAppender(Appender newAppender) {
		category.addAppender(newAppender);
	}

	/**
	 * 어펜더들을 반환하는 메소드
	 * 
	 * @return 어펜더 객체들
	 */
	public Enumeration getAllAppenders() {
		return category.getAllAppenders();
	}

	/**
	 * 모든 어펜더를 삭제하는 메소드
	 */
	public void removeAllAppenders() {
		category.removeAllAppenders();
	}

	/**
	 * Nothing is done here, because the appenders belong to log4j's configuration.
	 */
	public void release() {}

}
