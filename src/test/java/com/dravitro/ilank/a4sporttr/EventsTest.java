/*
 * Drives the events list and the search in all events through the running app under Robolectric,
 * against a ResultsServer started once for the class. It also checks the pure rules behind them:
 * EventActivity's date and name conversions, and how ParseJason splits heats from categories. The
 * helpers open the list, count rows, read a row's texts and run a search, each waiting with
 * Host.runUntil up to a time limit. Tests that take the server down restore it in a finally block
 * so later tests still get answers.
 */
package com.dravitro.ilank.a4sporttr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.google.gson.Gson;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import standin.Host;
import standin.ResultsServer;

/** The search in all events and the events list; and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    @BeforeClass
    public static void server() throws Exception {
        ResultsServer.start();
    }

    /**
     * Waits up to 10 s for the first page, which holds 10 rows.
     */
    static EventActivity openEvents() {
        MainActivity main = StartTest.openApp();
        main.EventsBtn.performClick();
        EventActivity ev = (EventActivity) Host.next(main, 10000);
        assertTrue(Host.runUntil(() -> rows(ev.listview) == 10, 10000));
        return ev;
    }

    static int rows(ListView list) {
        // Gives -1 while no adapter is set, so a list not yet loaded is told apart from an empty
        // one with 0 rows.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    /** The texts of row i, in the row's layout order. */
    static String row(ListView list, int i) {
        // A null convertView makes the adapter build a fresh row, so no recycled view's text is
        // read.
        View v = list.getAdapter().getView(i, null, list);
        StringBuilder s = new StringBuilder();
        // Only ids found as TextViews are read, each text followed by '|'. An event row gives
        // "name|date|", a search row four fields.
        for (int id : new int[] {R.id.textView, R.id.textView7, R.id.imageView, R.id.textView2}) {
            if (v.findViewById(id) instanceof TextView) {
                s.append(((TextView) v.findViewById(id)).getText()).append('|');
            }
        }
        return s.toString();
    }

    static void search(EventActivity ev, String text, int expectedRows) {
        ev.EditSearch.setText(text);
        ev.SearchBtn.performClick();
        // Waits for the indicator to hide and the row count to match, both at once.
        assertTrue(text, Host.runUntil(() -> ev.activityindicator.getVisibility() == View.GONE && rows(ev.listview) == expectedRows, 10000));
        // The condition is never true, so this only lets 300 ms pass before the count is checked
        // again.
        Host.runUntil(() -> false, 300);
        assertEquals(text, expectedRows, rows(ev.listview)); // and the list stays
    }

    @Test
    public void eventsListPagesAndATappedEventOpensTheMainScreen() {
        EventActivity ev = openEvents();
        assertEquals("מרתון תל אביב 2020|28/02/2020|", row(ev.listview, 0));
        assertEquals(2, ev.spinnerPages.getAdapter().getCount()); // 13 events, 10 a page
        assertEquals(View.GONE, ev.PrevBtn.getVisibility());
        // Next loads the second page with the remaining 3 events. Next hides on the last page, as
        // Prev does on the first.
        ev.NextBtn.performClick();
        assertTrue(Host.runUntil(() -> rows(ev.listview) == 3, 10000));
        assertEquals("Sea of Galilee Swim|21/09/2018|", row(ev.listview, 0));
        assertEquals(1, ev.spinnerPages.getSelectedItemPosition());
        assertEquals(View.GONE, ev.NextBtn.getVisibility());
        ev.PrevBtn.performClick();
        assertTrue(Host.runUntil(() -> rows(ev.listview) == 10, 10000));
        assertEquals("מרוץ הלילה תל אביב|11/04/2019|", row(ev.listview, 7)); // 206, joined with 207
        shadowOf(ev.listview).performItemClick(7);
        MainActivity main = (MainActivity) Host.next(ev, 10000);
        assertEquals(206, main.comp);
        assertEquals(207, main.compLine.other.comp);
        assertEquals("מרוץ הלילה תל אביב", main.EventLabel.getText().toString());
        assertEquals(2, main.lineInComproll.length); // a heat of each event
        assertEquals(4, main.lineInSection.length);
    }

    @Test
    public void aTappedEventWithoutAnAnswerClosesTheListAtOnce() {
        EventActivity ev = openEvents();
        // With the server not answering, a tap must end the list with a toast and start no
        // activity.
        ResultsServer.down(true);
        try {
            shadowOf(ev.listview).performItemClick(0);
            assertTrue(Host.runUntil(ev::isFinishing, 5000)); // not stuck under its spinner till the watchdog
        } finally {
            ResultsServer.down(false);
        }
        assertEquals("please check your internet connection", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(ev).getNextStartedActivity());
    }

    @Test
    public void eventsSearchByDateOrNameAndFilterByTypeAndYear() {
        EventActivity ev = openEvents();
        // An empty search leaves the 10 rows and raises a toast.
        search(ev, "", 10);
        assertEquals("nothing to search", ShadowToast.getTextOfLatestToast());
        // Text of the form dd/mm/yy is searched as a date, other text as a name; "galilee" in
        // lower case still finds the Galilee swim.
        search(ev, "28/02/20", 1);
        assertEquals("מרתון תל אביב 2020|28/02/2020|", row(ev.listview, 0));
        search(ev, "galilee", 2);
        assertEquals("Sea of Galilee Swim|21/09/2018|", row(ev.listview, 1));
        search(ev, "מרוץ חיפה", 1);
        assertEquals("מרוץ חיפה|18/05/2018|", row(ev.listview, 0));

        // The type and year spinners filter together: triathlons give 2 rows, then 2019 leaves 1.
        ev.spinnerTypes.setSelection(4); // triathlon
        assertTrue(Host.runUntil(() -> rows(ev.listview) == 2, 10000));
        assertEquals("טריאתלון הכנרת|06/04/2018|", row(ev.listview, 1));
        // Year positions run one per year from 1 for 2007, so position 13 is 2019.
        ev.spinnerTimes.setSelection(13); // 2019
        assertTrue(Host.runUntil(() -> rows(ev.listview) == 1, 10000));
        assertEquals("Eilat Triathlon|22/11/2019|", row(ev.listview, 0));
        ev.spinnerTimes.setSelection(1); // 2007: nothing
        assertTrue(Host.runUntil(() -> rows(ev.listview) == 0, 10000));
        // An empty result shows 0 rows plus this toast rather than keeping the old list.
        assertEquals("no events found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchInAllEventsListsEntrantsByPagesAndOpensTheirPersonalPage() {
        MainActivity main = StartTest.openApp();
        main.LiveIogo.performClick();
        main.EditSearch.setText("David Cohen 999"); // three fields that no entrant matches together
        main.doneBtn.performClick();
        // A text with no match is reported by this toast.
        assertTrue(Host.runUntil(() -> "no records found".equals(ShadowToast.getTextOfLatestToast()), 10000));
        main.EditSearch.setText("משה ביטון"); // Hebrew as typed, in the URL as it is
        main.doneBtn.performClick();
        BigSearchActivity hebrew = (BigSearchActivity) Host.next(main, 10000);
        assertTrue(Host.runUntil(() -> rows(hebrew.listView) == 5, 10000));
        assertTrue(row(hebrew.listView, 0), row(hebrew.listView, 0).startsWith("ביטון משה|"));
        main.EditSearch.setText("David Cohen 101 Maccabi"); // four words: the first three are searched
        main.doneBtn.performClick();
        BigSearchActivity four = (BigSearchActivity) Host.next(main, 10000);
        assertTrue(Host.runUntil(() -> rows(four.listView) > 0, 10000));
        assertTrue(row(four.listView, 0), row(four.listView, 0).startsWith("Cohen David|"));
        // The 25 matches fill 20 rows on the first page and 5 on the second, two pages in all.
        main.EditSearch.setText("a"); // 25 first or last names that start with A
        main.doneBtn.performClick();
        BigSearchActivity big = (BigSearchActivity) Host.next(main, 10000);
        assertTrue(Host.runUntil(() -> rows(big.listView) == 20, 10000));
        // A search row shows Pname before Fname, then the result, the event and its date.
        assertEquals("Katz Adam|03:37:41|מרתון תל אביב 2020|28/02/2020|", row(big.listView, 0));
        assertEquals(2, big.spinnerPages.getAdapter().getCount());
        big.NextBtn.performClick();
        assertTrue(Host.runUntil(() -> rows(big.listView) == 5, 10000));
        assertEquals("Avraham Tamar|00:58:13|מרוץ חיפה|18/05/2018|", row(big.listView, 1));
        assertEquals(View.GONE, big.NextBtn.getVisibility());
        // Tapping a row starts PersonalActivity with the entrant and the event's line as JSON
        // extras and the event number as text.
        shadowOf(big.listView).performItemClick(1);
        assertTrue(Host.runUntil(() -> shadowOf(big).peekNextStartedActivity() != null, 10000));
        Intent personal = shadowOf(big).getNextStartedActivity();
        assertEquals(PersonalActivity.class.getName(), personal.getComponent().getClassName());
        LineInEnrollment who = new Gson().fromJson(personal.getStringExtra("MyObjectAsString"), LineInEnrollment.class);
        assertEquals("Tamar Avraham 202", who.Fname + " " + who.Pname + " " + who.comp);
        assertEquals("202", personal.getStringExtra("comp"));
        assertEquals("מרוץ חיפה", new Gson().fromJson(personal.getStringExtra("compline"), LineInMain.class).description);
        ResultsServer.down(true); // a row tapped without an answer for its event
        try {
            // Without an answer the search list finishes with the same toast as the events list.
            shadowOf(big.listView).performItemClick(0);
            assertTrue(Host.runUntil(big::isFinishing, 5000));
        } finally {
            ResultsServer.down(false);
        }
        assertEquals("please check your internet connection", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(big).getNextStartedActivity());
    }

    @Test
    public void bigSearchPagesFollowTheCountRow() {
        // Each pair is {matches in the count row, expected pages}. Pages are the matches over 20,
        // rounded up: 20 gives 1, 21 and 40 give 2, and 1 gives 1.
        for (int[] c : new int[][] {{20, 1}, {21, 2}, {40, 2}, {1, 1}}) {
            // A page carries at most 20 entrants plus the count row at its end.
            LineInEnrollment[] page = new LineInEnrollment[Math.min(c[0], 20) + 1];
            for (int i = 0; i < page.length; i++) {
                page[i] = new LineInEnrollment();
            }
            page[page.length - 1].comp = c[0]; // the count row
            Intent intent = new Intent().putExtra("MyObjectAsString", new Gson().toJson(page))
                    .putExtra("ToSearch", "x").putExtra("AppLanguage", "E");
            BigSearchActivity big = Robolectric.buildActivity(BigSearchActivity.class, intent).setup().get();
            // The count row is not shown, so the list has one row fewer than the page.
            assertTrue(Host.runUntil(() -> rows(big.listView) == page.length - 1, 10000));
            assertEquals("matches " + c[0], c[1], big.spinnerPages.getAdapter().getCount());
            // Next is visible only when there is more than one page.
            assertEquals("matches " + c[0], c[1] == 1 ? View.GONE : View.VISIBLE, big.NextBtn.getVisibility());
        }
    }

    @Test
    public void searchTextIsADateOrANameInLetterCodes() {
        EventActivity ev = new EventActivity();
        // IsDate gives 1 for the dd/mm/yy form. It gives 0 for a one-digit field, dashes, letters
        // or a four-digit year.
        assertEquals(1, ev.IsDate("28/02/20"));
        assertEquals(0, ev.IsDate("28/2/20"));
        assertEquals(0, ev.IsDate("28-02-20"));
        assertEquals(0, ev.IsDate("ab/cd/ef"));
        assertEquals(0, ev.IsDate("2/02/2020"));
        // fixDate drops the slashes and keeps the day, month and year digits in order.
        assertEquals("280220", ev.fixDate("28/02/20"));
        // IsHebrew returns 0 for Hebrew text and 1 otherwise, judged by the first character, so a
        // leading digit counts as not Hebrew.
        assertEquals(0, ev.IsHebrew("מרוץ"));
        assertEquals(0, ev.IsHebrew("ף"));
        assertEquals(1, ev.IsHebrew("Run"));
        assertEquals(1, ev.IsHebrew("5 מרוץ")); // decided by the first letter
        // In mode 0 each Hebrew letter becomes one Latin letter in alphabet order, then the final
        // forms, the last of them 'A'. A space becomes "blankblank", digits stay, and other
        // characters are dropped.
        assertEquals("abcdefghijklmnopqrstuvwxyzA", ev.fixName("אבגדהוזחטיכלמנסעפצקרשתןםץךף", 0));
        assertEquals("mtfyblankblankhjqeblankblank20", ev.fixName("מרוץ חיפה 20x\"", 0));
        String latin = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        // Mode 1 keeps Latin letters and digits as they are, turns a space into "blankblank" and
        // drops punctuation.
        assertEquals(latin, ev.fixName(latin, 1));
        assertEquals("TelblankblankAviv5K", ev.fixName("Tel Aviv5K!-", 1));
    }

    @Test
    public void sectionsAndRollsAreHeatsUntilTheFirstRowWithoutDimploma() {
        // The first two rows become heats whatever their Dimploma value. The row without Dimploma
        // starts the categories, and the heat row "late" after it lands in neither list.
        Combine c = ParseJason.JasonToSectionsAndRolls("[{\"description\":\"10K\",\"Rolls\":1,\"TimeStart\":\"07:00:00.00\",\"Dimploma\":\"0\"},"
                + "{\"description\":\"5K\",\"Rolls\":2,\"TimeStart\":\"08:00:00.00\",\"Dimploma\":\"1\"},"
                + "{\"section\":3,\"name\":\"M40\",\"Rolls\":1,\"sex\":\"M\"},"
                + "{\"description\":\"late\",\"Rolls\":3,\"TimeStart\":\"09:00:00.00\",\"Dimploma\":\"0\"},"
                + "{\"section\":4,\"name\":\"F40\",\"Rolls\":2,\"sex\":\"F\"}]");
        // No event line is parsed from this input, so lineInMain stays null.
        assertNull(c.lineInMain);
        assertEquals(2, c.lineInComprolls.length);
        assertEquals("5K", c.lineInComprolls[1].Description);
        assertEquals("08:00:00.00", c.lineInComprolls[1].TimeStart);
        assertEquals(2, c.compSections.length); // the heat row after the categories is no category
        assertEquals("M40", c.compSections[0].name);
        assertEquals("F", c.compSections[1].sex);
    }
}
