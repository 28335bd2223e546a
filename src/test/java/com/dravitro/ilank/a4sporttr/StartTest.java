/*
 * Tests of startup: StartupActivity asks ResultsServer for the organizer's event and starts
 * MainActivity, which openApp waits for through Host.next. Other tests cover the retry when the
 * server does not answer, the main screen's event fields, the kept language choice, the split of
 * the combined startup answer, the joining of paired events, the end of retries for a missing
 * event picture, and the Hebrew default.
 */
package com.dravitro.ilank.a4sporttr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import com.google.gson.Gson;
import java.io.File;
import java.util.Collections;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import standin.Host;
import standin.ResultsServer;

/** Open the app, the main screen, the language; and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void server() throws Exception {
        // openApp and the server's request log depend on ResultsServer running before any test.
        ResultsServer.start();
    }

    static MainActivity openApp() {
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        return (MainActivity) Host.next(startup, 10000);
    }

    @Test
    public void opensTheOrganizersEventAndRegistersOnce() {
        // The count of Register.php requests is taken before two app starts; only one more request
        // must follow, so registration happens once.
        int registered = ResultsServer.received("Register.php").size();
        MainActivity main = openApp();
        assertNotNull(main);
        assertEquals(214, main.comp); // organizer 1's current event in stubs/data
        assertFalse(main.EventLabel.getText().toString().isEmpty());
        assertTrue(main.lineInComproll.length > 0 && main.lineInSection.length > 0);
        assertNotNull(openApp());
        assertEquals(registered + 1, ResultsServer.received("Register.php").size());
    }

    @Test
    public void noAnswerShowsTheRetryWhichRetries() {
        // While the server is down, the retry button and the no-internet label appear; once it is
        // back, a retry click reaches MainActivity.
        ResultsServer.down(true);
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        Button retry = startup.refreshBtn;
        assertTrue(Host.runUntil(() -> retry.getVisibility() == View.VISIBLE, 10000));
        assertEquals(View.VISIBLE, startup.Labelinternet.getVisibility());
        ResultsServer.down(false);
        retry.performClick();
        assertTrue(Host.next(startup, 10000) instanceof MainActivity);
    }

    @Test
    public void mainScreenShowsTheEventAndItsPicture() {
        MainActivity main = openApp();
        // The picture and the event fields are read only after main.done, once loading has ended.
        assertTrue(Host.runUntil(() -> main.done, 10000));
        assertNotNull(main.bit);
        assertEquals(main.compLine.date, main.Date.getText().toString());
        // The leaders button is shown only when the event's showLeaders is 1.
        assertEquals(main.compLine.showLeaders == 1 ? View.VISIBLE : View.GONE, main.leadearsBtn.getVisibility());
    }

    @Test
    public void languageSwitchesAndIsKeptForTheNextStart() {
        MainActivity main = openApp();
        String before = main.ResultBtn.getText().toString();
        // The language button relabels the screen; the chosen language is stored, so AppLanguage
        // reads it back and the next start opens in it.
        main.LanguaBtn.performClick();
        assertNotEquals(before, main.ResultBtn.getText().toString());
        String chosen = main.AppLanguage;
        assertEquals(chosen, new AppLanguage().getLanguage());
        assertEquals(chosen, openApp().AppLanguage);
    }

    @Test
    public void smartAnswerSplitsIntoEventsHeatsAndCategories() {
        String event = "\"description\":\"e\",\"OnStart\":0,\"DBname\":\"d\",\"date\":\"01/01/25\",\"showImages\":0,"
                + "\"showVideos\":0,\"showPersonal\":0,\"isTriathlon\":0,\"T1_T2\":0,\"showLeaders\":0,\"EbikeFirst\":1,"
                + "\"EswimFirst\":1,\"SplitsPersonal\":0,\"Field7\":\"\",\"Type\":\"run\",\"union\":0,\"access\":5";
        // Of the objects with comp 30, 31 and 1, only one event is expected; a heat and two
        // categories follow after the {"comp":1} and {"comp":2} objects.
        Combine c = new ParseJason().JasonToLineInMainSmart("[{\"comp\":30," + event + "},{\"comp\":31},{\"comp\":1},"
                + "{\"description\":\"10K\",\"Rolls\":1,\"TimeStart\":\"07:00:00.00\"},{\"comp\":2},"
                + "{\"section\":4,\"name\":\"M40\",\"Rolls\":1,\"sex\":\"M\"},{\"section\":5,\"name\":\"F40\",\"Rolls\":1,\"sex\":\"F\"}]");
        assertEquals(1, c.lineInMain.length);
        assertEquals(5, c.lineInMain[0].access);
        assertEquals(1, c.lineInComprolls.length);
        assertEquals("10K", c.lineInComprolls[0].Description);
        assertEquals(2, c.compSections.length);
        assertEquals("F40", c.compSections[1].name);
    }

    @Test
    public void joinedEventsBecomeOneLine() {
        LineInMain a = new LineInMain(), b = new LineInMain(), c = new LineInMain();
        a.comp = 10;
        a.union = 11;
        b.comp = 11;
        c.comp = 12;
        // Event 10 names 11 in union, so the two become one line whose other is 11, and event 12
        // stays alone: two lines.
        LineInMain[] out = new JsonClass().setUnion(new LineInMain[]{a, b, c});
        assertEquals(2, out.length);
        assertSame(b, out[0].other);
        assertEquals(12, out[1].comp);
        c.comp = 73; // an event alone, whatever its number
        assertEquals(73, new JsonClass().setUnion(new LineInMain[]{a, b, c})[1].comp);
        LineInMain[] pairs = new LineInMain[24]; // eleven joined pairs and two alone
        for (int i = 0; i < pairs.length; i++) {
            pairs[i] = new LineInMain();
            pairs[i].comp = 100 + i;
            pairs[i].union = i % 2 == 0 && i < 22 ? 101 + i : 0;
        }
        out = new JsonClass().setUnion(pairs);
        assertEquals(13, out.length);
        assertEquals(121, out[10].other.comp);
        assertEquals(123, out[12].comp);
    }

    @Test
    public void aMissingEventPictureIsAskedForOnlyTillTheWatchdogEnds() {
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        Intent[] asked = {null};
        // The intent that Startup sends is captured and its event changed to 999, which has no
        // picture on the server.
        assertTrue(Host.runUntil(() -> (asked[0] = shadowOf(startup).getNextStartedActivity()) != null, 10000));
        LineInMain event = new Gson().fromJson(asked[0].getStringExtra("MyObjectAsString"), LineInMain.class);
        event.comp = 999; // an event without a picture on the server
        MainActivity main = (MainActivity) Host.open(asked[0].putExtra("MyObjectAsString", new Gson().toJson(event)));
        assertTrue(Host.runUntil(() -> main.done, 20000));
        // Requests for 999's picture are counted after a short settle; one more second must add
        // none, showing that the retries have stopped.
        Host.runUntil(() -> false, 300);
        int tries = Collections.frequency(ResultsServer.received("Event.png"), "999");
        Host.runUntil(() -> false, 1000);
        assertEquals(tries, Collections.frequency(ResultsServer.received("Event.png"), "999"));
        assertEquals(View.GONE, main.activityindicator.getVisibility());
    }

    @Test
    public void languageDefaultsToHebrewWithoutTheFile() {
        // Without appLanguage.txt, getLanguage returns "H".
        new File(MyApplication.getAppContext().getFilesDir(), "appLanguage.txt").delete();
        assertEquals("H", new AppLanguage().getLanguage());
    }
}
