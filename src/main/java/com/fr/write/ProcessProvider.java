package com.fr.write;

import com.fr.base.Parameter;
import com.fr.stable.web.Repository;

import javax.servlet.http.HttpServletRequest;

/**
 * The report process (a flow of tasks that hands a fill-in report from user to user), marked in
 * the StableFactory as "processBridge": what the report page needs to know of a task it shows.
 */
public interface ProcessProvider {

    /**
     * @param req    the request
     * @param taskID the task's id
     * @return whether the request's user may work on the task
     */
    boolean isValidTaskUser(HttpServletRequest req, long taskID);

    /**
     * @param taskID the task's id
     * @return the task's name
     */
    String getTaskName(long taskID);

    /**
     * @param taskID the task's id
     * @return the task's state
     */
    Object getTaskState(long taskID);

    /**
     * @param taskID the task's id
     * @return who sent the task
     */
    String getTaskSender(long taskID);

    /**
     * @param taskID the task's id
     * @param repo   the request's page data
     * @return the parameters the task gives the report
     */
    Parameter[] getTaskParameters(long taskID, Repository repo);
}
