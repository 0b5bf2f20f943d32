package org.fenbelix.enums;

/**
 * Preferences in the application.
 * 
 */
public class VoltPreferences {
	
	/**
	 * Preference for the name given to the phone.
	 */
	public static final String PHONE_NAME = "phone.name";
	
	/**
	 * Preference for the server address.
	 */
	public static final String SERVER_ADDRESS = "server.address";
	
	/**
	 * Preference for the server port.
	 */
	public static final String SERVER_PORT = "server.port";
	
	/**
	 * Preference for the local server auto start.
	 */
	public static final String SERVER_LOCAL_AUTO_START = "server.local.auto_start";
	
	/**
	 * Preference for the local server port.
	 */
	public static final String SERVER_LOCAL_PORT = "server.local.port";
	
	/**
	 * Preference for the storage path.
	 */
	public static final String STORAGE_PATH = "storage.path";
}
