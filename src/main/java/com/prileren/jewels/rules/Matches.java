/*
 * Finds runs of three or more same-colored gems on the 8x8 board and resolves them. match()
 * snapshots which cells can match and scans every row, then every column. It groups each run's
 * gems into a Match, merging groups where a column run crosses gems already grouped, and then pops
 * and fires every group. hasNewMatch() runs the same scan but stops at the first run and builds
 * nothing.
 */
package com.prileren.jewels.rules;

import com.badlogic.gdx.utils.Array;
import com.prileren.jewels.entities.Board;
import com.prileren.jewels.entities.Cells;
import com.prileren.jewels.entities.Gem;

public class Matches {
    private final Cells cells;
    /**
     * Unordered libGDX array, so removeValue may move the last element into the gap; groups are
     * fired from the end of the list.
     */
    private final Array<Match> matches;
    /**
     * Per-call snapshot of Board.matchable; a true entry is taken to mean the cell holds a gem,
     * since its gem is read without a null check.
     */
    private final boolean[][] matchable;

    public Matches(Cells cells) {
        matches = new Array<Match>(false, 16);
        matchable = new boolean[8][8];
        this.cells = cells;
    }

    public void match() {
        for (int r = 0; r < 8; r++) {
            for (int c = 0; c < 8; c++) {
                matchable[r][c] = Board.matchable(cells.cell(r, c));
            }
        }

        // Rows : checking three-in-a-row
        for (int i = 0; i < 8; i++) {
            // A run can only start at columns 0 to 5, but it may extend to column 7. For colors A
            // A A B B B C D, the scan finds A at 0..2, then B at 3..5, and stops with j = 6.
            for (int j = 0; j <= 5; ) {
                int color;
                int step = 1;
                if (matchable[i][j++]) {
                    color = cells.cell(i, j - 1).gem().color();
                } else {
                    continue;
                }
                // j ends on the first cell that breaks the run, and that cell starts the next run.
                while (j < 8 && matchable[i][j] &&
                        cells.cell(i, j).gem().color() == color) {
                    step++;
                    j++;
                }
                if (step >= 3) {
                    Match match = Match.create();
                    matches.add(match);
                    for (int k = step; k > 0; k--) {
                        match.add(cells.cell(i, j - k).gem());
                    }
                }
            }
        }

        // Columns : checking three-in-a-column
        for (int j = 0; j < 8; j++) {
            for (int i = 0; i <= 5; ) {
                int color;
                int step = 1;
                if (matchable[i++][j]) {
                    color = cells.cell(i - 1, j).gem().color();
                } else {
                    continue;
                }
                while (i < 8 && matchable[i][j] &&
                        cells.cell(i, j).gem().color() == color) {
                    step++;
                    i++;
                }
                if (step >= 3) {
                    // A gem with a non-null match field is already grouped. The first such group
                    // becomes the target, and any other group met in this run is removed from the
                    // list and merged into it, so crossing runs end as one Match.
                    Match match = null;
                    for (int k = step; k > 0; k--) {
                        Gem gem = cells.cell(i - k, j).gem();
                        if (gem.match == null) {
                            continue;
                        }
                        if (match == null) {
                            match = gem.match;
                        } else if (gem.match != match) {
                            matches.removeValue(gem.match, true);
                            match.merge(gem.match);
                        }
                    }
                    // No gem of the run was grouped yet, so a fresh Match is started and listed.
                    if (match == null) {
                        match = Match.create();
                        matches.add(match);
                    }
                    for (int k = step; k > 0; k--) {
                        match.add(cells.cell(i - k, j).gem());
                    }
                }
            }
        }

        // Each group left in the list is popped and fired once, and the list ends empty for the
        // next call.
        while (matches.size > 0) {
            matches.pop().match();
        }
    }

    /**
     * Same scan as match(), returning at the first run of three or more; it creates no Match but
     * does refresh the matchable snapshot.
     */
    public boolean hasNewMatch() {
        for (int r = 0; r < 8; r++) {
            for (int c = 0; c < 8; c++) {
                matchable[r][c] = Board.matchable(cells.cell(r, c));
            }
        }

        // Rows : checking three-in-a-row
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j <= 5; ) {
                int color;
                int step = 1;
                if (matchable[i][j++]) {
                    color = cells.cell(i, j - 1).gem().color();
                } else {
                    continue;
                }
                while (j < 8 && matchable[i][j] &&
                        cells.cell(i, j).gem().color() == color) {
                    step++;
                    j++;
                }
                if (step >= 3) {
                    return true;
                }
            }
        }

        // Columns : checking three-in-a-column
        for (int j = 0; j < 8; j++) {
            for (int i = 0; i <= 5; ) {
                int color;
                int step = 1;
                if (matchable[i++][j]) {
                    color = cells.cell(i - 1, j).gem().color();
                } else {
                    continue;
                }
                while (i < 8 && matchable[i][j] &&
                        cells.cell(i, j).gem().color() == color) {
                    step++;
                    i++;
                }
                if (step >= 3) {
                    return true;
                }
            }
        }

        return false;
    }
}
