// Stands in for the uni-app app process: one Robolectric run of the host over the script named by host.input.
package host;

import static org.junit.Assert.assertTrue;

import java.nio.file.Path;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start's body; not named *Test, so {@code mvn test} leaves it out. */
@RunWith(RobolectricTestRunner.class)
public class HostRun {
    @Test
    public void run() throws Exception {
        try (Host host = new Host()) {
            assertTrue("some steps failed", host.run(Path.of(System.getProperty("host.input"))));
        }
    }
}
