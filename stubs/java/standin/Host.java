/*
 * Stand-in for the Android host on this machine: under Robolectric it runs the app's main looper while the app's own
 * threads talk to the stand-in results server (ResultsServer), starts each activity that the app asks for, as
 * Android would, and draws a screen to a PNG. Used by the start (StartApp) and the tests.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import androidx.test.platform.app.InstrumentationRegistry;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;

public class Host {

    /**
     * Runs the main looper until done holds or ms milliseconds have passed; returns done's last answer. The app's clock
     * and its frames follow the real time, as on a device (else an animation runs the clock ahead, and the screens'
     * 15 s watchdogs end them while the server answers).
     */
    public static boolean runUntil(BooleanSupplier done, long ms) {
        ShadowChoreographer.setPaused(true);
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            pass(10);
        }
        pass(100); // as a user looks before the next tap, the screen settles: its layout reports the spinners' selections
        return true;
    }

    /** Lets about ms milliseconds pass on the app's clock and frames, as in real time. */
    private static void pass(long ms) {
        long last = System.currentTimeMillis(), end = last + ms;
        while (last < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
        }
    }

    /** The next activity that from asks for within ms milliseconds, created, started and shown; null if none. */
    public static Activity next(Activity from, long ms) {
        Intent[] asked = {null};
        runUntil(() -> (asked[0] = shadowOf(from).getNextStartedActivity()) != null, ms);
        return asked[0] == null ? null : open(asked[0]);
    }

    /** Creates, starts and shows the activity that intent names, in touch mode: a user's tap asked for it. */
    public static Activity open(Intent intent) {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Draws the activity's window to target/screens/{name}.png. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File out = new File("target/screens/" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        return out;
    }
}
