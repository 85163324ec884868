// Stand-in for the host server: the status of one adapter step; an operation that returns normally ends with 1 (ok)
// unless it set another code.
package de.lanritro.integration.adapter.core;

public class Status {

	public static final int OK = 1;

	private int code = OK;

	public void setOk() {
		code = OK;
	}

	public int getCode() {
		return code;
	}
}
