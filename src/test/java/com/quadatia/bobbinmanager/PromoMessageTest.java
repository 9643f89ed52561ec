/*
 * Checks the promo message flow against a PromoDispatchServer that is started on port 80 before
 * each test, stopped after it, and answers "code;headline" text. One test drives the whole app
 * through RunApp: the message button appears after the fetch, its dialog shows the message,
 * tapping the text copies the code, and Install opens the redeem page and acknowledges the code to
 * the server. The other tests call PromoMessageChecker directly on the "promo" preferences. They
 * seed its timestamps to probe the two-day and seven-day limits and the accepted answer shapes,
 * and collect what it reports in got.
 */
package com.quadatia.bobbinmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.SharedPreferences;
import android.view.View;

import com.quadatia.bobbinmanager.util.PromoMessageChecker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import promo.PromoDispatchServer;

/** The promo message from the (replacement) dispatch server on port 80. */
@RunWith(RobolectricTestRunner.class)
public class PromoMessageTest {
    /**
     * Millisecond units; the boundary cases below are written from these, either an hour short of
     * each limit or exactly on it.
     */
    static final long HOUR = 3600000L, DAY = 24 * HOUR;
    final AtomicInteger served = new AtomicInteger();
    /**
     * Counts every request before handing it to the normal handling, so fetch can wait until the
     * checker's request has actually arrived.
     */
    final PromoDispatchServer server = new PromoDispatchServer(80, "SPRING24;Spring sale") {
        @Override
        public Response serve(IHTTPSession session) {
            served.incrementAndGet();
            return super.serve(session);
        }
    };
    final List<String> got = new ArrayList<>();
    SharedPreferences prefs;
    PromoMessageChecker checker;

    @Before
    public void start() throws Exception {
        server.start();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("promo", 0);
        // Each message the checker reports is appended to got, so tests can assert the exact
        // sequence, including the empty string reported when a message is dropped.
        checker = new PromoMessageChecker(prefs, got::add);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void fetchedMessageShowsCopiesAndRedeems() {
        OtgFileManager app = RunApp.launch(null);
        View button = app.findViewById(R.id.action_message);
        assertTrue(RunApp.await(() -> button.getVisibility() == View.VISIBLE));
        RunApp.step(app, "action_message");
        // The message text is the headline, a blank line, then the code; the next visible text is
        // the Install button.
        assertTrue(RunApp.screen(app), RunApp.screen(app).contains("Spring sale\n\nSPRING24, Install"));
        RunApp.step(app, "message_text");
        assertEquals("SPRING24", app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
        assertTrue(RunApp.screen(app).contains("snack bar: [Promo code copied to the clipboard]"));
        RunApp.step(app, "dialog_install");
        assertEquals("https://play.google.com/redeem?code=SPRING24", shadowOf(app).getNextStartedActivity().getDataString());
        // The acknowledgement reaches the server asynchronously, so it is awaited rather than
        // checked at once.
        assertTrue(RunApp.await(() -> server.acknowledged().contains("SPRING24")));
        assertEquals(View.GONE, button.getVisibility());
    }

    @Test
    public void storedMessageIsDroppedAtTwoDays() {
        long now = System.currentTimeMillis();
        // One hour short of two days old, so the stored message is still reported.
        prefs.edit().putString("LAST_MESSAGE", "A;B").putLong("MESSAGE_TIMESTAMP", now - 2 * DAY + HOUR).commit();
        checker.checkPromo();
        // Exactly two days old, so the message is dropped: it is reported as "" and cleared in
        // storage.
        prefs.edit().putLong("MESSAGE_TIMESTAMP", now - 2 * DAY).commit();
        checker.checkPromo();
        assertEquals(Arrays.asList("A;B", ""), got);
        assertEquals("", prefs.getString("LAST_MESSAGE", null));
    }

    @Test
    public void fetchesEveryTwoDaysButNotWithinSevenDaysOfAnAcknowledgement() {
        long now = System.currentTimeMillis();
        // last fetch, last acknowledgement (0: never), fetches now (1)
        long[][] cases = {{0, 0, 1}, {now - 2 * DAY + HOUR, 0, 0}, {now - 2 * DAY, 0, 1},
                {0, now - 7 * DAY + HOUR, 0}, {now - 2 * DAY, now - 7 * DAY + HOUR, 0}, {now - 2 * DAY, now - 7 * DAY, 1}};
        for (long[] c : cases) {
            prefs.edit().clear().putLong("MESSAGE_TIMESTAMP", c[0]).putLong("MESSAGE_HANDLED_TIMESTAMP", c[1]).commit();
            checker.checkPromo();
            // A fetch shows up as MESSAGE_TIMESTAMP rewritten to now or later; e.g. the third case
            // (last fetch exactly two days ago, never acknowledged) must fetch, while the
            // last-but-one is held back by an acknowledgement an hour short of seven days.
            assertEquals(Arrays.toString(c), c[2] == 1, prefs.getLong("MESSAGE_TIMESTAMP", 0) >= now);
        }
    }

    @Test
    public void keepsOnlyAnswersOfTwoPartsUpTo50And60Characters() {
        // 50 characters, the separator and 60 characters, 111 in all: the largest accepted answer.
        // Each bad answer breaks one rule: no separator, a third part, a 51-character code or a
        // 61-character headline.
        String longest = "C".repeat(50) + ";" + "H".repeat(60);
        assertEquals(longest, fetch(longest));
        for (String bad : new String[] {"ONEPART", "A;B;C", "C" + longest, longest + "H"}) {
            assertEquals(bad, "", fetch(bad));
        }
        // Rejected answers are never passed to the listener; only the valid one is.
        assertEquals(Arrays.asList(longest), got);
    }

    private String fetch(String answer) {
        server.setMessage(answer);
        // Cleared preferences hold no fetch timestamp, so the check is due and a request is sent.
        prefs.edit().clear().commit();
        int before = served.get();
        checker.checkPromo();
        // Waits for the request to reach the server, then settles a few more rounds so the
        // asynchronous answer can be stored; an absent message reads as "".
        assertTrue(RunApp.await(() -> served.get() > before));
        for (int i = 0; i < 5; i++) RunApp.settle();
        return prefs.getString("LAST_MESSAGE", "");
    }
}
