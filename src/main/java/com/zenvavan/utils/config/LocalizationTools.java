package com.zenvavan.utils.config;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public class LocalizationTools {
	
	/**
	 * Locale per thread; threads that never set one use the JVM default.
	 */
	private static ThreadLocal<Locale> curLocale = new ThreadLocal<Locale>();
	
	private static final String BUNDLE_NAME;
	static {
		String pkg = LocalizationTools.class.getPackage().getName();
		// The bundle base name follows the package, here com.zenvavan.utils.config.Strings.
		BUNDLE_NAME = pkg + ".Strings"; //$NON-NLS-1$	
	}

	
	public static void setCurThreadLocale(Locale locale) {
		curLocale.set(locale);
	}
	
	public static Locale getCurThreadLocale() {
		Locale l = curLocale.get();
		if (l == null) {			
			l = Locale.getDefault();
		}
		return l;
	}
	
	protected static ResourceBundle getBundle() {
		return ResourceBundle.getBundle(BUNDLE_NAME, getCurThreadLocale());
	}
	 
	/**
	 * Looks up a message in the bundle for the current thread's locale and formats it with the given arguments.
	 */
	public static String T(String msg, Object... args) {
		// A missing key throws MissingResourceException.
		String t = getBundle().getString(msg);
		return MessageFormat.format(t, args);
	}
	
	
}
