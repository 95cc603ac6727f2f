/*
 * Plays arcade levels end to end, with Play driving the game under Robolectric. Each test marks
 * the earlier levels as won, opens one level and reaches its goal by a shortcut (adding score,
 * flipping the bricks, hammering the objects) instead of real play. It then waits in game seconds
 * for the result banner and the WinStage or LoseStage, and checks ArcadeState and the saved
 * progress. Levels count from 1, while the saved stars, scores and unlocked arrays are indexed
 * from 0, so level 6 is index 5.
 */
package com.prileren.jewels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.prileren.jewels.entities.Gem;
import com.prileren.jewels.rules.Rules;
import com.prileren.jewels.rules.Rules.Arcade.Type;
import com.prileren.jewels.states.ArcadeState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArcadeLevelTest {

    @Test
    public void scoreLevelReachingItsGoalIsWonWithItsStarsSavedAndOpensTheNextLevels() {
        Play play = new Play();
        wonBefore(5);
        play.openLevel(6);
        play.settle();
        assertEquals(Type.MovesScore, ArcadeState.type);
        assertEquals(6600, ArcadeState.goalScore);
        // Each matching swap is given half a second and then settled; two of them spend two of the
        // level's 30 moves, which leaves 28.
        for (int i = 0; i < 2; i++) {
            assertNotNull(play.swapToMatch());
            play.seconds(0.5);
            play.settle();
        }
        assertTrue(ArcadeState.score > 0);
        assertEquals(28, ArcadeState.remainingMoves);
        // The goal mark is looked up by name and must stay hidden while the score is still below
        // the goal.
        Actor achieved = Play.find(Play.game(), "GoalAchievedActor");
        assertFalse(achieved.isVisible());

        ArcadeState.score += 6600; // the goal's points at once: playing for them would take long
        play.seconds(0.5);
        // Half a second after the score passes the goal, the mark has popped in, but the level
        // stays on GameStage.
        assertTrue(achieved.isVisible());
        assertEquals("GameStage", play.stage()); // the level goes on while moves are left
        ArcadeState.remainingMoves = 1; // the last move
        assertNotNull(play.swapToMatch());
        assertTrue(play.within(5, () -> Play.find(Play.game(), "LevelComplete") != null));
        assertTrue(play.within(60, () -> play.stage().equals("WinStage")));
        // Stars are worked out again from the final score by the rules and must equal what was
        // saved at index 5, the sixth level.
        int stars = Rules.Arcade.getStars(6, ArcadeState.score);
        assertTrue(stars >= 1);
        assertEquals(stars, Play.state().stars[5]);
        assertEquals(ArcadeState.score, Play.state().scores[5]);
        // With levels 1 to 6 won, unlocked is set up to index 8 (level 9) and not at index 9
        // (level 10).
        assertEquals(1, Play.state().unlocked[8]); // levels 7, 8 and 9 unfinished and open
        assertEquals(0, Play.state().unlocked[9]);

        // Continue on the win stage opens level 7, a MovesFlip level, with a new ReadyGoArcade
        // banner and the goal mark hidden again.
        play.tap(240, 430); // continue
        assertEquals("GameStage", play.stage());
        assertEquals(7, ArcadeState.level);
        assertEquals(Type.MovesFlip, ArcadeState.type);
        assertNotNull(Play.find(Play.game(), "ReadyGoArcade"));
        assertFalse(achieved.isVisible());
    }

    @Test
    public void flipLevelIsLostOutOfMovesThenWonWithItsMovesLeftAsBonus() {
        Play play = new Play();
        wonBefore(6);
        play.openLevel(7);
        play.settle();
        assertEquals(12, ArcadeState.goalFlip);
        assertEquals(35, ArcadeState.remainingMoves);
        ArcadeState.remainingMoves = 1; // the last move
        assertNotNull(play.swapToMatch());
        assertTrue(play.within(5, () -> Play.find(Play.game(), "OutOfMoves") != null));
        assertTrue(play.within(5, () -> play.stage().equals("LoseStage")));
        assertTrue(ArcadeState.lose);
        // A lost level saves no stars, and the lose stage shows its ProductButton.
        assertEquals(0, Play.state().stars[6]);
        Stage lose = Play.game().getScreen().getCurrentStage();
        assertTrue(Play.find(lose, "ProductButton").isVisible());

        // Restart gives back the full 35 moves.
        play.tap(240, 335); // restart
        play.settle();
        assertEquals(35, ArcadeState.remainingMoves);
        assertNotNull(play.swapToMatch());
        play.seconds(0.5);
        play.settle();
        // Moves and score are taken just before the goal is reached, as the base for the bonus
        // check at the end.
        int moves = ArcadeState.remainingMoves, score = ArcadeState.score;
        play.flipBricks(); // the goal at once: flipping every brick by matches would take long
        play.seconds(0.1);
        assertTrue(ArcadeState.achieve);
        assertTrue(play.within(3, () -> Play.find(Play.game(), "LevelComplete") != null));
        // After the banner, the remaining moves turn into score and special gems on the board,
        // which specials counts.
        assertTrue(play.within(5, () -> ArcadeState.score > score && specials() > 0));
        assertTrue(play.within(120, () -> play.stage().equals("WinStage")));
        assertEquals(0, ArcadeState.remainingMoves);
        assertEquals(0, specials()); // all gone off
        // Each move left is worth at least 1000: with 34 moves left after the one swap, the score
        // must rise by at least 34000.
        assertTrue(ArcadeState.score >= score + moves * 1000);
        assertEquals(3, Play.state().stars[6]);
    }

    @Test
    public void timeLevelIsLostOutOfTimeThenWonWithItsTimeLeftAsBonus() {
        Play play = new Play();
        wonBefore(24);
        play.openLevel(25);
        play.settle();
        assertEquals(Type.TimeFlip, ArcadeState.type);
        // Thirty seconds of play leave about 30 seconds on the level's clock.
        play.seconds(30);
        assertEquals(30, ArcadeState.remainingTime, 1);
        assertTrue(play.within(32, () -> Play.find(Play.game(), "OutOfTime") != null));
        assertTrue(play.within(5, () -> play.stage().equals("LoseStage")));
        assertTrue(ArcadeState.lose);

        play.tap(240, 335); // restart
        play.settle();
        play.seconds(10);
        int score = ArcadeState.score;
        play.flipBricks(); // the goal at once: flipping every brick by matches would take long
        play.seconds(0.1);
        float left = ArcadeState.remainingTime;
        // After the restart and ten seconds of play, about 50 seconds remain when the goal is
        // reached.
        assertEquals(50, left, 1);
        assertTrue(play.within(120, () -> play.stage().equals("WinStage")));
        assertEquals(0, ArcadeState.remainingTime, 0);
        // The bonus is 1000 for each five seconds left, rounded: 50 seconds gives (50 + 2.5) / 5 =
        // 10.5, truncated to 10, so at least 10000.
        assertTrue(ArcadeState.score >= score + 1000 * (int) ((left + 2.5f) / 5));
        assertEquals(Rules.Arcade.getStars(25, ArcadeState.score), Play.state().stars[24]);
    }

    @Test
    public void objectLevelIsWonWhenBothItsObjectsReachTheBottom() {
        Play play = new Play();
        wonBefore(22);
        play.openLevel(23);
        play.settle();
        assertEquals(Type.MovesObject, ArcadeState.type);
        assertEquals(2, ArcadeState.goalObject1);
        int[] at = object();
        assertEquals(7, at[1]);
        Play.state().hammerCount = 20; // the objects brought down by the hammer: by matches it takes long
        // Up to 30 rounds: with no object on the board, a swap brings in new gems; otherwise the
        // hammer strikes the cell under the object if there is one. Each round waits for the board
        // to be static.
        for (int i = 0; i < 30 && !ArcadeState.achieve; i++) {
            at = object();
            if (at == null) {
                assertNotNull(play.swapToMatch()); // new gems fall in: the next object comes with them
            } else if (play.board().hasCell(at[0], at[1] - 1)) {
                // Picks the hammer, then taps under the object: cells are 60 apart, so column u is
                // centred at u * 60 + 30, and v * 60 - 30 is the centre of row v - 1 measured from
                // the board's y.
                play.tap(125, 64);
                play.tap(at[0] * 60 + 30, Play.board().getY() + at[1] * 60 - 30);
            }
            assertTrue(play.within(5, () -> Play.board().isStatic()));
        }
        // Both objects of the goal must have fallen before the win stage comes.
        assertEquals(2, ArcadeState.fellObject1);
        assertTrue(play.within(120, () -> play.stage().equals("WinStage")));
    }

    /** Where the first object on the board is, or null. */
    private static int[] object() {
        // Scans column u first, then row v, over the 8 by 8 board, so the object with the lowest
        // u, then the lowest v, is returned.
        for (int u = 0; u < 8; u++) {
            for (int v = 0; v < 8; v++) {
                Gem gem = Play.board().cell(u, v).gem();
                if (gem != null && gem.isObject()) {
                    return new int[] {u, v};
                }
            }
        }
        return null;
    }

    /**
     * Counts the gems of any type other than 0; empty cells add nothing.
     */
    private static int specials() {
        int n = 0;
        for (int u = 0; u < 8; u++) {
            for (int v = 0; v < 8; v++) {
                Gem gem = Play.board().cell(u, v).gem();
                n += gem != null && gem.type() != 0 ? 1 : 0;
            }
        }
        return n;
    }

    /** Levels 1 to last won before (the tutorial on the first ones is not what these tests show). */
    private static void wonBefore(int last) {
        // Each level from 1 to last is passed to win with 1 and 1000.
        for (int level = 1; level <= last; level++) {
            Play.state().win(level, 1, 1000);
        }
    }
}
