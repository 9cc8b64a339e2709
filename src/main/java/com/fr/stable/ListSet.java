package com.fr.stable;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * A set that keeps its elements in the order they were first added and can be read by position.
 * Adding an element that is already there changes nothing.
 */
public class ListSet<E> extends AbstractSet<E> {

    private final List<E> list = new ArrayList<E>();
    private final Set<E> set = new HashSet<E>();

    public ListSet() {
    }

    public ListSet(Collection<? extends E> c) {
        addAll(c);
    }

    /**
     * Adds the element at the end unless it is already there.
     *
     * @return whether it was added
     */
    public boolean add(E e) {
        // The hash set decides membership, so the list gets each element once, in first-added
        // order.
        if (set.add(e)) {
            list.add(e);
            return true;
        }
        return false;
    }

    /**
     * The element at the given position (in the order of adding).
     */
    public E get(int index) {
        return list.get(index);
    }

    /**
     * The position of the element, or -1 if it is not there.
     */
    public int indexOf(Object o) {
        // The set check answers at once for a missing element, before the linear search of the
        // list.
        return set.contains(o) ? list.indexOf(o) : -1;
    }

    public boolean contains(Object o) {
        return set.contains(o);
    }

    public boolean remove(Object o) {
        if (set.remove(o)) {
            // Removes the first equal element, which is the only one the list holds.
            list.remove(o);
            return true;
        }
        return false;
    }

    public void clear() {
        set.clear();
        list.clear();
    }

    public int size() {
        return list.size();
    }

    public Iterator<E> iterator() {
        return new Iterator<E>() {
            private int next = 0;
            private int last = -1;

            public boolean hasNext() {
                return next < list.size();
            }

            public E next() {
                if (next >= list.size()) {
                    throw new NoSuchElementException();
                }
                last = next++;
                return list.get(last);
            }

            public void remove() {
                if (last < 0) {
                    throw new IllegalStateException();
                }
                // Removes from both stores, then steps back so the element shifted into this
                // position is not skipped.
                set.remove(list.remove(last));
                next = last;
                last = -1;
            }
        };
    }
}
