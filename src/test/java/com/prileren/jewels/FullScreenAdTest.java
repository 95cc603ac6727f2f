/*
 * Plays Time mode to the lose screen over and over, counting the "interstitial shown" lines in the
 * ads log to check how often a full-screen ad comes and how the back key treats it. lose forces
 * each loss through the shared state instead of the clock, and each new game starts from the lose
 * screen's restart button, so the losses add up across restarts in one run.
 */
package com.prileren.jewels;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FullScreenAdTest {
    /** The restart button of the lose screen (Time layout). */
    private static final float[] LOSE_RESTART = {240, 335};

    @Test
    public void everyThirdLossShowsTheInterstitialWhichTheBackKeyClosesFirst() {
        Play play = new Play();
        play.tap(Play.TIME);
        lose(play);
        play.tap(LOSE_RESTART);
        lose(play);
        // After two losses no interstitial has shown yet; the third loss is the first to show one.
        assertEquals(0, interstitials());
        play.tap(LOSE_RESTART);
        lose(play);
        assertEquals(1, interstitials());

        // The first back only closes the ad and leaves the lose screen in place; only a second
        // back goes to the menu.
        play.back();
        assertEquals("GameScreen LoseStage", play.screen() + " " + play.stage());
        play.back();
        assertEquals("MainMenuScreen", play.screen());
    }

    @Test
    public void adFreePlayersGetNoInterstitialAndBackLeavesAtOnce() {
        Play play = new Play();
        // Ad-free set directly: the stand-in store sells nothing.
        Play.state().adFree = true;
        play.tap(Play.TIME);
        for (int i = 0; i < 3; i++) {
            lose(play);
            play.tap(LOSE_RESTART);
        }
        lose(play);
        assertEquals(0, interstitials());
        play.back();
        assertEquals("MainMenuScreen", play.screen());
    }

    /** Out of time (set directly, instead of waiting for the drain), up to the lose screen. */
    private static void lose(Play play) {
        play.settle();
        // A negative level progress makes the game lose; the two seconds after it give the lose
        // screen time to come up before it is checked.
        Play.state().time.levelProgress = -1;
        play.seconds(2);
        assertEquals("LoseStage", play.stage());
    }

    private static int interstitials() {
        return Collections.frequency(Play.logs("DoodleAds"), "interstitial shown");
    }
}
