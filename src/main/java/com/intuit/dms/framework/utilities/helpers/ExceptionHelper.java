package com.intuit.dms.framework.utilities.helpers;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Turns exceptions into text for messages shown to the user.
 */
public final class ExceptionHelper {

    private ExceptionHelper() {
    }

    /**
     * @return the throwable's stack trace, causes included, as printed by printStackTrace.
     */
    public static String formatThrowable(Throwable t) {
        StringWriter text = new StringWriter();
        try (PrintWriter out = new PrintWriter(text)) {
            t.printStackTrace(out);
        }
        return text.toString();
    }
}
