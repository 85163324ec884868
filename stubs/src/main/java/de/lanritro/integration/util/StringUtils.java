// Stand-in for the host server: string helpers.
package de.lanritro.integration.util;

public final class StringUtils {

	private StringUtils() {
	}

	public static boolean isNotEmptyTrim(String value) {
		return value != null && !value.trim().isEmpty();
	}

	public static boolean isEmptyTrim(String value) {
		return !isNotEmptyTrim(value);
	}
}
