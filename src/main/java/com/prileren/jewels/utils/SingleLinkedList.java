package com.prileren.jewels.utils;

import com.badlogic.gdx.utils.Pool;

/**
 * A reusable, single linked list implementation.
 *
 * @param <T> the node type
 */
public class SingleLinkedList<T extends SingleLinkedList.Node<T>> {
    /**
     * Returns the first node of the list, or null if the list is empty.
     */
    public T first() {
        return first;
    }

    /**
     * Adds the node as the new first node in the list, relative to the current first node.
     *
     * @param first the new first node
     */
    public void addFirst(T first) {
        // Works on an empty list, where the node's next becomes null.
        first.setNext(this.first);
        this.first = first;
    }

    /**
     * Adds {@code newNode} after {@code node} in the list.
     *
     * @param node    the node in the list for {@code newNode} to be added after. It must be in the list.
     * @param newNode the new node
     */
    public void addAfter(T node, T newNode) {
        // The new node's next is set before the anchor's link changes, so the rest of the list is
        // not lost.
        newNode.setNext(node.next());
        node.setNext(newNode);
    }

    /**
     * Removes the first node of the list, and returns it.
     */
    public T removeFirst() {
        T first = this.first;
        if (first != null) {
            // The removed node keeps its next link; callers reset it before reuse.
            this.first = first.next();
        }
        return first;
    }

    /**
     * Removes the node after {@code node}. The node must be in the list.
     *
     * @param node the node in the list that the next node needs to be removed. It must be in the list.
     * @return the removed node, or null if {@code node} was the last node.
     */
    public T removeAfter(T node) {
        T next = node.next();
        if (next != null) {
            // Unlinks next by skipping over it; if node was last, nothing changes and null is
            // returned.
            node.setNext(next.next());
        }
        return next;
    }

    public void clear() {
        // Only the head reference is dropped; nodes keep their links until reset.
        first = null;
    }

    protected T first;

    /**
     * A node in a SingleLinkedList.
     * @param <T> the node type
     */
    public interface Node<T extends Node<T>> {
        /**
         * Returns the next node in the list, or null if there is no next node.
         */
        T next();

        void setNext(T next);
    }

    /**
     * A helper class to implement linked node.
     * @param <T> node type
     */
    public abstract static class AbstractNode<T extends AbstractNode<T>> implements Node<T>, Pool.Poolable {

        @Override
        public T next() {
            return next;
        }

        @Override
        public void setNext(T next) {
            this.next = next;
        }

        @Override
        public void reset() {
            // Part of Pool.Poolable: clears the link so a pooled node does not hold other nodes.
            next = null;
        }

        private T next;
    }
}
