package com.fr.web.core.process.reportprocess;

import com.fr.base.Parameter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Keeps the report process tasks of the running server, by id.
 */
public final class ProcessManager {

    private static final Map<Long, ProcessTask> TASKS = new ConcurrentHashMap<Long, ProcessTask>();
    /**
     * Ids start at 1 and rise by one per task, so 0 is never a task's id.
     */
    private static final AtomicLong NEXT_ID = new AtomicLong(1);

    private ProcessManager() {
    }

    /**
     * Sends a task.
     *
     * @param name       the task's name
     * @param sender     the user who sends it
     * @param receiver   the user who is to fill it in
     * @param parameters the parameters it opens the template with
     * @return the new task
     */
    public static ProcessTask createTask(String name, String sender, String receiver, Parameter[] parameters) {
        ProcessTask task = new ProcessTask(NEXT_ID.getAndIncrement(), name, sender, receiver, parameters);
        // The task is stored before it is returned, so getTask finds it as soon as the caller has
        // it.
        TASKS.put(task.getId(), task);
        return task;
    }

    /**
     * @return the task of the id, null when there is none
     */
    public static ProcessTask getTask(long id) {
        return TASKS.get(id);
    }

    /**
     * Stops with the module: the tasks of the running server are dropped.
     */
    public static void stop() {
        // NEXT_ID is not reset, so ids of tasks sent after a stop in the same run do not repeat
        // earlier ones.
        TASKS.clear();
    }
}
