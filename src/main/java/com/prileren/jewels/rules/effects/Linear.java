/*
 * Clears a horizontal band, a vertical band or both through a point. Each unmatched, non-object
 * gem in them is marked matched, split and triggered with the source gem as cause, and the cells
 * in them are flipped. Callers pick the bands from a gem's type, or give a cell with explicit row
 * and column counts. The work runs once, as a pooled action on the source gem's board.
 */
package com.prileren.jewels.rules.effects;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.prileren.jewels.assets.Assets;
import com.prileren.jewels.entities.Board;
import com.prileren.jewels.entities.Cells;
import com.prileren.jewels.entities.Gem;
import com.prileren.jewels.scenes.actions.OnceAction;

class Linear extends OnceAction {

    private Gem source;
    private float x;
    private float y;
    private int rows;
    private int columns;

    /**
     * Flame clears one row and one column, LIGHTNING_H one row, LIGHTNING_V one column; other
     * types do nothing.
     */
    public static void action(Gem gem) {
        float x = gem.getX();
        float y = gem.getY();
        switch (gem.type()) {
            case Gem.TYPE_FLAME:
                Linear.action0(gem, x, y, 1, 1);
                break;
            case Gem.TYPE_LIGHTNING_H:
                Linear.action0(gem, x, y, 1, 0);
                break;
            case Gem.TYPE_LIGHTNING_V:
                Linear.action0(gem, x, y, 0, 1);
                break;
            default:
        }
    }

    public static void action(Gem source, int u, int v, int rows, int columns) {
        float x = Cells.x(u);
        float y = Cells.y(v);
        Linear.action0(source, x, y, rows, columns);
    }

    private static void action0(Gem source, float x, float y, int rows, int columns) {
        Linear action = Actions.action(Linear.class);
        action.source = source;
        action.x = x;
        action.y = y;
        action.rows = rows;
        action.columns = columns;
        source.board().addAction(action);
    }

    @Override
    public void reset() {
        super.reset();
        this.source = null;
    }

    @Override
    public void act() {
        // action0 always adds this action to a board, so its actor is the board.
        Board board = (Board) this.actor;
        this.source.stay(0.6f);

        // A gem is in a band when its position lies in [start, start + count cells), starting half
        // a cell before the source position; a count of 0 gives an empty band.
        float left = this.x - Assets.halfCellSize;
        float right = left + this.columns * Assets.cellSize;
        float bottom = this.y - Assets.halfCellSize;
        float top = bottom + this.rows * Assets.cellSize;

        for (int c = 0; c < 8; ++c) {
            for (int r = 0; r < 8; ++r) {
                Gem gem = board.cell(c, r).gem();
                if (gem == null || gem.isMatched() || gem.isObject()) continue;

                float x = gem.getX();
                float y = gem.getY();
                if ((x >= left && x < right) || (y >= bottom && y < top)) {
                    // A gem in another swap has that swap aborted before it is cleared; the
                    // source's own swap is left alone.
                    if (gem.swap != null && gem.swap != this.source.swap) {
                        gem.swap.abort();
                    }
                    gem.setMatched(true);
                    gem.split(0.25f, 20);
                    gem.stay(0.6f);
                    gem.trigger(0.25f, this.source);
                }
            }
        }

        // Adding half a cell before converting picks the nearest cell index; clamping to 0..8
        // keeps the loops on the board.
        int left0 = Cells.u(this.x + Assets.halfCellSize);
        int right0 = left0 + this.columns;
        left0 = Math.max(0, Math.min(8, left0));
        right0 = Math.max(0, Math.min(8, right0));

        int bottom0 = Cells.v(this.y + Assets.halfCellSize);
        int top0 = bottom0 + this.rows;
        bottom0 = Math.max(0, Math.min(8, bottom0));
        top0 = Math.max(0, Math.min(8, top0));

        for (int r = bottom0; r < top0; ++r) {
            for (int c = 0; c < 8; ++c) {
                board.cell(c, r).match(0.4f);
            }
        }

        // Column cells already covered by the row band are skipped so no cell is flipped twice;
        // with rows = 0 the two inner loops cover the whole column.
        for (int c = left0; c < right0; ++c) {
            for (int r = 0; r < bottom0; ++r) {
                board.cell(c, r).match(0.4f);
            }
            for (int r = top0; r < 8; ++r) {
                board.cell(c, r).match(0.4f);
            }
        }
    }
}
