/*
 * Keeps the cookies that HTTP responses set and sends them back on later requests made through the
 * same instance. readCookies scans a response for Set-Cookie headers by numbered header keys. If
 * no key comes back at index 1, it reads them through getHeaderFields, looked up by reflection.
 * handleCookie reduces each value to a name and value in a shared map. writeCookies copies that
 * map under the instance lock and adds one Cookie request property per entry. The map is created
 * on the first stored cookie, so writeCookies does nothing until then.
 */
package com.zalnoren.mprm.net.impl.http.client.cookie;

import com.zalnoren.mprm.debug.Log;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CookieSupport {
	
	/**
	 * Null when the runtime lacks the method; readCookies then relies only on numbered header
	 * keys.
	 */
	private static final Method GET_HEADER_FIELD_METHOD;
	/**
	 * Null when absent, which makes writeCookies fall back to setRequestProperty.
	 */
	private static final Method ADD_REQUEST_PROPERTY;
	static {
		Method method = null;
		try {
			method = java.net.URLConnection.class.getMethod("getHeaderFields", new Class[0]);
			// java.net.HttpURLConnection extends java.net.URLConnection, so the
			// method is looked up on the base class
		} catch (Exception e) {
			// getHeaderFields method not present
			Log.debug("GM.NET.HTTP.CLIENT", "URLConnection.getHeaderFields() method is NOT supported!", e);
		}
		GET_HEADER_FIELD_METHOD = method;
		
		method = null;
		try {
			method = java.net.URLConnection.class.getMethod("addRequestProperty", new Class[] {String.class, String.class});
		} catch (Exception e) {
			// addRequestProperty method not present
			Log.debug("GM.NET.HTTP.CLIENT", "URLConnection.addRequestProperty(String, String) method is NOT supported!", e);
		}
		ADD_REQUEST_PROPERTY = method;
	}

    /**
     * Cookie name to value, guarded by the instance lock; stays null until handleCookie stores the
     * first cookie.
     */
    private Map cookies;
    
    public void readCookies(HttpURLConnection conn) {
        // the way of Java ME
        String headerKey = null;
        int n = 1;
        // Walks keys from index 1 and stops at the first null key; n stays 1 only when index 1
        // already returned null, which is what triggers the reflective fallback below.
        for (n = 1; ; n++) {
            headerKey = conn.getHeaderFieldKey(n);
            if (headerKey != null) {
                if ("set-cookie".equalsIgnoreCase(headerKey)) {
                    handleCookie(conn.getHeaderField(n));
                }
            } else {
                break;
            }
        }
        // next way
        if (n == 1 && GET_HEADER_FIELD_METHOD != null) {
	        try {
				Map headerFields = (Map) GET_HEADER_FIELD_METHOD.invoke(conn, new Object[0]);
	            Iterator keyIterator = headerFields.keySet().iterator();
	            while (keyIterator.hasNext()) {
	                headerKey = (String) keyIterator.next();
	                if ("set-cookie".equalsIgnoreCase(headerKey)) {
	                    List cookie = (List) headerFields.get(headerKey);
	                    if (cookie != null) {
	                        Iterator valueIterator = cookie.iterator();
	                        while (valueIterator.hasNext()) {
	                            handleCookie((String) valueIterator.next());
	                        }
	                    }
	                }
	            }
	        } catch (Exception e) {
	        	Log.error("GM.NET.HTTP.CLIENT", e);
	        }
        }
    }
    
    public void writeCookies(HttpURLConnection conn) {
    	Map cookies = null;
        synchronized(this) {
        	if (this.cookies == null) {
        		return;
        	}
        	// Copy taken under the lock so cookies stored by another thread's readCookies cannot
        	// disturb the iteration below.
        	cookies = new HashMap();
        	cookies.putAll(this.cookies);
        }
        if (cookies != null) {
	        Iterator entries = cookies.entrySet().iterator();
	        while (entries.hasNext()) {
	            Map.Entry entry = (Map.Entry) entries.next();
		    	try {
		    		if (ADD_REQUEST_PROPERTY == null) {
				        // the way of Java ME
				    	conn.setRequestProperty("Cookie", entry.getKey() + "=" + entry.getValue());
				    } else {
			        	// the Java SE way to add cookies
			        	ADD_REQUEST_PROPERTY.invoke(conn, new Object[] { "Cookie", entry.getKey() + "=" + entry.getValue()} );
			        }
				} catch (Exception e) {
					Log.error("GM.NET.HTTP.CLIENT", e);
				}
	        }
        }
    }
    
    private synchronized void handleCookie(String cookie) {
        if (cookie != null) {
            if (cookies == null) {
                cookies = new HashMap();
            }
            // Example: "SID=abc; Path=/" is cut to "SID=abc" and stored as SID -> abc; a value
            // without '=' is ignored, and a repeated name replaces the earlier value.
            int index = cookie.indexOf(';');
            if (index != -1) {
                cookie = cookie.substring(0, index);
            }
            index = cookie.indexOf('=');
            if (index != -1) {
                cookies.put(cookie.substring(0, index).trim(), cookie.substring(index + 1).trim());
            }
        }
    }

}
