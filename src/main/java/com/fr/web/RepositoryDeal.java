package com.fr.web;

import com.fr.base.ParameterMapNameSpace;
import com.fr.cache.Attachment;
import com.fr.cache.AttachmentSource;
import com.fr.script.Calculator;
import com.fr.stable.AttachmentIDCreator;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.web.Device;
import com.fr.stable.web.Repository;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.service.AttachService;
import com.fr.web.core.service.DefaultAttachmentIDCreator;
import com.fr.web.utils.WebUtils;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import java.awt.image.RenderedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The page data of a request in a session: the request, the session, the device and browser it
 * comes from, the resolution to draw at, and a calculator that knows the session's parameters.
 */
public class RepositoryDeal implements Repository {

    private final HttpServletRequest req;
    private final SessionIDInfor session;
    private final int resolution;
    /**
     * Made on first use by getCalculator, under this object's lock.
     */
    private Calculator calculator;

    /**
     * @param req        the request
     * @param session    its session
     * @param resolution dots per inch to draw images at
     */
    public RepositoryDeal(HttpServletRequest req, SessionIDInfor session, int resolution) {
        this.req = req;
        this.session = session;
        this.resolution = resolution;
    }

    /**
     * @return the session of the request
     */
    public SessionIDInfor getSessionIDInfor() {
        return session;
    }

    public HttpServletRequest getHttpServletRequest() {
        return req;
    }

    public String getSessionID() {
        return session == null ? null : session.getSessionID();
    }

    public Device getDevice() {
        return WebUtils.getDevice(req);
    }

    public Browser getBrowser() {
        // Parsed from the header on every call; the result is not kept.
        return Browser.resolve(req);
    }

    public int getResolution() {
        return resolution;
    }

    /**
     * A calculator that resolves the session's parameters by name; made once per request.
     */
    public synchronized CalculatorProvider getCalculator() {
        // Synchronized so that concurrent callers share one calculator. Without a session it has
        // no parameter name space.
        if (calculator == null) {
            calculator = Calculator.createCalculator();
            if (session != null) {
                calculator.pushNameSpace(ParameterMapNameSpace.create(session.getParameterMap()));
            }
        }
        return calculator;
    }

    /**
     * Keeps an image (or bytes) as an attachment and gives the relative URL that fetches it
     * (op {@link AttachService#OP}).
     *
     * @param object a rendered image (kept as PNG) or a byte array
     * @param type   the content's kind, such as "image"
     * @return the URL, relative to the servlet
     */
    public String checkoutObject(Object object, String type) {
        byte[] bytes;
        String contentType;
        if (object instanceof RenderedImage) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                // Images are always kept as PNG, whatever type says; type is used only for byte
                // arrays.
                ImageIO.write((RenderedImage) object, "png", out);
            } catch (IOException e) {
                // Rethrown unchecked since the method declares no checked exception.
                throw new IllegalStateException("The image cannot be kept: " + e.getMessage(), e);
            }
            bytes = out.toByteArray();
            contentType = "image/png";
        } else if (object instanceof byte[]) {
            bytes = (byte[]) object;
            contentType = type;
        } else {
            // null and any other kind of object are refused.
            throw new IllegalArgumentException("Cannot keep " + (object == null ? null : object.getClass().getName()));
        }
        // A registered AttachmentIDCreator takes precedence; otherwise the default creator makes
        // the id.
        AttachmentIDCreator creator = StableFactory.getMarkedObject("AttachmentIDCreator", AttachmentIDCreator.class);
        String id = (creator == null ? new DefaultAttachmentIDCreator() : creator).createID();
        AttachmentSource.putAttachment(id, new Attachment(id, contentType, null, bytes));
        // The URL starts with "?", so it is relative to the servlet path; the id goes in as is,
        // without URL encoding.
        return "?op=" + AttachService.OP + "&cmd=attach_image&id=" + id;
    }
}
