/*
 * Hands out a CefBrowser built with java.lang.reflect.Proxy that forwards each call to a weakly
 * held native browser. Calls other than executeJavaScript still run but log a warning with a stack
 * trace. A call that returns the native browser returns the proxy instead, and a CefClient result
 * is refused with UnsupportedOperationException.
 */
package com.obnedor.browser.chrome;

import com.intuit.dms.framework.logging.Logger;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.cef.CefClient;
import org.cef.browser.CefBrowser;

class BrowserProxy implements InvocationHandler {
    private final WeakReference<ChromeBrowserManager.Browser> browserHandler;
    /**
     * Held weakly: once the native browser is collected, get returns null and forwarded instance
     * calls fail with NullPointerException.
     */
    private final WeakReference<CefBrowser>                         browserNative;
    /**
     * Set by createProxy after construction so that invoke can return it in place of the native
     * browser.
     */
    private       CefBrowser                                        proxyInstance;

    private BrowserProxy(CefBrowser actualNative, ChromeBrowserManager.Browser browserWrapper) {
        browserNative  = new WeakReference<>(actualNative);
        browserHandler = new WeakReference<>(browserWrapper);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

        if (!isSafeMethod(method)) {
            Throwable err = new UnsupportedOperationException("Eclipse Browser Framework bypass - direct use of CEF APIs is not advised (may break in unexpected ways)");
            LOGGER.warn("Bypass of Eclipse Cef framework detected.", err);
        }

        CefBrowser delegate = browserNative.get();
        // Exceptions thrown by the native method come back wrapped in InvocationTargetException.
        Object result = method.invoke(delegate, args);
        if (result == delegate) {
            return proxyInstance;
        }
        // Checked after the call has already run, so its effects on the native browser remain.
        if (CefClient.class.isInstance(result)) {
            throw new UnsupportedOperationException("Unsupported Framework Bypass Operation - that _will_ leak resources, kill Solar, and may even make the OS unstable.  Don't.");
        }
        return result;
    }

    private boolean isSafeMethod(Method method) {
        return switch (method.getName()) {
            case "executeJavaScript" -> true;
            default -> false;
        };
    }

    protected static CefBrowser createProxy(CefBrowser actualNative, ChromeBrowserManager.Browser browserWrapper) {
        BrowserProxy proxy = new BrowserProxy(actualNative, browserWrapper);
        proxy.proxyInstance = (CefBrowser) Proxy.newProxyInstance(CefBrowser.class.getClassLoader(), new Class<?>[] {CefBrowser.class}, proxy);
        return proxy.proxyInstance;
    }

    Logger LOGGER = Logger.getLogger(BrowserProxy.class);
}
