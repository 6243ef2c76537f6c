/*
 * Argument guards that throw IllegalArgumentException naming the offending parameter, for null
 * values or, in the string variant, also for zero-length strings.
 */
package pl.valsaro.utils;

public final class Validator {


	private Validator(){
	}

	public static void throwIllegalArgumentExceptionIfNull(Object obj, String name) {
		if (obj == null) {
			throw new IllegalArgumentException("Parameter '" + name + "' cannot be null ");
		}
	}
	
	/**
	 * Checks if <code>null</code> or empty
	 * 
	 * @param obj
	 * @param name
	 */
	public static void throwIllegalArgumentExceptionIfNullOrEmpty(String obj, String name) {
		if (obj == null || obj.length() == 0) {
			throw new IllegalArgumentException("Parameter '" + name + "' cannot be null or empty ");
		}
	}

}
