/*
 * These tests run the app under Robolectric through the Play helper and check Time mode end to
 * end. Matches add to the level's progress, time drains it, and a level-up replaces the board.
 * Running out of time records the score in the leaderboard. A game left through the menu resumes,
 * also after a restart, while a lost game or an unreadable save leads to a new game.
 */
package com.prileren.jewels;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.prileren.jewels.rules.Rules;
import com.prileren.jewels.states.JewelsState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TimeModeTest {
    /** The leaderboard button of the lose screen (Time layout). */
    private static final float[] LOSE_LEADERBOARD = {240, 415};

    @Test
    public void classicGamePlaysItsOwnMusic() {
        Play play = new Play();
        // The game screen and its game stage are shown directly, skipping the menu, before a
        // Classic game is started.
        Jewels.game.getGameScreen().showGameStage();
        Jewels.game.showGameScreen();
        Play.game().start(Rules.Mode.Classic, false);
        // Two frames give the game time to start its music before the player state is read.
        play.device.frames(2);
        assertEquals("GameStage music/classic.ogg", play.stage() + " " + play.device.music());
    }

    @Test
    public void timeGameLevelsUpThenRunsOutOfTimeIntoTheLeaderboard() {
        Play play = new Play();
        // Two earlier results (set directly), to see where this game's score goes.
        JewelsState.Record[] leaderboard = Play.state().getLeaderboard(Rules.Mode.Time);
        // Two records, one far above and one far below any reachable score, so the new score must
        // land between them at index 1 and push the lower one to index 2.
        leaderboard[0] = new JewelsState.Record(900000, 0);
        leaderboard[1] = new JewelsState.Record(1, 0);

        play.tap(Play.TIME);
        assertEquals("GameScreen GameStage ReadyGo music/time.ogg",
                play.screen() + " " + play.stage() + " " + Play.banner() + " " + play.device.music());
        play.settle();
        JewelsState.Time time = Play.state().time;
        // Progress net of what is owed but not yet taken, plus the clock, are taken before the
        // match so the match's effect can be isolated.
        float progress = time.levelProgress - time.restElapse, totalTime = time.totalTime;
        assertNotNull(play.swapToMatch());
        play.settle();
        assertTrue(time.score > 0);
        // Drain since the snapshot is level 1's rate per second times the seconds passed; at 22 a
        // second, for example, half a second drains 11.
        float drained = Rules.Time.levelElapse(1) * (time.totalTime - totalTime);
        // Progress should have risen by exactly the points scored, less the drain, to within 0.1
        // for float rounding.
        assertEquals(progress + time.score - drained, time.levelProgress - time.restElapse, 0.1);

        // One point short of the level's score (set directly: the level asks for 1000 points).
        time.levelProgress = Rules.Time.levelScore(1) - 1;
        play.swapToMatch();
        play.waitForBanner("LevelUp", 5);
        // The board is captured at the LevelUp banner, before settling, so the comparison below
        // shows that the level-up replaced the gems.
        int[][] gems = Play.gems();
        play.settle();
        assertEquals(2, time.level);
        // Level 2 starts at half its score, and time has drained some since, so progress can be at
        // most that half.
        assertTrue(time.levelProgress <= Rules.Time.levelScore(2) / 2);
        assertFalse(Arrays.deepEquals(gems, Play.gems()));

        int level2Progress = time.levelProgress;
        play.seconds(1);
        assertTrue(time.levelProgress < level2Progress);
        // Drain is taken in whole steps of 16, so one second's loss is a multiple of 16, for
        // example 48 of 55 owed.
        assertEquals(0, (level2Progress - time.levelProgress) % 16);
        // This allows up to a minute of play for level 2's progress to drain to nothing.
        play.waitForBanner("OutOfTime", 60);
        play.seconds(2);
        assertEquals("LoseStage", play.stage());
        // The leaderboard is kept high to low: 900000 stays first, this game's score is inserted
        // second, and the record of 1 moves to third.
        assertEquals(900000, leaderboard[0].score);
        assertEquals(time.score, leaderboard[1].score);
        assertEquals(1, leaderboard[2].score);
        play.tap(LOSE_LEADERBOARD);
        assertEquals("LeaderboardScreen", play.screen());
        // Back from the leaderboard returns to the lose stage, not to the menu.
        play.back();
        assertEquals("GameScreen LoseStage", play.screen() + " " + play.stage());
        // No log line under that tag may mention an error during the whole game.
        assertFalse(Play.logs("Flurry").toString().contains("error"));
    }

    @Test
    public void timeGameLeftThroughTheMenuResumesAlsoAfterAnAppRestart() {
        Play play = new Play();
        play.tap(Play.TIME);
        play.settle();
        // One point short of the level's score (set directly), so that a match levels up.
        Play.state().time.levelProgress = Rules.Time.levelScore(1) - 1;
        play.swapToMatch();
        play.waitForBanner("LevelUp", 5);
        play.settle();
        int score = Play.state().time.score;
        int[][] gems = Play.gems();

        play.tap(Play.PAUSE);
        play.tap(Play.MENU);
        assertEquals("MainMenuScreen", play.screen());
        // Tapping Time again with a game in progress must resume it, not start a new one.
        play.tap(Play.TIME);
        assertResumed(play, 2, score, gems);

        play.tap(Play.PAUSE);
        play.tap(Play.MENU);
        // The restart destroys the activity and starts a fresh one, so the game must come back
        // from its saved state.
        play.device.restart();
        play.waitFor("MainMenuScreen");
        play.tap(Play.TIME);
        assertResumed(play, 2, score, gems);
    }

    @Test
    public void lostTimeGameIsNotSavedAndStartsAnew() {
        Play play = new Play();
        play.tap(Play.TIME);
        play.settle();
        play.swapToMatch();
        play.settle();
        int score = Play.state().time.score;
        // Out of time (set directly, instead of waiting for the drain).
        Play.state().time.levelProgress = -1;
        play.waitForBanner("OutOfTime", 1);

        play.device.restart();
        play.waitFor("MainMenuScreen");
        // After a restart the lost game is gone, but its score stayed as the leaderboard's top
        // record, since this test added no records.
        assertNull(Play.state().time);
        assertEquals(score, Play.state().getLeaderboard(Rules.Mode.Time)[0].score);
        play.tap(Play.TIME);
        assertEquals(0, Play.state().time.score);
        // A new game starts at zero score with half of level 1's score as its progress.
        assertEquals(Rules.Time.levelScore(1) / 2, Play.state().time.levelProgress);
    }

    @Test
    public void timeGameWhoseSaveCannotBeReadStartsAnew() {
        Play play = new Play();
        play.tap(Play.TIME);
        play.settle();
        play.swapToMatch();
        play.settle();
        // Garbage written over the saved state while the app is down.
        play.device.destroy();
        RuntimeEnvironment.getApplication().getSharedPreferences("save", 0).edit()
                .putString("state", "0123456789abcdef").commit();
        play.device.start();
        play.waitFor("MainMenuScreen");
        play.tap(Play.TIME);
        // The unreadable save must yield a new game (score 0, starting progress), not a crash or a
        // half-read state.
        assertEquals(0, Play.state().getScore());
        assertEquals(Rules.Time.levelScore(1) / 2, Play.state().time.levelProgress);
    }

    /**
     * A resumed game must be back on the game stage with the same level, the same score and the
     * very same gem grid, cell for cell.
     */
    private static void assertResumed(Play play, int level, int score, int[][] gems) {
        assertEquals("GameScreen GameStage", play.screen() + " " + play.stage());
        assertEquals(level, Play.state().getLevel());
        assertEquals(score, Play.state().getScore());
        assertArrayEquals(gems, Play.gems());
    }
}
