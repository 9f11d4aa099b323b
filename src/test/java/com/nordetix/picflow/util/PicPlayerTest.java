/*
 * Tests that PicPlayer and PicPlayerOld play their pictures through to the end without leaving
 * java.util.Timer threads alive. Thread counting finds those threads by their default "Timer-"
 * name prefix and compares the count before and after. Listener callbacks arrive on timer threads,
 * so results are gathered in shared objects and waited on through Waits.until.
 */
package com.nordetix.picflow.util;

import static org.junit.Assert.assertEquals;

import com.nordetix.picflow.Waits;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PicPlayerTest {

    private static long timerThreads() {
        // The count covers every live thread in the JVM, which is why tests compare it with a
        // count taken before they start rather than with zero.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    /** Ended timers' threads stop at once; a timer left running keeps its thread until it is collected. */
    private static void assertTimersEnd(long before) throws InterruptedException {
        // This polls for up to 100 times 20 ms, or about two seconds, for thread counts to settle.
        for (int i = 0; i < 100 && timerThreads() != before; i++) {
            Thread.sleep(20);
        }
        assertEquals(before, timerThreads());
    }

    @Test
    public void playAfterAPauseShowsEachPictureOnceAndLeavesNoTimerRunning() throws Exception {
        long before = timerThreads();
        final List<Integer> shown = new ArrayList<Integer>();
        final boolean[] over = new boolean[1];
        // The expected indices 0, 1 and 2 match the first argument.
        final PicPlayer player = new PicPlayer(3, 300);
        player.setOnPhotoPlayListener(new PicPlayer.OnPhotoPlayListener() {
            // This is synchronized because a timer thread adds to the list while the test thread
            // reads it.
            public synchronized void changePhoto(int index) {
                shown.add(index);
            }

            public void playOver() {
                over[0] = true;
            }
        });
        player.play();
        Waits.until("the first picture", () -> !shown.isEmpty());
        // Pausing and playing again straight after the first picture must neither repeat index 0
        // nor start a second timer.
        player.pause();
        player.play();
        Waits.until("the end", () -> over[0]);
        // The extra wait gives any stray timer time to fire, so a duplicate index would show up in
        // the list.
        Thread.sleep(500);
        assertEquals(Arrays.asList(0, 1, 2), shown);
        assertTimersEnd(before);
    }

    @Test
    public void oldPlayerLeavesNoTimerRunning() throws Exception {
        long before = timerThreads();
        final boolean[] over = new boolean[1];
        PicPlayerOld player = new PicPlayerOld(3, 10);
        player.setOnPhotoPlayListener(new PicPlayerOld.OnPhotoPlayListener() {
            public void changePhoto(int index) {
            }

            public void playOver() {
                over[0] = true;
            }
        });
        player.play();
        Waits.until("the end", () -> over[0]);
        assertTimersEnd(before);
    }
}
