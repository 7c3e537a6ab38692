/*
 * Checked exception built from a message or a wrapped cause; it adds no state of its own.
 */
package com.elnetro.peng.error;

/**
 * Json解析自定义异常
 * 
 */
public class PengParseException extends Exception {
	private static final long serialVersionUID = 1L;

	public PengParseException(String message) {
		super(message);
	}

	public PengParseException(Throwable throwable) {
		super(throwable);
	}
}
