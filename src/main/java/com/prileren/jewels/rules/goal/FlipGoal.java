/*
 * Tracks a flip goal on the 8x8 cell grid. start() marks each cell whose plies are above zero as
 * unflipped and publishes their count as the arcade goal. flipped() counts each marked cell once,
 * and update() raises the achieve flag when the count reaches the goal, so a grid with no plied
 * cells achieves at once.
 */
package com.prileren.jewels.rules.goal;

import com.prileren.jewels.entities.Cell;
import com.prileren.jewels.entities.Cells;
import com.prileren.jewels.states.ArcadeState;

public class FlipGoal {

    private final Cells cells;
    /**
     * Indexed [u][v]; true only while a cell that had plies at start() has not yet been reported
     * to flipped().
     */
    private boolean[][] unflipped;

    public FlipGoal(Cells cells) {
        unflipped = new boolean[8][8];
        this.cells = cells;
    }

    public void start() {
        int count = 0;

        for (int u = 0; u < 8; u++) {
            for (int v = 0; v < 8; v++) {
                Cell cell = cells.cell(u, v);
                if (cell.plies() > 0) {
                    unflipped[u][v] = true;
                    count++;
                } else {
                    unflipped[u][v] = false;
                }
            }
        }

        ArcadeState.goalFlip = count;
        ArcadeState.currentFlip = 0;
    }

    public void flipped(Cell cell) {
        int u = cell.u();
        int v = cell.v();
        // Repeat reports of a cell, or reports of cells that had no plies, add nothing to the
        // count.
        if (unflipped[u][v]) {
            unflipped[u][v] = false;
            ArcadeState.currentFlip++;
        }
    }

    public void update(float delta) {
        if (ArcadeState.currentFlip >= ArcadeState.goalFlip) {
            ArcadeState.achieve = true;
        }
    }
}
