package obrolio.common.utils;

import java.util.Locale;

public class LocaleUtil {
	/**
	 * Sets the default locale, which ResourceBundle.getBundle reads with, from a code such as
	 * "en_US" or "zh_CN".
	 */
	public static void configLocale(String code) {
		String[] parts = code.split("_");
		Locale.setDefault(new Locale(parts[0], parts.length > 1 ? parts[1] : ""));
	}
}
