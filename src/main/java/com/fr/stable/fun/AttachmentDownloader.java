package com.fr.stable.fun;

/**
 * A plug-in that serves the download of attachments. Named in extra.xml by the tag AttachmentDownloader; the server keeps one.
 */
public interface AttachmentDownloader {
}
