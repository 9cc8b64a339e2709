package com.fr.web.core.service;

import com.fr.cache.Attachment;
import com.fr.cache.AttachmentSource;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionCMD;
import com.fr.web.utils.WebUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers the content of an attachment (such as a generated image) named by the request's "id"
 * (a parameter or a request attribute), with the content type its bytes or its file name show.
 */
public class AttachmentImageAction implements ActionCMD {

    /**
     * @return "attach_image"
     */
    public String getCMD() {
        return "attach_image";
    }

    /**
     * Answers the attachment; needs no report session.
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        // The session id is dropped, so every caller gets the same answer for an id.
        actionCMD(req, res);
    }

    /**
     * Writes the attachment's bytes as the answer. An id that names no attachment (or no id)
     * gets the status 404.
     *
     * @param req the request
     * @param res the response
     * @throws IOException when the answer cannot be written
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws IOException {
        String id = WebUtils.getHTTPRequestParameter(req, "id");
        // A blank id skips the lookup, so a missing id and an unknown one both end in 404.
        Attachment attachment = StringUtils.isBlank(id) ? null : AttachmentSource.getAttachment(id);
        if (attachment == null) {
            res.sendError(HttpServletResponse.SC_NOT_FOUND, "No attachment " + id);
            return;
        }
        byte[] bytes = attachment.getBytes();
        // Type and length are set before any byte is written, because headers can no longer change
        // once the body has started.
        res.setContentType(contentType(attachment));
        res.setContentLength(bytes.length);
        OutputStream out = res.getOutputStream();
        out.write(bytes);
        out.flush();
    }

    /** By the bytes' signature, else by the file name, else plain bytes. */
    private static String contentType(Attachment attachment) throws IOException {
        // The signature check looks at the leading bytes, so PNG bytes give "image/png" whatever
        // the file name says. The name is read only when the bytes show nothing.
        String type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(attachment.getBytes()));
        if (type == null && attachment.getFilename() != null) {
            type = URLConnection.guessContentTypeFromName(attachment.getFilename());
        }
        // When neither guess finds a type, the bytes go as generic binary.
        return type == null ? "application/octet-stream" : type;
    }
}
