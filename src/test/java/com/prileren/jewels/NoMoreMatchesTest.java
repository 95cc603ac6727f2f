/*
 * Checks what happens when no swap on the board can make a line. The first test counts how many
 * gems differ afterwards from the color (u + 2v) mod 5, for example 2 at (3, 2), to see that a
 * shuffle took place. When no shuffle can help, as when every cell is chained, the game is lost
 * and an error naming the level is logged. Two special gems side by side count as a swap left, so
 * no banner comes.
 */
package com.prileren.jewels;

import static com.prileren.jewels.Play.board;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.prileren.jewels.entities.Gem;
import com.prileren.jewels.states.ArcadeState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** No more matches: the banner, then a shuffle, or the game lost (GameStage.noMoreMatches). */
@RunWith(RobolectricTestRunner.class)
public class NoMoreMatchesTest {
    @Test
    public void noSwapLeftShowsTheBannerAndShufflesTheBoard() {
        Play play = new Play();
        play.seconds(1.5);
        play.tap(Play.TIME);
        play.seconds(2);
        play.settle();
        Play.paintNoMatch();
        // While the banner shows, input is off, so no swap can be made during it.
        assertTrue(play.within(1, () -> banner() && !Play.game().isInputEnabled()));
        // Its result is not checked; the settle below waits for the shuffled board either way.
        play.within(3, () -> !banner());
        play.settle();

        assertTrue(board().hasSolve());
        int moved = 0;
        for (int u = 0; u < 8; u++) {
            for (int v = 0; v < 8; v++) {
                moved += board().cell(u, v).gem().color() != (u + 2 * v) % 5 ? 1 : 0;
            }
        }
        assertTrue(moved > 16);
        assertFalse(Play.state().time.lose);
        assertEquals("GameStage", play.stage());
    }

    @Test
    public void gameIsLostWhenNoShuffleCanHelp() {
        Play play = new Play();
        play.arcade(6);
        // Chains on every cell: no gem can move, however they are shuffled.
        for (int u = 0; u < 8; u++) {
            for (int v = 0; v < 8; v++) {
                // Prop 1 is the chain, which keeps its gem from moving.
                board().cell(u, v).setProp(1);
            }
        }
        assertTrue(play.within(1, NoMoreMatchesTest::banner));
        assertTrue(play.within(3, () -> play.stage().equals("LoseStage")));
        assertTrue(ArcadeState.lose);
        play.seconds(0.5);
        // The error entry carries the level number, 6.
        assertTrue(Play.logs("Flurry").contains("error {no_solve=6}"));
    }

    @Test
    public void specialGemsSideBySideCountAsASwapLeft() {
        Play play = new Play();
        play.arcade(6);
        Play.paintNoMatch();
        board().cell(3, 3).gem().setType(Gem.TYPE_FLAME);
        board().cell(3, 4).gem().setType(Gem.TYPE_LIGHTNING_V);
        play.seconds(2);
        assertFalse(banner());
        assertTrue(board().hasSolve());
    }

    /** Whether the no-more-matches banner shows. */
    private static boolean banner() {
        for (Actor actor : Play.game().getRoot().getChildren()) {
            // Matched by simple class name, since the banner's class is not referenced directly.
            if (actor.getClass().getSimpleName().equals("NoMoreMatches")) {
                return true;
            }
        }
        return false;
    }
}
