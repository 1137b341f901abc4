// Starts the stand-in servers once, before any test of the run, so that the app and the SDK find
// them from their first request on (surefire's JUnit listener, see pom.xml).
package stubs.server;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class StubServerListener extends RunListener {

    @Override
    public void testRunStarted(Description description) {
        StubServer.start();
    }
}
