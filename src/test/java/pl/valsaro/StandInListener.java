package pl.valsaro;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Starts the stand-in service (stubs/) before the first test class runs, so that every app class,
 * whichever test loads it first, reads the stand-in's URL (HttpUtils.BASE_URL is read once).
 * Surefire registers it as a listener (pom.xml).
 */
public class StandInListener extends RunListener {

    @Override
    public void testRunStarted(Description description) {
        stubs.TrackingServiceStub.start();
    }
}
