/*
 * Looks for swaps of two neighbouring gems that would make a match or trigger gems on swap.
 * solve(brk) copies movable and matchable gems into grids and tests each neighbour pair with
 * check(). check() either marks gems triggerable on swap or simulates the swap and looks for a
 * line of three. hasSolve() stops at the first hit, solve() lists every solving gem, and hint()
 * picks one of them, avoiding the last hint. hasPotentialSolve() is a separate test that compares
 * no colors along a line.
 */
package com.prileren.jewels.rules;

import com.badlogic.gdx.utils.Array;
import com.prileren.jewels.entities.Board;
import com.prileren.jewels.entities.Cell;
import com.prileren.jewels.entities.Cells;
import com.prileren.jewels.entities.Gem;
import com.prileren.jewels.entities.Wall;

public class Solve {
    private final Cells cells;
    /**
     * Reused result list: solve() returns this same array, so its contents change on the next
     * solve or hint call.
     */
    private final Array<Gem> solves;
    /**
     * Filled by fillMatrix only where Board.movable or Board.matchable holds, and nulled by
     * clearMatrix; null means the cell takes no part.
     */
    private final Gem[][] movable;
    private final Gem[][] matchable;
    /**
     * Marks the original positions of gems that would solve when swapped.
     */
    private final boolean[][] solved;
    private final Wall wall;
    /**
     * Last gem returned by hint(), kept so the next hint can avoid it.
     */
    private Gem hint;

    /**
     * Per-color tally for hasPotentialSolve; its seven slots take colors to lie in 0..6.
     */
    private final int[] countByColor;
    private final boolean[][] cellMovable;
    private final boolean[][] cellMatchable;

    public Solve(Cells cells, Wall wall) {
        this.cells = cells;
        this.wall = wall;
        solves = new Array<Gem>(64);
        movable = new Gem[8][8];
        matchable = new Gem[8][8];
        solved = new boolean[8][8];

        countByColor = new int[7];
        cellMovable = new boolean[8][8];
        cellMatchable = new boolean[8][8];
    }

    public void clear() {
        hint = null;
    }

    public boolean hasSolve() {
        return solve(true);
    }

    public Array<Gem> solve() {
        solve(false);
        return solves;
    }

    /**
     * With two or more candidates, the previous hint is removed first, so consecutive hints
     * differ; with candidates A and B and last hint A, the result is always B. The list is then
     * cleared, so no solve result is kept.
     */
    public Gem hint() {
        solve(false);
        if (solves.size == 0) {
            hint = null;
        } else if (solves.size == 1) {
            hint = solves.get(0);
        } else {
            solves.removeValue(hint, true);
            hint = solves.random();
        }
        solves.clear();
        return hint;
    }

    /**
     * When brk is true, it returns at the first solving pair. Otherwise every pair is checked, the
     * result is false, and solves is refilled in row-major order from the solved grid.
     */
    private boolean solve(boolean brk) {
        fillMatrix();

        // Pairs (x0 - 1, y0) and (x0, y0): neighbours along the first index.
        for (int x0 = 1; x0 < 8; x0++) {
            for (int y0 = 0; y0 < 8; y0++) {
                if (check(x0 - 1, y0, x0, y0) && brk) {
                    clearMatrix();
                    return true;
                }
            }
        }

        // Pairs neighbouring along the second index.
        for (int x0 = 0; x0 < 8; x0++) {
            for (int y0 = 1; y0 < 8; y0++) {
                if (check(x0, y0 - 1, x0, y0) && brk) {
                    clearMatrix();
                    return true;
                }
            }
        }

        if (!brk) {
            solves.clear();
            for (int r = 0; r < 8; r++) {
                for (int c = 0; c < 8; c++) {
                    if (solved[r][c]) {
                        solves.add(cells.cell(r, c).gem());
                    }
                }
            }
        }

        // fillMatrix writes only qualifying cells, so both grids must be nulled before every
        // return or this call's gems would count in the next one.
        clearMatrix();
        return false;
    }

    private void fillMatrix() {
        for (int r = 0; r < 8; r++) {
            for (int c = 0; c < 8; c++) {
                Cell cell = cells.cell(r, c);

                if (Board.movable(cell)) {
                    movable[r][c] = cell.gem();
                }
                if (Board.matchable(cell)) {
                    matchable[r][c] = cell.gem();
                }
                solved[r][c] = false;
            }
        }
    }

    private void clearMatrix() {
        for (int r = 0; r < 8; r++) {
            for (int c = 0; c < 8; c++) {
                movable[r][c] = null;
                matchable[r][c] = null;
            }
        }
    }

    /**
     * A mark goes on the original cell of the gem that moves into a matching spot: if the gem from
     * (x1,y1) completes a line at (x0,y0), then (x1,y1) is marked. In a triggerable pair, only
     * hyper gems are marked if either is hyper; otherwise both are. The result also reflects marks
     * left by earlier pairs in the same pass.
     */
    private boolean check(int x0, int y0, int x1, int y1) {
        if (movable[x0][y0] == null) {
            return false;
        }
        if (movable[x1][y1] == null) {
            return false;
        }

        // A wall between the two cells forbids the swap.
        if (!wall.allow(x0, y0, x1, y1)) {
            return false;
        }

        int type0 = movable[x0][y0].type();
        int type1 = movable[x1][y1].type();
        if (Gem.triggerableOnSwap(movable[x0][y0], movable[x1][y1])) {
            // type 4 gems are the ones marked as the solve
            if (type0 == Gem.TYPE_HYPER || type1 == Gem.TYPE_HYPER) {
                if (type0 == Gem.TYPE_HYPER) {
                    solved[x0][y0] = true;
                }
                if (type1 == Gem.TYPE_HYPER) {
                    solved[x1][y1] = true;
                }
            } else {
                solved[x0][y0] = true;
                solved[x1][y1] = true;
            }
        } else {
            // Only the matchable grid is swapped; a movable gem absent from it is null there,
            // which check(x, y) treats as no match.
            swap(x0, y0, x1, y1); // emulate
            if (check(x0, y0)) {
                solved[x1][y1] = true;
            }
            if (check(x1, y1)) {
                solved[x0][y0] = true;
            }
            swap(x0, y0, x1, y1); // restore
        }

        return solved[x0][y0] || solved[x1][y1];
    }

    private void swap(int x0, int y0, int x1, int y1) {
        Gem temp = matchable[x0][y0];
        matchable[x0][y0] = matchable[x1][y1];
        matchable[x1][y1] = temp;
    }

    /**
     * Counts same-colored gems through (x, y), first vertically and then horizontally. Each
     * direction counts the cell itself, hence the -1. With equal colors at (2,y) and (4,y) around
     * (3,y), up = 2 and down = 2, giving 3.
     */
    private boolean check(int x, int y) {
        Gem gem = matchable[x][y];
        if (gem == null) {
            return false;
        }

        int color = gem.color();
        int up = 1;
        while (x - up >= 0 && match(x - up, y, color)) {
            up++;
        }
        int down = 1;
        while (x + down < 8 && match(x + down, y, color)) {
            down++;
        }
        if (up + down - 1 >= 3) {
            return true;
        }

        int left = 1;
        while (y - left >= 0 && match(x, y - left, color)) {
            left++;
        }
        int right = 1;
        while (y + right < 8 && match(x, y + right, color)) {
            right++;
        }
        return left + right - 1 >= 3;
    }

    private boolean match(int x, int y, int color) {
        Gem gem = matchable[x][y];
        return gem != null && gem.color() == color;
    }

    /**
     * Returns false when no color has three gems that are neither objects nor hyper. Otherwise it
     * seeks three matchable cells in a line, of any colors, with an end or side cell that can swap
     * into the line. A true result marks a possible move, not a checked match.
     */
    public boolean hasPotentialSolve() {
        int count;
        int r0, c0, cp;

        for (int r = 0; r < 7; r++) {
            countByColor[r] = 0;
        }
        for (int r = 0; r < 8; r++) {
            for (int c = 0; c < 8; c++) {
                Gem gem = cells.cell(r, c).gem();
                if (gem != null && !gem.isObject() && gem.type() != Gem.TYPE_HYPER) {
                    countByColor[gem.color()]++;
                }
            }
        }

        count = 0;
        // count only records whether some color reaches three; the break stops at the first.
        for (int r = 0; r < 7; r++) {
            if (countByColor[r] >= 3) {
                count++;
                break;
            }
        }
        if (count == 0) {
            return false;
        }

        for (int r = 0; r < 8; r++) {
            for (int c = 0; c < 8; c++) {
                Cell cell = cells.cell(r, c);
                Gem gem = cell.gem();
                cellMatchable[r][c] = gem != null && !gem.isObject();
                // A cell counts as movable here only if it holds a matchable gem and the cell
                // itself allows moving.
                cellMovable[r][c] = cellMatchable[r][c] && cell.movable();
            }
        }

        // Three matchable cells in a column, with a movable neighbour
        for (r0 = 0; r0 + 2 < 8; r0++) {
            for (c0 = 0; c0 < 8; c0++) {
                if (cellMatchable[r0][c0] && cellMatchable[r0 + 1][c0] &&
                        cellMatchable[r0 + 2][c0]) {
                    // The cell above swaps with the top end and the cell below with the bottom
                    // end. Each cell to the left or right swaps with its line cell.
                    if (r0 > 0 && movable(r0 - 1, c0, r0, c0)) {
                        return true;
                    }

                    if (r0 + 3 < 8 && movable(r0 + 3, c0, r0 + 2, c0)) {
                        return true;
                    }

                    if (c0 > 0) {
                        if (movable(r0, c0 - 1, r0, c0)) {
                            return true;
                        }
                        if (movable(r0 + 1, c0 - 1, r0 + 1, c0)) {
                            return true;
                        }
                        if (movable(r0 + 2, c0 - 1, r0 + 2, c0)) {
                            return true;
                        }
                    }

                    if (c0 + 1 < 8) {
                        if (movable(r0, c0 + 1, r0, c0)) {
                            return true;
                        }
                        if (movable(r0 + 1, c0 + 1, r0 + 1, c0)) {
                            return true;
                        }
                        if (movable(r0 + 2, c0 + 1, r0 + 2, c0)) {
                            return true;
                        }
                    }
                }
            }
        }

        // Three matchable cells in a row, with a movable neighbour
        for (c0 = 0; c0 + 2 < 8; c0++) {
            for (r0 = 0; r0 < 8; r0++) {
                if (cellMatchable[r0][c0] && cellMatchable[r0][c0 + 1] &&
                        cellMatchable[r0][c0 + 2]) {
                    // Same tests with rows and columns exchanged: end cells lie left and right,
                    // and side cells in the row above (cp = r0 - 1) and below (cp = r0 + 1).
                    if (c0 > 0 && movable(r0, c0 - 1, r0, c0)) {
                        return true;
                    }
                    if (c0 + 3 < 8 && movable(r0, c0 + 3, r0, c0 + 2)) {
                        return true;
                    }
                    if (r0 > 0) {
                        cp = r0 - 1;
                        if (movable(cp, c0, r0, c0)) {
                            return true;
                        }
                        if (movable(cp, c0 + 1, r0, c0 + 1)) {
                            return true;
                        }
                        if (movable(cp, c0 + 2, r0, c0 + 2)) {
                            return true;
                        }
                    }
                    if (r0 + 1 < 8) {
                        cp = r0 + 1;
                        if (movable(cp, c0, r0, c0)) {
                            return true;
                        }
                        if (movable(cp, c0 + 1, r0, c0 + 1)) {
                            return true;
                        }
                        if (movable(cp, c0 + 2, r0, c0 + 2)) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Both cells must be movable, and the wall must allow a swap between them.
     */
    private boolean movable(int x0, int y0, int x1, int y1) {
        return cellMovable[x0][y0] && cellMovable[x1][y1] && wall.allow(x0, y0, x1, y1);
    }
}
