/*
 * Declares the client operations behind the proxy that ClientProxy builds. They cover browser
 * creation, an add and remove pair for each handler category, the callbacks those handlers
 * receive, message-router and paint-listener registration, and view, screen and drag queries.
 * java.lang.reflect.Proxy can implement only interfaces, so ClientProxy needs this type to build
 * its proxy. Through ClientProxy each call logs a bypass warning, a result that is the wrapped
 * client itself comes back as null, and a CefBrowser result is refused.
 */
package com.obnedor.browser.chrome;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.nio.ByteBuffer;
import java.util.Vector;
import java.util.function.Consumer;

import org.cef.CefBrowserSettings;
import org.cef.CefClient;
import org.cef.CefSettings;
import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.browser.CefMessageRouter;
import org.cef.browser.CefPaintEvent;
import org.cef.browser.CefRequestContext;
import org.cef.callback.CefAuthCallback;
import org.cef.callback.CefBeforeDownloadCallback;
import org.cef.callback.CefCallback;
import org.cef.callback.CefContextMenuParams;
import org.cef.callback.CefDownloadItem;
import org.cef.callback.CefDownloadItemCallback;
import org.cef.callback.CefDragData;
import org.cef.callback.CefFileDialogCallback;
import org.cef.callback.CefJSDialogCallback;
import org.cef.callback.CefMenuModel;
import org.cef.callback.CefPrintDialogCallback;
import org.cef.callback.CefPrintJobCallback;
import org.cef.handler.CefContextMenuHandler;
import org.cef.handler.CefDialogHandler;
import org.cef.handler.CefDisplayHandler;
import org.cef.handler.CefDownloadHandler;
import org.cef.handler.CefDragHandler;
import org.cef.handler.CefFocusHandler;
import org.cef.handler.CefJSDialogHandler;
import org.cef.handler.CefKeyboardHandler;
import org.cef.handler.CefLifeSpanHandler;
import org.cef.handler.CefLoadHandler;
import org.cef.handler.CefPrintHandler;
import org.cef.handler.CefRequestHandler;
import org.cef.handler.CefResourceRequestHandler;
import org.cef.handler.CefScreenInfo;
import org.cef.misc.BoolRef;
import org.cef.misc.CefPrintSettings;
import org.cef.network.CefRequest;

public interface ClientInterface {
    void dispose();

    /**
     * Three overloads, each adding one argument: first a request context, then browser settings.
     * Because ClientProxy refuses any CefBrowser result with UnsupportedOperationException, a
     * created browser never comes back to the caller through that proxy.
     */
    CefBrowser createBrowser(String s, boolean b, boolean b1);

    CefBrowser createBrowser(String s, boolean b, boolean b1, CefRequestContext cefRequestContext);

    CefBrowser createBrowser(String s, boolean b, boolean b1, CefRequestContext cefRequestContext, CefBrowserSettings cefBrowserSettings);

    /**
     * Each add method returns CefClient. When that value is the wrapped client itself, ClientProxy
     * returns null instead, so chaining further calls on the result fails through the proxy.
     */
    CefClient addContextMenuHandler(CefContextMenuHandler cefContextMenuHandler);

    /**
     * Removal takes no argument, unlike removeMessageRouter and removeOnPaintListener, which name
     * the object to drop.
     */
    void removeContextMenuHandler();

    void onBeforeContextMenu(CefBrowser cefBrowser, CefFrame cefFrame, CefContextMenuParams cefContextMenuParams, CefMenuModel cefMenuModel);

    boolean onContextMenuCommand(CefBrowser cefBrowser, CefFrame cefFrame, CefContextMenuParams cefContextMenuParams, int i, int i1);

    void onContextMenuDismissed(CefBrowser cefBrowser, CefFrame cefFrame);

    CefClient addDialogHandler(CefDialogHandler cefDialogHandler);

    void removeDialogHandler();

    /**
     * The three Vector<String> arguments are mutable lists, and the callback object is passed
     * along with them so the call can be answered through it.
     */
    boolean onFileDialog(CefBrowser cefBrowser, CefDialogHandler.FileDialogMode fileDialogMode, String s, String s1, Vector<String> vector, Vector<String> vector1, Vector<String> vector2, CefFileDialogCallback cefFileDialogCallback);

    CefClient addDisplayHandler(CefDisplayHandler cefDisplayHandler);

    void removeDisplayHandler();

    void onAddressChange(CefBrowser cefBrowser, CefFrame cefFrame, String s);

    void onTitleChange(CefBrowser cefBrowser, String s);

    void onFullscreenModeChange(CefBrowser cefBrowser, boolean b);

    boolean onTooltip(CefBrowser cefBrowser, String s);

    void onStatusMessage(CefBrowser cefBrowser, String s);

    /**
     * Among the display callbacks, the boolean-returning ones report a result to their caller,
     * while title, address, fullscreen and status changes return nothing.
     */
    boolean onConsoleMessage(CefBrowser cefBrowser, CefSettings.LogSeverity logSeverity, String s, String s1, int i);

    boolean onCursorChange(CefBrowser cefBrowser, int i);

    CefClient addDownloadHandler(CefDownloadHandler cefDownloadHandler);

    void removeDownloadHandler();

    boolean onBeforeDownload(CefBrowser cefBrowser, CefDownloadItem cefDownloadItem, String s, CefBeforeDownloadCallback cefBeforeDownloadCallback);

    void onDownloadUpdated(CefBrowser cefBrowser, CefDownloadItem cefDownloadItem, CefDownloadItemCallback cefDownloadItemCallback);

    CefClient addDragHandler(CefDragHandler cefDragHandler);

    void removeDragHandler();

    boolean onDragEnter(CefBrowser cefBrowser, CefDragData cefDragData, int i);

    CefClient addFocusHandler(CefFocusHandler cefFocusHandler);

    void removeFocusHandler();

    void onTakeFocus(CefBrowser cefBrowser, boolean b);

    boolean onSetFocus(CefBrowser cefBrowser, CefFocusHandler.FocusSource focusSource);

    void onGotFocus(CefBrowser cefBrowser);

    CefClient addJSDialogHandler(CefJSDialogHandler cefJSDialogHandler);

    void removeJSDialogHandler();

    /**
     * BoolRef is a mutable boolean holder, so the callee can pass a flag back beside the returned
     * boolean; onPreKeyEvent and getResourceRequestHandler use the same pattern.
     */
    boolean onJSDialog(CefBrowser cefBrowser, String s, CefJSDialogHandler.JSDialogType jsDialogType, String s1, String s2, CefJSDialogCallback cefJSDialogCallback, BoolRef boolRef);

    boolean onBeforeUnloadDialog(CefBrowser cefBrowser, String s, boolean b, CefJSDialogCallback cefJSDialogCallback);

    void onResetDialogState(CefBrowser cefBrowser);

    void onDialogClosed(CefBrowser cefBrowser);

    CefClient addKeyboardHandler(CefKeyboardHandler cefKeyboardHandler);

    void removeKeyboardHandler();

    boolean onPreKeyEvent(CefBrowser cefBrowser, CefKeyboardHandler.CefKeyEvent cefKeyEvent, BoolRef boolRef);

    boolean onKeyEvent(CefBrowser cefBrowser, CefKeyboardHandler.CefKeyEvent cefKeyEvent);

    CefClient addLifeSpanHandler(CefLifeSpanHandler cefLifeSpanHandler);

    void removeLifeSpanHandler();

    boolean onBeforePopup(CefBrowser cefBrowser, CefFrame cefFrame, String s, String s1);

    void onAfterCreated(CefBrowser cefBrowser);

    void onAfterParentChanged(CefBrowser cefBrowser);

    boolean doClose(CefBrowser cefBrowser);

    void onBeforeClose(CefBrowser cefBrowser);

    CefClient addLoadHandler(CefLoadHandler cefLoadHandler);

    void removeLoadHandler();

    void onLoadingStateChange(CefBrowser cefBrowser, boolean b, boolean b1, boolean b2);

    void onLoadStart(CefBrowser cefBrowser, CefFrame cefFrame, CefRequest.TransitionType transitionType);

    void onLoadEnd(CefBrowser cefBrowser, CefFrame cefFrame, int i);

    void onLoadError(CefBrowser cefBrowser, CefFrame cefFrame, CefLoadHandler.ErrorCode errorCode, String s, String s1);

    CefClient addPrintHandler(CefPrintHandler cefPrintHandler);

    void removePrintHandler();

    void onPrintStart(CefBrowser cefBrowser);

    void onPrintSettings(CefBrowser cefBrowser, CefPrintSettings cefPrintSettings, boolean b);

    boolean onPrintDialog(CefBrowser cefBrowser, boolean b, CefPrintDialogCallback cefPrintDialogCallback);

    boolean onPrintJob(CefBrowser cefBrowser, String s, String s1, CefPrintJobCallback cefPrintJobCallback);

    void onPrintReset(CefBrowser cefBrowser);

    /**
     * Returns a Dimension, which ClientProxy passes through unchanged because it is neither the
     * wrapped client nor a CefBrowser.
     */
    Dimension getPdfPaperSize(CefBrowser cefBrowser, int i);

    /**
     * Routers are added and removed by instance, so each registered router is removed on its own.
     */
    void addMessageRouter(CefMessageRouter cefMessageRouter);

    void removeMessageRouter(CefMessageRouter cefMessageRouter);

    /**
     * getViewRect, getScreenPoint and getRect return AWT geometry, which ClientProxy hands back as
     * it is.
     */
    Rectangle getViewRect(CefBrowser cefBrowser);

    Point getScreenPoint(CefBrowser cefBrowser, Point point);

    void onPopupShow(CefBrowser cefBrowser, boolean b);

    void onPopupSize(CefBrowser cefBrowser, Rectangle rectangle);

    void onPaint(CefBrowser cefBrowser, boolean b, Rectangle[] rectangles, ByteBuffer byteBuffer, int i, int i1);

    /**
     * Paint listeners are Consumer<CefPaintEvent> values, passed alike to the add, set and remove
     * methods.
     */
    void addOnPaintListener(Consumer<CefPaintEvent> consumer);

    void setOnPaintListener(Consumer<CefPaintEvent> consumer);

    void removeOnPaintListener(Consumer<CefPaintEvent> consumer);

    boolean startDragging(CefBrowser cefBrowser, CefDragData cefDragData, int i, int i1, int i2);

    void updateDragCursor(CefBrowser cefBrowser, int i);

    CefClient addRequestHandler(CefRequestHandler cefRequestHandler);

    void removeRequestHandler();

    boolean onBeforeBrowse(CefBrowser cefBrowser, CefFrame cefFrame, CefRequest cefRequest, boolean b, boolean b1);

    boolean onOpenURLFromTab(CefBrowser cefBrowser, CefFrame cefFrame, String s, boolean b);

    /**
     * Returns a CefResourceRequestHandler for the given request, or null; the BoolRef argument
     * carries a flag back to the caller.
     */
    CefResourceRequestHandler getResourceRequestHandler(CefBrowser cefBrowser, CefFrame cefFrame, CefRequest cefRequest, boolean b, boolean b1, String s, BoolRef boolRef);

    boolean getAuthCredentials(CefBrowser cefBrowser, String s, boolean b, String s1, int i, String s2, String s3, CefAuthCallback cefAuthCallback);

    boolean onCertificateError(CefBrowser cefBrowser, CefLoadHandler.ErrorCode errorCode, String s, CefCallback cefCallback);

    void onRenderProcessTerminated(CefBrowser cefBrowser, CefRequestHandler.TerminationStatus terminationStatus, int i, String s);

    Rectangle getRect(CefBrowser cefBrowser);

    void onMouseEvent(CefBrowser cefBrowser, int i, int i1, int i2, int i3, int i4);

    boolean getScreenInfo(CefBrowser cefBrowser, CefScreenInfo cefScreenInfo);

}
