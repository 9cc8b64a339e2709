/*
 * Provides helpers for servlet requests and responses: building the servlet URL, reading
 * parameters, rebuilding the request URL, and writing templates through a charset-aware writer.
 * Parameter reads all funnel into getHTTPRequestEncodeParameter, which asks a plugin-supplied
 * handler, or the default one, for the value from several sources in a fixed order and then can
 * URL-decode it. The typed getters and getOriginalURL sit on top of it. Writers come from
 * createPrintWriter, which fixes the response charset and content type before opening the output
 * stream.
 */
package com.fr.data;

import com.fr.base.TemplateUtils;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.general.ManagerFactory;
import com.fr.stable.CodeUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.RequestParameterHandler;
import com.fr.stable.plugin.ExtraClassManagerProvider;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * http请求与回应相关的工具方法.
 */
public class NetworkHelper {
    /**
     * 构造Servlet的URL.
     *
     * @param request http请求
     * @return Servlet的URL
     */
    public static String createServletURL(HttpServletRequest request) {
        // Joins the context path and the configured servlet mapping, e.g. "/app" and "report" give
        // "/app/report"; an empty context path gives "/report".
        StringBuffer sb = new StringBuffer();
        sb.append(request.getContextPath());
        sb.append('/').append(ManagerFactory.getConfigProvider().getServletMapping());
        return sb.toString();
    }
    
    /**
     * 从http请求流读取数据.
     * @param request http请求
     * @return 流
     */
    public static InputStream getRequestInputStream(HttpServletRequest request){
    	// Expects the raw body to have been stored earlier as a byte array under this request
    	// attribute; each call wraps it in a new stream starting at the first byte.
    	byte[] bs = (byte[])request.getAttribute("__inputstream__");
    	return new ByteArrayInputStream(bs);
    }

    /**
     * 由key值获取参数值.(支持动态参数的URL)
     *
     * @param request http请求
     * @param key     参数的key
     * @return 参数值
     */
    public static String getHTTPRequestParameter(HttpServletRequest request, String key) {
    	return getHTTPRequestEncodeParameter(request, key, true);
    }
    
    /**
     * 由key值获取参数值.(支持动态参数的URL)
     *
     * @param request http请求
     * @param keys    参数的key
     * @return 参数值
     */
    public static String getHTTPRequestParameter(HttpServletRequest request, String ... keys) {
    	if(keys != null){
    		for (String key : keys) {
    			// With a single String argument this resolves to the non-varargs overload, so it
    			// is not recursion; the first key with a non-null value wins.
    			String value = getHTTPRequestParameter(request, key);
    			if(value != null){
    				return value;
    			}
			}
    	}
		// Unlike the single-key overload, which can return null, this returns an empty string when
		// no key matches or keys is null.
		return StringUtils.EMPTY;
    }

    /**
     * 由key值获取参数值.(支持动态参数的URL)
     *
     * @param request http请求
     * @param key     参数的key
     * @return 参数的bool值
     */
    public static boolean getHTTPRequestBoolParameter(HttpServletRequest request, String key) {
        // Boolean.valueOf yields true only for "true" in any letter case; a missing parameter
        // gives false.
        return Boolean.valueOf(getHTTPRequestParameter(request, key));
    }

    /**
     * 由key值获取参数值.(支持动态参数的URL)
     *
     * @param request http请求
     * @param key     参数的key
     * @return 参数的int值 -1表示不存在或不为int
     */
    public static int getHTTPRequestIntParameter(HttpServletRequest request, String key) {
        return getHTTPRequestIntParameter(request, key, -1);
    }

    /**
     * 由key值获取参数值.(支持动态参数的URL)
     * @param request	Http请求
     * @param key   	参数的key
     * @param defaultValue 默认值
     * @return 参数的int值
     */
    public static int getHTTPRequestIntParameter(HttpServletRequest request, String key, int defaultValue) {
        Number nb = GeneralUtils.string2Number(getHTTPRequestParameter(request, key));

        // A missing or non-numeric value falls back to the default, which is -1 in the
        // two-argument form.
        if (nb == null) {
            return defaultValue;
        }

        return nb.intValue();
    }

    /**
     * encode处理
     * @param request	Http请求
     * @param key   	参数的key
     * @param needDecode 是否需要解码
     * @return 参数的值.
     */
    public static String getHTTPRequestEncodeParameter(HttpServletRequest request, String key,  boolean needDecode){
    	
    	RequestParameterHandler handler = StableFactory.getMarkedObject("ExtraClassManager", ExtraClassManagerProvider.class)
    	.getRequestParameterHandler();
    	if(handler == null) {
    		handler = DefaultRequestParameterHandler.getInstance();
    	}

    	// Lookup order is request parameter, request attribute, JSON parameters, then session; the
    	// first non-null value stops the search.
    	Object value = handler.getParameterFromRequest(request, key);

    	if (value == null){
    		value = handler.getParameterFromAttribute(request, key);
    	}

    	if (value == null){
    		value = handler.getParameterFromJSONParameters(request, key);
    	}

    	if (value == null){
    		value = handler.getParameterFromSession(request, key);
    	}
    	
    	// Only when all four sources miss is the key CJK-encoded and retried in request, attribute
    	// and session, skipping the JSON parameters.
    	if (value == null){
    		key = CodeUtils.cjkEncode(key);
    		value = handler.getParameterFromRequest(request, key);
    		if (value == null){
        		value = handler.getParameterFromAttribute(request, key);
        		if (value == null){
        			value = handler.getParameterFromSession(request, key);
        		}
        	}
		}

    	// Reaching here means the key has already been replaced by its encoded form, so the
    	// request body is searched with that form.
    	if (value == null){
    		value = handler.getParameterFromRequestInputStream(request, key);
    	}
    	
    	return needDecode ? checkURLDecode(value) : GeneralUtils.objectToString(value);
    }
    
    private static String checkURLDecode(Object value){
    	if(value == null){
    		return null;
    	}
    	
    	// Text decoding runs first, then UTF-8 URL decoding, where "a%20b+c" becomes "a b c"; a
    	// malformed escape such as a trailing "%" throws IllegalArgumentException and the value is
    	// returned only text-decoded.
    	String decodeValue = CodeUtils.decodeText(String.valueOf(value));
    	try {
			return URLDecoder.decode(decodeValue, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		} catch(IllegalArgumentException e){
			return decodeValue;
		}
    }
    
    /**
     * 获取Request对应的原始URL.
     * <p/>
     *
     * @param req Http请求对象
     * @return Request对应URL, 与Request中的URL无差别, 必须注意的是, 参数需要编码处理
     */
    public static String getOriginalURL(HttpServletRequest req){
        if (req == null){
			return "";
		}

        StringBuffer urlBuffer = req.getRequestURL();
        // The first parameter is prefixed with '?' and each later one with '&'.
        boolean beginWith = true;
        Map parameters = req.getParameterMap();

        // 将参数加入到URL中, 注意需要编码.
        for (Map.Entry kv : (Set<Map.Entry>) parameters.entrySet()){

            if (beginWith) {
                urlBuffer.append('?');
                beginWith = false;
            } else {
                urlBuffer.append('&');
            }

            urlBuffer.append(kv.getKey().toString());
            urlBuffer.append('=');
            // 直接获取WEB上的值，不要再编码.
            urlBuffer.append(getHTTPRequestParameter(req, kv.getKey().toString()));
        }

        // Values were taken already decoded, so the whole URL is encoded once at the end.
        return CodeUtils.cjkEncode(urlBuffer.toString());
    }

    /**
     * 将页面模板输出至servlet outputstream
     *
     * @param templatePath VM模板路径
     * @param response     HttpServletResponse
     * @param dataMap      模板所需数据
     * @throws IOException 文件路径不存在
     */
    public static void writeOutTemplate(String templatePath, HttpServletResponse response, Map dataMap) throws IOException {
    	PrintWriter writer = createPrintWriter(response);
        TemplateUtils.dealWithTemplate(templatePath, writer, dataMap);
        // Closing the writer also closes the response output stream, so nothing more can be
        // written to the response afterwards.
        writer.flush();
        writer.close();
    }
    
    /**
     * 创建PrintWriter
     * @param res 回应
     * @return PrintWriter
     * @throws IOException ex
     */
    public static PrintWriter createPrintWriter(HttpServletResponse res) throws IOException {
        return createPrintWriter(res, ManagerFactory.getConfigProvider().getServerCharset());
    }
    
    /**
     * 创建PrintWriter
     * @param res   回应
     * @param charset 设定书写的字符集
     * @return PrintWriter
     * @throws IOException ex
     */
    public static PrintWriter createPrintWriter(HttpServletResponse res, String charset) throws IOException{
    	PrintWriter out;
    	try{
    		try{
    			// Containers that reject setting the encoding are tolerated; the content type set
    			// below still carries the charset.
    			res.setCharacterEncoding(charset);
    		}catch(Throwable e){
    			//容器不支持时忽略
    		}
            String cType = null;
            try{
                cType = res.getContentType();
            }catch(Throwable e){
                //容器不支持时忽略
            }
            // A blank type becomes text/html with the charset; a type without one gets it
            // appended, e.g. "application/json" becomes "application/json;charset=UTF-8"; a type
            // that already names a charset is left unchanged.
            if(StringUtils.isBlank(cType)){
            	res.setContentType("text/html;charset=" + charset);
            } else if (cType.indexOf("charset=") == -1) {
            	res.setContentType(cType + ";charset=" + charset);
            }
            out = new PrintWriter(new OutputStreamWriter(res.getOutputStream(), charset));
        }catch(UnsupportedEncodingException e){
        	FRLogger.getLogger().error(e.getMessage());
        	// An unsupported charset name falls back to a writer in the platform default encoding.
        	out = new PrintWriter(res.getOutputStream());
        }
        return out;
    }

}
