package com.garrirex.util;

/**
 * A failed request: the server's text with its status code, or the cause with code 0.
 */
public class CodedException extends Exception {

	private final int code;

	public CodedException(String message, int code) {
		super(message);
		this.code = code;
	}

	public CodedException(Exception cause) {
		super(cause);
		this.code = 0;
	}

	public final int getCode() {
		return code;
	}
}
