package com.obnedor.browser.chrome;

import org.cef.network.CefRequest;

/**
 * How a page load started (link, typed address, form, reload, ...), independent of the
 * browser library.
 */
public enum TransitionType
{
	LINK,
	EXPLICIT,
	AUTO_SUBFRAME,
	MANUAL_SUBFRAME,
	FORM_SUBMIT,
	RELOAD,
	UNKNOWN;

	/**
	 * @return the type matching the library's transition, UNKNOWN for none
	 */
	public static TransitionType getFor(CefRequest.TransitionType transition)
	{
		if(transition == null)
		{
			return UNKNOWN;
		}
		switch(transition)
		{
			case TT_LINK: return LINK;
			case TT_EXPLICIT: return EXPLICIT;
			case TT_AUTO_SUBFRAME: return AUTO_SUBFRAME;
			case TT_MANUAL_SUBFRAME: return MANUAL_SUBFRAME;
			case TT_FORM_SUBMIT: return FORM_SUBMIT;
			case TT_RELOAD: return RELOAD;
			default: return UNKNOWN;
		}
	}
}
