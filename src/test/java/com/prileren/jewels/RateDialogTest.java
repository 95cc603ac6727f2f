package com.prileren.jewels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.prileren.jewels.states.ArcadeState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RateDialogTest {
    /**
     * The Rate and Later buttons of the rate dialog.
     */
    private static final float[] RATE = {155, 400}, LATER = {325, 400};

    @Test
    public void winOnLevelTwentyAsksToRateAfterAWhileAndRateOpensTheMarket() {
        Play play = new Play();
        for (int level = 1; level <= 19; level++) {
            Play.state().win(level, 1, 1000); // opens level 20
        }
        play.openLevel(20);
        win(play);
        Actor dialog = dialog();
        // The dialog must stay hidden for 2.3 s and be showing by 2.6 s.
        play.seconds(2.3);
        assertFalse(dialog.isVisible());
        play.seconds(0.3);
        assertTrue(dialog.isVisible());
        play.tap(RATE);
        assertFalse(dialog.isVisible());
        assertTrue(Play.state().rated);
        // Rate starts an activity, and it must be the market's page for the app.
        Intent market = shadowOf(play.device.activity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertTrue(market.getDataString().startsWith("market://details?id="));
    }

    @Test
    public void laterLeavesTheNextWindowToAskAndEachWindowAsksOnce() {
        Play play = new Play();
        Arrays.fill(Play.state().unlocked, 1); // as if the levels before were won: playing them takes long
        play.openLevel(21);
        win(play);
        // Level 21 is in the first window, so a dialog must come.
        assertTrue(play.within(3, () -> dialog().isVisible()));
        play.tap(LATER);
        assertFalse(dialog().isVisible());
        assertFalse(Play.state().rated);
        // Later starts no activity.
        assertNull(shadowOf(play.device.activity()).getNextStartedActivity());

        play.tap(240, 430); // continue: level 22, of the same window
        play.settle();
        ArcadeState.score = ArcadeState.goalScore; // the goal's points at once: playing for them takes long
        ArcadeState.remainingMoves = 1; // and the last move
        assertNotNull(play.swapToMatch());
        // Gets to the win stage through a real swap: the score is already at the goal and this is
        // the last move.
        assertTrue(play.within(60, () -> play.stage().equals("WinStage")));
        play.seconds(3);
        // A second win in the same window does not ask again.
        assertFalse(dialog().isVisible());

        for (int level : new int[] {60, 110}) {
            // Two back presses then leave the level and pack lists for the main menu, where
            // openLevel starts.
            play.tap(240, 270); // menu
            play.back();
            play.back();
            play.openLevel(level);
            win(play);
            play.seconds(3);
            // the second window asks, as "Later" was chosen; the third does not, after "Rate"
            assertEquals(level == 60, dialog().isVisible());
            if (level == 60) {
                play.tap(RATE);
                assertTrue(Play.state().rated);
            }
        }
    }

    /** Wins a brick level at once: the bricks flipped and no moves left for a bonus (not what this shows). */
    private static void win(Play play) {
        play.settle();
        play.flipBricks();
        play.seconds(0.1);
        assertTrue(ArcadeState.achieve);
        // No moves are left, so the win stage comes without bonus moves being played out.
        ArcadeState.remainingMoves = 0;
        assertTrue(play.within(60, () -> play.stage().equals("WinStage")));
    }

    private static Actor dialog() {
        return Play.find(Play.game().getScreen().getCurrentStage(), "Dialog");
    }
}
