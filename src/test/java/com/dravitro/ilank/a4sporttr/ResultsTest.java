/*
 * Robolectric tests that drive the results, favourites and leaders screens against ResultsServer,
 * plus direct checks of the enrollment parser, the favourites database and the time-gap
 * calculator. Each screen is reached from StartTest.openApp through Host.next, which runs the main
 * looper until the app starts the next activity. Every asynchronous load is awaited by reload,
 * which waits for a new adapter object and a hidden indicator. The helpers row and entrantOf turn
 * a list row, or a started PersonalActivity, back into values a test can compare.
 */
package com.dravitro.ilank.a4sporttr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.google.gson.Gson;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import standin.Host;
import standin.ResultsServer;

/** Results, favourites, race leaders, the two results pages; and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class ResultsTest {

    /**
     * The server must be running before any test here, since openApp and every screen load ask it
     * for data.
     */
    @BeforeClass
    public static void server() throws Exception {
        ResultsServer.start();
    }

    /**
     * Waits for both the adapter and the hidden indicator, so counts read afterwards come from the
     * first answer and not from a list still loading.
     */
    static ResultActivity openResults(MainActivity main) {
        main.ResultBtn.performClick();
        ResultActivity r = (ResultActivity) Host.next(main, 10000);
        assertTrue(Host.runUntil(() -> r.listView.getAdapter() != null && r.activityindicator.getVisibility() == View.GONE, 10000));
        return r;
    }

    /** Runs the action and waits until the list shows a new answer. */
    static void reload(ListView list, View indicator, Runnable action) {
        // The adapter is captured before the action and compared by identity, because each answer
        // installs a new adapter object, so even an answer with equal rows is detected.
        Object before = list.getAdapter();
        action.run();
        assertTrue(Host.runUntil(() -> list.getAdapter() != before && indicator.getVisibility() == View.GONE, 10000));
    }

    /** Place, name and result of row i, and the gap where the row has one. */
    static String row(ListView list, int i) {
        // A fresh row is built with a null convertView, so no recycled view leaks old text;
        // textView12 exists only in leader rows, e.g. "1|כץ יובל|02:37:15" for a result row
        // against "1|כץ יובל|02:37:15|+0:00:00" for a leader row.
        View v = list.getAdapter().getView(i, null, list);
        TextView gap = v.findViewById(R.id.textView12);
        return ((TextView) v.findViewById(R.id.imageView)).getText() + "|" + ((TextView) v.findViewById(R.id.textView)).getText()
                + "|" + ((TextView) v.findViewById(R.id.textView2)).getText() + (gap == null ? "" : "|" + gap.getText());
    }

    static void search(ResultActivity r, String text, String firstRow) {
        reload(r.listView, r.activityindicator, () -> {
            r.EditSearch.setText(text);
            r.SearchBtn.performClick();
        });
        // The regex drops the last field, the result time, so "6|Cohen David|…" compares as
        // "6|Cohen David"; the search text is the failure message, naming the search that failed.
        assertEquals(text, firstRow, row(r.listView, 0).replaceAll("\\|[^|]*$", ""));
    }

    static LineInEnrollment entrantOf(Activity personal) {
        assertTrue(personal instanceof PersonalActivity);
        // PersonalActivity gets its entrant as JSON under "MyObjectAsString"; parsing it yields
        // the bib, which shows which row was opened.
        return new Gson().fromJson(personal.getIntent().getStringExtra("MyObjectAsString"), LineInEnrollment.class);
    }

    static String fetch(String url) throws Exception {
        // The whole body is decoded as UTF-8 so the Hebrew event name can be matched later.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void resultsPageFilterSearchAndOpenAnEntrant() {
        ResultActivity r = openResults(StartTest.openApp());
        // A page holds 20 rows; 35 finishers give two pages, and the second holds 35 − 20 = 15.
        assertEquals(20, r.listView.getAdapter().getCount());
        assertEquals("1|כץ יובל|02:37:15", row(r.listView, 0));
        assertEquals(2, r.spinnerPages.getAdapter().getCount()); // 35 finishers of 40
        assertEquals(View.GONE, r.noResLay.getVisibility());
        reload(r.listView, r.activityindicator, () -> r.NextBtn.performClick());
        assertEquals(15, r.listView.getAdapter().getCount());
        reload(r.listView, r.activityindicator, () -> r.spinnerRolls.setSelection(2)); // heat 2
        assertTrue(Arrays.stream(r.lineInEnrollment).allMatch(n -> n.Rolls == 2));
        assertEquals(17, r.lineInEnrollment.length);
        reload(r.listView, r.activityindicator, () -> r.spinnerSex.setSelection(1)); // women
        assertTrue(Arrays.stream(r.lineInEnrollment).allMatch(n -> n.Rolls == 2 && n.sex.equals("F")));
        assertEquals(2, r.spinnerSections.getAdapter().getCount()); // all, and heat 2's women
        // Choosing a category resets heat and sex to position 0 and brings back all seven entries,
        // with category 6 still chosen at position 6.
        reload(r.listView, r.activityindicator, () -> r.spinnerSections.setSelection(1));
        assertTrue(Arrays.stream(r.lineInEnrollment).allMatch(n -> n.section == 6));
        assertEquals(0, r.spinnerRolls.getSelectedItemPosition() + r.spinnerSex.getSelectedItemPosition());
        assertEquals(7, r.spinnerSections.getAdapter().getCount()); // all six categories again, 6 still chosen
        assertEquals(6, r.spinnerSections.getSelectedItemPosition());
        // One search box takes a bib, a name in either order, Latin or Hebrew.
        search(r, "101", "6|Cohen David");
        search(r, "David Cohen", "6|Cohen David");
        search(r, "Levy", "1|Levy Sarah");
        search(r, "מיכל כהן", "7|כהן מיכל");
        search(r, "גולן", "1|גולן שני");
        // An empty search only shows a toast; no load starts, so reload is not used here.
        r.EditSearch.setText("");
        r.SearchBtn.performClick();
        assertEquals("nothing to search", ShadowToast.getTextOfLatestToast());
        // Row 0 of the last search's answer opens the entrant with bib 128.
        shadowOf(r.listView).performItemClick(0);
        assertEquals(128, entrantOf(Host.next(r, 10000)).number);
    }

    @Test
    public void starsAreKeptTenAnEventAndListedAsFavourites() {
        MainActivity main = StartTest.openApp();
        main.FavoratesBtn.performClick();
        FavoriteActivity none = (FavoriteActivity) Host.next(main, 10000);
        // With no stars yet, the favourites screen shows its empty-state layout.
        assertEquals(View.VISIBLE, none.nofav.getVisibility());
        ResultActivity r = openResults(main);
        // Eleven rows are starred, 0 through 10; the eleventh is refused with a toast and its slot
        // in favoriates stays 0.
        for (int i = 0; i <= 10; i++) {
            r.listView.getAdapter().getView(i, null, r.listView).findViewById(R.id.Hetz).performClick();
        }
        assertEquals("10 favorites is the maximum", ShadowToast.getTextOfLatestToast());
        assertEquals(0, r.favoriates[10]);
        // Unstarring row 0 leaves rows 1 to 9, so the favourites list must equal data[1..9] in the
        // same order, and its first row is bib bibs[1].
        r.listView.getAdapter().getView(0, null, r.listView).findViewById(R.id.Hetz).performClick(); // off again
        main.FavoratesBtn.performClick();
        FavoriteActivity f = (FavoriteActivity) Host.next(main, 10000);
        assertTrue(Host.runUntil(() -> f.listview.getAdapter() != null, 10000));
        assertEquals(View.GONE, f.nofav.getVisibility());
        assertEquals(Arrays.asList(r.data).subList(1, 10), Arrays.asList(f.data));
        shadowOf(f.listview).performItemClick(0);
        assertEquals(r.bibs[1], entrantOf(Host.next(f, 10000)).number);
    }

    @Test
    public void leadersOfEachHeatWithTheirGaps() {
        MainActivity main = StartTest.openApp();
        main.leadearsBtn.performClick();
        LiveStreamActivity l = (LiveStreamActivity) Host.next(main, 10000);
        assertTrue(Host.runUntil(() -> l.listWoMen.getAdapter() != null && l.activityindicator.getVisibility() == View.GONE, 10000));
        assertTrue(l.LabelMen.getText().toString().contains("מרתון"));
        assertEquals("1|כץ יובל|02:37:15|+0:00:00", row(l.listMen, 0));
        assertEquals("2|Dahan Guy|02:59:55|+0:22:40", row(l.listMen, 1));
        assertEquals("1|Levy Sarah|03:06:30|+0:00:00", row(l.listWoMen, 0));
        // Switching the heat and then pressing refresh each reload the lists; the women's row 1
        // shows a gap of +0:02:45 behind its leader.
        reload(l.listMen, l.activityindicator, () -> l.spinnerRolls.setSelection(1));
        assertEquals("1|Amsalem Ron|00:46:49|+0:00:00", row(l.listMen, 0));
        reload(l.listMen, l.activityindicator, () -> l.refresh.performClick());
        assertEquals("2|שמש ליאת|00:51:42|+0:02:45", row(l.listWoMen, 1));
        shadowOf(l.listWoMen).performItemClick(1);
        assertEquals(132, entrantOf(Host.next(l, 10000)).number);
    }

    @Test
    public void leftAndBackBeforeTheFirstAnswerTheListsStillCome() {
        MainActivity main = StartTest.openApp();
        main.leadearsBtn.performClick();
        // Pausing and resuming right after setup, before the looper has delivered any answer,
        // checks that the lists still arrive after leaving the screen and coming back.
        LiveStreamActivity l = Robolectric.buildActivity(LiveStreamActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().pause().resume().get();
        assertTrue(Host.runUntil(() -> l.listMen.getAdapter() != null && l.activityindicator.getVisibility() == View.GONE, 10000));
        assertEquals("1|כץ יובל|02:37:15|+0:00:00", row(l.listMen, 0));
        main.ResultBtn.performClick();
        ResultActivity r = Robolectric.buildActivity(ResultActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().pause().resume().get();
        assertTrue(Host.runUntil(() -> r.listView.getAdapter() != null && r.activityindicator.getVisibility() == View.GONE, 10000));
        assertEquals(20, r.listView.getAdapter().getCount());
    }

    @Test
    public void supportAndDistributionPagesOfTheEvent() throws Exception {
        ResultActivity r = openResults(StartTest.openApp());
        r.toglleBtn.performClick();
        assertEquals(View.VISIBLE, r.toggleLAY.getVisibility());
        r.berorim.performClick();
        berorimActivity b = (berorimActivity) Host.next(r, 10000);
        String url = shadowOf(b.webview).getLastLoadedUrl();
        // Both pages are web views whose URLs carry event 214 and language H; fetching them
        // confirms that the server serves their content.
        assertEquals("http://www.race-results.example/results/berorim/?event=214&lan=H", url);
        assertTrue(fetch(url).contains("Cohen"));
        r.statistic.performClick();
        statisticActivity s = (statisticActivity) Host.next(r, 10000);
        url = shadowOf(s.webview).getLastLoadedUrl();
        assertEquals("http://www.race-results.example/results/statistic/?event1=214&event2=0&lan=H", url);
        assertTrue(fetch(url).contains("מרתון תל אביב 2020"));
    }

    @Test
    public void eventWithoutFinishersOrHeats() {
        MainActivity main = StartTest.openApp();
        main.ResultBtn.performClick();
        // The "key" extra is replaced with event 215, which has no entrants, so noResLay shows and
        // the list is empty.
        Intent results = shadowOf(main).getNextStartedActivity().putExtra("key", "215"); // no entrants
        ResultActivity r = (ResultActivity) Host.open(results);
        assertTrue(Host.runUntil(() -> r.noResLay.getVisibility() == View.VISIBLE, 10000));
        assertEquals(0, r.listView.getAdapter().getCount());
        // MainActivity is restarted with an empty heat list in "MyObjectAsString2"; the leaders
        // button then only toasts and starts nothing.
        MainActivity noHeats = (MainActivity) Host.open(new Intent(main.getIntent()).putExtra("MyObjectAsString2", "[]"));
        noHeats.leadearsBtn.performClick();
        assertEquals("there is no leaders yet", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(noHeats).getNextStartedActivity());
    }

    @Test
    public void enrollmentFieldsDefaultOneByOne() {
        // A mistyped number "x" becomes 0 while the other fields survive; "mobile" lands in phone;
        // absent strings become ""; the second object carries only chip and birth.
        LineInEnrollment[] rows = new ParseJason().JasonToLineInEnrollment(
                "[{\"number\":\"x\",\"Fname\":\"Dana\",\"Rolls\":2,\"mobile\":\"10K\",\"aguda\":3},{\"chip\":\"35\",\"birth\":\"40\"}]");
        assertEquals(2, rows.length);
        assertEquals(0, rows[0].number); // mistyped: only this field defaults
        assertEquals("Dana", rows[0].Fname);
        assertEquals(2, rows[0].Rolls);
        assertEquals("10K", rows[0].phone);
        assertEquals(3, rows[0].aguda);
        assertEquals("", rows[0].score);
        assertEquals("", rows[0].sex);
        assertEquals("35", rows[1].chip);
        assertEquals("40", rows[1].birth);
    }

    @Test
    public void favouritesStopAtTenAnEventAndDelete() {
        // addData returns 1 when a bib is stored and 10 once the event already holds ten; the
        // limit counts per event, and deleting one frees a place again, leaving exactly ten.
        SqliteDB db = new SqliteDB(MyApplication.getAppContext());
        for (int bib = 1; bib <= 10; bib++) {
            assertEquals(1, db.addData("214", "" + bib));
        }
        assertEquals(10, db.addData("214", "11"));
        assertEquals(1, db.addData("213", "11")); // another event has its own ten
        db.delete(4, 214);
        assertEquals(1, db.addData("214", "12"));
        android.database.Cursor c = db.getData(214, 0);
        assertEquals(10, c.getCount());
        c.close();
    }

    @Test
    public void gapBetweenTwoTimesOfDay() {
        Culculator c = new Culculator();
        // sandwich gives the gap between two times of day: 02:59:55.00 to 01:02:03.45 rounds
        // hundredths up to 01:02:04, 23:59:50 to 00:00:10 crosses midnight as 20 s, and empty or
        // malformed input gives "".
        assertEquals("00:22:40", c.sandwich("02:37:15.00", "02:59:55.00"));
        assertEquals("01:02:04", c.sandwich("00:00:00.00", "01:02:03.45")); // hundredths round up
        assertEquals("00:00:20", c.sandwich("23:59:50.00", "00:00:10.00")); // over midnight
        assertEquals("", c.sandwich("", "01:00:00.00"));
        assertEquals("", c.sandwich("01:00:00.00", "1:00"));
        assertEquals("", c.sandwich("aa:00:00.00", "01:00:00.00"));
    }

    @Test
    public void categoriesFollowHeatAndSexAndKeepTheChosenOne() {
        ResultActivity r = openResults(StartTest.openApp());
        // copySections keeps only categories of the chosen heat and sex and keeps the chosen one
        // at its new position. Heat 2 women leaves category 6 alone, at position 1 after "all";
        // heat 1 gives four categories without 6, so the selection falls back to 0.
        r.spinnerSections.setSelection(6); // category 6: heat 2, women
        r.selectedRoll = 2;
        r.selectedSex = "F";
        r.copySections();
        assertEquals(1, r.lineInCompSection.length);
        assertEquals(6, r.lineInCompSection[0].section);
        assertEquals(1, r.spinnerSections.getSelectedItemPosition());
        r.selectedRoll = 1;
        r.selectedSex = "";
        r.copySections();
        assertEquals(4, r.lineInCompSection.length);
        assertTrue(Arrays.stream(r.lineInCompSection).allMatch(s -> s.Rolls == 1));
        assertEquals(0, r.spinnerSections.getSelectedItemPosition()); // 6 is not among them
    }
}
