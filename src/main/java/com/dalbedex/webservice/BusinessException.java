package com.dalbedex.webservice;

/**
 * Error reported by the web service itself, identified by its code.
 */
public class BusinessException extends Exception {

	private static final long serialVersionUID = 1L;

	private String code;

	public BusinessException(String code) {
		// The code is also the message, so logs show it.
		super(code);
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
