/*
 * Checked exception, so callers must catch or declare it. It carries only a message, with no
 * cause.
 */
package com.obbenex.sdk.exception;

/**
 * An SDK failure whose message is meant for the user.
 */
public class DkmException extends Exception {
	private static final long serialVersionUID = 1L;

	public DkmException(String msg) {
		super(msg);
	}
}
