package testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

/** Runs each test against a fresh stand-in server, as the start command does. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {
    protected StubServer server;
    protected Context context;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        context = RuntimeEnvironment.getApplication();
        // The counter is static, so a count left over by one test would otherwise fail loads in
        // the next.
        AdRequest.failNextLoads = 0;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Runs the main looper, and the clock that background loopers wait on, until the condition
     * holds; the server answers on other threads.
     */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 250 rounds of 20 ms, about five seconds of looper time and of real time,
        // stopping early once the condition holds.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // Checked once more, so a condition met in the last round passes and one still false fails
        // with this message.
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** What InterstitialAdManager has logged. */
    public static List<String> adLog() {
        return ShadowLog.getLogsForTag("AdMobInter").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    /** Whether the view shows the stand-in's question1.png (40 pixels wide), not a placeholder. */
    public static boolean showsServedImage(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 40;
    }

    public static boolean toastIs(String text) {
        // String.valueOf keeps a null latest-toast text from throwing here.
        return text.equals(String.valueOf(ShadowToast.getTextOfLatestToast()));
    }
}
