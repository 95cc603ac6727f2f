/*
 * Owns the fixed 8×8 grid of Cell actors for one board, created once and added as children so they
 * act and draw with this group. init resets every cell, and load then applies a per-cell byte
 * layout read through Rules.Arcade. The static helpers convert between grid indices and local
 * pixel coordinates.
 */
package com.prileren.jewels.entities;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.prileren.jewels.assets.Assets;
import com.prileren.jewels.rules.Rules;

public class Cells extends Group {
    
    private final Board board;
    /**
     * Indexed [u][v]: u is the column along x, v the row along y.
     */
    private final Cell[][] cells;
    
    public Cells(Board board) {
        this.board = board;

        this.setSize(Assets.boardSize, Assets.boardSize);

        cells = new Cell[8][8];
        for (int u = 0; u < 8; ++u) {
            for (int v = 0; v < 8; ++v) {
                Cell cell = new Cell(this, u, v);
                cells[u][v] = cell;
                this.addActor(cell);
            }
        }
    }
    
    public Board board() {
        return board;
    }
    
    public Cell cell(int u, int v) {
        return cells[u][v];
    }
    
    /**
     * Unlike cell, this checks bounds and treats disabled cells as holes; cell throws for indices
     * outside 0 to 7.
     */
    public boolean hasCell(int u, int v) {
        return u >= 0 && u < 8 && v >= 0 && v < 8 && cells[u][v].enabled();
    }
    
    public void init() {
        for (int u = 0; u < 8; ++u) {
            for (int v = 0; v < 8; ++v) {
                cells[u][v].init();
            }
        }
    }
    
    /**
     * src is read as [u][v] and must be at least 8×8. Cells are only ever disabled here, never
     * re-enabled, so init has to run first to clear an earlier layout.
     */
    public void load(byte[][] src) {
        for (int u = 0; u < 8; ++u) {
            for (int v = 0; v < 8; ++v) {
                Cell cell = cells[u][v];
                byte b = src[u][v];
                if (Rules.Arcade.enabled(b)) {
                    cell.setPlies(Rules.Arcade.plies(b));
                    cell.setProp(Rules.Arcade.prop(b));
                } else {
                    cell.setEnabled(false);
                }
            }
        }
    }
    
    /**
     * Manhattan distance of one: only orthogonal neighbours count, so a diagonal gives 2 and the
     * same cell gives 0.
     */
    public static boolean adjacent(int u0, int v0, int u1, int v1) {
        int delta = Math.abs(u0 - u1) + Math.abs(v0 - v1);
        return delta == 1;
    }
    
    public static float centerX(int u) {
        return x(u) + Assets.halfCellSize;
    }

    public static float centerY(int v) {
        return y(v) + Assets.halfCellSize;
    }
    
    /**
     * floor instead of a plain cast keeps negative positions outside the grid, e.g. x = -10 gives
     * -1, not 0.
     */
    public static int u(float x) {
        return (int) (Math.floor(x / Assets.cellSize));
    }
    
    public static int v(float y) {
        return (int) (Math.floor(y / Assets.cellSize));
    }

    public static float x(int u) {
        return u * Assets.cellSize;
    }

    public static float y(int v) {
        return v * Assets.cellSize;
    }
    
}
