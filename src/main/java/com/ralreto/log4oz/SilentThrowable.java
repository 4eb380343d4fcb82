package com.ralreto.log4oz;

/**
 * 로깅 되지 않는 예외객체의 부모 interface
 */
public interface SilentThrowable {
}
