/*
 * Wraps a native CefClient in a java.lang.reflect.Proxy that implements ClientInterface and
 * forwards each call reflectively to the weakly held client. isSafeMethod allows no method names,
 * so every call logs a bypass warning before it runs. A result identical to the native client
 * becomes null, and a CefBrowser result throws UnsupportedOperationException.
 */
package com.obnedor.browser.chrome;

import com.intuit.dms.framework.logging.Logger;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.cef.CefClient;
import org.cef.browser.CefBrowser;

class ClientProxy implements InvocationHandler {
    private final WeakReference<ChromeBrowserManager.Client> clientHandler;
    private final WeakReference<CefClient>                   clientNative;
    private ClientInterface                         proxyInstance;

    private ClientProxy(CefClient actualNative, ChromeBrowserManager.Client clientWrapper) {
        clientNative  = new WeakReference<>(actualNative);
        clientHandler = new WeakReference<>(clientWrapper);
    }

    /**
     * The switch has only a default arm, so this returns false for every method.
     */
    private boolean isSafeMethod(Method method) {
        return switch (method.getName()) {
            default -> false;
        };
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

        if (!isSafeMethod(method)) {
            Throwable err = new UnsupportedOperationException("Eclipse Browser Framework bypass - direct use of CEF APIs is not advised (may break in unexpected ways)");
            LOGGER.warn("Bypass of Eclipse Cef framework detected.", err);
        }

        // Weakly held: after the native client is collected this is null, and forwarding an
        // instance method throws NullPointerException.
        CefClient delegate = clientNative.get();
        Object result = method.invoke(delegate, args);
        if (result == delegate) {
            // Unlike BrowserProxy, which returns its proxy here, this replaces the native client
            // with null.
            return null;
        }
        if (CefBrowser.class.isInstance(result)) {
            throw new UnsupportedOperationException("Unsupported Framework Bypass Operation - that _will_ leak resources, kill Solar, and may even make the OS unstable.  Don't.");
        }
        return result;
    }

    protected static ClientInterface createProxy(CefClient actualNative, ChromeBrowserManager.Client clientWrapper) {
        ClientProxy proxy = new ClientProxy(actualNative, clientWrapper);
        proxy.proxyInstance = (ClientInterface) Proxy.newProxyInstance(ClientInterface.class.getClassLoader(),
                new Class<?>[] {ClientInterface.class},
                proxy);
        return proxy.proxyInstance;
    }

    Logger LOGGER = Logger.getLogger(BrowserProxy.class);
}
