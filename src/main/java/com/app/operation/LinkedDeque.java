package com.app.operation;

import com.app.core.LongChecks;

/**
 * Doubly-linked list implements deque operations on arbitrary order.
 * Each link can be accessed through a Cursor2.
 */
public final class LinkedDeque {
    /**
     * The head has no next link and the tail has no prev link, so prev always points toward the
     * tail.
     */
    protected final class Link {
        Link prev;

        Link next;

        Object value;

        public Link(Object value) {
            this.value = value;
        }
    }

    /**
     * Position in the list; walks from the head along the prev links.
     */
    public static final class Cursor2 {
        Link node;

        Cursor2(Link node) {
            this.node = node;
        }

        public Cursor2() {
            this.node = null;
        }

        public final boolean hasNext() {
            return
                node != null;
        }

        public final Cursor2 copy() {
            return new Cursor2(node);
        }

        /**
         * Moves toward the tail. Call only while hasNext is true, or node.value throws
         * NullPointerException.
         */
        public final Object next() {
            Object value = node.value;
            node = node.prev;
            return value;
        }
    }

    private Link head = null;

    private Link tail = null;

    int size;

    /**
     * Insert an entry at the beginning of the list
     */
    public final long addFirst(Object value) {
        long ret=0;

        Link link = new Link(value);

        if (LongChecks.isNonNegative(ret)) {
            // The old head's next side takes the new link, so prev still leads toward the tail.
            if (head != null) { head.next = link; }
            link.prev = head;
            link.next = null;
            head = link;
            if (tail == null) { tail = link; }
            ++size;
        }
        return ret;
    }

    /**
     * Append an entry at the end of the list
     */
    public final long addLast(Object value) {
        long ret=0;

        Link link = new Link(value);

        if (LongChecks.isNonNegative(ret)) {
            // Mirror of addFirst: the new tail has no prev, and its next is the old tail.
            if (tail != null) { tail.prev = link; }
            link.next = tail;
            link.prev = null;
            tail = link;
            if (head == null) {
                head = link;
            }
            ++size;
        }
        return ret;
    }

    /**
     * Remove an entry at the beginning of the list
     */
    public final long removeFirst(Object[] ret) {
        long retCode=0;

        Link link = head;
        if (link != null) {
            ret[0] = link.value;
            // unlink leaves link.prev intact, so the new head is read from it afterwards.
            unlink(link);
            head = link.prev;
            // head could be null now, reset tail too
            if (head == null) {
                tail = null;
            }
        }
        else {
            // An empty list leaves ret[0] untouched.
            retCode = -6;
        }
        return retCode;
    }

    /**
     * Remove an entry at the end of the list
     */
    public final long removeLast(Object[] ret) {
        long retCode=0;

        Link link = tail;
        if (link != null) {
            ret[0] = link.value;
            unlink(link);
            // As in removeFirst, link.next survives unlink and names the new tail.
            tail = link.next;
            // tail could be null now, reset head too
            if (tail == null) {
                head = null;
            }
        }
        else {
            retCode = -6;
        }

        return retCode;
    }

    /**
     * Return a cursor2 over the list, can be used to iterate over
     * the list.
     */
    public final Cursor2 iterator() { return new Cursor2(head); }

    /**
     * Read value for the current entry in the iteration
     */
    public static long readAt(Cursor2 next, Object[] ret) {
        // Reads without moving the cursor. A null cursor, or one past the tail, gives -17.
        long retCode=0;
        if (next==null) {
            retCode=-17;
        }
        if (LongChecks.isNonNegative(retCode)) {
            Link node = next.node;
            if (node == null) {
                retCode = -17;
            }
            else {
                ret[0] = node.value;
            }
        }
        return retCode;
    }

    /**
     * Remove the current entry in the iteration
     */
    public final long removeAt(Cursor2 next, Object[] ret) {
        // The cursor still holds the removed link afterwards, and that link's prev is unchanged,
        // so next() continues toward the tail.
        long retCode=0;
        Link node=null;
        if (next==null) {
            retCode=-17;
        }
        else {
            node = next.node;
        }

        if (LongChecks.isNonNegative(retCode)) {
            if (node == null) {
                retCode = -17;
            }
            else {
                ret[0] = node.value;
                // unlink does not touch head or tail, so they are corrected below.
                unlink(node);
                // Update Head/Tail if necessary
                if (head == node) { head = node.prev; }
                if (tail == node) { tail = node.next; }
            }
        }
        return retCode;
    }

    /**
     * Positions count from the head, which is 0. In a three-link list, pos 3 or -1 finds nothing,
     * leaves iter.node null and returns -17.
     */
    public final long seek(long pos, final Cursor2 iter) {
        long ret = 0;
        Cursor2 ret2 = iterator();
        if (!LongChecks.isNonNegative(ret)) {
            return ret;
        }
        iter.node = null;

        for (long i = 0; ret2.hasNext(); ++i) {
            if (i == pos) {
                iter.node = ret2.node;
                break;
            }
            ret2.next();
        }

        if (iter.node == null) {
            ret = -17;
        }

        return ret;
    }

    public final long insertAfter(Cursor2 iter, Object value) {
        long ret=0;
        if (iter==null) {
            ret=-18;
        }
        if (LongChecks.isNonNegative(ret)) {
            // The cursor must point at an existing link
            Link target = iter.node;

            Link link = new Link(value);
            if (LongChecks.isNonNegative(ret)) {
                if (target == null) {
                    // A cursor past the tail fails with -18 here, unlike -17 in readAt and
                    // removeAt.
                    ret = -18;
                }
            }
            if (LongChecks.isNonNegative(ret)) {
                // The new link goes on target's next side, which faces the head, so iteration
                // reaches it just before target and the tail never changes.
                link.next = target.next;
                if (link.next != null) {
                    link.next.prev = link;
                }
                link.prev = target;
                target.next = link;
                link.value = value;
                // A link inserted next to the head becomes the new head
                if (head == target) {
                    head = link;
                }
                ++size;
            }
        }

        return ret;
    }

    /**
     * Adjusts only the neighbours and size. Callers must fix head and tail, and may still read
     * link.prev and link.next.
     */
    private void unlink(Link link) {
        if (link.prev != null) {
            link.prev.next = link.next;
        }
        if (link.next != null) {
            link.next.prev = link.prev;
        }
        --size;
    }
}
