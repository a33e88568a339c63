package plugin.firebaseDatabase;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ansca.corona.CoronaRuntime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part of a start: makes the runtime with the application context, runs the app's
 * main.lua (example/main.lua, or the file that -Dlua names) and idles the main looper until
 * nothing is left. Not a test: `mvn test -Dtest=ExampleStart` runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleStart {
    @Test
    public void start() {
        new CoronaRuntime(RuntimeEnvironment.getApplication()).run(System.getProperty("lua", "example/main.lua"));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
