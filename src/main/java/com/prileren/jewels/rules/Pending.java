/*
 * Marks the gems that will join a match once the board settles, while gems may still be falling.
 * update() clears every pending flag, snapshots which cells qualify, then scans rows and columns
 * for same-colored runs of three or more. A run is marked when any of its gems is pending or
 * falling. Sweeps repeat until one adds no mark, so marks spread through crossing runs.
 */
package com.prileren.jewels.rules;

import com.prileren.jewels.entities.Board;
import com.prileren.jewels.entities.Cells;
import com.prileren.jewels.entities.Gem;

public class Pending {
    private final Cells cells;
    /**
     * Snapshot of Board.pendable; a true entry is taken to mean the cell holds a gem, since its
     * gem is read without a null check.
     */
    private final boolean[][] pendable;

    public Pending(Cells cells) {
        pendable = new boolean[8][8];
        this.cells = cells;
    }

    public void update() {
        // Flags are rebuilt from scratch on each call, so a gem no longer in a qualifying run
        // loses its mark.
        for (int r = 0; r < 8; r++) {
            for (int c = 0; c < 8; c++) {
                Gem gem = cells.cell(r, c).gem();
                if (gem != null) {
                    gem.setPending(false);
                }
            }
        }

        for (int r = 0; r < 8; r++) {
            for (int c = 0; c < 8; c++) {
                pendable[r][c] = Board.pendable(cells.cell(r, c));
            }
        }

        // Each repeat needs at least one newly set flag, and no flag is cleared inside the loop.
        // With at most 64 gems, it ends after at most 65 sweeps.
        while (true) {
            boolean hasMorePending = false;

            // Rows : checking three-in-a-row
            for (int i = 0; i < 8; i++) {
                // Same run scan as Matches: runs start only at columns 0 to 5, and j ends on the
                // first cell that breaks the run.
                for (int j = 0; j <= 5;) {
                    int color;
                    int step = 1;
                    if (pendable[i][j++]) {
                        color = cells.cell(i, j - 1).gem().color();
                    } else {
                        continue;
                    }
                    // A run is marked if any of its gems, the first one included, is pending or
                    // falling.
                    Gem first = cells.cell(i, j - 1).gem();
                    boolean pending = first.isPending() || first.isFalling();
                    while (j < 8 && pendable[i][j]) {
                        Gem gem = cells.cell(i, j).gem();
                        if (gem.color() == color) {
                            if (gem.isPending() || gem.isFalling()) {
                                pending = true;
                            }
                            step++;
                            j++;
                        } else {
                            break;
                        }
                    }
                    // Example: in a row of three reds whose middle gem is falling, all three are
                    // marked. If the left red also heads a column of three reds, the column pass
                    // of the same sweep sees it pending and marks that column too.
                    if (step >= 3 && pending) {
                        for (int k = step; k > 0; k--) {
                            Gem gem = cells.cell(i, j - k).gem();
                            // Only a newly set flag asks for another sweep; counting gems that
                            // were already marked would keep the loop from ending.
                            if (!gem.isPending()) {
                                gem.setPending(true);
                                hasMorePending = true;
                            }
                        }
                    }
                }
            }

            // Columns : checking three-in-a-column
            for (int j = 0; j < 8; j++) {
                for (int i = 0; i <= 5;) {
                    int color;
                    int step = 1;
                    if (pendable[i++][j]) {
                        color = cells.cell(i - 1, j).gem().color();
                    } else {
                        continue;
                    }
                    Gem first = cells.cell(i - 1, j).gem();
                    boolean pending = first.isPending() || first.isFalling();
                    while (i < 8 && pendable[i][j]) {
                        Gem gem = cells.cell(i, j).gem();
                        if (gem.color() == color) {
                            if (gem.isPending() || gem.isFalling()) {
                                pending = true;
                            }
                            step++;
                            i++;
                        } else {
                            break;
                        }
                    }
                    if (step >= 3 && pending) {
                        for (int k = step; k > 0; k--) {
                            Gem gem = cells.cell(i - k, j).gem();
                            if (!gem.isPending()) {
                                gem.setPending(true);
                                hasMorePending = true;
                            }
                        }
                    }
                }
            }

            // Stop once a full sweep of rows and columns added no new mark.
            if (!hasMorePending) {
                break;
            }
        }
    }
}
