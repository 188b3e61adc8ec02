/*
 * An unchecked exception for configuration failures, so callers need not declare it; the
 * missing-parameter and unsupported-type exceptions extend it.
 */
package com.zenvavan.utils.config;

public class ObjectConfigurationException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public ObjectConfigurationException(String msg) {
        super(msg);
    }

    public ObjectConfigurationException(String msg, Throwable t) {
        super(msg, t);
    }

    public ObjectConfigurationException(Throwable t) {
        super(t);
    }
}
