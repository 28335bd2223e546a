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
import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;

public class Host {

    /** Runs the main looper until done holds or ms milliseconds have passed; returns done's last answer. */
    public static boolean runUntil(BooleanSupplier done, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }

    /** The next activity that from asks for within ms milliseconds, created, started and shown; null if none. */
    public static Activity next(Activity from, long ms) {
        Intent[] asked = {null};
        runUntil(() -> (asked[0] = shadowOf(from).getNextStartedActivity()) != null, ms);
        return asked[0] == null ? null : open(asked[0]);
    }

    /** Creates, starts and shows the activity that intent names. */
    public static Activity open(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().visible().get();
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
