package cyrovik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Paths;
import java.util.Map;
import java.util.function.BooleanSupplier;

import api.ApiServer;
import cyrovik.session.SessionManager;

/** Runs the app against the API stand-in of stubs/, reached through the JVM's HTTP proxy setting. */
public abstract class ApiTestBase {
    protected ApiServer api;

    @Before
    public void startApi() throws IOException {
        api = new ApiServer(Paths.get("stubs/users.csv"));
        int port = api.start(0);
        System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(port));
        MainActivity.isBlocked = "1";
        MainActivity.won = MainActivity.balance = 0;
    }

    @After
    public void stopApi() {
        api.stop();
    }

    /** What the sign-in screen of the larger app stores. */
    static void signIn(String id) {
        new SessionManager(RuntimeEnvironment.getApplication())
                .createLoginSession(id, "Asha", "Rao", "asha", "secret", "asha@example.com", "9876543210");
    }

    /** Starts the launcher signed in as a seed user, and waits until it holds that user's wallet. */
    MainActivity startMain(String id) {
        signIn(id);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Map<String, String> user = api.user(id);
        waitFor(() -> String.valueOf(MainActivity.balance).equals(user.get("cur_balance"))
                && String.valueOf(MainActivity.won).equals(user.get("won_balance"))
                && MainActivity.isBlocked.equals(user.get("status")));
        return main;
    }

    /** Clicks a launcher button and starts the screen that it asks for. */
    static <T extends Activity> T open(MainActivity main, int button, Class<T> screen) {
        main.findViewById(button).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits until the screen goes back to MainActivity, showing the server's message. */
    static void assertBackToMain(Activity screen, String message) {
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    static void loseNetwork(Activity activity) {
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Lets the main looper deliver Volley's answers until the condition holds. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
