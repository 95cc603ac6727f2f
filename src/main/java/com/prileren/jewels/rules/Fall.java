/*
 * Animates gems dropping into empty board cells under constant acceleration from Assets.gravity,
 * one column at a time. Each of the eight columns keeps one pooled Node per row that holds a
 * fallable gem. Every frame the nodes are relinked bottom to top so each node can see the one
 * below it. A column frame runs sync, then fall (pulls gems down into holes or spawns new ones
 * above the screen), then link, then updates the nodes from the bottom up. That order lets each
 * node see its lower neighbour's new position and velocity. Explosions throw gems upward, and the
 * same update brings them back down.
 */
package com.prileren.jewels.rules;

import com.badlogic.gdx.utils.Pools;
import com.prileren.jewels.assets.Assets;
import com.prileren.jewels.entities.Board;
import com.prileren.jewels.entities.Cell;
import com.prileren.jewels.entities.Cells;
import com.prileren.jewels.entities.Gem;
import com.prileren.jewels.physics.Physics;
import com.prileren.jewels.utils.DoubleLinkedList;

public class Fall {
    private final Column[] columns;

    /**
     * Motion state for one gem; in the list, previous is the node one row lower and next the node
     * one row higher.
     */
    public static class Node extends DoubleLinkedList.AbstractNode<Node> {
        public Gem gem;

        private float velocity;
        private float wait;

        /**
         * Clears the links as well as the state because nodes go back to a libGDX pool and are
         * reused for other gems.
         */
        @Override
        public void reset() {
            gem = null;
            velocity = 0f;
            wait = 0f;
            setPrevious(null);
            setNext(null);
        }

        public Node above() {
            return next();
        }

        public Node below() {
            return previous();
        }

        /**
         * A resting gem starts falling only once the gem below overlaps it. A falling gem first
         * spends any wait, then moves by the constant-acceleration formulas, is kept on top of the
         * gem below, and stops at its cell's y.
         */
        public void update(float delta) {
            if (!gem.isFalling()) {
                if (collision()) {
                    gem.setFalling(true);
                }
                return;
            }

            delta = updateWait(delta);

            if (delta > 0f) {
                gem.translate(0f, Physics.s(velocity, Assets.gravity, delta));
                velocity = Physics.v(velocity, Assets.gravity, delta);
            }

            // Runs after moving so the gem never ends a frame inside the one below.
            collision();
            if (gem.getY() <= gem.cell().getY()) {
                fell();
            }
        }

        /**
         * Returns how much of delta the gem may move. A wait applies only at or after the top of
         * the gem's path (velocity not negative, next velocity not positive) and only if the gem
         * below is not rising. If the gem would reach the gem below, it is held one delayUnit
         * longer than that gem, so a resting stack releases as a cascade 0.05 s apart.
         */
        private float updateWait(float delta) {
            if (velocity < 0f) {
                wait = 0f;
                return delta;
            }

            float v = Physics.v(velocity, Assets.gravity, delta);

            if (v > 0f) {
                wait = 0f;
                return delta;
            }

            Node b = below();

            if (b == null || b.velocity > 0f) {
                wait = 0f;
                return delta;
            }

            float y = gem.getY() + Physics.s(velocity, Assets.gravity, delta);

            if (v <= b.velocity && y <= b.gem.getTop()) {
                // Below at rest: its wait is chained, so a gem above one waiting 0.05 s waits 0.10
                // s.
                if (b.velocity == 0f) {
                    wait = b.wait + delayUnit;
                } else {
                    // Below already falling: t(0, b.velocity, gravity) is how long it has fallen
                    // from rest. For example, 0.02 s fallen leaves a 0.03 s wait.
                    wait = Math.max(0f, delayUnit - Physics.t(0f, b.velocity, Assets.gravity));
                }
                // A rising gem is first moved to its apex, where velocity is zero, and the time
                // taken to get there is removed from delta.
                if (velocity > 0f) {
                    float t = Physics.t(velocity, 0f, Assets.gravity);
                    gem.translate(0f, Physics.s(velocity, Assets.gravity, t));
                    velocity = 0f;
                    delta -= t;
                }
            }

            // The wait is used up from delta and any surplus is returned for movement; for
            // example, wait 0.03 with delta 0.05 leaves 0.02 to move and a wait of 0.
            if (wait > 0f) {
                wait -= delta;
                if (wait < 0f) {
                    delta = -wait;
                    wait = 0f;
                } else {
                    delta = 0f;
                }
            }

            return delta;
        }

        /**
         * Returns true when this gem's bottom is below the top of the gem beneath. The gem is then
         * set on that top and takes that gem's velocity, which is how a gem thrown upward pushes
         * the gems above it.
         */
        private boolean collision() {
            Node b = below();

            if (b == null || gem.getY() >= b.gem.getTop()) {
                return false;
            }

            gem.setY(b.gem.getTop());
            velocity = b.velocity;

            return true;
        }

        /**
         * Snaps to the cell exactly, because the last step usually overshoots its y.
         */
        private void fell() {
            gem.setY(gem.cell().getY());
            gem.setFalling(false);
            velocity = 0f;
            wait = 0f;
        }

        private static final float delayUnit = 0.05f; // seconds
    }

    /**
     * One board column; array holds nodes by row index, and list links the non-null ones in
     * ascending row order.
     */
    private static class Column {
        private final Board board;
        private final int column;

        private final Node[] array = new Node[8];
        private final DoubleLinkedList<Node> list = new DoubleLinkedList<>();

        public Column(Board board, int column) {
            this.board = board;
            this.column = column;
        }

        /**
         * fall may move nodes between rows or add new ones, so link must follow it before nodes
         * are updated bottom first.
         */
        public void update(float delta) {
            sync();
            fall();
            link();

            Node n = list.first();
            while (n != null) {
                n.update(delta);
                n = n.above();
            }
        }

        /**
         * Restarts every gem of the column from above the screen, the lowest gem at the top edge
         * and each higher gem one cell higher.
         */
        public void shuffle() {
            clear();
            sync();
            link();

            Node n = list.first();
            int i = 8;
            while (n != null) {
                Gem g = n.gem;
                g.setFalling(true);
                g.setX(g.cell().getX());
                g.setY(aboveScreenTopEdge(i));
                n = n.above();
                ++i;
            }
        }

        public void clear() {
            list.clear();

            for (int i = 0; i < 8; ++i) {
                if (array[i] != null) {
                    Pools.free(array[i]);
                    array[i] = null;
                }
            }
        }

        /**
         * Kicks the first gem above the blast upward, in the blast column and its two neighbours;
         * collision makes it carry the gems above it. For a blast at y = 500 with d = 0, gems at
         * or below 470 are skipped, and the first higher gem, if below 650, is sent up to peak at
         * 650. In a neighbouring column the peak is 620.
         */
        public void explode(float x, float y) {
            int u = Cells.u(x);
            int d = Math.abs(u - column);

            if (d > 1) {
                return;
            }

            sync();
            link();

            y -= 30f;

            for (Node n = list.first(); n != null; n = n.above()) {
                if (n.gem.getY() <= y) {
                    continue;
                }
                y = y + 180f - d * 30;
                if (n.gem.getY() >= y) {
                    break;
                }
                // A launch speed of sqrt(2 * |g| * h) makes the gem rise exactly h to the peak.
                // The root is real only when Assets.gravity is negative. A faster existing upward
                // speed is kept.
                float v = (float) Math.sqrt((y - n.gem.getY()) * -2f * Assets.gravity);
                if (n.velocity < v) {
                    n.gem.setFalling(true);
                    n.velocity = v;
                }
                break;
            }
        }

        /**
         * Gives each row holding a fallable gem a node for that gem and frees the nodes of rows
         * that lost theirs, so array matches the board before falling is planned.
         */
        private void sync() {
            for (int i = 0; i < 8; ++i) {
                Cell cell = cell(i);
                Gem g = cell.gem();
                if (g != null && g.fallable()) {
                    if (array[i] == null) {
                        array[i] = Pools.obtain(Node.class);
                    }
                    array[i].gem = g;
                } else {
                    if (array[i] != null) {
                        Pools.free(array[i]);
                        array[i] = null;
                    }
                }
            }
        }

        /**
         * Fills each empty, enabled, putable cell, bottom up, with the nearest gem above it, or
         * with a new gem when none is left. k is the next row to search and never moves back, so
         * no gem is pulled down twice.
         */
        private void fall() {
            search:
            for (int i = 0, k = 0; i < 8; ++i) {
                Cell a = cell(i);

                if (a.gem() != null || !a.enabled() || !a.putable()) {
                    continue;
                }

                k = Math.max(k, i + 1);
                while (k < 8) {
                    Cell b = cell(k);
                    if (b.gem() != null) {
                        // A gem that cannot fall blocks the column, and the search resumes above
                        // it.
                        if (!Board.fallable(b)) {
                            i = k;
                            continue search;
                        }
                        break;
                    }
                    // An empty cell that lets nothing through also blocks; setting i to k - 1
                    // makes the next row checked k itself.
                    if (!b.fallable()) {
                        i = k - 1;
                        continue search;
                    }
                    ++k;
                }

                // The node moves with its gem, so its velocity and wait carry over.
                if (k < 8) {
                    Gem g = cell(k).gem();
                    g.setFalling(true);
                    a.put(g);
                    array[i] = array[k];
                    array[k] = null;
                } else {
                    // k grows with each spawn, so new gems in a column start one cell apart, the
                    // first at the top edge (k = 8).
                    Gem g = board.create(column, i);
                    g.setFalling(true);
                    g.setX(a.getX());
                    g.setY(aboveScreenTopEdge(k));
                    array[i] = Pools.obtain(Node.class);
                    array[i].gem = g;
                }

                ++k;
            }
        }

        private void link() {
            list.clear();
            for (int i = 0; i < 8; ++i) {
                if (array[i] != null) {
                    list.addLast(array[i]);
                }
            }
        }

        private Cell cell(int i) {
            return board.cell(column, i);
        }

        /**
         * Row 8 maps to the screen's top edge in board coordinates, and each row beyond it is one
         * cell higher.
         */
        private float aboveScreenTopEdge(int i) {
            return Assets.height - board.getY() + (i - 8) * Assets.cellSize;
        }
    }

    public Fall(Board board) {
        this.columns = new Column[8];

        for (int i = 0; i < 8; ++i) {
            columns[i] = new Column(board, i);
        }
    }

    public void update(float delta) {
        for (int column = 0; column < 8; ++column) {
            columns[column].update(delta);
        }
    }

    @Deprecated
    public void shuffle() {
        for (int column = 0; column < 8; ++column) {
            columns[column].shuffle();
        }
    }

    public void clear() {
        for (int column = 0; column < 8; ++column) {
            columns[column].clear();
        }
    }

    public void explode(float x, float y) {
        for (int column = 0; column < 8; ++column) {
            columns[column].explode(x, y);
        }
    }
}
