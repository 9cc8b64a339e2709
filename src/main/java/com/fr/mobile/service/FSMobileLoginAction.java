/*
 * Handles the mobile "login" command and adds optional device binding on top of the inherited
 * login flow. When binding is off, the parent login runs unchanged. When it is on, the MAC address
 * in the request is checked against the device stored for the user in FSConfig. A first login
 * records the device, and a mismatch records the new device and answers with a devunsupport JSON
 * instead of logging in. On success the response body is the JSON object built by getFSParaMap,
 * written through a GBK writer.
 */
package com.fr.mobile.service;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.fs.FSConfig;
import com.fr.fs.control.UserControl;
import com.fr.fs.device.DeviceInfo;
import com.fr.fs.device.UserDevice;
import com.fr.fs.privilege.auth.FSAuthenticationManager;
import com.fr.fs.web.service.AbstractFSAuthService;
import com.fr.fs.web.service.FSLoadLoginAction;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.json.JSONObject;
import com.fr.stable.LicUtils;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * ??½·þÎñ
 */
public class FSMobileLoginAction extends FSLoadLoginAction {
	
	public String getCMD() {
		return "login"; 
	}
	
	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		// With binding disabled, no device parameters are read at all.
		if(!FSConfig.getInstance().isMobileDeviceBinding()){
			//¸ù¾ÝÒÔÇ°µÄ·½Ê½½øÐÐµÇÂ¼
			super.actionCMD(req, res);
			return;
		}
		
		//»ñÈ¡ÓÃ»§µÄMAC µØÖ··
		String macaddress = WebUtils.getHTTPRequestParameter(req, "macaddress");
		String deviceName = WebUtils.getHTTPRequestParameter(req, "devname");
		String username = WebUtils.getHTTPRequestParameter(req, "fr_username");
		UserDevice device = FSConfig.getInstance().getUserDevice(username);
		
		if(device == null){
			//½øÐÐµÇÂ½£¬µÇÂ½Ê§°Ü·µ»Ø
			super.actionCMD(req, res);
			// super.actionCMD has already written its response; the device is recorded only if
			// that login actually authenticated, so a failed first login leaves no binding.
			if (FSAuthenticationManager.exAuth4FineServer(req) == null) {
				return;
			}
			FSConfig.getInstance().addUserDevice(username, new DeviceInfo(macaddress,  deviceName, true));
			// The FSConfig change is written out at once so the binding persists beyond this
			// request.
			FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
		} else if(device.matchMacAddress(macaddress)) {
			super.actionCMD(req, res);
		} else {
			//ÆäËû?????¶?ÐèÒªÖØÐÂÉÏ´«
			FSConfig.getInstance().addUserDevice(username, new DeviceInfo(macaddress,  deviceName, false));
			FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
			PrintWriter pw = WebUtils.createPrintWriter(res);
			pw.print("{\"devunsupport\" : true}");
			pw.flush();
		    pw.close();
		}
	}
	

	protected void signOnSuccess(HttpServletRequest req, HttpServletResponse res,
			PrintWriter pw, String callBack) throws IOException {
        // If building the map fails, jo stays null and PrintWriter.print writes the text "null".
        JSONObject jo = null;
		try {
			jo = getFSParaMap(req, ServiceUtils.getCurrentUserID(req));
		} catch (Exception e) {
			FRLogger.getLogger().error(e.getMessage());
		}
		
		pw.print(jo);
	}
	
	protected PrintWriter createWriter(HttpServletResponse response)
	throws Exception {
        // Login responses from this action are written in GBK; the devunsupport reply in actionCMD
        // uses the one-argument writer instead.
        return WebUtils.createPrintWriter(response, "GBK");//²»»¹Ô­json, ³ÌÐò»á¶Ï
       
	}
	
	//???Ø¶?????homePageURL,????json??ÊBIÏñpad, pone
	protected JSONObject getFSParaMap(HttpServletRequest req, long userId) throws Exception {
		JSONObject jo = new JSONObject();
		// The home page URL gets the session sign from getCheckTimestamp, or an empty string when
		// the client sent notchecked=true.
		jo.put("homePageUrl", UserControl.getInstance().getHomePageURL(userId, true, getCheckTimestamp(req)));
		jo.put("encoding", ConfigManager.getInstance().getServerCharset());
		// This macaddress is the server's own, not the one the client sent.
		jo.put("macaddress", GeneralUtils.getMacAddress());
		//Ôö¼Ó??ÏîÄ¿????, ??Ë¾????, license mac dz??Ï¢
		JSONObject jobj = LicUtils.getJsonFromLic();
		// License fields are added only when license JSON is available.
		if(jobj != null){
			jo.put("projectname", jobj.optString("PROJECTNAME"));
			jo.put("companyname", jobj.optString("COMPANYNAME"));
			jo.put("licmac", jobj.optString("MACADDRESS"));
		}
		
		return jo;
	}
	
	protected String getCheckTimestamp(HttpServletRequest req) {
        String sign = Calendar.getInstance().getTime().toString();
        // The sign is stored in the session as both key and value even when notchecked later
        // blanks the returned value; for example notchecked=TRUE returns "", while a missing value
        // or "yes" keeps the date string.
        req.getSession().setAttribute(sign, sign);

        if (Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "notchecked"))) {
            sign = "";
        }

        return sign;
    }
	
	protected boolean dealLoginInfo(HttpServletRequest req, HttpServletResponse res, String userName, String password, boolean auto) throws Exception {
	    // The auto flag is ignored; mobile logins always go through dealMobileLoginInfo.
	    return AbstractFSAuthService.dealMobileLoginInfo(req, res, userName, password);
    }
}
