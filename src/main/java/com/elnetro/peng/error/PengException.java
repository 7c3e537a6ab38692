/*
 * Checked exception built from either a cause or a message, with an optional extra string returned
 * by getExtra; the constructors without an extra argument leave it null.
 */
package com.elnetro.peng.error;

/**
 * 服务器返回自定义异常
 * 
 */
public class PengException extends Exception {

	private static final long serialVersionUID = 1L;

	private String mExtra;

	public PengException(Throwable throwable) {
		super(throwable);
	}

	public PengException(Throwable throwable, String extra) {
		super(throwable);
		mExtra = extra;
	}
	
	public PengException(String message) {
		super(message);
	}
	
	public PengException(String message, String extra) {
		super(message);
		mExtra = extra;
	}

	public String getExtra() {
		return mExtra;
	}
}
