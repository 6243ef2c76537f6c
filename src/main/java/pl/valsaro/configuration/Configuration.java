/*
 * Holds app-wide constants; the alarm period works out to seven days, 604,800,000 milliseconds.
 */
package pl.valsaro.configuration;

public final class Configuration {
	public static final String SMS_NOTIFICATION_PROVIDER_NUMBER = "2345";
	public static final long DEFAULT_ALARMS_PERIOD_IN_MILIS = 7L * 24L * 60L * 60L * 1000L;
	private Configuration() {
		
	}
}
