package com.zalrivio.cj.service;

/**
 * Thrown by HTTPService for a reply whose status is not 2xx.
 */
public class HTTPErrorException extends Exception {
	private static final long serialVersionUID = 3907144613540244517L;

	private int statusCode;

	public HTTPErrorException(int statusCode) {
		super("HTTP status " + statusCode);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
