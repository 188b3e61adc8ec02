/*
 * Thrown when a required field has no value. The localized message names the field and the class
 * of the object being configured.
 */
package com.zenvavan.utils.config;

import static com.zenvavan.utils.config.LocalizationTools.T;

public class RequiredParameterMissingException extends ObjectConfigurationException {
    private static final long serialVersionUID = 1L;
	public RequiredParameterMissingException(String paramName, Object thrower) {
		super(T("MISSING_REQUIRED_PARAM", paramName, thrower.getClass().getName())); 
	}
}
