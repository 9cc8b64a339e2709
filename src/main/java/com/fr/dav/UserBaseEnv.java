package com.fr.dav;

/**
 * The part of an environment that keeps track of remote users (design clients connected to the
 * server); {@link LocalEnv#startUserCheckTimer()} asks it every two minutes to drop the users
 * that have not been heard from in time.
 */
public interface UserBaseEnv {

    /**
     * Signs out the users whose connection timed out.
     *
     * @throws Exception when the check fails; the timer logs it and checks again later
     */
    void checkUserConnectedTimeOut() throws Exception;
}
