package com.fr.web.core.process;

import com.fr.base.Parameter;
import com.fr.general.ComparatorUtils;
import com.fr.stable.web.Repository;
import com.fr.web.core.process.reportprocess.ProcessManager;
import com.fr.web.core.process.reportprocess.ProcessTask;
import com.fr.write.ProcessProvider;

import javax.servlet.http.HttpServletRequest;

/**
 * Answers the report pages about the tasks that {@link ProcessManager} keeps. The fill-in module
 * registers it as the marked class "processBridge". The user of a request is the one the servlet
 * container authenticated.
 */
public class ProcessBridge implements ProcessProvider {

    public boolean isValidTaskUser(HttpServletRequest req, long taskID) {
        ProcessTask task = ProcessManager.getTask(taskID);
        // A request without an authenticated user never matches, even for a task without receiver.
        return task != null && req != null && req.getRemoteUser() != null
                && ComparatorUtils.equals(task.getReceiver(), req.getRemoteUser());
    }

    public String getTaskName(long taskID) {
        ProcessTask task = ProcessManager.getTask(taskID);
        return task == null ? null : task.getName();
    }

    public Object getTaskState(long taskID) {
        ProcessTask task = ProcessManager.getTask(taskID);
        // Null for an unknown task keeps it apart from STATE_SENT, which is 0.
        return task == null ? null : Integer.valueOf(task.getState());
    }

    public String getTaskSender(long taskID) {
        ProcessTask task = ProcessManager.getTask(taskID);
        return task == null ? null : task.getSender();
    }

    public Parameter[] getTaskParameters(long taskID, Repository repo) {
        ProcessTask task = ProcessManager.getTask(taskID);
        // An unknown task gives an empty array, never null.
        return task == null ? new Parameter[0] : task.getParameters();
    }
}
