package com.prileren.jewels.utils;

import java.util.NoSuchElementException;

/**
 * A reusable, double linked list implementation.
 *
 * @param <T> the node type
 */
public class DoubleLinkedList<T extends DoubleLinkedList.Node<T>> extends SingleLinkedList<T> {

    /**
     * Returns the last node in the list, or null if the list is empty.
     *
     * @return the last node, or null
     * @see #first()
     */
    public T last() {
        return last;
    }

    @Override
    public void addFirst(T first) {
        // Reads the old first before it is overwritten; an empty list makes the new node both
        // first and last.
        T second = this.first;
        first.setNext(second);
        first.setPrevious(null);
        this.first = first;
        if (second == null) {
            last = first;
        } else {
            second.setPrevious(first);
        }
    }

    /**
     * Adds the node as the new last node in the list, relative to the current last node.
     *
     * @param last the new last node
     * @see #addFirst(Node)
     */
    public void addLast(T last) {
        // Mirror of addFirst: an empty list makes the new node both first and last.
        T previous = this.last;
        last.setNext(null);
        last.setPrevious(previous);
        this.last = last;
        if (previous == null) {
            first = last;
        } else {
            previous.setNext(last);
        }
    }

    @Override
    public void addAfter(T node, T newNode) throws NoSuchElementException {
        // Throws before any link is changed, so a removed anchor leaves the list untouched.
        checkRemoved(node);
        T next = node.next();
        newNode.setNext(next);
        newNode.setPrevious(node);
        node.setNext(newNode);
        // Inserting after the tail moves the tail reference to the new node.
        if (next == null) {
            last = newNode;
        } else {
            next.setPrevious(newNode);
        }
    }

    /**
     * Adds the node immediately before the given node of the list.
     *
     * @param node    the node in the list for {@code newNode} to be added before. It must be in the list.
     * @param newNode the new node
     * @throws NoSuchElementException if {@code node} is not in the list, or the node has been previously removed.
     * @see #addAfter(Node, Node)
     */
    public void addBefore(T node, T newNode) throws NoSuchElementException {
        checkRemoved(node);
        T previous = node.previous();
        newNode.setNext(node);
        newNode.setPrevious(previous);
        node.setPrevious(newNode);
        // Inserting before the head moves the head reference to the new node.
        if (previous == null) {
            first = newNode;
        } else {
            previous.setNext(newNode);
        }
    }

    @Override
    public T removeFirst() {
        T first = this.first;
        if (first != null) {
            // The removed node keeps its own next link; only its old neighbour is unlinked from
            // it.
            this.first = first.next();
            if (this.first == null) {
                last = null;
            } else {
                this.first.setPrevious(null);
            }
        }
        return first;
    }

    /**
     * Removes the last node of the list, and returns it.
     *
     * @see #removeFirst()
     */
    public T removeLast() {
        T last = this.last;
        if (last != null) {
            // The removed node keeps its own previous link, which lets isRemoved detect it later.
            this.last = last.previous();
            if (this.last == null) {
                first = null;
            } else {
                this.last.setNext(null);
            }
        }
        return last;
    }

    @Override
    public T removeAfter(T node) throws NoSuchElementException {
        // Delegating to remove keeps the first and last references correct when the neighbour is
        // at either end.
        checkRemoved(node);
        T next = node.next();
        if (next != null) {
            remove(next);
        }
        return next;
    }

    /**
     * Removes the node immediately before the given node of the list.
     *
     * @param node the node in the list whose previous node is to be removed. It must be in the list.
     * @throws NoSuchElementException if {@code node} is not in the list, or the node has been previously removed.
     * @see #removeAfter(Node)
     */
    public T removeBefore(T node) throws NoSuchElementException {
        checkRemoved(node);
        T previous = node.previous();
        if (previous != null) {
            remove(previous);
        }
        return previous;
    }

    /**
     * Removes the node from the list. The node must be in the list.
     *
     * @param node the node to be removed
     * @throws NoSuchElementException if {@code node} is not in the list, or the node has been previously removed.
     * @see #removeFirst()
     * @see #removeLast()
     */
    public T remove(T node) throws NoSuchElementException {
        // The node's own links are left as they were, so a second remove of the same node fails
        // this check instead of corrupting the list.
        checkRemoved(node);
        T next = node.next();
        T previous = node.previous();
        if (previous == null) {
            first = next;
        } else {
            previous.setNext(next);
        }
        if (next == null) {
            last = previous;
        } else {
            next.setPrevious(previous);
        }
        return node;
    }

    @Override
    public void clear() {
        // Nodes still hold their links after clear; isRemoved reports them as removed because
        // first and last are null.
        first = null;
        last = null;
    }

    protected void checkRemoved(T node) throws NoSuchElementException {
        if (isRemoved(node)) {
            throw new NoSuchElementException("Node has been removed");
        }
    }

    /**
     * A node counts as in the list only when both neighbours point back to it, or when it is the
     * head or tail in place of a missing neighbour. For a removed node A in A<->B, B.previous() no
     * longer equals A, so this returns true.
     */
    protected boolean isRemoved(T node) {
        T previous = node.previous();
        if (previous != null) {
            if (previous.next() != node) {
                return true;
            }
        } else if (first != node) {
            return true;
        }

        T next = node.next();
        return next != null ? next.previous() != node : last != node;
    }

    protected T last;

    public interface Node<T extends Node<T>> extends SingleLinkedList.Node<T> {
        /**
         * Returns the previous node in the list, or null if there is no previous node.
         */
        T previous();

        void setPrevious(T prev);
    }

    /**
     * A helper class to implement linked node.
     *
     * @param <T> node type
     */
    public abstract static class AbstractNode<T extends AbstractNode<T>> extends SingleLinkedList.AbstractNode<T> implements Node<T> {

        @Override
        public T previous() {
            return prev;
        }

        @Override
        public void setPrevious(T prev) {
            this.prev = prev;
        }

        @Override
        public void reset() {
            super.reset();
            prev = null;
        }

        /**
         * Cleared by reset so a pooled node does not keep a stale previous link.
         */
        private T prev;
    }
}
