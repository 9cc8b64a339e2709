package com.fr.web.core.service;

import com.fr.base.IconManager;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.impl.NoSessionIDService;
import com.fr.web.ResourceHelper;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Serves the web resources of the page, op "resource": the parameter "resource" names a
 * registered script or style bundle, "i18n.js" or "toolbar.css"
 * ({@link ResourceHelper#dealWithEmbResource}), or the image of a toolbar icon that the toolbar
 * style sheet points at ({@link IconManager}). It needs no report session.
 */
public class ResourceService extends NoSessionIDService {

    /** The request parameter that names the resource. */
    public static final String RESOURCE = "resource";

    public String actionOP() {
        return "resource";
    }

    /**
     * Answers the resource; a request that names none gets the error status 400 (bad request).
     */
    public void process(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        String resource = WebUtils.getHTTPRequestParameter(req, RESOURCE);
        if (StringUtils.isBlank(resource)) {
            res.sendError(HttpServletResponse.SC_BAD_REQUEST, "No resource");
            return;
        }
        // Icon names are tried first, so a name that is both an icon and an embedded resource is
        // answered as the icon.
        IconManager.Icon icon = IconManager.getIconManager().getIcon(resource);
        if (icon != null) {
            writeImage(icon, res);
            return;
        }
        // Every name that is not an icon goes to the embedded resources with the whole request.
        ResourceHelper.dealWithEmbResource(req, res);
    }

    /** Writes an icon's PNG image; an icon whose image is not present gets 404 (not found). */
    private static void writeImage(IconManager.Icon icon, HttpServletResponse res) throws IOException {
        URL url = icon.getImageURL();
        if (url == null) {
            res.sendError(HttpServletResponse.SC_NOT_FOUND, icon.getPath());
            return;
        }
        // Every icon is answered as PNG, whatever its URL points at.
        res.setContentType("image/png");
        InputStream in = url.openStream();
        try {
            OutputStream out = res.getOutputStream();
            // The image is copied in 8 KB chunks, so it is never held whole in memory.
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            out.flush();
        } finally {
            // The icon's stream is closed even when writing fails; the response stream is not
            // closed here.
            in.close();
        }
    }
}
