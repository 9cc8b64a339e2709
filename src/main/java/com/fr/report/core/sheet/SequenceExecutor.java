package com.fr.report.core.sheet;

import com.fr.cache.list.IntList;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.stable.ListMap;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Runs the executors of the sheets (or blocks, or form element cases) of one template in an order
 * that honours their references to each other: when an executor's formulas name another sheet,
 * {@link #checkTargetExecuteSequence} expands that sheet first, so its cells can be read; its
 * result is built when the loop reaches it. A sheet being expanded that is named again (a cycle)
 * is read as it stands.
 * <p>
 * The per-sheet lists are indexed by the sheet's place: {@link #executed_mark} holds the state
 * (0 waiting, 2 expanding, 3 expanded with the result still to build, 1 done),
 * {@link #exe_start_time_list} the value the expansion returned, which the result building takes,
 * and {@link #exe_info_list} for each sheet a flag per sheet it reads.
 */
public abstract class SequenceExecutor {

    /** State of a sheet not run yet. */
    protected static final int WAITING = 0;
    /** State of a sheet whose result is built. */
    protected static final int DONE = 1;
    /** State of a sheet being expanded. */
    protected static final int EXPANDING = 2;
    /** State of a sheet expanded ahead of its turn, its result still to build. */
    protected static final int EXPANDED = 3;

    /**
     * The key order must follow executor_list, because a name's index is its place in the key set.
     */
    protected ListMap nameListMap;
    protected IntList executed_mark;
    protected List<SheetExecutor> executor_list;
    protected List<int[]> exe_info_list;
    protected List<Long> exe_start_time_list;
    protected Map parameterMap;
    protected int current_index;

    /**
     * Picks the next sheet to run: the first one not done. Sets the current index.
     *
     * @return false when every sheet is done
     */
    protected boolean next() {
        // Picks EXPANDED sheets as well, so their results still get built in list order.
        for (int i = 0; i < executed_mark.size(); i++) {
            if (executed_mark.get(i) != DONE) {
                current_index = i;
                return true;
            }
        }
        return false;
    }

    /** The executor of the current sheet. */
    public SheetExecutor getExecutor() {
        return getExecutor(current_index);
    }

    /** The executor of the sheet at index; null for a sheet run without one. */
    public SheetExecutor getExecutor(int index) {
        return executor_list.get(index);
    }

    /**
     * Runs the current sheet: expands it and builds its result, or, when it was expanded ahead of
     * its turn, builds the result only. A sheet without an executor is marked done.
     */
    protected void execute(SheetExecutor executor) {
        int index = current_index;
        // An expanded sheet only needs its result built; expanding it again would run its
        // expansion twice.
        if (executed_mark.get(index) == EXPANDED) {
            addExecutor4Result(index);
            executed_mark.set(index, DONE);
            return;
        }
        // Marked before expanding, so a sheet it triggers that names this one back finds it not
        // WAITING and reads it as it stands instead of recursing.
        executed_mark.set(index, EXPANDING);
        long time = execute4Expand(executor);
        exe_start_time_list.set(index, Long.valueOf(time));
        // Without an executor there is no result to build; the returned value is still recorded.
        if (executor != null) {
            // addExecutor4Result works on the current sheet, so the index is pinned to this one.
            current_index = index;
            addExecutor4Result(executor, time);
        }
        executed_mark.set(index, DONE);
    }

    /**
     * Called by an executor while it expands: every sheet named by the literals (sheet or block
     * references in its formulas) that has not run yet is expanded now, so its cells can be read.
     *
     * @param literalList the literals of the executor's formulas
     * @param executor    the executor asking
     */
    public void checkTargetExecuteSequence(List literalList, SheetExecutor executor) {
        if (literalList == null || nameListMap == null) {
            return;
        }
        int own = getCurrentExecutorIndex(executor);
        for (int i = 0; i < literalList.size(); i++) {
            int target = getTargetIndexByTargetName(getLiteralName(literalList, i));
            // Unknown names and a sheet naming itself are skipped; a self reference must not
            // expand its own sheet.
            if (target < 0 || target == own) {
                continue;
            }
            if (own >= 0) {
                // The dependency is recorded even when the target is already running or done; each
                // flag array must have a slot for every sheet.
                exe_info_list.get(own)[target] = 1;
            }
            // Only waiting sheets are expanded here: EXPANDED and DONE ones already have cells,
            // and an EXPANDING one is a cycle read as it stands.
            if (executed_mark.get(target) != WAITING) {
                continue;
            }
            SheetExecutor targetExecutor = getExecutor(target);
            int saved = current_index;
            // The expansion and any nested checks it makes read current_index, so it points at the
            // target meanwhile. The finally block restores it even when the expansion throws, and
            // the target then stays EXPANDING.
            current_index = target;
            try {
                executed_mark.set(target, EXPANDING);
                long time = execute4Expand(targetExecutor);
                exe_start_time_list.set(target, Long.valueOf(time));
                // With no executor there is no result to build, so the target is done now.
                // Otherwise the main loop builds its result when it reaches it.
                executed_mark.set(target, targetExecutor == null ? DONE : EXPANDED);
            } finally {
                current_index = saved;
            }
        }
    }

    /** Whether the sheet at index is expanding or expanded without its result yet. */
    public boolean isExecuting(int index) {
        int mark = executed_mark.get(index);
        return mark == EXPANDING || mark == EXPANDED;
    }

    /**
     * @param name a sheet's (block's, element case's) name
     * @return its index, -1 for no such name
     */
    public int getTargetIndexByTargetName(String name) {
        if (nameListMap == null || name == null) {
            return -1;
        }
        int i = 0;
        // The index counts keys in iteration order.
        for (Iterator it = nameListMap.keySet().iterator(); it.hasNext(); i++) {
            if (name.equals(it.next())) {
                return i;
            }
        }
        return -1;
    }

    /** The index of an executor, -1 when it is not one of this sequence's. */
    public int getCurrentExecutorIndex(SheetExecutor executor) {
        for (int i = 0; i < executor_list.size(); i++) {
            // Matches by identity, not equals.
            if (executor_list.get(i) == executor) {
                return i;
            }
        }
        return -1;
    }

    /** The index of the sheet running now. */
    public int getCurrentSheetIndex() {
        return current_index;
    }

    /** Expands one sheet; returns the value its result building takes. */
    protected abstract long execute4Expand(SheetExecutor executor);

    /** Builds and keeps the result of the current sheet after its expansion. */
    protected abstract void addExecutor4Result(SheetExecutor executor, long time);

    /** Builds and keeps the result of the sheet at index, expanded ahead of its turn. */
    protected abstract void addExecutor4Result(int index);

    /** The sheet name a literal of a formula refers to. */
    protected abstract String getLiteralName(List literalList, int index);

    /** The template of the sheet at index, null when it is not an element case. */
    public abstract TemplateElementCase getTemplateByIndex(int index);

    /** The result of the sheet at index, null before it is built. */
    public abstract ResultElementCase getResultByIndex(int index);
}
