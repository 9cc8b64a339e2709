package com.fr.base;

import com.fr.base.platform.PlatformProvider;
import com.fr.general.Inter;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.plugin.ExtraClassManager;
import com.fr.stable.CodeUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.EmailProcessor;
import com.fr.stable.fun.FunctionProcessor;
import com.fr.stable.fun.impl.AbstractEmailProcessor;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

/**
 * 配置管理中Email的相关配置.
 */
public class EmailManager implements XMLable {

	/**
	 * Outgoing server host name; setMailHost upper-cases the first "smtp" it finds before storing
	 * it, and the default processor copies it into "mail.smtp.host".
	 */
	private String mailHost = null;
	/**
	 * Account name; send falls back to it in connect and encodes it as the sender's display name,
	 * while the session authenticator reads "mail.user", which is built from fromEmailAddress.
	 */
	private String user = null;
	private String password = null;
	private String fromEmailAddress = null;

	/**
	 * Kept as a string because it is passed straight into the mail properties map and the XML
	 * attribute.
	 */
	private String port = "25";// 默认为25
	/**
	 * The default processor checks it case-insensitively: "TLS" turns on STARTTLS, "SSL" adds an
	 * SSL socket factory, and any other value adds no encryption properties.
	 */
	private String encryption = "TLS";// 默认为TLS
	private String contactsTableDataName = null;
	private String contactsNameCol = null;
	private String contactsAddressCol = null;
	private String contactsFullNameCol = null;

	/**
	 * Length of the text "SMTP", used by setMailHost to cut out the matched substring.
	 */
	private final static int SMTP_LENGTH = 4;

	/**
	 * Cache built once by asMailProperties from the fields above; after the host, port,
	 * encryption, from address or password changes, it must be cleared with resetMailProperties or
	 * later sends keep the old settings.
	 */
	private transient Properties mailProperties;

	/**
	 * Created when the class loads, so getInstance always returns this one shared object.
	 */
	private static EmailManager emailManager = new EmailManager();

	public static EmailManager getInstance() {
		return emailManager;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getEncryptionMethod() {
		return encryption;
	}

    public void setEncryptionMethod(String encryption) {
		this.encryption = encryption;
	}

	/**
	 * 返回服务器名.
	 *
	 * @return 服务器名
	 */
	public String getMailHost() {
		return mailHost;
	}

	/**
	 * 设置邮件服务器名
	 *
	 * @param mailHost
	 *            邮件服务器名
	 */
	public void setMailHost(String mailHost) {
		// The host must not be null, because indexOf is called on it directly; a host that already
		// holds upper-case "SMTP" is stored unchanged.
		if (mailHost.indexOf("SMTP") != -1) {
			this.mailHost = mailHost;
		} else {
			int i = mailHost.toUpperCase().indexOf("SMTP");
			// The match must exist and must not run to the end of the string, e.g. "Smtp.host"
			// gives i=0 and length 9 > 4, so "Smtp" becomes "SMTP.host", but a bare "smtp" (length
			// 4) is kept as is.
			if (mailHost.length() > i + SMTP_LENGTH && i != -1) {
				String upy = mailHost.substring(i, i + SMTP_LENGTH);
				// replaceAll treats upy as a pattern; because it is four letters, every occurrence
				// with that exact casing is upper-cased.
				this.mailHost = mailHost.replaceAll(upy, upy.toUpperCase());
			} else {
				this.mailHost = mailHost;
			}
		}
	}

	/**
	 * 返回用户.
	 *
	 * @return 用户名
	 */
	public String getUser() {
		return user;
	}

	/**
	 * 设置用户.
	 *
	 * @param user
	 *            用户名
	 */
	public void setUser(String user) {
		this.user = user;
	}

	/**
	 * 获取密码
	 *
	 * @return 密码
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * 设置密码.
	 *
	 * @param password
	 *            密码
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * 获取from邮箱地址
	 *
	 * @return from邮箱
	 */
	public String getFromEmailAddress() {
		return fromEmailAddress;
	}

	/**
	 * 设置from邮箱地址
	 *
	 * @param fromEmailAddress from邮箱
	 */
	public void setFromEmailAddress(String fromEmailAddress) {
		this.fromEmailAddress = fromEmailAddress;
	}

	/**
	 * 返回地址簿列表数据集名称
	 *
	 * @return 地址簿列表数据集名称
	 */
	public String getContactsTableDataName() {
		return contactsTableDataName;
	}

	/**
	 * 设置地址簿列表名称
	 *
	 * @param contactsTableDataName 地址簿列表名称
	 */
	public void setContactsTableDataName(String contactsTableDataName) {
		this.contactsTableDataName = contactsTableDataName;
	}

	/**
	 * 返回列表中地址簿名称的列名
	 *
	 * @return 列表中地址簿名称的列名
	 */
	public String getContactsNameCol() {
		return contactsNameCol;
	}

	/**
	 * 设置地址簿列表中地址簿名称的列名
	 *
	 * @param contactsNameCol 地址簿名称的列名
	 */
	public void setContactsNameCol(String contactsNameCol) {
		this.contactsNameCol = contactsNameCol;
	}

	/**
	 * 返回地址簿列表中email地址的列名
	 *
	 * @return 地址簿列表中email地址的列名
	 */
	public String getContactsAddressCol() {
		return contactsAddressCol;
	}

	/**
	 * 设置地址簿列表名
	 *
	 * @param contactsAddressCol 地址簿列表名
	 */
	public void setContactsAddressCol(String contactsAddressCol) {
		this.contactsAddressCol = contactsAddressCol;
	}

	/**
	 * Checks only host, user and password; port, encryption and from address always have a value
	 * or a fallback when sending.
	 */
	public boolean isEmailConfigValid() {
		return StringUtils.isNotBlank(mailHost) && StringUtils.isNotBlank(user) && StringUtils
				.isNotBlank(password);
	}

	/**
	 * 发送测试邮件
	 *
	 * @param emailAddress 邮件地址
	 * @throws MessagingException, 发送异常
	 */
	public void sendTestMail(String emailAddress) throws MessagingException {
		send(emailAddress, "Email Test", Inter.getLocText("ReportServerP-Congratulation_Email_Test_Success"));
	}

	/**
	 * 发送邮箱.
	 *
	 * @param to
	 *            接受邮箱
	 * @param subject
	 *            主题
	 * @param content
	 *            邮件内容
	 * @throws MessagingException
	 *             邮件异常
	 */
	public void send(String to, String subject, String content) throws MessagingException {
		// Passes no cc, bcc or attachment, so only the TO header is filled, and the body goes
		// through the newline-to-br path.
		send(to, null, null, subject, content, null);
	}

	public void send(String to, String subject, String content, String charset) throws MessagingException {
		// Uses the full overload with no from address or inline image; the charset is appended
		// after "text/html;", so it must carry its own parameter name, e.g. "charset=GBK".
		send(to, null, null, null, subject, content, null, charset, null);
	}

	/**
	 * 发送邮箱.
	 *
	 * @param to         收件人
	 * @param subject    主题
	 * @param content    邮件内容
	 * @param attachment 附件（单个文件为File,多个文件为String[]，String为文件路径，或者File[]）
	 * @throws MessagingException 邮件异常
	 */
	public void send(String to, String cc, String bcc, String subject, String content, Object attachment) throws MessagingException {
		send(to, cc, bcc, null, subject, content, attachment, null);
	}

	public void send(String to, String cc, String bcc, String from, String subject, String content, Object attachment, Object inlineImage) throws MessagingException {
		send(to, cc, bcc, from, subject, content, attachment, null, inlineImage);
	}

	// 设置收件人、抄送、密送及发件人
	private void checkValidate(Message msg, String to, String cc, String bcc, String from, String subject, String content, String charset) throws AddressException, MessagingException {
		// Each non-blank list goes through InternetAddress.parse, which accepts comma-separated
		// addresses and throws AddressException on malformed input; blank lists set no header.
		InternetAddress[] itas;
		if (StringUtils.isNotBlank(to)) {
			itas = InternetAddress.parse(to);
			msg.setRecipients(Message.RecipientType.TO, itas);
		}
		if (StringUtils.isNotBlank(cc)) {
			itas = InternetAddress.parse(cc);
			msg.setRecipients(Message.RecipientType.CC, itas);
		}
		if (StringUtils.isNotBlank(bcc)) {
			itas = InternetAddress.parse(bcc);
			msg.setRecipients(Message.RecipientType.BCC, itas);
		}
		// The sender falls back first to the configured from address, then to a localized label,
		// so setFrom always receives a non-blank value.
		if (StringUtils.isBlank(from)) {
			from = fromEmailAddress;
			if (StringUtils.isBlank(from)) {
				from = Inter.getLocText("HTML-Report_Mail_Server");
			}
		}
		try {
			// The encoded user name becomes the display name beside the sender address; if that
			// encoding fails, the address alone is used.
			msg.setFrom(new InternetAddress(from, encodeContent(user)));
		} catch (UnsupportedEncodingException e) {
			FRContext.getLogger().error(e.getMessage(), e);
			msg.setFrom(new InternetAddress(from));
		}
	}

	private void dealWithAttach(Object attachment, Multipart mm) throws MessagingException {
		// A single File is added only if it exists; a null attachment or any other type adds no
		// part.
		if (attachment instanceof File) {
			File file = (File) attachment;
			if (file != null && file.exists()) {
				MimeBodyPart mdp = new MimeBodyPart();
				FileDataSource fds = new FileDataSource(file);
				mdp.setDataHandler(new DataHandler(fds));
				mdp.setFileName(encodeContent(file.getName()));
				mm.addBodyPart(mdp);
			}
		} else if (attachment instanceof File[]) {
			// Unlike the single File case, array entries are not checked for existence here.
			File[] files = (File[]) attachment;
			for (int i = 0; i < files.length; i++) {
				MimeBodyPart mdp = new MimeBodyPart();
				FileDataSource fds = new FileDataSource(files[i]);
				mdp.setDataHandler(new DataHandler(fds));
				mdp.setFileName(encodeContent(files[i].getName()));
				mm.addBodyPart(mdp);
			}
		} else if (attachment instanceof String[]) {
			String[] paths = (String[]) attachment;
			for (int i = 0; i < paths.length; i++) {
				MimeBodyPart mdp = new MimeBodyPart();
				FileDataSource fds = new FileDataSource(paths[i]);
				mdp.setDataHandler(new DataHandler(fds));
				// The part's file name is the path exactly as given, without encodeContent, so
				// recipients see the full path string.
				mdp.setFileName(paths[i]);
				mm.addBodyPart(mdp);
			}
		}
	}

	private void dealWithMailContentAttach(Object inlineImage, MimeMultipart mm, String content, String charset) throws MessagingException {
		MimeBodyPart mbpMail = new MimeBodyPart();
		MimeBodyPart mbpImage = new MimeBodyPart();
		// With no charset this is "text/html;charset=utf-8"; with "charset=GBK" it becomes
		// "text/html;charset=GBK".
		String cType = StringUtils.isEmpty(charset) ? "text/html;charset=utf-8" : "text/html;" + charset;
		// The inline image must be a File; any other non-null type fails this cast with
		// ClassCastException.
		File file = (File) inlineImage;
		// The img tag refers to "cid:templateImage", which must match the Content-ID
		// "<templateImage>" set on the image part below, or the picture will not show inline;
		// newlines in content are not turned into br here.
		mbpMail.setContent(content + "<br /> <img src=\"cid:templateImage\">", cType);
		mm.addBodyPart(mbpMail);
		FileDataSource fds = new FileDataSource(file);
		mbpImage.setDataHandler(new DataHandler(fds));
		mbpImage.setHeader("Content-ID", "<templateImage>");
		mbpImage.setFileName("inline.png");
		mbpImage.setDisposition("inline");
		mm.addBodyPart(mbpImage);
	}

	/**
	 * Builds the session from the cached properties, fills headers and body parts in order, then
	 * connects and sends to every TO, CC and BCC address, and finally reports the send to any
	 * registered function processor.
	 */
	public void send(String to, String cc, String bcc, String from, String subject, String content, Object attachment, String charset, Object inlineImage) throws MessagingException {
		Properties props = asMailProperties();
		// Credentials come from the "mail.user" and "mail.password" properties, which the default
		// processor fills from the from address and password.
		Session session = Session.getInstance(props, new MailAuthenticator(props.getProperty("mail.user"), props.getProperty("mail.password")));
		Message msg = new MimeMessage(session);

		// Recipients must be set before the address lists are read back below, since those lists
		// come from the message headers.
		checkValidate(msg, to, cc, bcc, from, subject, content, charset);

		msg.setSubject(encodeContent(subject));
		// 默认发送时间
		msg.setSentDate(new Date());

		Multipart mm = new MimeMultipart();
		// The multipart is attached first and filled afterwards; saveChanges below updates the
		// headers once all parts are in place.
		msg.setContent(mm);

		if (inlineImage == null) {
			MimeBodyPart mdp = new MimeBodyPart();
			String cType = StringUtils.isEmpty(charset) ? "text/html;charset=utf-8" : "text/html;" + charset;
			// Plain-text newlines become br tags so line breaks survive HTML rendering; a null
			// content throws NullPointerException here.
			mdp.setContent(content.replaceAll("\\n", "<br>"), cType);
			mm.addBodyPart(mdp);
		} else {
			// 正文后附内嵌图片
			dealWithMailContentAttach(inlineImage, (MimeMultipart) mm, content, charset);
		}

		dealWithAttach(attachment, mm);

		// Must run before sendMessage so MIME headers such as Content-Type reflect the finished
		// parts.
		msg.saveChanges();

		Transport tran = session.getTransport("smtp");
		connect(tran);

		// getRecipients returns null for an unset type, so each list is replaced by an empty array
		// before copying.
		Address[] tos = msg.getRecipients(Message.RecipientType.TO);
		if (tos == null) {
			tos = new Address[0];
		}
		Address[] ccs = msg.getRecipients(Message.RecipientType.CC);
		if (ccs == null) {
			ccs = new Address[0];
		}
		Address[] bccs = msg.getRecipients(Message.RecipientType.BCC);
		if (bccs == null) {
			bccs = new Address[0];
		}
		// Addresses are laid out TO, then CC, then BCC, e.g. 2 to, 1 cc and 0 bcc give a 3-slot
		// array; BCC addresses receive the mail without appearing in visible headers.
		Address[] allAddr = new Address[tos.length + ccs.length + bccs.length];
		System.arraycopy(tos, 0, allAddr, 0, tos.length);
		System.arraycopy(ccs, 0, allAddr, tos.length, ccs.length);
		System.arraycopy(bccs, 0, allAddr, tos.length + ccs.length, bccs.length);

		tran.sendMessage(msg, allAddr);
		// Close is reached only if sendMessage succeeds; a thrown MessagingException skips it and
		// the usage record.
		tran.close();
		FunctionProcessor fp = ExtraClassManager.getInstance().getFunctionProcessor();
		if (fp != null) {
			fp.recordFunction(28);
		}
	}

	/**
	 * A registered email processor takes over all encoding; otherwise MimeUtility encodes
	 * non-ASCII text as an RFC 2047 word and leaves plain ASCII unchanged.
	 */
	private String encodeContent(String content) {
		EmailProcessor processor = ExtraClassManager.getInstance().getEmailProcessor();
		if (processor != null) {
			return processor.encodeEmailText(content);
		}
		String str = content;
		try {
			str = MimeUtility.encodeText(content);
		} catch (UnsupportedEncodingException e) {
			// On encoding failure the original text is returned unchanged.
			FRContext.getLogger().error(e.getMessage());
		}
		return str;
	}

	private void connect(Transport tran) throws MessagingException {
		try {
			// First tries the host and credentials already held in the session; on any exception
			// it retries with the stored host, user and password, and that retry's
			// MessagingException reaches the caller.
			tran.connect();
		} catch (Exception e) {
			tran.connect(mailHost, user, password);
		}
	}

	private Properties asMailProperties() {
		if (mailProperties == null) {
			mailProperties = new Properties();
			EmailProcessor processor = ExtraClassManager.getInstance().getEmailProcessor();
			if (processor == null) {
				processor = DefaultEmailProcessor.getInstance();
			}
			// A registered processor supplies the map; otherwise the built-in default below is
			// used.
			for (Map.Entry<String, String> e : processor.loadMailProperties(mailHost, encryption, port, fromEmailAddress, password).entrySet()) {
				// Null values are skipped because Properties, a Hashtable, rejects null values
				// with NullPointerException; an unset host or password therefore leaves that key
				// out.
				if (e.getValue() != null) {
					mailProperties.put(e.getKey(), e.getValue());
				}
			}
		}
		return mailProperties;
	}

    public void resetMailProperties() {
        mailProperties = null;
    }

	public JSONObject createJSON() throws JSONException {

		JSONObject jo = new JSONObject();
		// JSON keys differ from the XML attribute names, e.g. mailHost is "serverName", and the
		// password is written as stored, without passwordEncode.
		jo.put("serverName", this.mailHost);
		jo.put("serverPort", this.port);
		jo.put("encryptionMethod", this.encryption);
		jo.put("fromAddress", this.fromEmailAddress);
		jo.put("userName", this.user);
		jo.put("passWord", this.password);
		jo.put("contactsTableDataName", this.contactsTableDataName);
		jo.put("contactsNameCol", this.contactsNameCol);
		jo.put("contactsAddressCol", this.contactsAddressCol);
		jo.put("contactsFullNameCol", this.contactsFullNameCol);

		return jo;
	}

	public JSONArray getAllMailUsers(Boolean fullName) {
		// Without a registered platform provider the result is an empty array.
		PlatformProvider platformProvider = StableFactory.getMarkedObject("PlatformProvider", PlatformProvider.class);
		JSONArray allUsers = new JSONArray();
		if (platformProvider != null) {
			allUsers = platformProvider.getAllMailUsers(fullName);
		}
		return allUsers;
	}

	public JSONArray getAllMailUsers() {
		return this.getAllMailUsers(false);
	}

	public Map getAllUsersMap() {
		JSONArray allUsers = this.getAllMailUsers();
		Map usersMap = new HashMap();

		if (allUsers.length() == 0) {
			return usersMap;
		}
		for (int i = 0; i < allUsers.length(); i++) {
			try {
				JSONObject jo = allUsers.getJSONObject(i);
				// Maps each entry's "text" to its "value"; an entry missing either key throws
				// JSONException and is skipped.
				usersMap.put(String.valueOf(jo.get("text")), String.valueOf(jo.get("value")));
			} catch (JSONException e) {
				// do nothing
			}
		}
		return usersMap;
	}

	public String getAddress(String userName) {
		Map usersMap = this.getAllUsersMap();
		// String.valueOf turns a missing user into the text "null" rather than returning null.
		return String.valueOf(usersMap.get(userName));
	}


	/**
	 * 以xml格式输出
	 *
	 * @param writer 输出流
	 */
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("EmailManager");
		// The password is written through passwordEncode, and readXML reverses it with
		// passwordDecode, so the two must stay paired.
		writer.attr("mailHost", getMailHost()).attr("password", CodeUtils.passwordEncode(getPassword()))
				.attr("user", getUser()).attr("fromEmailAddress", getFromEmailAddress())
				.attr("contactsTableDataName", getContactsTableDataName()).attr("contactsNameCol", getContactsNameCol())
				.attr("contactsAddressCol", getContactsAddressCol()).attr("contactsFullNameCol", getContactsFullNameCol())
				.attr("port", getPort()).attr("encryption", getEncryptionMethod());
		writer.end();
	}

	/**
	 * 读取XML
	 *
	 * @param reader 读取流
	 */
	public void readXML(XMLableReader reader) {
		// Only attributes present in the XML overwrite fields; absent ones keep their current
		// values, such as port "25" and encryption "TLS"; the cached mail properties are not
		// cleared here.
		if (reader.isAttr()) {
			String mailHostValue = reader.getAttrAsString("mailHost", null);
			if (mailHostValue != null) {
				// Goes through setMailHost, so a loaded host gets the same SMTP upper-casing as
				// one set directly.
				setMailHost(mailHostValue);
			}

			String fromEmailAddressValue = reader.getAttrAsString("fromEmailAddress", null);
			if (fromEmailAddressValue != null) {
				setFromEmailAddress(fromEmailAddressValue);
			}

			String passwordValue = reader.getAttrAsString("password", null);
			if (passwordValue != null) {
				setPassword(CodeUtils.passwordDecode(passwordValue));
			}

			String userValue = reader.getAttrAsString("user", null);
			if (userValue != null) {
				setUser(userValue);
			}

			String contactsTableDataNameValue = reader.getAttrAsString("contactsTableDataName", null);
			if (contactsTableDataNameValue != null) {
				setContactsTableDataName(contactsTableDataNameValue);
			}

			String contactsNameColValue = reader.getAttrAsString("contactsNameCol", null);
			if (contactsNameColValue != null) {
				setContactsNameCol(contactsNameColValue);
			}

			String contactsAddressColValue = reader.getAttrAsString("contactsAddressCol", null);
			if (contactsAddressColValue != null) {
				setContactsAddressCol(contactsAddressColValue);
			}

			String contactsFullNameColValue = reader.getAttrAsString("contactsFullNameCol", null);
			if (contactsFullNameColValue != null) {
				setContactsFullNameCol(contactsFullNameColValue);
			}

			String portValue = reader.getAttrAsString("port", null);
			if (portValue != null) {
				setPort(portValue);
			}

			String encryptionValue = reader.getAttrAsString("encryption", null);
			if (encryptionValue != null) {
				setEncryptionMethod(encryptionValue);
			}
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Object.clone copies fields shallowly, so a clone shares the same cached Properties
		// object until one side calls resetMailProperties.
		return super.clone();
	}

	public String getContactsFullNameCol() {
		return contactsFullNameCol;
	}

	public void setContactsFullNameCol(String contactsFullNameCol) {
		this.contactsFullNameCol = contactsFullNameCol;
	}

	public static class DefaultEmailProcessor extends AbstractEmailProcessor {

		private static DefaultEmailProcessor instance = null;

		/**
		 * Synchronized so concurrent first calls cannot create two instances.
		 */
		public static synchronized DefaultEmailProcessor getInstance() {
			if (instance == null) {
				instance = new DefaultEmailProcessor();
			}
			return instance;
		}

		/**
		 * Builds the property map asMailProperties uses; host, port, from address and password may
		 * be null here, and those entries are dropped by the caller.
		 */
		public Map<String, String> loadMailProperties(String mailHost, String encryption, String port, String fromEmailAddress, String password) {
			Map<String, String> tempProps = new HashMap<String, String>();
			tempProps.put("mail.smtp.host", mailHost);
		/* 存在TLS和SSL两个概念（区别在于加密算法不同）
			SMTP协议传输时默认端口号是25*/
			if ("TLS".equalsIgnoreCase(encryption)) {
				tempProps.put("mail.smtp.starttls.enable", "true");
			} else if ("SSL".equalsIgnoreCase(encryption)) {
				// With SSL, the connection goes through the SSL socket factory on the configured
				// port, e.g. port "465" sets both socketFactory.port and smtp.port to it.
				tempProps.put("mail.smtp.socketFactory.port", port);
				tempProps.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
				tempProps.put("mail.smtp.port", port);
			}
			tempProps.put("mail.user", fromEmailAddress);
			tempProps.put("mail.password", password);
			// Set again for every encryption mode, so the configured port is always used, not only
			// for SSL.
			tempProps.put("mail.smtp.port", port);
			tempProps.put("mail.transport.protocol", "smtp");
			tempProps.put("mail.smtp.auth", "true");
			// Fixes the local host name the SMTP client announces to the server.
			tempProps.put("mail.smtp.localhost", "127.0.0.1");
			return tempProps;
		}
	}
}
