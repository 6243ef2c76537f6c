package pl.valsaro.utils;

import java.util.UUID;

public final class GUID {
	private GUID() {
		// you shall not instantiate
	}

	/**
	 * Returns a random UUID as the 36-character hyphenated string.
	 */
	public static String random() {
		return UUID.randomUUID().toString();
	}
}
