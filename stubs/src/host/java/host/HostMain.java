// Stands in for the uni-app app's launcher: boots the Robolectric sandbox through JUnit and runs HostRun once.
package host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** {@code java host.HostMain <script>}: the start (see README, "Start"). */
public final class HostMain {
    public static void main(String[] args) {
        if (args.length != 1) {
            System.err.println("usage: HostMain <script>");
            System.exit(2);
        }
        System.setProperty("host.input", args[0]);
        Result r = new JUnitCore().run(HostRun.class);
        for (Failure f : r.getFailures()) {
            System.err.println(f.getException() instanceof AssertionError ? f.getMessage() : f.getTrace());
        }
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
