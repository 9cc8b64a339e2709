package com.fr.report.fun;

import com.fr.report.stable.fun.Actor;

/**
 * A plug-in that brings modes of showing a report (actors), named in report.xml by the tag
 * ActorProvider; each actor is registered under its own panel type.
 */
public interface ActorProvider {

    /**
     * @return the plug-in's actors
     */
    Actor[] createActor();
}
