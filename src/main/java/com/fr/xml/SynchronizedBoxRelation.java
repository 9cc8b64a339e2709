package com.fr.xml;

import com.fr.report.core.box.BoxElement;
import com.fr.stable.ColumnRow;

import java.util.ArrayList;
import java.util.List;

/**
 * The parent links met while one thread reads a calculated sheet: a box element read before its
 * parent cell names the parent's place, and the links are put through once all cells are read.
 */
public class SynchronizedBoxRelation {
    /**
     * Each thread has its own lists, so sheets read on different threads at once do not mix their
     * links.
     */
    private static final ThreadLocal LEFT = new ThreadLocal() {
        protected Object initialValue() {
            return new ArrayList();
        }
    };
    private static final ThreadLocal UP = new ThreadLocal() {
        protected Object initialValue() {
            return new ArrayList();
        }
    };

    private SynchronizedBoxRelation() {
    }

    /**
     * Records that a box element's left parent is the cell at a place.
     */
    public static void putLeftPar(ColumnRow parent, BoxElement element) {
        ((List) LEFT.get()).add(new Object[]{parent, element});
    }

    /**
     * Records that a box element's upper parent is the cell at a place.
     */
    public static void putUpPar(ColumnRow parent, BoxElement element) {
        ((List) UP.get()).add(new Object[]{parent, element});
    }

    /**
     * The left links recorded by this thread since the last clear, each {ColumnRow, BoxElement}.
     */
    public static List getLeftPars() {
        // A copy is returned: it stays whole after clear, and changing it does not touch the
        // thread's list.
        return new ArrayList((List) LEFT.get());
    }

    /**
     * The upper links recorded by this thread since the last clear, each {ColumnRow, BoxElement}.
     */
    public static List getUpPars() {
        return new ArrayList((List) UP.get());
    }

    /**
     * Forgets this thread's links (before and after reading a sheet).
     */
    public static void clear() {
        ((List) LEFT.get()).clear();
        ((List) UP.get()).clear();
    }
}
