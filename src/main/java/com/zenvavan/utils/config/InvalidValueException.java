package com.zenvavan.utils.config;

public class InvalidValueException extends ObjectConfigurationException {
    private static final long serialVersionUID = 1L;
	/**
	 * Thrown by a ValueConverter that cannot turn the value into its type; msg comes from T.
	 */
	public InvalidValueException(String msg) {
		super(msg);
	}

	public InvalidValueException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
