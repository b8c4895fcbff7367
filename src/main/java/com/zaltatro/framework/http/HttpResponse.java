package com.zaltatro.framework.http;

import java.io.Serializable;

/**
 * Base of the response objects. ok means a response was received and parsed, not that the
 * server reported success.
 */
public class HttpResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean ok;
	private String errorMsg;

	public boolean isOk() {
		return ok;
	}

	public void setOk(boolean ok) {
		this.ok = ok;
	}

	public String getErrorMsg() {
		return errorMsg;
	}
}
