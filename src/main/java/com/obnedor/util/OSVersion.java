package com.obnedor.util;

/**
 * This class helps identify the OS which the client is running on:
 * Windows, Mac, Unix/Linux or Solaris.
 */
public class OSVersion {
	
	//
	//  ATTRIBUTES
	//
	private static OSVersion instance = null;
	/**
	 * The name is lowercased once at construction, so all the checks below are case-insensitive
	 * substring matches.
	 */
	private String osName = System.getProperty("os.name").toLowerCase();
	
	protected OSVersion(){
	}
	
	/**
	 * Get the name of the OS
	 * @return The name of the OS Name.
	 */
    public String getOSName() {
    	return osName;
    }
	
	/**
	 * Static get instance.
	 * @return A single instance of this class.
	 */
	public static OSVersion getInstance(){
		// This lazy initialization is not synchronized, so concurrent first calls can create more
		// than one instance.
		if(instance == null) {
			instance = new OSVersion();
		}
		return instance;
	}
	
	/**
	 * Determine if the OS is a Windows environment.
	 * @return true or false depending on what OS we are using.
	 */
	public boolean isWindows() {
		return (osName.indexOf("win") >= 0);
	}
	
	/**
	 * Determine if the OS is a Mac environment.
	 * @return true or false depending on what OS we are using.
	 */
	public boolean isMac() {
		return (osName.indexOf("mac") >= 0);
	}
	
	/**
	 * Determine if the OS is a Unix environment.
	 * @return true or false depending on what OS we are using.
	 */
	public boolean isUnix() {
		// "nix" and "nux" match names such as Unix and Linux. Mac OS X does not contain either, so
		// it is not counted as Unix.
		return (osName.indexOf("nix") >= 0 || osName.indexOf("nux") >= 0);
	}
	
	/**
	 * Determine if the OS is a Solaris environment.
	 * @return true or false depending on what OS we are using.
	 */
	public boolean isSolaris() {
		// Solaris reports "sunos", which none of the other checks match.
		return (osName.indexOf("sunos") >= 0);
	}
} // end class
