/*
 * Queues swap requests between board cells and hands them to Swap one at a time. add() validates a
 * request and appends a pooled node, update() takes the oldest node and starts its swap, and
 * clear() drains the queue. A node goes back to the pool whether or not its swap starts.
 */
package com.prileren.jewels.rules;

import com.badlogic.gdx.utils.Pools;
import com.prileren.jewels.entities.Board;
import com.prileren.jewels.entities.Cell;
import com.prileren.jewels.entities.Cells;
import com.prileren.jewels.entities.Wall;
import com.prileren.jewels.utils.DoubleLinkedList;

/**
 * Handle the swapping actions.
 * <p>
 * Contains a queue which stores nodes.
 */
public class Swaps {
    private final DoubleLinkedList<Node> queue = new DoubleLinkedList<Node>();

    private final Cells cells;
    private final Wall wall;

    public Swaps(Cells cells, Wall wall) {
        this.cells = cells;
        this.wall = wall;
    }

    /**
     * Adds two cells to queue.
     */
    public boolean add(int ua, int va, int ub, int vb, boolean force) {
        // Only coordinates that have cells and no wall between them are queued; gem movability is
        // checked later.
        if (cells.hasCell(ua, va) && cells.hasCell(ub, vb) && wall.allow(ua, va, ub, vb)) {
            Node node = Pools.obtain(Node.class);
            node.ua = ua;
            node.va = va;
            node.ub = ub;
            node.vb = vb;
            node.force = force;
            queue.addLast(node);
            return true;
        }
        return false;
    }

    public void update() {
        Node node = queue.removeFirst();
        if (node != null) {
            Cell cellA = cells.cell(node.ua, node.va);
            Cell cellB = cells.cell(node.ub, node.vb);
            // Movability is rechecked when the node is processed, since the board can change while
            // the request waits; a blocked request is dropped silently.
            if (Board.movable(cellA) && Board.movable(cellB)) {
                Swap.swap(cellA.gem(), cellB.gem(), node.force);
            }
            Pools.free(node);
        }
    }

    public void clear() {
        while (queue.first() != null) {
            Pools.free(queue.removeFirst());
        }
    }

    private static class Node extends DoubleLinkedList.AbstractNode<Node> {
        int ua, va;
        int ub, vb;
        boolean force;
    }
}
