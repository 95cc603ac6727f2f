/*
 * These tests check the Time-mode state. It starts at half the level's score and drains in whole
 * steps of 16 while it shows the exact drained value. State, gems, leaderboard and settings must
 * survive a JSON round trip. The leaderboard must skip zero scores and scores that only tie a full
 * board's last entry.
 */
package com.prileren.jewels.states;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.prileren.jewels.rules.Rules;

import org.junit.Test;

public class JewelsStateTest {
    @Test
    public void timeLevelStartsAtHalfItsScoreAndDrainsInWholeStepsOf16() {
        JewelsState state = new JewelsState();
        state.setMode(Rules.Mode.Time);
        JewelsState.Time time = state.time;
        assertEquals(1000, time.levelProgress);
        time.elapse(0.5f); // 22 a second at level 1: 11 owed, kept back
        assertEquals(1000, time.levelProgress);
        // getProgress subtracts what is owed, 1000 minus 11, while levelProgress has not moved
        // yet.
        assertEquals(989, time.getProgress());
        // The owed total is 11 carried over plus 44 for two seconds, so three steps of 16 are
        // taken and 945 is 952 minus the 7 left over.
        time.elapse(2f); // 55 owed: 48 taken, 7 kept back
        assertEquals(952, time.levelProgress);
        assertEquals(945, time.getProgress());
        assertEquals(2.5f, time.totalTime, 0);

        // Levelling up leaves nothing owed, since getProgress then equals exactly half of level
        // 2's score.
        state.levelUp();
        assertEquals(2, time.level);
        assertEquals(Rules.Time.levelScore(2) / 2, time.getProgress());
    }

    @Test
    public void savedStateKeepsGemsLeaderboardAndSettingsThroughJson() {
        JewelsState state = new JewelsState();
        state.setMode(Rules.Mode.Time);
        state.time.level = 3;
        state.time.score = 4200;
        state.time.gems = new int[8][8];
        state.time.gems[2][5] = 0x13;
        // A plain value and a negative one, to show that gem values survive the round trip
        // exactly.
        state.time.gems[7][0] = -1;
        state.music = false;
        state.getLeaderboard(Rules.Mode.Time)[0] = new JewelsState.Record(4200, 20250101);

        JewelsState loaded = JewelsState.fromJson(JewelsState.toJson(state));
        assertEquals(3, loaded.time.level);
        assertEquals(4200, loaded.time.score);
        assertArrayEquals(state.time.gems, loaded.time.gems);
        assertFalse(loaded.music);
        JewelsState.Record[] leaderboard = loaded.getLeaderboard(Rules.Mode.Time);
        assertEquals(4200, leaderboard[0].score);
        assertEquals(20250101, leaderboard[0].date);
        // Slots never filled stay null, and a mode never set up has no state after loading.
        assertNull(leaderboard[1]);
        assertNull(loaded.classic);
    }

    @Test
    public void zeroScoresAndScoresNotAboveAFullLeaderboardAreNotRecorded() {
        JewelsState state = new JewelsState();
        state.setMode(Rules.Mode.Time);
        // A zero score is not entered even into an empty leaderboard.
        state.lose();
        assertNull(state.getLeaderboard(Rules.Mode.Time)[0]);

        JewelsState.Record[] leaderboard = state.getLeaderboard(Rules.Mode.Time);
        for (int i = 0; i < leaderboard.length; i++) {
            leaderboard[i] = new JewelsState.Record(1000 - i, 0);
        }
        // The game is reset before its score is set, so the loss records only this score.
        state.time.reset();
        state.time.score = 991; // ties the last
        state.lose();
        // The last entry is unchanged, with its original score and date, so a tie does not
        // displace it.
        assertEquals(991, leaderboard[leaderboard.length - 1].score);
        assertEquals(0, leaderboard[leaderboard.length - 1].date);
    }
}
