/*
 * Builds a QR code for the mobile app, saves it as a PNG attachment and returns the attachment id
 * as the response body. The payload is the Base64 of the UTF-8 server name, a comma, and the
 * server URL with its query removed and each character shifted by one. It is encoded at QR version
 * 5 and moves to higher versions while the encoder throws. The module matrix is drawn black on
 * white into the bufImg field. uploadQRImg then stores the image and records its id, name and URL
 * in FMobileConfig, where FSMobileQRCodeService reads the id back.
 */
package com.fr.mobile.service;

import com.fr.base.Base64;
import com.fr.base.FRContext;
import com.fr.cache.Attachment;
import com.fr.cache.AttachmentSource;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.mobile.FMobileConfig;
import com.fr.privilege.Authentication;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.report.cell.painter.barcode.qrcode.QRCode;
import com.fr.stable.AttachmentIDCreator;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSMobileQRCodeAction extends ActionNoSessionCMD {
	private static final char ERRORCORRENTLEVEL='L';
	private static final char ENCODEMODE='B';
	private static final int VERSION=5;//¶þÎ¬Âë°æ±¾
	private static final int MODULESIZE=3;//Ä£¿é´óÐ¡
	private static final int BASICIMGSIZE = 21;//¶þÎ¬ÂëÍ¼Æ¬»ù´¡³ß´ç
	private static final int INCREASEDNUMOFMODULESBYADDVERSION = 4;//°æ±¾ÉýÒ»¼ÓµÄ¶þÎ¬ÂëÄ£¿éÊý
	/**
	 * bufImg and imgSize are instance state set by actionCMD and read by createGraphics and
	 * uploadQRImg, so both must be assigned before either of those runs.
	 */
	private BufferedImage bufImg;
	private int imgSize;//Í¼Æ¬³ß´ç
	
	@Override
	public String getCMD() {
		return "qrcode";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)throws Exception {
		// ÅÐ¶ÏÓÃ»§È¨ÏÞ
		long userId = ServiceUtils.getCurrentUserID(req);
		// Requires module privilege 17 before any request parameter is read.
		if(!UserControl.getInstance().hasModulePrivilege(userId, 17L)) {
			throw new NoPrivilegeException();
		}
		
		String serverName = WebUtils.getHTTPRequestParameter(req,"serverName");//serverName Ë«?????????????×¢ ??localhostMobileServer
		String serverUrl = WebUtils.getHTTPRequestParameter(req,"serverUrl");//serverUrl Ë«?????????????×¢
		if (StringUtils.isNotEmpty(serverUrl) && serverUrl.indexOf("?") > 0) {
			serverUrl = serverUrl.substring(0, serverUrl.indexOf("?"));
		}
		
		//¿ÉÉ¨ÃèµÄ¶þÎ¬ÂëÐÅÏ¢
		//¶þÎ¬ÂëÓàÁ¿32£º½âÃÜÔÚreport/QRCodeDataCodeWord.java  mobile/server/assets/Scanner/Utils/Constants.java
		String code = encodeServerName(serverName) + "," + encodeServerUrl(serverUrl);
		
		Authentication auth = AuthenticationFactory.exAuth4CommonAccess(req);
		long userId1 = ServiceUtils.getCurrentUserID(req);
		// This second check passes for a root authentication or for module privilege 17.
		if ((auth == null || !auth.isRoot())
				&& !UserControl.getInstance().hasModulePrivilege(userId1, 17L)) {
			throw new NoPrivilegeException();
		}
		
		// The payload bytes are taken in GBK, although the name part is already Base64 ASCII.
		boolean[][] codeOut = getCodeOut(code.getBytes("GBK"), VERSION);	
		
		
		//»ñÈ¡bufImg
		this.imgSize = MODULESIZE*codeOut.length;
		bufImg = new BufferedImage(imgSize,imgSize,BufferedImage.TYPE_INT_RGB); 
		Graphics2D g2D = createGraphics(); 
		
        for(int i=0;i<codeOut.length;i++){
         	for(int j=0;j<codeOut.length;j++){
         		// codeOut is indexed as [column][row]: j sets x and i sets y.
         		if(codeOut[j][i]){
         			g2D.fillRect(j*MODULESIZE,i*MODULESIZE,MODULESIZE,MODULESIZE);
         		}
         	}
        }
        
		// The client receives this id, not the image bytes.
		String attach_id = uploadQRImg(serverName, serverUrl);
		
		//·µ»ØattachÎªpng
		PrintWriter pw = WebUtils.createPrintWriter(res);
		pw.print(attach_id);
		pw.flush();
	    pw.close();
	}
	//»ñÈ¡¶þÎ¬ÂëÊý×é£¬²¢½øÐÐ¹æ·¶»¯£¬Ö»ÄÜÊ¶±ðÊý×é³¤¶ÈÎª37µÄ¶þÎ¬ÂëIÍ¼Æ¬
	private boolean[][] getCodeOut(byte[] data,int version) throws UnsupportedEncodingException {
		QRCode qrcodeHandler = createQRCode(version);
		
		boolean[][] codeOut = null;
        try {
        	codeOut = qrcodeHandler.calQrcode(data);//ÉèÖÃ²Ù×÷
		} catch (Exception e) {
			// Each failure retries at the next version, which yields a larger matrix; recursion
			// continues until calQrcode succeeds.
			codeOut = getCodeOut(data, version + 1);
		}
		
		return codeOut;
	}
	
	private int getModuleNum(){
		// Side length in modules: version 5 gives (5-1)*4+21 = 37.
		return (VERSION - 1) * INCREASEDNUMOFMODULESBYADDVERSION + BASICIMGSIZE;
	}
	
	private QRCode createQRCode(int version){
		QRCode qrcodeHandler = new QRCode(); 
        qrcodeHandler.setQrcodeErrorCorrect(ERRORCORRENTLEVEL); 
        qrcodeHandler.setQrcodeEncodeMode(ENCODEMODE); 
        qrcodeHandler.setQrcodeVersion(version); 
        
        return qrcodeHandler;
	}
	
	private Graphics2D createGraphics(){
		Graphics2D g2d = bufImg.createGraphics(); 
		g2d.setBackground(Color.WHITE); 
		// clearRect with the background colour paints the whole image white before modules are
		// filled black.
		g2d.clearRect(0, 0, imgSize, imgSize); 
		g2d.setColor(Color.BLACK);
		return g2d;
	}

	private String uploadQRImg(String serverName,String serverUrl) throws Exception {
		// The id generator is the object registered under "AttachmentIDCreator" in
		// ServerModule.start.
		String id = StableFactory.getMarkedObject("AttachmentIDCreator", AttachmentIDCreator.class).createID();
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		//ÓÃ<value>id</value>±£´ærepository.xmlµÄ<FMobileConfig type="2">Õâ¸öÊÇ¸öºÜ°¡±¡µÄKV¶Ô£¬¸øservlet·ÃÎÊ
	    //<attachment id="20131210102043689" path="/tmp/repository/e3ef8dfe318523a03c9b779fc79badfe.cas"/>Õâ¸öÊÇ°Ñbao±£´æ³ÉÒ»¸öÎÄ¼þ£¬ÕâÀïÓÃattach±Èfrmobile×ÊÔ´Ä¿Â¼Ð¡  	    		
	    ImageIO.write(bufImg, "png", bao);
	    // The PNG bytes are stored under the same id that is then saved in FMobileConfig.
	    AttachmentSource.putAttachment(id, new Attachment(id, "image", "crcode", bao.toByteArray()));
	    FMobileConfig fmobileConfig = FMobileConfig.getInstance();
	    fmobileConfig.setQrcodeImageID4FS(id);
	    
	    fmobileConfig.setQrcodeServerName(serverName);
	    fmobileConfig.setQrcodeServerUrl(serverUrl);
	    // The config is written out so FSMobileQRCodeService can find the stored id on later
	    // requests.
	    FRContext.getCurrentEnv().writeResource(fmobileConfig);
	    return id;
	}
	
	/**
	 * base64±àÂë
	 * */
	private String encodeServerName(String serverName) {
		String encodeServerName = "";
		try {
			// On an encoding failure the empty string is returned, so the payload starts with the
			// comma.
			encodeServerName = Base64.encode(serverName.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			return encodeServerName;
		}
		return encodeServerName;
	}
	
	private String encodeServerUrl(String serverUrl) {
		String enCodeServerUrl = "";
		for (int index = 0; index < serverUrl.length(); index++) {
			Character stringChar = serverUrl.charAt(index);
			// Even positions shift up one code unit and odd positions down one; for example "http"
			// becomes "isuo".
			if (index % 2 == 0) {
				enCodeServerUrl = enCodeServerUrl.concat(String.valueOf(
						(char) (stringChar + 1)));
			} else {
				enCodeServerUrl = enCodeServerUrl.concat(String.valueOf(
						(char) (stringChar - 1)));
			}
		}
		return enCodeServerUrl;
	}
}
