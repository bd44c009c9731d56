package com.obnedor;

import java.awt.Component;

/**
 * Former splash window; all methods are now no-ops.
 */
@Deprecated
public class SplashWindow extends Component {
	/**
	 * No window instance exists any more.
	 * @return always null
	 */
	public static SplashWindow getInstance(){
		// Callers get null and must not dereference the result.
		return null;
	}

	/**
	 * Does nothing.
	 * @param title ignored
	 * @param message ignored
	 */
	public static void setMessage(String title, String message){
	}

	/**
	 * Does nothing.
	 */
	public static void hideSplashScreen(){
	}

	/**
	 * Does nothing.
	 */
	public static void showSplashScreen(){
	}
	
}
