/*
 * Thrown when no converter fits the target type. The value must not be null, since the message
 * includes its class and its text as well as the type name.
 */
package com.zenvavan.utils.config;

import static com.zenvavan.utils.config.LocalizationTools.T;

public class UnsupportedFieldTypeException extends ObjectConfigurationException {
    private static final long serialVersionUID = 1L;
	public UnsupportedFieldTypeException(Object value, Class<?> type) {
		super(T("UNSUPPORTED_FIELD_TYPE", value.getClass().getName(),
                value.toString(),
                type.getName())); 
	}
}
