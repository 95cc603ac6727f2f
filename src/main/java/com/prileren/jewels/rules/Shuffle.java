/*
 * Deals gems into a random layout with no ready-made run of three and at least one move that Solve
 * accepts. fill() creates a gem for each enabled, putable cell and keeps the layout if it already
 * qualifies. shuffle() gathers the non-object gems on the board and always redeals at least once.
 * Both share the need grid and gem list with doShuffle(). shuffleOut() sets a flag that
 * shuffleIn() reads and clears, so the reappearance waits for the fade-out.
 */
package com.prileren.jewels.rules;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.prileren.jewels.assets.Audios;
import com.prileren.jewels.entities.Board;
import com.prileren.jewels.entities.Cell;
import com.prileren.jewels.entities.Gem;
import com.prileren.jewels.scenes.actions.OnceAction;
import com.prileren.jewels.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Shuffle {
    private final Board board;
    private final Solve solve;
    /**
     * Gems waiting to be dealt, one per true entry in need; emptied at the end of every doShuffle.
     */
    private final List<Gem> list;
    /**
     * Cells that receive a gem in the next deal, filled in row-major order.
     */
    private final boolean[][] need;
    private final boolean[][] matchable;
    /**
     * Set by shuffleOut so the next shuffleIn delays until the fade-out has finished.
     */
    private boolean shuffleOut;

    public Shuffle(Board board, Solve solve) {
        list = new ArrayList<Gem>(64);
        need = new boolean[8][8];
        matchable = new boolean[8][8];
        this.board = board;
        this.solve = solve;
    }

    public void fill() {
        for (int r = 0; r < 8; r++) {
            for (int c = 8 - 1; c >= 0; c--) {
                Cell cell = board.cell(r, c);
                if (cell.enabled() && cell.putable()) {
                    need[r][c] = true;
                } else {
                    need[r][c] = false;
                }
            }
        }

        for (int r = 0; r < 8; r++) {
            for (int c = 0; c < 8; c++) {
                if (need[r][c]) {
                    // One gem per needed cell keeps the list size equal to the count of true need
                    // entries, which doShuffle's indexing relies on.
                    Gem gem = board.create(r, c);
                    list.add(gem);
                }
            }
        }

        doShuffle(true);
        Audios.playSound(Audios.Shuffle);
    }

    public void shuffle() {
        for (int r = 0; r < 8; r++) {
            for (int c = 0; c < 8; c++) {
                Gem gem = board.cell(r, c).gem();
                // Object gems stay in place; their cells are left out of need so nothing is dealt
                // into them.
                if (gem != null && !gem.isObject()) {
                    need[r][c] = true;
                    list.add(gem);
                } else {
                    need[r][c] = false;
                }
            }
        }

        doShuffle(false);
        Audios.playSound(Audios.Shuffle);
    }

    /**
     * With same true, the board as it stands is kept if available() accepts it, and loop stays 0.
     * Otherwise the list is shuffled and dealt repeatedly until it is accepted, and loop counts
     * the deals for the debug log.
     */
    private void doShuffle(boolean same) {
        int loop = 0;
        if (!same || !available()) {
            do {
                loop++;
                Collections.shuffle(list, MathUtils.random);
                int i = 0;
                for (int r = 0; r < 8; r++) {
                    for (int c = 0; c < 8; c++) {
                        if (need[r][c]) {
                            // i advances in step with the true need entries, so each gem is placed
                            // once per deal.
                            board.cell(r, c).put(list.get(i++));
                        }
                    }
                }
            } while (!available());
        }

        LogUtils.debug(this, "Shuffle " + loop + " times");
        // Emptying the list keeps the next fill or shuffle from dealing stale gems.
        list.clear();
    }

    /**
     * Rejects a board with three same-colored matchable gems already in a line, then requires
     * Solve.hasSolve() so a move exists.
     */
    private boolean available() {
        for (int r = 0; r < 8; r++) {
            for (int c = 0; c < 8; c++) {
                matchable[r][c] = Board.matchable(board.cell(r, c));
            }
        }

        // Rows : checking three-in-a-row
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j <= 5;) {
                int color;
                int step = 1;
                if (matchable[i][j++]) {
                    color = board.cell(i, j - 1).gem().color();
                } else {
                    continue;
                }
                while (j < 8 && matchable[i][j]) {
                    Gem gem = board.cell(i, j).gem();
                    if (gem.color() == color) {
                        // Returns as soon as a run reaches three, so for A A A it stops on the
                        // third A.
                        if (++step == 3) {
                            return false;
                        }
                        j++;
                    } else {
                        break;
                    }
                }
            }
        }

        // Columns : checking three-in-a-column
        for (int j = 0; j < 8; j++) {
            for (int i = 0; i <= 5;) {
                int color;
                int step = 1;
                if (matchable[i++][j]) {
                    color = board.cell(i - 1, j).gem().color();
                } else {
                    continue;
                }
                while (i < 8 && matchable[i][j]) {
                    Gem gem = board.cell(i, j).gem();
                    if (gem.color() == color) {
                        if (++step == 3) {
                            return false;
                        }
                        i++;
                    } else {
                        break;
                    }
                }
            }
        }

        if (!solve.hasSolve()) {
            return false;
        }

        return true;
    }

    public void shuffleOut() {
        shuffleOut = true;
        for (int r = 0; r < 8; r++) {
            for (int c = 0; c < 8; c++) {
                Gem gem = board.cell(r, c).gem();
                if (gem != null) {
                    // Scale and alpha are reset first, so every gem shrinks and fades from full
                    // size over 0.2 seconds whatever its prior state.
                    gem.setScale(1f, 1f);
                    gem.getColor().a = 1f;
                    gem.addAction(Actions.parallel(
                            Actions.scaleTo(0f, 0f, 0.2f, Interpolation.sineOut),
                            Actions.alpha(0f, 0.2f, Interpolation.sineOut)));
                }
            }
        }
    }

    public void shuffleIn() {
        // A 0.22-second delay starts the reappearance just after the 0.2-second fade-out ends;
        // without a prior shuffleOut, gems appear at once.
        float start = shuffleOut ? 0.22f : 0f;

        for (int r = 0; r < 8; r++) {
            for (int c = 0; c < 8; c++) {
                Cell cell = board.cell(r, c);
                Gem gem = cell.gem();
                if (gem != null) {
                    // Faded-out gems are flagged moving until the hidden snap to their cell clears
                    // it. Other gems are made transparent right away, before the sequence runs.
                    if (shuffleOut) {
                        gem.setMoving(true);
                    } else {
                        gem.getColor().a = 0f;
                    }
                    // Wait, then instantly shrink to zero, hide, snap to the cell's position and
                    // clear moving, then grow and fade in over 0.3 seconds.
                    gem.addAction(Actions.sequence(
                            Actions.delay(start),
                            Actions.parallel(Actions.scaleTo(0f, 0f),
                                    Actions.alpha(0f),
                                    Actions.moveTo(cell.getX(), cell.getY()),
                                    Actions.action(UnsetMovingAction.class)),
                            Actions.parallel(Actions.scaleTo(1f, 1f,
                                    0.3f, Interpolation.sineOut),
                                    Actions.alpha(1f, 0.3f, Interpolation.sineOut))
                    ));
                }
            }
        }

        // Cleared so a later shuffleIn without shuffleOut starts without delay.
        shuffleOut = false;
    }

    /**
     * Created through Actions.action, which takes instances from libGDX's pool; it casts its actor
     * to Gem, which holds where shuffleIn adds it.
     */
    private static class UnsetMovingAction extends OnceAction {
        @Override
        public void act() {
            ((Gem) actor).setMoving(false);
        }
    }
}
