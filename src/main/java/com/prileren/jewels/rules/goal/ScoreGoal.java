/*
 * Sets the arcade achieve flag once the score reaches the goal score; start() needs no setup.
 */
package com.prileren.jewels.rules.goal;

import com.prileren.jewels.states.ArcadeState;

public class ScoreGoal {

    public void start() {
    }

    public void update(float delta) {
        if (ArcadeState.score >= ArcadeState.goalScore) {
            ArcadeState.achieve = true;
        }
    }
}
