package com.fr.web.core.service;

import com.fr.stable.AttachmentIDCreator;

import java.util.UUID;

/**
 * Makes attachment ids from random UUIDs, so that ids stay distinct across restarts and across
 * the servers that share an attachment folder.
 */
public class DefaultAttachmentIDCreator implements AttachmentIDCreator {

    /**
     * @return a new random id
     */
    public String createID() {
        // Each call gives a new random UUID in its 36-character text form with dashes.
        return UUID.randomUUID().toString();
    }
}
