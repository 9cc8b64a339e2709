/*
 * Serves the last generated QR code image for the "qrcode" op without a session, by passing the id
 * that FSMobileQRCodeAction stored in FMobileConfig to AttachmentImageAction.
 */
package com.fr.mobile.service;

import com.fr.mobile.FMobileConfig;
import com.fr.stable.fun.impl.NoSessionIDService;
import com.fr.web.core.service.AttachmentImageAction;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSMobileQRCodeService extends NoSessionIDService {
    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String sessionIDInfor) throws Exception {
        String imgId = FMobileConfig.getInstance().getQrcodeImageID4FS();
        // AttachmentImageAction receives the id as a request attribute named "id".
        req.setAttribute("id", imgId);
        AttachmentImageAction action = new AttachmentImageAction();
        action.actionCMD(req, res);
    }

    @Override
    public String actionOP() {
        return "qrcode";
    }
}
