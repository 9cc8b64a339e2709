package com.fr.web.core.process.reportprocess;

import com.fr.base.Parameter;

/**
 * A report process task: a template sent by one user to another to fill in, with the parameters
 * it opens the template with, and its state.
 */
public class ProcessTask {

    /** The task is waiting for its receiver. */
    public static final int STATE_SENT = 0;
    /** The receiver has finished the task. */
    public static final int STATE_FINISHED = 1;

    private final long id;
    private final String name;
    private final String sender;
    private final String receiver;
    private final Parameter[] parameters;
    /**
     * Volatile because one request thread sets the state and others read it.
     */
    private volatile int state = STATE_SENT;

    ProcessTask(long id, String name, String sender, String receiver, Parameter[] parameters) {
        this.id = id;
        this.name = name;
        this.sender = sender;
        this.receiver = receiver;
        // Null parameters become an empty array, so getParameters never returns null.
        this.parameters = parameters == null ? new Parameter[0] : parameters;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSender() {
        return sender;
    }

    public String getReceiver() {
        return receiver;
    }

    public Parameter[] getParameters() {
        // A copy, so callers cannot replace the task's parameters. The Parameter objects
        // themselves are shared.
        return parameters.clone();
    }

    public int getState() {
        return state;
    }

    /**
     * Any int is taken. STATE_SENT and STATE_FINISHED are the values defined here.
     */
    public void setState(int state) {
        this.state = state;
    }
}
