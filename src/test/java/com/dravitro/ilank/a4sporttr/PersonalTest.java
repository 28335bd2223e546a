/*
 * Drives a runner's personal page and each screen it opens through the app under Robolectric,
 * against a ResultsServer started once for the class, and then checks the page's timing rules
 * directly. page() reaches the page from the app's start, through the favourites or the search,
 * and waits until it is loaded; tap() and tapRow() move on to the next activity. Tests that delay
 * server answers undo that in a finally block. The rule tests call PersonalActivity, ParseJason
 * and Culculator methods on objects built by hand, with chip() and steps() making and reading chip
 * readings.
 */
package com.dravitro.ilank.a4sporttr;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;
import com.google.gson.Gson;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import standin.Host;
import standin.ResultsServer;

/** The personal page and the screens it opens, the error report; and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class PersonalTest {
    @BeforeClass
    public static void server() throws Exception {
        ResultsServer.start();
    }

    /**
     * From the app's start, the personal page of a bib, loaded: of event 214 starred and through the favourites, else
     * through the search in all events.
     */
    static PersonalActivity page(int bib, boolean starred) {
        MainActivity main = StartTest.openApp();
        assertTrue(Host.runUntil(() -> main.done, 10000));
        Activity list;
        if (starred) {
            // Starring the bib in event 214 before opening the favourites makes that runner the
            // list's one row.
            new SqliteDB(main).addData("214", "" + bib);
            list = tap(main.FavoratesBtn, main);
        } else {
            main.LiveIogo.performClick();
            // The bib number alone is the search text, and the search list must come back with
            // exactly one row.
            main.EditSearch.setText("" + bib);
            list = tap(main.doneBtn, main);
        }
        ListView rows = list.findViewById(R.id.listview);
        assertTrue(Host.runUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1, 10000));
        tapRow(rows, 0);
        PersonalActivity p = (PersonalActivity) Host.next(list, 10000);
        // The page counts as loaded when checkzeros returns 1. The 20 s limit outlasts the page's
        // 15 s splits watchdog.
        assertTrue(Host.runUntil(() -> p.checkzeros() == 1, 20000));
        return p;
    }

    static String text(TextView view) {
        return view.getText().toString();
    }

    static <T extends Activity> T tap(View button, Activity from) {
        // A hidden button fails here rather than being clicked unseen.
        assertTrue(button.isShown());
        button.performClick();
        // T is whatever the caller assigns the result to; a wrong type fails at the caller with a
        // ClassCastException.
        @SuppressWarnings("unchecked") T next = (T) Host.next(from, 10000);
        assertNotNull(next);
        return next;
    }

    static void tapRow(ListView list, int i) {
        // Passes a freshly built row view, with position i and id i, to the list's click handling.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    @Test
    public void personalPageShowsTheRunnerHisPlacesSplitsPhotoSymbolAndStar() {
        PersonalActivity p = page(101, true);
        assertEquals("David Cohen", text(p.LabelName));
        assertEquals("101", text(p.LabelNumber));
        assertEquals("גברים 40+", text(p.LabelCat));
        assertEquals("Maccabi Tel Aviv", text(p.LabelClub));
        assertEquals("03:27:24", text(p.Labelresult));
        assertEquals("03:25:54", text(p.LabelPersonal)); // BstartTime to endTime
        // Places read as place/total: sixth of 9 by sex and third of 3 in the category.
        assertEquals("6/9", text(p.LabelSexPos));
        assertEquals("3/3", text(p.LabelCatPos));
        assertEquals(4, p.listview3.getAdapter().getCount());
        // One split per reading, the last being the finish, whose time is results[3].
        assertArrayEquals(new String[] {"10K", "21.1K", "30K", "סיום"}, p.data);
        assertEquals("03:25:54", p.results[3]);
        assertNotNull(p.bit);
        assertEquals(View.VISIBLE, p.ImgLay.getVisibility());
        assertEquals(View.VISIBLE, p.agudaImg.getVisibility());
        assertTrue(p.isStar);
        assertTrue(Host.runUntil(() -> p.bitmapp != null, 10000)); // its share image, of the page at its top
        assertFalse(p.isFinishing());
        assertEquals(0, p.ScrollView.getScrollY());
        // Tapping the star removes the runner from the favourites, leaving no row for event 214.
        p.starImg.performClick();
        assertEquals(0, new SqliteDB(p).getData(214, 0).getCount());
    }

    @Test
    public void competitorsListTheCategoryWithGapsAndARowOpensItsPage() {
        PersonalActivity p = page(101, true);
        CompetitorsActivity c = tap(p.mycompetitors, p);
        assertTrue(Host.runUntil(() -> c.listview.getAdapter() != null, 10000));
        // Rows run from the category leader, each with its gap to the leader; here the runner's
        // own row is last.
        assertArrayEquals(new String[] {"ביטון משה", "לוי יוסי", "Cohen David"}, c.data);
        assertArrayEquals(new String[] {"+0:00:00", "+0:04:10", "+0:15:59"}, c.efresh);
        View own = c.listview.getAdapter().getView(2, null, c.listview).findViewById(R.id.layout);
        // The own row is painted yellow; the other rows keep their layout's background.
        assertEquals(Color.rgb(255, 255, 0), ((ColorDrawable) own.getBackground()).getColor());
        assertFalse(c.listview.getAdapter().getView(0, null, c.listview).findViewById(R.id.layout).getBackground() instanceof ColorDrawable);
        View reused = c.listview.getAdapter().getView(0, own.getRootView(), c.listview); // the own row's view, scrolled to row 0
        // A recycled view must lose the yellow again, or a row scrolled into it would show the own
        // row's colour.
        assertNull(reused.findViewById(R.id.layout).getBackground());
        tapRow(c.listview, 0);
        PersonalActivity leader = (PersonalActivity) Host.next(c, 10000);
        assertEquals("125", text(leader.LabelNumber));
        p.gavia.performClick(); // and left and back before the list came
        Intent gavia = shadowOf(p).getNextStartedActivity();
        assertEquals(CompetitorsActivity.class.getName(), gavia.getComponent().getClassName());
        // Pausing and resuming before the list arrives must still give the same rows.
        CompetitorsActivity early = Robolectric.buildActivity(CompetitorsActivity.class, gavia).setup().pause().resume().get();
        assertTrue(Host.runUntil(() -> early.listview.getAdapter() != null, 10000));
        assertArrayEquals(c.data, early.data);
    }

    @Test
    public void mapListsTheCategoryOrFavouritesWithoutTheRunnerAndChecksTheHeat() {
        PersonalActivity p = page(101, true);
        MapActivity m = tap(p.mapa, p);
        assertTrue(Host.runUntil(() -> m.listview.getAdapter() != null, 10000));
        // the spinner's first report, when the category is already in, loads it again: the favourites come after that
        assertTrue(Host.runUntil(() -> m.activityindicator.getVisibility() == View.GONE, 10000));
        // The category list leaves out the runner himself.
        assertArrayEquals(new String[] {"ביטון משה", "לוי יוסי"}, m.data);
        SqliteDB db = new SqliteDB(m);
        db.addData("214", "103");
        db.addData("214", "114");
        db.addData("214", "101");
        // Position 1 of spinnerfav switches to the favourites of event 214, again without bib 101.
        m.spinnerfav.setSelection(1);
        assertTrue(Host.runUntil(() -> m.data[0].equals("Levy Sarah"), 10000));
        assertArrayEquals(new String[] {"Levy Sarah", "Amsalem Ron"}, m.data);
        tapRow(m.listview, 1); // heat 2
        // A runner of another heat shows this toast and starts no map.
        assertEquals("מתחרה זה הינו ממקצה אחר!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(m).getNextStartedActivity());
        tapRow(m.listview, 0);
        Intent map = shadowOf(m).getNextStartedActivity();
        assertEquals(WebMapActivity.class.getName(), map.getComponent().getClassName());
        // The map receives the page's runner as bib1, the tapped one as bib2, the heat and the
        // event, all as text.
        assertEquals(List.of("101", "103", "1", "214"), List.of(map.getStringExtra("bib1"), map.getStringExtra("bib2"),
                map.getStringExtra("Rolls"), map.getStringExtra("comp")));
        assertTrue(tap(p.mapBall, p) instanceof MapActivity);
    }

    @Test
    public void webMapShowsBothRunnersOfTheHeat() throws Exception {
        PersonalActivity p = page(101, true);
        MapActivity m = tap(p.mapa, p);
        assertTrue(Host.runUntil(() -> m.listview.getAdapter() != null, 10000));
        tapRow(m.listview, 0);
        WebMapActivity w = (WebMapActivity) Host.next(m, 10000);
        String url = shadowOf(w.webview).getLastLoadedUrl();
        // The address joins the event, the heat and both bibs from those extras, as pageUrl builds
        // it.
        assertEquals("http://www.race-results.example/results/map/?event=214&roll=1&bib1=101&bib2=125", url);
        // The fetched page must name both runners.
        String shown = ResultsTest.fetch(url);
        assertTrue(shown.contains("David Cohen") && shown.contains("משה ביטון"));
    }

    @Test
    public void photoOpensFullSize() {
        PersonalActivity p = page(101, true);
        ImageActivity image = tap(p.ImagePersonal, p);
        // The pictures are compared by size and one pixel rather than by identity, since the
        // picture reaches ImageActivity as bytes and is decoded anew.
        Bitmap shown = ((BitmapDrawable) image.imageView.getDrawable()).getBitmap();
        assertEquals(List.of(p.bit.getWidth(), p.bit.getHeight(), p.bit.getPixel(5, 5)),
                List.of(shown.getWidth(), shown.getHeight(), shown.getPixel(5, 5)));
    }

    @Test
    public void aLatePhotoLeavesThePageToShareWithNothingToEnlarge() {
        // Delays every answer under the photos path by 8 s. The finally block removes the delay
        // even if the page never loads.
        ResultsServer.slow("/cust/race/images/", 8000);
        PersonalActivity p;
        try {
            p = page(101, true); // unlocked by the photo's 6 s watchdog
        } finally {
            ResultsServer.slow(null, 0);
        }
        // Without the photo, bit stays null and a tap on the photo opens nothing, yet the share
        // image is still made and sharing works.
        assertNull(p.bit);
        p.ImagePersonal.performClick();
        assertNull(shadowOf(p).getNextStartedActivity());
        assertNotNull(p.bitmapp);
        p.share.performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(p).getNextStartedActivity().getAction());
    }

    @Test
    public void splitsThatNeverComeUnlockThePageAfterTheirWatchdog() {
        // The splits answer is held 17 s, longer than the splits watchdog.
        ResultsServer.slow("join2.php", 17000);
        try {
            PersonalActivity p = page(101, true); // after the splits' 15 s watchdog
            // After the watchdog the window takes touches again, the indicator is hidden and no
            // splits list is set.
            assertEquals(0, p.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            assertEquals(View.GONE, p.activityindicator.getVisibility());
            assertNull(p.listview3.getAdapter());
            assertNotNull(p.bitmapp);
        } finally {
            ResultsServer.slow(null, 0);
        }
    }

    @Test
    public void finishVideoLoadsTheRunnersVideo() {
        PersonalActivity p = page(101, true);
        assertEquals(View.VISIBLE, p.VidLay.getVisibility());
        WebVideoActivity video = tap(p.Videobtn, p);
        // The video screen loads the runner's video address handed over from the page.
        assertEquals("http://www.racetiming.example/video/videoapp/7214/101.mp4", shadowOf(video.webview).getLastLoadedUrl());
    }

    @Test
    public void simulationMovesTheMarkRoundWhileTheClockRunsToTheResult() {
        PersonalActivity p = page(101, true);
        SimulationActivity s = tap(p.simulationBtn, p);
        assertEquals("David Cohen", text(s.LabelName));
        // The mark's margins place it; the start values are kept to compare with where it stops.
        ViewGroup.MarginLayoutParams mark = (ViewGroup.MarginLayoutParams) s.dmot.getLayoutParams();
        int top = mark.topMargin, left = mark.leftMargin;
        List<String> clock = new ArrayList<>();
        // Every clock text is recorded, so the run's steps can be counted and put in order.
        s.clock.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence t, int start, int count, int after) {}
            public void onTextChanged(CharSequence t, int start, int before, int count) { clock.add(t.toString()); }
            public void afterTextChanged(Editable e) {}
        });
        // the six legs of the course (animations run whole within one idle here) end 10 units below the start
        assertTrue(Host.runUntil(() -> {
            // Each poll advances the main looper by 100 ms, which moves the animations and the
            // clock on.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            return mark.topMargin == top + s.convertToPx(10) && mark.leftMargin == left;
        }, 20000));
        assertEquals("03:27:24", text(s.clock));
        // Expects more than 100 clock texts, with an early one sorting before a middle one;
        // HH:MM:SS strings of equal width sort as times do.
        assertTrue(clock.size() > 100 && clock.get(0).compareTo(clock.get(clock.size() / 2)) < 0);
    }

    @Test
    public void simulationOfAResultUnderTenSecondsEnds() {
        PersonalActivity p = page(101, true);
        p.simulationBtn.performClick();
        Intent intent = shadowOf(p).getNextStartedActivity();
        LineInEnrollment runner = new Gson().fromJson(intent.getStringExtra("MyObjectAsString"), LineInEnrollment.class);
        // A 9 s result is written into the runner's JSON before the simulation starts, so the run
        // must still stop on its exact time.
        runner.score = "00:00:09";
        SimulationActivity s = (SimulationActivity) Host.open(intent.putExtra("MyObjectAsString", new Gson().toJson(runner)));
        assertTrue(Host.runUntil(() -> text(s.clock).equals("00:00:09"), 20000));
    }

    @Test
    public void shareSendsTheStoredJpegWithNameAndEvent() throws Exception {
        PersonalActivity p = page(101, true);
        assertTrue(Host.runUntil(() -> p.bitmapp != null, 10000));
        assertTrue(p.share.isShown() && p.shareLogo.isShown());
        p.share.performClick();
        Intent chooser = shadowOf(p).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the ACTION_SEND intent itself.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // The text is the runner's name, a line break, then the event's description.
        assertEquals("David Cohen\nמרתון תל אביב 2020", send.getStringExtra(Intent.EXTRA_TEXT));
        byte[] jpeg = Files.readAllBytes(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).toPath());
        // The stored file must start with the JPEG start-of-image marker bytes.
        assertEquals(List.of((byte) 0xFF, (byte) 0xD8), List.of(jpeg[0], jpeg[1]));
        p.shareLogo.performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(p).getNextStartedActivity().getAction());
    }

    @Test
    public void errorReportReachesTheServer() {
        // Reports are counted first, so only the ones this test causes are checked.
        int before = ResultsServer.received("MsgFromClient.php").size();
        Robolectric.buildActivity(EventActivity.class).setup(); // opened without a language: sendErrorReport
        assertTrue(Host.runUntil(() -> ResultsServer.received("MsgFromClient.php").size() > before, 10000));
        assertTrue(ResultsServer.received("MsgFromClient.php").get(before).contains("AppLanguage"));
        // SendPostMessage turns ':', '.' and '"' into spaces and appends "android" after spaces,
        // as the expected text shows.
        new JsonClass().SendPostMessage("Error: a.b \"c\"");
        List<String> kept = ResultsServer.received("MsgFromClient.php");
        assertEquals("Error  a b  c   android", kept.get(kept.size() - 1));
    }

    // ---- the rules ----

    static LineInChipAllTimes chip(int step, String time) {
        // stepName carries the step and the time, so a test can tell which of two like readings
        // survived.
        LineInChipAllTimes c = new LineInChipAllTimes();
        c.Step = step;
        c.Time = time;
        c.stepName = "s" + step + "@" + time;
        return c;
    }

    static String steps(LineInChipAllTimes[] lines) {
        StringBuilder s = new StringBuilder();
        // Writes each reading as its step followed by minutes and seconds; step 1 at 07:10:00.20
        // gives "110:00".
        for (LineInChipAllTimes c : lines) s.append(c.Step).append(c.Time.substring(3, 8)).append(' ');
        return s.toString().trim();
    }

    /** A page instance for the pure rules: not created, only what they read. */
    static PersonalActivity rules() {
        // Built but not set up, so onCreate never runs. Only the fields the rules read are filled,
        // with a 07:00 start.
        PersonalActivity p = Robolectric.buildActivity(PersonalActivity.class).get();
        p.culculator = new Culculator();
        p.compline = new LineInMain();
        p.Participant = new LineInEnrollment();
        p.Participant.startTime = "07:00:00.00";
        return p;
    }

    @Test
    public void triathlonPageAndSetTriTimesFirstLastAndMissingSteps() {
        // Bib 302 is a triathlete found through the search; his page shows the legs, places and
        // transitions.
        PersonalActivity p = page(302, false);
        assertArrayEquals(new String[] {"Swim out", "Bike out", "Bike in", "Run out", "Finish"}, p.data); // 2 swim outs thinned
        assertEquals(List.of("5/7", "6/7", "2/7"), List.of(text(p.LabelswimPos), text(p.LabelbikePos), text(p.LabelrunPos)));
        assertFalse(text(p.Labelswim).isEmpty() || text(p.LabelT1).isEmpty() || text(p.Labelrun).isEmpty());
        assertTrue(p.TriLay.getHeight() > 3 * p.Labelswim.getLineHeight()); // its legs, places and transitions in full
        p.Participant.startTime = "08:00:00.00";
        p.Participant.endTime = "09:30:00.00";
        LineInChipAllTimes[] all = {chip(1, "08:20:00.00"), chip(1, "08:20:30.00"), chip(2, "08:22:00.00"),
                chip(3, "09:00:00.00"), chip(3, "09:00:40.00"), chip(4, "09:02:00.00")};
        p.setTriTimes(all); // EswimFirst, EbikeFirst 1: first readings
        // First readings from an 08:00 start: swim to 08:20:00 gives 20:00, T1 to 08:22 gives
        // 2:00, bike to 09:00:00 gives 38:00, T2 to 09:02 gives 2:00, and the run to the 09:30 end
        // gives 28:00.
        assertEquals(List.of("00:20:00", "T1: 00:02:00", "00:38:00", "T2: 00:02:00", "00:28:00"), List.of(text(p.Labelswim),
                text(p.LabelT1), text(p.Labelbike), text(p.LabelT2), text(p.Labelrun)));
        p.compline.EswimFirst = 0;
        p.compline.EbikeFirst = 0;
        p.setTriTimes(all); // last readings
        // Last readings: swim to 08:20:30 gives 20:30, T1 gives 1:30, bike to 09:00:40 gives
        // 38:40, and T2 to 09:02 gives 1:20.
        assertEquals(List.of("00:20:30", "T1: 00:01:30", "00:38:40", "T2: 00:01:20"), List.of(text(p.Labelswim),
                text(p.LabelT1), text(p.Labelbike), text(p.LabelT2)));
        p.compline.T1_T2 = 0;
        p.setTriTimes(new LineInChipAllTimes[] {chip(2, "08:22:00.00"), chip(3, "09:00:00.00")}); // no steps 1 and 4
        // Without steps 1 and 4, the swim runs to step 2 (22:00), the bike to step 3 (38:00), and
        // the run from 09:00 to the end (30:00).
        assertEquals(List.of("00:22:00", "T1: 00:01:30", "00:38:00", "00:30:00"), List.of(text(p.Labelswim), text(p.LabelT1),
                text(p.Labelbike), text(p.Labelrun)));
        // LabelT1 keeps its old text but is hidden, and the places are left as they were.
        assertEquals(View.GONE, p.LabelT1.getVisibility());
        assertEquals("5/7", text(p.LabelswimPos));
    }

    @Test
    public void diluteKeepsFirstOrLastOfCloseReadings() {
        PersonalActivity p = rules();
        LineInChipAllTimes[] lines = {chip(1, "07:00:00.00"), chip(2, "07:00:30.00"), chip(1, "07:00:40.00"), chip(2, "07:01:10.00"),
                chip(1, "07:01:20.00"), chip(2, "07:01:50.00"), chip(1, "07:02:00.00"), chip(1, "07:02:20.00")};
        // An empty rule list hands back the same array.
        assertSame(lines, p.Dilute(lines, "[]"));
        // within a minute (60 s included) of the kept one: step 1 keeps the first, step 2 the last
        assertEquals("100:00 200:30 101:20 201:50", steps(p.Dilute(lines.clone(), "[1,1,2,0]")));
        // With only step 1 listed, as keep-last, the step 2 readings all pass through, and step 1
        // keeps 00:40 and 02:20.
        assertEquals("200:30 100:40 201:10 201:50 102:20", steps(p.Dilute(lines.clone(), "[1,0]")));
    }

    @Test
    public void removeDupsAndFilterBike() {
        PersonalActivity p = rules();
        LineInChipAllTimes[] read = {chip(1, "07:10:00.20"), chip(2, "07:10:00.20"), null, chip(1, "07:10:00.50"),
                chip(1, "07:10:01.00"), chip(1, "07:10:02.00")};
        // From the 07:00 start, readings 00.20, 00.50 and 01.00 past 07:10 all round up to second
        // 601 and count as one step 1 reading. The step 2 reading at the same time is kept, and
        // null is skipped.
        LineInChipAllTimes[] kept = p.removeDups(read); // same step, same whole second from the start (rounded up)
        assertEquals("110:00 210:00 110:02", steps(kept));
        // The first of the duplicates is the one kept.
        assertSame(read[0], kept[0]);
        LineInChipAllTimes[] tri = {chip(1, "07:20:00.00"), chip(3, "07:22:00.00"), chip(2, "07:22:00.00"),
                chip(3, "08:00:00.00"), chip(2, "08:00:00.00"), chip(4, "08:30:00.00")};
        String bikeOut = tri[2].stepName;
        LineInChipAllTimes[] merged = p.filterBike(tri.clone());
        // A step 3 and a step 2 reading at the same time merge: at 07:22 into one step 2 that
        // keeps the bike-out reading, and at 08:00 into one step 3.
        assertEquals("120:00 222:00 300:00 430:00", steps(merged));
        assertEquals(bikeOut, merged[1].stepName);
        LineInChipAllTimes[] onePair = {chip(2, "07:22:00.00"), chip(3, "07:22:00.00"), chip(4, "08:30:00.00")};
        // With only one such pair, nothing is merged.
        assertEquals(3, p.filterBike(onePair).length);
    }

    @Test
    public void chipReadingsParseWithTheirCountRow() {
        LineInChipAllTimes[] c = new ParseJason().JasonToLineInChipAllTimes("[{\"chipNumber\":\"214101\",\"Step\":\"1\","
                + "\"description\":\"10K\",\"Time\":\"07:22:51.30\",\"competition\":\"214\"},{\"chipNumber\":\"x\",\"Step\":\"a\","
                + "\"description\":\"bad\",\"Time\":\"t\",\"competition\":\"c\"},{\"chipNumber\":\"9\",\"Step\":\"0\","
                + "\"description\":\"[1,1]\",\"Time\":\"3\",\"competition\":\"5,6,2\"}]");
        // All three rows come back, the trailing count row included.
        assertEquals(3, c.length);
        assertEquals(List.of(1, "10K", "07:22:51.30"), List.of(c[0].Step, c[0].stepName, c[0].Time));
        // A row with a non-numeric step keeps its chip number but gets step 0 and an empty name
        // and time.
        assertEquals(List.of("x", 0, "", ""), List.of(c[1].chipNumber, c[1].Step, c[1].stepName, c[1].Time));
        // In the count row, competition goes to triPlaces and the other fields are kept as text.
        assertEquals(List.of("9", "[1,1]", "3", "5,6,2"), List.of(c[2].chipNumber, c[2].stepName, c[2].Time, c[2].triPlaces));
    }

    @Test
    public void split24KeepsDaysAsHoursAndLeagelRoundsUp() {
        Culculator c = new Culculator();
        // 90,000,000 ms is 25 hours: split24 keeps 25, while split wraps to 01.
        assertEquals("25:00:00", c.split24(90000000L));
        assertEquals("01:00:00", c.split(90000000L));
        // 3,723,450 ms is 1:02:03.45, shown as 01:02:04 since any fraction rounds up; 3,723,000 ms
        // stays 01:02:03.
        assertEquals("01:02:04", c.split24(3723450L));
        assertEquals("01:02:03", c.split24(3723000L));
        // Leagel drops the hundredths and adds one second, with carry, when they are not zero:
        // 01:59:59:01 becomes 02:00:00.
        assertEquals("02:00:00", c.Leagel("01:59:59:01"));
        assertEquals("00:10:00", c.Leagel("00:09:59:50"));
        assertEquals("00:00:59", c.Leagel("00:00:59:00"));
        // The span crosses midnight, so 23:59:50 to 00:00:10 is 20 s; an empty start gives an
        // empty string.
        assertEquals("00:00:20", c.sandwich("23:59:50.00", "00:00:10.00"));
        assertEquals("", c.sandwich("", "00:00:10.00"));
    }
}
