/*
 * The start on this machine, a stand-in for the Android host: starts the stand-in results server, launches the
 * launcher activity (StartupActivity), lets the app run, starts each activity that it asks for and writes a PNG of
 * each screen to target/screens/. Run: mvn -B test -Dtest=StartApp
 */
package standin;

import android.app.Activity;
import com.dravitro.ilank.a4sporttr.StartupActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        ResultsServer.start();
        Activity screen = Robolectric.buildActivity(StartupActivity.class).setup().get();
        while (screen != null) {
            Activity next = Host.next(screen, 5000);
            System.out.println("screen: " + Host.screenshot(screen, screen.getClass().getSimpleName()));
            screen = next;
        }
    }
}
