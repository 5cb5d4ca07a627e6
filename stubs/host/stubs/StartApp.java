// Stand-in for the device that starts the app: runs it in Robolectric, its host here, outside the
// test run. It starts the stand-in server, does the host's start-up step (creates the manifest's
// content providers), launches QuizIndex or the activity named on the command line with its string
// extras, lets the main looper run until the screen settles, prints the texts the screen shows and
// the toasts, and saves a PNG of the screen under target/.
//
// Arguments: [activity, relative to com.lanlanex.gsebstd10science] [key=value string extras...]
//            [--email=E] [--id=N] (what the sign-in flow would have saved in "user_pref")
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import ui.PreferencesStore;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private static final String PACKAGE = "com.lanlanex.gsebstd10science";

    public static void main(String[] args) {
        System.setProperty("stubs.args", String.join(" ", args).trim());
        Result result = new JUnitCore().run(Request.method(StartApp.class, "start"));
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The host's start-up step: a device creates the manifest's providers before any activity. */
    public static void createProviders() {
        // Only the androidx startup provider is created, and only after the application already
        // exists; a device creates every provider in the manifest before Application.onCreate.
        Robolectric.setupContentProvider(InitializationProvider.class, PACKAGE + ".androidx-startup");
    }

    /**
     * Runs the main looper, and with it the replies of the stand-in server, and the clock that
     * background loopers wait on, for about the given time.
     */
    public static void settle(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start();
        createProviders();
        Context context = RuntimeEnvironment.getApplication();
        String activityName = ".ey_quiz.QuizIndex";
        Intent intent = new Intent();
        for (String arg : System.getProperty("stubs.args", "").split("\\s+")) {
            if (arg.startsWith("--email=")) {
                new PreferencesStore(context).setEmail(arg.substring(8));
            } else if (arg.startsWith("--id=")) {
                new PreferencesStore(context).setId(Integer.parseInt(arg.substring(5)));
            } else if (arg.contains("=")) {
                intent.putExtra(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
            } else if (!arg.isEmpty()) {
                activityName = arg.startsWith(".") ? arg : "." + arg;
            }
        }
        intent.setClassName(context, PACKAGE + activityName);
        Class<? extends Activity> activityClass = Class.forName(PACKAGE + activityName).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        settle(3000);

        View screen = activity.getWindow().getDecorView();
        System.out.println("== " + activityClass.getSimpleName() + " shows:");
        printTexts(screen);
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        // Robolectric only records a started activity, so the next screen is printed here but
        // never launched as it would be on a device.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            System.out.println("started: " + next + " " + next.getExtras());
        }

        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        String png = "target/screen-" + activityClass.getSimpleName() + ".png";
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved: " + png);
        server.stop();
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
