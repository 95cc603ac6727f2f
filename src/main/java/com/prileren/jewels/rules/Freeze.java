/*
 * Spreads ice across the board one cell per request. freeze() requests a step, and update()
 * performs it once the board is static. A thaw reported through thawed() cancels the next step. A
 * step randomly picks one enabled cell whose prop() is 0 and that borders a cell whose prop() is
 * 2, then freezes it.
 */
package com.prileren.jewels.rules;

import com.badlogic.gdx.math.MathUtils;
import com.prileren.jewels.assets.Audios;
import com.prileren.jewels.entities.Board;
import com.prileren.jewels.entities.Cell;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Freeze {
    private boolean needFreeze;
    private boolean unfrozen;

    private final boolean[][] frozen = new boolean[8][8];
    private final boolean[][] freezable = new boolean[8][8];

    private final List<Cell> list = new ArrayList<>(64);

    private final Board board;

    public Freeze(Board board) {
        this.board = board;
    }

    public void clear() {
        needFreeze = unfrozen = false;
    }

    public void update() {
        if (needFreeze && board.isStatic()) {
            doFreeze();
            needFreeze = false;
        }
    }

    /**
     * A request made while another is still pending runs the pending one at once, so no request is
     * lost.
     */
    public void freeze() {
        if (needFreeze) {
            doFreeze();
        }
        needFreeze = true;
    }

    /**
     * Any thaw since the last step makes the next step do nothing except clear this flag.
     */
    public void thawed(Cell cell) {
        unfrozen = true;
    }

    private void doFreeze() {
        if (unfrozen) {
            unfrozen = false;
            return;
        }

        // Rebuilt on every step from the board's current props.
        for (int u = 0; u < 8; ++u) {
            for (int v = 0; v < 8; ++v) {
                Cell cell = board.cell(u, v);
                frozen[u][v] = cell.prop() == 2;
                freezable[u][v] = cell.enabled() && cell.prop() == 0;
            }
        }

        // A freezable cell is a candidate when a neighbour is already frozen.
        for (int u = 0; u < 8; ++u) {
            for (int v = 0; v < 8; ++v) {
                if (!freezable[u][v]) {
                    continue;
                }
                if ((u > 0 && frozen[u - 1][v])
                        || (u + 1 < 8 && frozen[u + 1][v])
                        || (v > 0 && frozen[u][v - 1])
                        || (v + 1 < 8 && frozen[u][v + 1])) {
                    list.add(board.cell(u, v));
                }
            }
        }

        // Shuffling with the shared random and taking the first entry picks one candidate
        // uniformly. The list is emptied for the next step.
        if (!list.isEmpty()) {
            Collections.shuffle(list, MathUtils.random);
            list.get(0).freeze();
            list.clear();
            Audios.playSound(Audios.IceFreeze);
        }
    }
}
