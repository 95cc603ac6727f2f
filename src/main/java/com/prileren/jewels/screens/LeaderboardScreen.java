/*
 * Shows a new LeaderboardStage through StageScreen, which renders it and gives it the input.
 */
package com.prileren.jewels.screens;

import com.prileren.jewels.scenes.LeaderboardStage;

/**
 * Leaderboard screen.
 */
public class LeaderboardScreen extends StageScreen {

    public LeaderboardScreen() {
        super(new LeaderboardStage());
    }

}
