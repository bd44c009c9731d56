/*
 * Stand-in for me.friwi.jcefmaven.natives.CefNativeBundle, the marker class of jcefmaven's
 * platform natives jar (jcef-natives-<platform>), which also holds the Chromium native archive
 * (*.tar.gz). That jar is not served by the package registry reachable here. This stand-in has
 * no archive beside it, so ChromeBrowserManager.preload_impl finds none to unpack and the embedded
 * Chromium browser can't start; the rest of the client runs.
 */
package me.friwi.jcefmaven.natives;

public class CefNativeBundle {

    /**
     * The release the natives were built for: the jcef-api version the project uses
     * (jcefmaven 122.1.10).
     */
    public static String getReleaseTagString() {
        return "jcef-0b8e42e+cef-122.1.10+gc902316+chromium-122.0.6261.112";
    }
}
