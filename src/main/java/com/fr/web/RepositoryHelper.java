package com.fr.web;

import com.fr.stable.web.Repository;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;

/**
 * Finds the session of a request's page data.
 */
public final class RepositoryHelper {

    private RepositoryHelper() {
    }

    /**
     * @param repo the request's page data
     * @return the session the page data belongs to (else the one its id names), null when none
     */
    public static SessionIDInfor getSessionIDInfor(Repository repo) {
        // Page data that carries its own session wins over a lookup by id; other page data, or
        // page data carrying none, is looked up by its session id.
        if (repo instanceof RepositoryDeal && ((RepositoryDeal) repo).getSessionIDInfor() != null) {
            return ((RepositoryDeal) repo).getSessionIDInfor();
        }
        // Null page data gives null without any lookup.
        return repo == null ? null : SessionDealWith.getSessionIDInfor(repo.getSessionID());
    }
}
