package com.fr.stable;

/**
 * Makes the identifiers under which attachments (files, images) are kept for a later request.
 */
public interface AttachmentIDCreator {

    /**
     * A new identifier, different from every one given before.
     */
    String createID();
}
