package com.fr.stable.bridge;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Turns the files of an {@link Aggregate} into the text answered for a pre-request of a
 * script bundle (for example by packing or rewriting them).
 */
public interface Transmitter {

    /**
     * @param req   the request asking for the bundle
     * @param res   the response the text goes to
     * @param files the class-path paths of the bundle's files, in order
     * @return the text to send
     * @throws Exception when a file cannot be read
     */
    String transmit(HttpServletRequest req, HttpServletResponse res, String[] files) throws Exception;
}
