/*
 * Walks through the tutorial guides of arcade levels 1 to 4 and the tips of levels 5, 10 and 19.
 * step waits until the guide's Hinter sits exactly on the center of the gem to swap, runs a check,
 * then swaps and waits for the score to rise and a move to be spent, so each level's steps must be
 * listed in the order the guide asks for them. Later levels are opened by recording wins on the
 * earlier ones in the shared state, and after each level, back, the menu button and two more backs
 * leave the game before the next openLevel.
 */
package com.prileren.jewels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.prileren.jewels.entities.Gem;
import com.prileren.jewels.scenes.GuideStage;
import com.prileren.jewels.states.ArcadeState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    @Test
    public void firstLevelGuideTakesItsHighlightedSwapOnlyThenEndsWithTheScoreTip() {
        Play play = new Play();
        play.openLevel(1);
        assertEquals("GuideStage", play.stage());
        Actor touch = Play.find(guide(), "FontActor"); // "Touch to continue"
        step(play, 3, 1, 3, 2, () -> {
            assertFalse(touch.isVisible());
            play.swap(5, 3, 6, 3); // a match too, but not the highlighted one
            play.seconds(1);
            // A score of 0 and the full 25 moves show that the swap off the guide's path was
            // refused.
            assertEquals(0, ArcadeState.score);
            assertEquals(25, ArcadeState.remainingMoves);
        });
        assertTrue(play.within(2, touch::isVisible)); // the tip on the score goal
        play.seconds(1);
        assertEquals("GuideStage", play.stage());
        // Touching anywhere once the tip shows ends the guide and hands over to normal play.
        play.tap(240, 400);
        assertTrue(play.within(1, () -> play.stage().equals("GameStage")));
    }

    @Test
    public void guidesOfLevelsTwoToFourRunTheirSwapsToTheEnd() {
        Play play = new Play();
        for (int level = 1; level <= 3; level++) {
            Play.state().win(level, 1, 1000); // opens level 4 (level 1's guide is the test above)
        }
        // One row for each of levels 2 to 4, holding that guide's swaps as {u, v, u2, v2}, in the
        // order they are asked for.
        int[][][] steps = {
            {{4, 4, 5, 4}, {1, 2, 2, 2}},
            {{2, 3, 3, 3}, {3, 1, 4, 1}},
            {{3, 3, 3, 2}, {4, 1, 4, 2}, {3, 2, 4, 2}},
        };
        for (int level = 2; level <= 4; level++) {
            play.openLevel(level);
            for (int[] s : steps[level - 2]) {
                step(play, s[0], s[1], s[2], s[3], () -> { });
            }
            // After its last step the guide closes by itself, with no touch.
            assertTrue(play.within(2, () -> play.stage().equals("GameStage")));
            play.back();
            play.tap(240, 420); // menu
            play.back();
            play.back();
        }
    }

    @Test
    public void tipsOfLevelsFiveTenAndNineteenEndWithATouch() {
        Play play = new Play();
        for (int level = 1; level <= 18; level++) {
            Play.state().win(level, 1, 1000); // opens level 19
        }
        for (int level : new int[] {5, 10, 19}) {
            play.openLevel(level);
            assertEquals("GuideStage", play.stage());
            play.seconds(1);
            play.tap(240, 400); // the tip is not shown yet
            play.seconds(2.5);
            assertEquals("GuideStage", play.stage());
            assertTrue(Play.find(guide(), "FontActor").isVisible());
            if (level == 10) {
                assertTrue(Play.board().cell(2, 7).gem().isObject());
            }
            play.seconds(5);
            assertEquals(ArcadeState.limitTime, ArcadeState.remainingTime, 0); // no clock under a tip
            play.tap(240, 400);
            assertTrue(play.within(1, () -> play.stage().equals("GameStage")));
            play.back();
            play.tap(240, 420); // menu
            play.back();
            play.back();
        }
    }

    /**
     * Waits for the guide to point at the gem of (u, v), plays the check, then swaps it with
     * (u2, v2): it makes a match, which takes a move.
     */
    private static void step(Play play, int u, int v, int u2, int v2, Runnable check) {
        Actor hinter = Play.find(guide(), "Hinter");
        // Eight seconds is the longest the guide may take to move the Hinter there, and the
        // position must match exactly, not just be close.
        assertTrue("hint on " + u + "," + v, play.within(8, () -> {
            Gem gem = Play.board().cell(u, v).gem();
            return hinter.isVisible() && hinter.getX() == gem.getCenterX() && hinter.getY() == gem.getCenterY();
        }));
        check.run();
        // Taken before the swap, so that the wait below sees this match and not an earlier one.
        int score = ArcadeState.score, moves = ArcadeState.remainingMoves;
        play.swap(u, v, u2, v2);
        assertTrue("match " + u + "," + v, play.within(3,
                () -> ArcadeState.score > score && ArcadeState.remainingMoves == moves - 1));
    }

    private static GuideStage guide() {
        return Play.game().getScreen().getGuideStage();
    }
}
