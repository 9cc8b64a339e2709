package com.fr.stable;

import com.fr.report.stable.fun.Actor;

import java.util.HashMap;
import java.util.Map;

/**
 * The actors by panel type. The modules register theirs when they start, plug-ins theirs from
 * report.xml; an actor registered under a type already taken replaces the earlier one.
 */
public class ActorFactory {

    private static final Map<String, Actor> ACTORS = new HashMap<String, Actor>();

    private ActorFactory() {
    }

    /**
     * Registers an actor.
     *
     * @param type  the panel type
     * @param actor the actor
     */
    public static void registerActor(String type, Actor actor) {
        // Registration and lookup both lock the map, because HashMap is not safe when modules
        // register while requests read.
        synchronized (ACTORS) {
            // HashMap put replaces the actor of a type already taken, and it also accepts a null
            // type.
            ACTORS.put(type, actor);
        }
    }

    /**
     * @param type the panel type
     * @return the actor registered under the type, or null when there is none
     */
    public static Actor getActor(String type) {
        synchronized (ACTORS) {
            return ACTORS.get(type);
        }
    }
}
