/*
 * Exception whose message is set after construction with setMessage; getMessage and toString
 * return null until then.
 */
package com.jp.kakisoft.p01;

public class TimeOutException extends Exception {

	private static final long serialVersionUID = 1L;

	private String mes;

	public void setMessage(String mes) {
		this.mes = mes;
	}

	@Override
	public String getMessage() {
		return mes;
	}

	@Override
	public String toString() {
		return mes;
	}
}
