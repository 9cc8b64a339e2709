/*
 * Tests WebUtils parameter lookup, plus browser and device detection, using requests built as
 * dynamic proxies instead of a servlet container. request() backs getParameter, getAttribute,
 * getSession and getHeader with the given maps. The session proxy answers only getAttribute, and
 * every other call on either proxy returns null. findsParametersInTurn puts the same names in
 * several sources to show which source wins. readsBrowserAndDevice resolves a few User-Agent
 * strings.
 */
package com.fr.web.utils;

import com.fr.stable.web.Device;
import com.fr.web.Browser;
import org.junit.Test;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class WebUtilsTest {

    /** A request with the given parameters, attributes, session attributes and headers. */
    private static HttpServletRequest request(final Map<String, String> params, final Map<String, Object> attrs,
                                              final Map<String, Object> sessionAttrs, final Map<String, String> headers) {
        // Session proxy: getAttribute reads sessionAttrs, and any other method, getAttributeNames
        // included, returns null.
        final HttpSession session = (HttpSession) Proxy.newProxyInstance(WebUtilsTest.class.getClassLoader(),
                new Class[]{HttpSession.class}, new InvocationHandler() {
                    public Object invoke(Object p, Method m, Object[] a) {
                        return "getAttribute".equals(m.getName()) ? sessionAttrs.get(a[0]) : null;
                    }
                });
        // Dispatch is by method name only, so all overloads share a branch: getSession with or
        // without its boolean argument returns the same session.
        return (HttpServletRequest) Proxy.newProxyInstance(WebUtilsTest.class.getClassLoader(),
                new Class[]{HttpServletRequest.class}, new InvocationHandler() {
                    public Object invoke(Object p, Method m, Object[] a) {
                        String n = m.getName();
                        if ("getParameter".equals(n)) {
                            return params.get(a[0]);
                        } else if ("getAttribute".equals(n)) {
                            return attrs.get(a[0]);
                        } else if ("getSession".equals(n)) {
                            return session;
                        } else if ("getHeader".equals(n)) {
                            return headers.get(a[0]);
                        }
                        // Other methods, such as getParameterMap or getInputStream, return null,
                        // so WebUtils can only find values through the four methods above.
                        return null;
                    }
                });
    }

    @Test
    public void findsParametersInTurn() {
        Map<String, String> params = new HashMap<String, String>();
        Map<String, Object> attrs = new HashMap<String, Object>();
        Map<String, Object> session = new HashMap<String, Object>();
        // Stored encoded; the lookup is expected to return it URL-decoded as p+q.
        params.put("a", "p%2Bq");
        // The parameter is stored under this bracketed form, and the lookup by the plain-character
        // name is expected to match it and return its value decoded.
        params.put("[5730][533a]", "[4e0a][6d77]");
        // The JSON carries j, and also an a that must lose to the plain parameter a.
        params.put(WebUtils.JSON_PARAMETERS, "{\"j\":\"json\",\"a\":\"no\"}");
        // The attribute a also loses to the parameter, while b is set only as an attribute.
        attrs.put("a", "attr");
        attrs.put("b", "attr");
        // The request body bytes under INPUT_STREAM; d is found only there, with %20 decoded to a
        // space.
        attrs.put(WebUtils.INPUT_STREAM, "x=1&d=body%201".getBytes(StandardCharsets.UTF_8));
        session.put("c", "session");
        // j in the session loses to the JSON value, and c is set only in the session.
        session.put("j", "no");
        HttpServletRequest req = request(params, attrs, session, new HashMap<String, String>());

        // The outcomes show the plain parameter winning over the attribute and the JSON for a, and
        // the JSON winning over the session for j; b, c and d come from the only place each is
        // set.
        assertEquals("p+q", WebUtils.getHTTPRequestParameter(req, "a"));
        assertEquals("attr", WebUtils.getHTTPRequestParameter(req, "b"));
        assertEquals("json", WebUtils.getHTTPRequestParameter(req, "j"));
        assertEquals("session", WebUtils.getHTTPRequestParameter(req, "c"));
        assertEquals("body 1", WebUtils.getHTTPRequestParameter(req, "d"));
        // a name sent in its CJK-encoded form, and the value decoded
        assertEquals("\u4e0a\u6d77", WebUtils.getHTTPRequestParameter(req, "\u5730\u533a"));
        // A name found in no source gives null, and the boolean variant reads that as false.
        assertNull(WebUtils.getHTTPRequestParameter(req, "none"));
        assertFalse(WebUtils.getHTTPRequestBoolParameter(req, "none"));
    }

    @Test
    public void readsBrowserAndDevice() {
        Browser ie8 = Browser.resolve("Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 6.1; Trident/4.0)");
        // IE 8 loads canvas and wraps centering but needs no VML, which the IE 6 string below
        // does.
        assertTrue(ie8.isIE() && ie8.shouldLoadCanvas() && ie8.shouldWrapCenter() && !ie8.shouldConsiderVML());
        assertTrue(Browser.resolve("Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1)").shouldConsiderVML());
        Browser ie11 = Browser.resolve("Mozilla/5.0 (Windows NT 10.0; Trident/7.0; rv:11.0) like Gecko");
        assertTrue(ie11.isIE() && ie11.supportCanvas() && !ie11.shouldCheckHTMLType());
        Browser chrome = Browser.resolve("Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 Chrome/120.0 Safari/537.36");
        assertTrue(!chrome.isIE() && chrome.supportCanvas() && !chrome.isNoBlurInImage());

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent", "Mozilla/5.0 (iPad; CPU OS 16_0 like Mac OS X)");
        // The other maps are null, so getDevice must read only headers here: a get on a null map
        // would throw NullPointerException.
        assertEquals(Device.IPAD, WebUtils.getDevice(request(null, null, null, headers)));
        headers.put("User-Agent", "Mozilla/5.0 (Linux; Android 13; Pixel 7)");
        assertEquals(Device.ANDROID, WebUtils.getDevice(request(null, null, null, headers)));
        headers.remove("User-Agent");
        // With no User-Agent header the device falls back to PC.
        assertEquals(Device.PC, WebUtils.getDevice(request(null, null, null, headers)));
    }
}
