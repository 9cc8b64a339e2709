package com.fr.web.core.service;

import com.fr.base.Parameter;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.Service;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.core.process.reportprocess.ProcessManager;
import com.fr.web.core.process.reportprocess.ProcessTask;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The report process, op "fr_process": a signed-in user sends a fill-in task to another user
 * (cmd "send_task": name, receiver, parameters as a JSON object), and the receiver finishes it
 * (cmd "finish_task": taskid). The user of a request is the one the servlet container
 * authenticated; a request without one is refused with 403 (forbidden).
 */
public class ReportProcessService implements Service {

    private static final ActionCMD[] ACTIONS = {new SendTaskAction(), new FinishTaskAction()};

    public String actionOP() {
        return "fr_process";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        // This is checked once for every cmd, so the actions can rely on getRemoteUser being
        // non-null.
        if (req.getRemoteUser() == null) {
            res.sendError(HttpServletResponse.SC_FORBIDDEN, "Not signed in");
            return;
        }
        WebActionsDispatcher.dealForActionCMD(req, res, sessionID, ACTIONS);
    }

    /**
     * Send and finish answer with the same fields, so the page reads both alike.
     */
    private static void writeTask(HttpServletResponse res, ProcessTask task) throws Exception {
        JSONObject jo = new JSONObject();
        jo.put("taskid", task.getId());
        jo.put("name", task.getName());
        jo.put("sender", task.getSender());
        jo.put("receiver", task.getReceiver());
        jo.put("state", task.getState());
        WebUtils.printAsString(res, jo.toString());
    }

    /** cmd "send_task": the signed-in user sends a task; the answer describes it. */
    static class SendTaskAction implements ActionCMD {
        public String getCMD() {
            return "send_task";
        }

        public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
            String receiver = WebUtils.getHTTPRequestParameter(req, "receiver");
            if (StringUtils.isBlank(receiver)) {
                res.sendError(HttpServletResponse.SC_BAD_REQUEST, "No receiver");
                return;
            }
            // Each key of the JSON object becomes one parameter with its JSON value, e.g.
            // {"a":1,"b":"x"} gives two parameters. With no JSON the task has none.
            List<Parameter> parameters = new ArrayList<Parameter>();
            String json = WebUtils.getHTTPRequestParameter(req, "parameters");
            if (StringUtils.isNotBlank(json)) {
                JSONObject jo = new JSONObject(json);
                for (Iterator it = jo.keys(); it.hasNext(); ) {
                    String key = (String) it.next();
                    parameters.add(new Parameter(key, jo.get(key)));
                }
            }
            // The sender is always the signed-in user, never a request parameter. The name is
            // passed as the request gives it.
            ProcessTask task = ProcessManager.createTask(WebUtils.getHTTPRequestParameter(req, "name"),
                    req.getRemoteUser(), receiver, parameters.toArray(new Parameter[parameters.size()]));
            writeTask(res, task);
        }
    }

    /** cmd "finish_task": the receiver of a task finishes it; anyone else gets 403. */
    static class FinishTaskAction implements ActionCMD {
        public String getCMD() {
            return "finish_task";
        }

        public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
            String id = WebUtils.getHTTPRequestParameter(req, "taskid");
            // The id is trimmed and read as a long, and a blank id or an unknown task both get
            // 404.
            ProcessTask task = StringUtils.isBlank(id) ? null : ProcessManager.getTask(Long.parseLong(id.trim()));
            if (task == null) {
                res.sendError(HttpServletResponse.SC_NOT_FOUND, "No task " + id);
                return;
            }
            // Only the task's receiver may finish it; everyone else, the sender included, gets
            // 403.
            if (!req.getRemoteUser().equals(task.getReceiver())) {
                res.sendError(HttpServletResponse.SC_FORBIDDEN, "Not the receiver of task " + id);
                return;
            }
            // The state changes on the task the manager returned, and the answer shows the new
            // state.
            task.setState(ProcessTask.STATE_FINISHED);
            writeTask(res, task);
        }
    }
}
