/*
 * Base type for parsed responses. It has one flag, which is false until setOk is called.
 */
package com.zaltatro.framework.http;

import java.io.Serializable;

/**
 * Base of the response objects. ok means a response was received and parsed, not that the
 * server reported success.
 */
public class HttpResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Subclasses or parsers set this after reading the body.
	 */
	private boolean ok;

	public boolean isOk() {
		return ok;
	}

	public void setOk(boolean ok) {
		this.ok = ok;
	}
}
