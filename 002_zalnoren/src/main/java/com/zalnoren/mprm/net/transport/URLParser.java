package com.zalnoren.mprm.net.transport;

/**
 * Utility class responsible for parsing URLs received as method input
 * parameters.
 */
public class URLParser {
	
	/** 
	 * Gets the protocol from the URL. The definition of protocol
	 * is the outer most protocol in the combined transport stack,
	 * everything before ":" (e.g. "ip"
	 * from "ip:gsm://host:21").
	 * 
	 * @param url The url string.
	 * @return	The protocol. 
	 */
	public static String getProtocol(String url) {
		return url.substring(0, url.indexOf(":"));
	}

	/** 
	 * Gets the host from the URL.
	 * 
	 * @param url The url string.
  	 * @return	The hostname.  
	 */  
	public static String getHost(String url) {
		int start = endOfStack(url);
		if (url.charAt(start) == ':') {
			return null;
		}
		int end = endOfAddress(url, start);
		int rem = url.indexOf(':', start);
		if (url.indexOf('[') > 0 && url.indexOf(']') > 0) {
			rem = url.indexOf(':', url.indexOf(']'));
		}
		// A ':' found past the end of the authority belongs to the path or query and is ignored.
		if ((rem != -1) && rem < end) {
			end = rem;
		}
		return url.substring(start,end);
	}
	
	/** 
	 * Gets the path from the URL.
	 * 
	 * @param url The url string.
	 * @return	The path.
	 */  
	public static String getPath(String url) {
		int start = endOfAddress(url, endOfStack(url));
		int end = url.indexOf('?', start);
	
		if (end == -1) { // no query part
			end = url.length();
		}
		return url.substring(start,end);
	}

	/**
	 * Gets the port from the URL.
	 * 
	 * @param url The url string.
	 * @return  The port.
	 */
	public static String getPort(String url) {
		int start = (url.indexOf(':',endOfStack(url)) + 1);
		int end = endOfAddress(url, start);
		return url.substring(start,end);
	}
	
	/** 
	 * Get the int value of the port string. Returns -1
	 * if the port value is not an int or is zero or less.
	 * 
	 * @param url The url string.
	 * @return	The port number as int.
	 */
	public static int getIntPort(String url) {
		try {
			int res = Integer.parseInt(getPort(url));
			// Zero and negative values map to -1, so callers test a single sentinel.
			return res > 0 ? res : -1;
		}
		catch (NumberFormatException nfe) {
			return -1;
		}
	}
	
	/** 
     * Get the int value of the port string. Returns the default
     * value if the port value is not an int or is zero or less.
     * 
     * @param url The url string.
     * @param def Default port number.
     * @return	The port number as int.
     */
	public static int getIntPort(String url, int def) {
		int res = getIntPort(url);
		return res > 0 ? res : def;
	}
	
	/** 
	 * Gets the specified parameters value of the URL.
	 * 
	 * @param url The url string.
	 * @param name The parameters name.
	 * @param def Default parameters value
	 * @return	The parameters value.
	 */
	public static String getParameter(String url, String name, String def) {
		String res = getParameter(url, name);
		return res != null ? res : def;
	}
	
	/** 
	 * Gets the specified parameters value of the URL.
	 * 
	 * @param url String containing an URL.
	 * @param name The parameter name.
	 * @return The parameters value.
	 */
	public static String getParameter(String url, String name) {
		name = name.trim();
		// Only the first occurrence anywhere in the URL is used. If it isn't followed by '=', the
		// result is null even when a later occurrence exists.
		int namePos = url.indexOf(name);
		if (namePos == -1) {
			return null;
		}
		// Whitespace is allowed around '=', so "a = 5" yields "5".
		int start = nextChar(url, namePos + name.length());
		if (start == -1 || url.charAt(start) != '=') {
			return null;
		}
		start = nextChar(url, start + 1);
		if (start == -1) {
			start = url.length();
		}
		// The value runs to the next '&' or to the end of the URL, and is trimmed.
		int end = url.indexOf('&', start);
		if (end == -1) {
			end = url.length();
		}
		return url.substring(start, end).trim();
	}
	
	/** Gets the specified integer parameters value of the URL.
	 * If the parameter is missing or has non-integer value the
	 * specified default value is returned.
	 * 
	 * @param url The url string.
	 * @param name The parameters name.
	 * @param def Default parameters value
	 * @return The integer parameters value.
	 */  
	public static int getIntParameter(String url, String name, int def) {
		 String param = getParameter(url, name);
		 if (param == null) {
		 	return def;
		 }
		 try {
		 	return Integer.parseInt(param);
		 }
		 catch (NumberFormatException nfe) {
		 	return def;
		 }
	}
	
	/** 
	 * Gets the specified boolean parameters value of the URL.
	 * IMPORTANT: value of 'null' forces the method to return the
	 * default value. Other non-boolean values will be converted
	 * to the 'false' value.
	 * 
	 * @param url The url string.
	 * @param name The parameters name.
	 * @param def Default parameters value
	 * @return The boolean parameters value.
	 */  
	public static boolean getBooleanParameter(String url, String name, 
													boolean def) {
		 String param = getParameter(url, name);
		 // Boolean.valueOf gives true only for "true", ignoring case. Any other present value
		 // gives false.
		 return param != null ? Boolean.valueOf(getParameter(url, name))
		 													.booleanValue()
		 								: def;  	
	}

	/**
	 * Gets the next stack layer, which is everything after the first ':',
	 * e.g. the layer for "ip:bt" is "bt".
	 * 
	 * @param url The url string.
	 * @return	The next stack layer.
	 * @throws IllegalArgumentException if the character after the first ':'
	 * is neither a letter nor a digit.
	 */
	public static String getNext(String url) {
		int separator = url.indexOf(':') + 1;
		char sepChar = url.charAt(separator);
		if (!Character.isLetter(sepChar) && !Character.isDigit(sepChar)) {
			throw new IllegalArgumentException("Invalid url format or url has only one transport");
		}
		return url.substring(separator);
	}

	/**  
	 * Finds the end of stack, which is "://" according to the ABNF specification.
	 * 
	 * @param url The url string.
	 * @return	Index of the first character after the stack.
	 */  
	private static int endOfStack(String url) {
		int index = url.indexOf(':') + 1;
		while((index < url.length()) && (url.charAt(index) == '/')) {
			index++;
		}
		return index;
	}
	 
	/** 
	 * Finds the end of authority which is represented be host and port.
	 * The next characters after the end of authority are part of the
	 * path component and they are separated with '/' according to the
	 * ABNF specification.
	 * 
	 * @param url The url string.
	 * @param start The position where the address starts.
	 * @return	Returns the position where the authority ends.
	 */
	private static int endOfAddress(String url, int start) {
		int res = url.indexOf('/', start);
		int question = url.indexOf('?', start);
		// Whichever of '/' or '?' comes first ends the authority. If there is neither, the URL
		// length is returned.
		if (((question != -1) && (question < res)) || (res == -1)) {
			res = question;
		}
		return (res != -1) ? res : url.length();
	}

	/** 
	 * Searches for the next non-whitespace char in the url from the
	 * specified position.
	 * 
	 * @param url The url string.
	 * @param position The position to start from.
	 * @return	Location of the first non-whitespace char, or 
	 * 						-1 if no char is found.
	 */
	private static int nextChar(String url, int position) {
		// A negative position is passed through as -1, so a failed search can be chained into this
		// call.
		if (position < 0) {
			return -1;
		}
		int len = url.length();
		while (position != len) {
			if (!Character.isWhitespace(url.charAt(position))){
				return position;
			}
			position++;
		}
		return -1;
	}
}
