/*
 * Load-event callbacks that receive the framework's Browser wrapper instead of a raw CefBrowser;
 * each has an empty default body, so implementers override only the events they need.
 */
package com.obnedor.browser.chrome;

import org.cef.handler.CefLoadHandler;

public interface ChromeLoadHandler {
    default void      onLoadStart(ChromeBrowserManager.Browser view, TransitionType type) {}
    default void      onLoadingStateChange(ChromeBrowserManager.Browser browser, boolean isLoading, boolean canGoBack, boolean canGoForward) {}
    default void      onLoadError(ChromeBrowserManager.Browser view, CefLoadHandler.ErrorCode error, String text, String failedUrl){}
    default void      onLoadEnd(ChromeBrowserManager.Browser view, int httpStatusCode) {}

}
