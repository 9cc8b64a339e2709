package com.fr.web.factory;

import com.fr.stable.web.Weblet;
import com.fr.stable.web.WebletCreator;

import javax.servlet.http.HttpServletRequest;
import java.util.ArrayList;
import java.util.List;

/**
 * The weblet creators of the started modules: a request without op that names a weblet (a
 * report template, a chart ...) is answered with a new session on the weblet that one of them
 * makes.
 */
public final class WebletFactory {

    private static final List<WebletCreator> CREATORS = new ArrayList<WebletCreator>();

    private WebletFactory() {
    }

    /**
     * Registers a creator; a creator of a class registered already replaces the earlier one, so
     * a module started again adds nothing.
     *
     * @param creator the creator
     */
    public static void registerWebletCreator(WebletCreator creator) {
        if (creator == null) {
            return;
        }
        synchronized (CREATORS) {
            for (int i = 0; i < CREATORS.size(); i++) {
                // Creators are matched by their exact class, not by equals; a subclass of a
                // registered creator counts as another creator and is added at the end.
                if (CREATORS.get(i).getClass() == creator.getClass()) {
                    // Replacing in place keeps the earlier creator's turn in the order.
                    CREATORS.set(i, creator);
                    return;
                }
            }
            CREATORS.add(creator);
        }
    }

    /**
     * The weblet that the request names: asks the creators in the order registered.
     *
     * @param req the request
     * @return the weblet, null when the request names none
     * @throws Exception when the request names a weblet that cannot be made
     */
    public static Weblet createWebletByRequest(HttpServletRequest req) throws Exception {
        WebletCreator[] creators;
        synchronized (CREATORS) {
            // The list is copied under the lock so the creators run outside it; a creator
            // registered meanwhile is asked from the next request on.
            creators = CREATORS.toArray(new WebletCreator[CREATORS.size()]);
        }
        for (WebletCreator creator : creators) {
            Weblet weblet = creator.createWeblet(req);
            if (weblet != null) {
                return weblet;
            }
        }
        return null;
    }
}
