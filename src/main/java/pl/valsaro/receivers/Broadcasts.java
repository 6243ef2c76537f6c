/*
 * Holds the intent action names shared by the alarm notification and the alarm receivers.
 */
package pl.valsaro.receivers;

public final class Broadcasts {

    public static final String NEW_ALARM = "pl.finder.NEW_ALARM";
    public static final String NOTIFICATION_NEW_ALARM = "pl.finder.NOTIFICATION_NEW_ALARM";

    private Broadcasts() {

    }

}
