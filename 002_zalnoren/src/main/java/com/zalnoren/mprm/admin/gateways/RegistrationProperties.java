package com.zalnoren.mprm.admin.gateways;

import com.zalnoren.mprm.gateway.config.PRMConfigConstants;

/**
 * Property keys used when registering a gateway. It extends PRMConfigConstants, so those
 * configuration constants can also be reached through this interface.
 */
public
interface RegistrationProperties extends PRMConfigConstants {
	
	/**
	 * The host URL the gateway must connect to
	 */
	public final static String GATEWAY_HOST = "gateway.host";
	
	/**
	 * The port the gateway must connect to
	 */
	public final static String GATEWAY_PORT = "gateway.boot.port";
	
	/**
	 * The user the gateway must use for authentication
	 */
	public final static String GATEWAY_USER = "user";
	
	/**
	 * The password the gateway must use for authentication
	 */
	public final static String GATEWAY_PASSWORD = "pass";
	
	/**
	 * Indicates if the gateway must register using a secure connection
	 */
	public final static String SECURE_BOOTSTRAP = "prm.secure.bootstrap";
	
	/**
	 * Indicates the push connection scheme
	 */
	public final static String PUSH_SCHEME = "prm.push.scheme";
	
	/**
	 * Indicates the provisioning scheme
	 */
	public final static String PROVISIONING_SCHEME = "prm.prv.scheme";
	
	/**
	 * Indicates the connection period of the gateway
	 */
	public final static String CONNECT_PERIOD = "connect.period";
	
}
